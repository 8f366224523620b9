/*
 * Starts the dialog's spinner rotation when any message arrives, ignoring the message's contents;
 * the dialog's onCreate must already have set spinnerView.
 */
package com.netease.mobimail.widget;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

class SpinnerProgressHandler extends Handler
{
    final SpinnerProgressDialog dialog;
    final Animation animation;
    
	SpinnerProgressHandler(SpinnerProgressDialog dialog,
	    Animation animation)
	{
	    this.dialog = dialog;
	    this.animation = animation;
	}
	
	public void handleMessage(Message msg)
	{
	    dialog.spinnerView.startAnimation(animation);
	}
}
