/*
 * Combines a title, a MailAddressViewContainer and an add button into one address field for
 * composing mail. setupWithTitle has to run first: it finds the three child views, binds the
 * container's input, and attaches the focus forwarder and click handling. Most other methods use
 * the container or the button without checking for null. Clicking this view anywhere goes through
 * performClick and moves focus into the address input. The add button gets this view as its click
 * listener, whose onClick does nothing, until setOnButtonClickListener replaces it.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.ContactItem;
import com.netease.mobimail.model.MailAddress;

import java.util.Iterator;
import java.util.List;

public class MailComposeAddressInputView extends LinearLayout implements View.OnClickListener {

	private TextView titleView;
	private MailAddressViewContainer addressContainer;
	ImageButton addButton;
	View.OnFocusChangeListener focusChangeListener;
	private Context context;
	private final View.OnFocusChangeListener focusListener = new FocusChangeForwarder(this);
	
	public MailComposeAddressInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public MailComposeAddressInputView(Context context) {
		super(context);
		this.context = context;
	}
	
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.mailcompose_title);
		addressContainer = (MailAddressViewContainer) findViewById(R.id.mailcompose_address_view);
		addButton = (ImageButton) findViewById(R.id.mailcompose_btn_add);
	}
	
	public void setupWithTitle(int titleResId, int addIconResId) {
		// Views are looked up only while any of them is missing, so repeat calls reuse the views
		// already found.
		if (titleView == null || addressContainer == null || addButton == null) {
			bindViews();
		}
		setTitle(titleResId);
		setButton(addIconResId);
		addressContainer.bindInput();
		addressContainer.setOnFocusChangeListener(focusListener);
		
		setOnClickListener(this);
		addButton.setOnClickListener(this);
	}
	
	public void setupWithTitleOnly(int titleResId) {
		setupWithTitle(titleResId, 0);
	}
	
	public void setTitle(int resId) {
		if (titleView != null) {
			// Non-positive ids clear the title instead of being passed to setText.
			if (resId <= 0) {
				titleView.setText("");
			} else {
				titleView.setText(resId);
			}
		}
	}
	
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			if (title == null) {
				titleView.setText("");
			} else {
				titleView.setText(title);
			}
		}
	}
	
	public void setButton(int addIconResId) {
		// An id of 0, as setupWithTitleOnly passes, keeps the icon the layout already has.
		if (addButton != null && addIconResId > 0) {
			addButton.setImageResource(addIconResId);
		}
	}
	
	public String getText() {
		return addressContainer.getText();
	}
	
	public List getAddressList() {
		return addressContainer.getAddressList();
	}
	
	public void addAddresses(List addressList) {
		if (addressList == null || addressContainer == null) {
			return;
		}
		// Each element must be a ContactItem, or the cast throws ClassCastException; the
		// container's addAddress skips duplicates.
		for (Iterator iterator = addressList.iterator(); iterator.hasNext();) {
			ContactItem contactItem = (ContactItem) iterator.next();
			addressContainer.addAddress(contactItem, null, true);
		}
	}
	
	public void addAddress(MailAddress address) {
		if (address == null || addressContainer == null) {
			return;
		}
		addressContainer.addAddress(address, null, true);
	}
	
	public boolean isInputFocused() {
		return addressContainer.getInputView().isFocused();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean performClick() {
		addressContainer.focusInput();
		return super.performClick();
	}
	
	public boolean requestInputFocus() {
		return addressContainer.focusInput();
	}
	
	/**
	 * Overrides the View method, so the listener is only stored in the field and is not registered
	 * on this view.
	 */
	public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
		addressContainer.setOnEditorActionListener(onEditorActionListener);
	}
	
	public void setTextWatcher(TextWatcher textWatcher) {
		addressContainer.setTextWatcher(textWatcher);
	}
	
	public void setOnShowListener(DropDownShowListener listener) {
		addressContainer.setOnShowListener(listener);
	}
	
	public void setOnButtonClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}
	
	public boolean isDropDownShowing() {
		return addressContainer.isDropDownShowing();
	}
}
