/*
 * Single action that a popup runs when its content is clicked.
 */
package com.netease.mobimail.popup;

public interface PopupCallback
{
	public void onAction();
}
