/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.netease.mobimail.adapter;

class EmptyHolder {

}
