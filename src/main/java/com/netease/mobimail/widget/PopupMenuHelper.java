/*
 * Builds a PopupWindow around a ListView of menu items inflated from the popup_menu layout and
 * shows it as a drop-down under a given view. The constructor inflates the content before it
 * creates the window, so the list and the window both exist before any show, dismiss or listener
 * call.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.mobimail.R;

public class PopupMenuHelper
{
    private Context context;

	private PopupWindow popupWindow;
	private ListView listView;
	private View contentView;
	
	public PopupMenuHelper(Context context, ListAdapter adapter)
	{
		// The default width comes from the popup_menu_width dimension, and a height of -1 later
		// becomes wrap content.
		this(context, adapter, 
		    context.getResources().getDimensionPixelSize(R.dimen.popup_menu_width), -1);
	}

	public PopupMenuHelper(Context context, ListAdapter adapter, int width)
	{
		this(context, adapter, width, -1);
	}

	public PopupMenuHelper(Context context, ListAdapter adapter, int width, int height)
	{
		this.context = context;
		
		initContent(adapter);
		createWindow(width, height);
	}
	
	private void initContent(ListAdapter adapter)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.popup_menu, null);
        
        listView = (ListView)contentView.findViewById(R.id.popup_menu);
        listView.setAdapter(adapter);
	}
	
	private void createWindow(int width, int height)
	{
		if (popupWindow == null)
		{
			// Any non-positive size, such as the -1 default, becomes WRAP_CONTENT.
			if (width <= 0)
				width = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (height <= 0)
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			popupWindow = new PopupWindow(contentView, width, height);
		}
	}
	
	private void showPopup(View parent, int xOff, int yOff)
	{
		// Focus, outside touch and a blank background are applied again on each show, before the
		// window is displayed.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(parent, xOff, yOff);
		popupWindow.update();
	}
	
	public void showAsDropDown(View view, int xOffset, int yOffset)
	{
		showPopup(view, xOffset, yOffset);
	}
	
	public void dismiss()
	{
	    // Dismissing only while the popup is showing makes repeated calls do nothing.
	    if (popupWindow.isShowing())
		    popupWindow.dismiss();
	}
	
	public PopupWindow getPopupWindow()
	{
		return popupWindow;
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener l)
	{
		// A null listener is ignored and does not remove one that is already set.
		if (l != null)
			popupWindow.setOnDismissListener(l);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l)
	{
		if (l != null)
			listView.setOnItemClickListener(l);
	}
}
