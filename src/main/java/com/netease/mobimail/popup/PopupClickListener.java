/*
 * Click listener that forwards any click on the popup content to whichever callback the
 * PopupManager holds at the moment of the click.
 */
package com.netease.mobimail.popup;

import android.view.View;

class PopupClickListener implements View.OnClickListener
{
	final PopupManager manager;
	
	PopupClickListener(PopupManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onClick(View v)
	{
		manager.callback.onAction();
	}
	
}
