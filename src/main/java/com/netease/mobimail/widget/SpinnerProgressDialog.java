/*
 * Shows an AlertDialog whose content is a spinner image and a message text, and starts the
 * spinner's rotation 200 ms after creation through a SpinnerProgressHandler. A message set before
 * the views exist is held in pendingMessage and applied in onCreate.
 */
package com.netease.mobimail.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.R;

public class SpinnerProgressDialog extends AlertDialog
{
    private Context context;
    ImageView spinnerView;
    private Handler handler;
    private TextView messageView;
    private CharSequence pendingMessage;
    
	public SpinnerProgressDialog(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public static SpinnerProgressDialog show(Context context, CharSequence title, CharSequence message, 
			boolean indeterminate)
	{
		// The fourth argument is passed on as the cancelable flag.
		return show(context, title, message, indeterminate, null);
	}
	
	public static SpinnerProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		SpinnerProgressDialog dialog = new SpinnerProgressDialog(context);
		
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		
		dialog.show();
		
		return dialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before the views are looked up and the pending message is
		// applied.
		setContentView(R.layout.spinner_progress);
		spinnerView = (ImageView) findViewById(R.id.progress);
        messageView = (TextView)findViewById(R.id.message);
        
        if (pendingMessage != null)
        	setMessage(pendingMessage);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.spinner_progress_rotate);
		handler = new SpinnerProgressHandler(this, anim);
		
		// The rotation starts 200 ms after onCreate, handled on the thread that created the
		// handler.
		handler.sendEmptyMessageDelayed(0, 200);
	}
    
    @Override  
    public void setMessage(CharSequence message) {
        // Before onCreate, messageView is null, so the message is stored for onCreate to apply.
        if (messageView != null)
            messageView.setText(message);
        else
            pendingMessage = message;
    }

}
