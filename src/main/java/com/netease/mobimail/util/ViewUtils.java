/*
 * Static helpers for view work: showing and hiding the soft keyboard, toasts, screen and display
 * metrics, reading the mail template raw resource, building CustomAlertDialog instances, setting
 * margins and measuring a view before layout. The confirm, single-button and list dialog methods
 * store their dialog in the shared static currentDialog, which dismissDialog closes and clears.
 * showAlertDialog instead returns its dialog to the caller and leaves that field alone. Every
 * method takes what it needs as arguments, except loadMailTemplate, which gets its Context from
 * MailUtils.
 */
package com.netease.mobimail.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.widget.CustomAlertDialog;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.ItemClickCallback;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public final class ViewUtils {
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A flags value of 0 asks for no special hiding behaviour, and the window token ties the
		// request to the window the view is attached to.
		inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(view, 0);
	}

	public static void showToast(Context context, int stringId, int duration) {
		Toast.makeText(context.getApplicationContext(), stringId, duration)
				.show();
	}
	
	public static void showToastLong(Context context, int stringId) {
		showToast(context, stringId, Toast.LENGTH_LONG);
	}

	/**
	 * get screen height(in px)
	 */
	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * get screen width(in px)
	 */
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * get the display metrics (no need of Activity)
	 */
	public static DisplayMetrics getDisplayMetrics3(Context context) {
		return context.getApplicationContext().getResources()
				.getDisplayMetrics();
	}

	/**
	 * read mail template
	 */
	public static String loadMailTemplate() {
		// Sizes the buffer with available(), reads into it in one call and decodes it as UTF-8. On
		// IOException it falls through to return an empty string, and the finally block closes the
		// stream either way.
		InputStream is = MailUtils.getContext().getResources()
				.openRawResource(R.raw.read_mail_temp);
		int len;
		try {
			len = is.available();
			byte[] buffer = new byte[len];
			is.read(buffer);
			String result = EncodingUtils.getString(buffer, "UTF-8");
			return result;
		} catch (IOException e) {

		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return "";
	}
	
	public static CustomAlertDialog showAlertDialog(Context context, CharSequence title, CharSequence msg,
			CharSequence positiveText, DialogButtonListener positiveListener,
			CharSequence negativeText, DialogButtonListener negativeListener) {
		// Bit 1 marks a title, 2 a positive button and 4 a negative button. A title with both
		// buttons gives 7; a message with only a positive button gives 2.
		int buttonMode = 0;
		if (title != null) {
			buttonMode |= 1;
		}
		
		if (positiveText != null) {
			buttonMode |= 2;
		}
		
		if (negativeText != null) {
			buttonMode |= 4;
		}
		
		CustomAlertDialog dialog = new CustomAlertDialog(context, buttonMode);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		
		if (positiveText != null) {
			// The wrapper forwards clicks to positiveListener, or dismisses the dialog when that
			// listener is null.
			dialog.setPositiveButton(positiveText, new PositiveButtonListener(positiveListener));
		}
		
		if (negativeText != null) {
			dialog.setNegativeButton(negativeText, new NegativeButtonListener(negativeListener));
		}
		
		dialog.show();
		return dialog;
	}
	
	/**
	 * Holds the dialog from the latest of the three show methods below. Each call overwrites it,
	 * so dismissDialog reaches only the most recent one.
	 */
	private static CustomAlertDialog currentDialog = null;
	public static void showConfirmDialog(final Context context, boolean showTitle, final String title, 
			final String msg, final DialogButtonListener onok,
			final DialogButtonListener oncancel) {
		// These follow showAlertDialog's bits: 7 is a title plus both buttons, 6 is both buttons
		// without a title.
		int flag = showTitle ? 7 : 6;
		currentDialog = new CustomAlertDialog(context, flag);
		currentDialog.setTitle(title);
		currentDialog.setMessage(msg);
		currentDialog.setButtonListeners(onok, oncancel);
		currentDialog.show();
	}

	public static void showSingleButtonDialog(final Context context, boolean showTitle, final String title,
			final String msg, final DialogButtonListener onok) {
		// Under the same bits, 3 is a title plus the positive button and 2 is the positive button
		// alone.
		int flag = showTitle ? 3 : 2;
		currentDialog = new CustomAlertDialog(context, flag);
		currentDialog.setTitle(title);
		currentDialog.setMessage(msg);
		currentDialog.setButtonListeners(onok, null);
		currentDialog.show();
	}
	
	public static void showListDialog(final Context context, final String title,
			final ListAdapter adapter,final ItemClickCallback oncancel) {
		int flag = 9;
		currentDialog = new CustomAlertDialog(context, flag);
		currentDialog.setTitle(title);
		currentDialog.setAdapter(adapter);
		currentDialog.setCancelCallback(oncancel);
		currentDialog.show();
	}

	/**
	 * Dismisses the dialog.
	 */
	public static void dismissDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
	
	/*
	 * sets margins for a given View. Requires MarginLayoutParams.
	 */
	public static void setMargins2(View v, int l, int t, int r, int b) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p != null) {
			// Throws ClassCastException when the view's params are not MarginLayoutParams; a view
			// with no params yet is left unchanged.
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) p;
			mp.setMargins(l, t, r, b);
		}
	}
	
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED with size 0, so a fixed width becomes an EXACTLY spec
		// while FILL_PARENT or WRAP_CONTENT leave the width unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a positive height is exact; 0 and the negative FILL_PARENT and WRAP_CONTENT
		// constants let the view pick its own height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}
}
