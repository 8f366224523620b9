/*
 * Selects which JSONObject getter JsonUtils.getValue uses to read a field.
 */
package com.netease.mobimail.model;

public enum ValueType {
	STRING, LONG, BOOLEAN, INT
}
