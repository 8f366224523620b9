/*
 * Common base type for parsed multistatus entries such as DavResponse.
 */
package com.netease.mobimail.f.xml.carddav;

public abstract class DavEntry {
}
