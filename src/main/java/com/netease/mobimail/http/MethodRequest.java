/*
 * Lets HttpClient send a body-carrying request under any method name, which getMethod returns.
 */
package com.netease.mobimail.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

final class MethodRequest extends HttpEntityEnclosingRequestBase {
	final String method;

	MethodRequest(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}
}
