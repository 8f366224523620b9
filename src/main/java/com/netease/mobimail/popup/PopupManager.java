/*
 * Keeps one full-screen popup for the app. show builds a PopupWindow the size of the display and
 * sends clicks on its content to the shared callback. showAt places it at the top of a given view,
 * and reset dismisses and forgets it. The window field doubles as the "already built" guard, so
 * show does nothing until reset clears it. setCallback likewise keeps its first callback until
 * reset.
 */
package com.netease.mobimail.popup;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupManager
{
	private static PopupManager instance = new PopupManager();
	
	private PopupWindow popupWindow;
	
	private boolean active = false;
	
	PopupCallback callback;
	
	private PopupManager(){}
	
	public static PopupManager getInstance()
	{
		return instance;
	}
	
	public void activate()
	{
		this.active = true;
	}

	public void show(Activity context, View popup)
	{
		if(this.popupWindow != null)
			return;
				
		this.active = true;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);	
		this.popupWindow = new PopupWindow(popup, dm.widthPixels, dm.heightPixels);
		popup.setOnClickListener(new PopupClickListener(this));
	}
	
	public void setCallback(PopupCallback callback)
	{
		if(this.callback == null)
			this.callback = callback;
	}
	
	public void reset()
	{		
		if(this.popupWindow != null && this.popupWindow.isShowing())
			this.popupWindow.dismiss();
		this.popupWindow = null;
		this.callback = null;
		this.active = false;
	}
	
	public void showAt(View view)
	{
		if(this.popupWindow != null)
			this.popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}
	
	public boolean isActive()
	{
		// True only after show and before reset, with a content view present; activate alone is
		// not enough.
		return active && popupWindow != null && this.popupWindow.getContentView() != null;
	}
	
	public void clickContent()
	{
		this.popupWindow.getContentView().performClick();
	}
	
}
