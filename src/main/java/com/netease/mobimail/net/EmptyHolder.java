/*
 * Package-private class with no fields, methods or declared constructor.
 */
package com.netease.mobimail.net;

class EmptyHolder {
}
