/*
 * Builds and drives the folder panel: an account bar with a dropdown popup of accounts, the folder
 * list, and a bottom bar with sound and config buttons. onCreateView finds the views, offsets them
 * by shadow heights, builds the popup and wires small listener classes that read its
 * package-visible fields back. Those fields are set only in onCreateView, so it must run before
 * the other methods or listeners are used. onResume and onBackPressed keep the shown account name
 * and popup state in step with MailCommands.
 */
package com.netease.mobimail.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.AccountListAdapter;
import com.netease.mobimail.adapter.FolderListAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.MailFolderList;

import java.util.List;

public class MailFolderFragment extends Fragment {

	private MailFolderList folderList;
	MailCenterActivity activity;
	RelativeLayout accountBar;
	private TextView accountNameView;
	private ImageButton configButton;
	private ImageView dropdownArrow;
	ListView accountListView;
	/**
	 * Null until onCreateView builds it; onResume checks for null, while other users assume it
	 * exists.
	 */
	PopupWindow accountPopup = null;
	ImageButton soundOnButton;
	ImageButton soundOffButton;
	private ViewGroup bottomBar;
	private int topShadowHeight;
	private int bottomShadowHeight;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mail_folder_list, container, false);
        // The inflater's context is cast, so this fragment must be hosted by a MailCenterActivity
        // or a ClassCastException is thrown.
        activity = (MailCenterActivity) inflater.getContext();
        
        folderList = (MailFolderList) view.findViewById(R.id.mail_folder_list);
        configButton = (ImageButton) view.findViewById(R.id.mail_folder_btn_config);
        accountNameView = (TextView) view.findViewById(R.id.mail_folder_account_name);
        accountBar = (RelativeLayout) view.findViewById(R.id.mail_folder_list_top_account);
        dropdownArrow = (ImageView) view.findViewById(R.id.mail_folder_account_dropdown);
        topShadowHeight = activity.getResources().getInteger(R.integer.folder_top_bar_shadow_height);
        bottomShadowHeight = activity.getResources().getInteger(R.integer.folder_bottom_bar_shadow_height);
        
        ViewUtils.setMargins2(folderList, 0, -topShadowHeight, 0, 0);
        
        bottomBar = (ViewGroup) view.findViewById(R.id.mail_folder_bottom);
        soundOnButton = (ImageButton)view.findViewById(R.id.mail_folder_bottom_open_sound);
        soundOffButton = (ImageButton)view.findViewById(R.id.mail_folder_bottom_close_sound);
        
        // Only silent mode is set here; otherwise the layout's own visibility for the two
        // buttons stands.
        if(MailCommands.isSilentMode()) {
        	soundOnButton.setVisibility(View.VISIBLE);
        	soundOffButton.setVisibility(View.GONE);
        }
        
        soundOnButton.setOnClickListener(new OpenSoundClickListener(this));
        soundOffButton.setOnClickListener(new CloseSoundClickListener(this));
        
        
        // The bottom bar is shifted up by its shadow height, and its buttons are pushed down by
        // the same amount, plus 8 on their outer side.
        ViewUtils.setMargins2(bottomBar, 0, -bottomShadowHeight, 0, 0);
        ViewUtils.setMargins2(soundOnButton, 8, bottomShadowHeight, 0, 0);
        ViewUtils.setMargins2(soundOffButton, 8, bottomShadowHeight, 0, 0);
        ViewUtils.setMargins2(configButton, 0, bottomShadowHeight, 8, 0);
        
        // Both views are measured here because the arrow padding below needs their measured
        // heights before any layout pass.
        ViewUtils.measureView(accountBar);
        ViewUtils.measureView(dropdownArrow);
        // Left padding puts the arrow at half the screen width minus 15; top padding drops it to
        // the bar's height less shadow and arrow height. Example: bar 60, shadow 6, arrow 10 gives
        // top padding 44.
        dropdownArrow.setPadding(ViewUtils.getScreenWidth(activity) / 2 - 15, accountBar.getMeasuredHeight() - topShadowHeight - dropdownArrow.getMeasuredHeight(), 0, 0);
        
        updateAccountName(MailCommands.getCurrentAccount());
        updateAccountSwitcher();
        
        FolderListAdapter folderAdapter = new FolderListAdapter(inflater.getContext(), folderList);
        folderList.setAdapter(folderAdapter);
        
        // popup
        LinearLayout popView = new LinearLayout(activity);
        popView.setOrientation(LinearLayout.VERTICAL);
        
        accountListView = new ListView(activity);
        accountListView.setAdapter(new AccountListAdapter(activity));
        // The adapter also acts as the item click listener, so choosing an account is handled
        // inside AccountListAdapter.
        accountListView.setOnItemClickListener((AccountListAdapter) accountListView.getAdapter());
        accountListView.setDivider(new ColorDrawable(Color.rgb(37, 37, 37)));
        accountListView.setDividerHeight(1);
        
        TextView bottom = new TextView(activity);
        bottom.setBackgroundResource(R.drawable.mail_folder_account_list_bottom);
        popView.addView(accountListView);
        popView.addView(bottom);
        accountPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.setWidth(ViewUtils.getScreenWidth(activity));
        accountPopup.setOutsideTouchable(true);
        accountPopup.setAnimationStyle(0);
        
        // A fully transparent background is set, so the popup has a background with no visible
        // color.
        ColorDrawable dw = new ColorDrawable(Color.rgb(0, 0, 0));
        dw.setAlpha(0);
        accountPopup.setBackgroundDrawable(dw);
        // Outside touches go to PopupTouchListener, which skips dismissing over the account bar so
        // the bar's own click can toggle the popup.
        accountPopup.setTouchInterceptor(new PopupTouchListener(this));
        
        folderList.setOnItemClickListener(new FolderAccountItemClickListener(this, folderAdapter));
        
        accountBar.setOnClickListener(new AccountDropdownClickListener(this));
        
        configButton.setOnClickListener(new FolderConfigClickListener(this));
        
        // The do-nothing listener makes the bottom bar clickable, so it consumes clicks on it.
        bottomBar.setOnClickListener(new NoOpClickListener(this));
        
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Account acc = MailCommands.getCurrentAccount();
		
		// The name is refreshed only when one is already shown and it differs from the current
		// account's address; the folder mode is then updated too.
		if(!accountNameView.getText().equals("") && !accountNameView.getText().equals(acc.getAddress())) {
			updateAccountName(acc);
			getFolderList().updateFolderMode();
		}
		if(accountPopup != null && accountPopup.isShowing()) {
			accountPopup.dismiss();
		}
	}
	
	/**
	 * The event's y is shifted down by the bar height, then both coordinates are tested strictly
	 * against the bar's bounds, so edge points count as outside. Example: bar top 0, bottom 60,
	 * event y -20 becomes 40, inside.
	 */
	boolean isTouchInsideBar(MotionEvent event) {
		float x = event.getX();
		float y = event.getY() + accountBar.getHeight();
		return x > accountBar.getLeft() && x < accountBar.getRight() && y > accountBar.getTop() && y < accountBar.getBottom();
	}
	
	public MailFolderList getFolderList() {
		return folderList;
	}
	
	/**
	 * Back goes first to an active PopupManager popup, then to an open account popup, and
	 * otherwise refreshes the mailbox; returning true marks it as consumed in every case.
	 */
	public boolean onBackPressed() {
		if (PopupManager.getInstance().isActive()) {
			PopupManager.getInstance().clickContent();
		} else
			
		if (accountPopup.isShowing()) {
			accountPopup.dismiss();
		} else {
			activity.refreshMailbox(false);
		}
		return true;
	}
	
	/**
	 * Bounds are set because setCompoundDrawables draws nothing without them.
	 */
	public void showAccount(Account account, int accountIcon) {
		accountPopup.dismiss();
		accountNameView.setText(account.getAddress());
		
		Drawable drawable = getResources().getDrawable(accountIcon);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		accountNameView.setCompoundDrawables(drawable, null, null, null);
	}
	
	public void refreshFolderAdapter() {
		((FolderListAdapter) folderList.getAdapter()).refresh(true);
	}
	
	/**
	 * True when no account's address matches the shown name; with no accounts it is always true.
	 */
	public boolean isNewAccount() {
		String addr = accountNameView.getText().toString();
		for (Account box : (List<Account>) MailCommands.getAccounts()) {
			if (box.getAddress().equals(addr))
				return false;
		}
		return true;
	}
	
	private void updateAccountName(Account acc) {
    	accountNameView.setText(acc.getAddress());
    	
    	Drawable drawable = getResources().getDrawable(AccountListAdapter.getAccountIcon(acc.getAddress()));
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		accountNameView.setCompoundDrawables(drawable, null, null, null);
    }
	
	/**
	 * With zero or one account the bar is disabled, so its dropdown click cannot fire, and the
	 * arrow is hidden.
	 */
	public void updateAccountSwitcher() {
		int size = MailCommands.getAccounts().size();
		if (size <= 1) {
			accountBar.setEnabled(false);
			dropdownArrow.setVisibility(View.GONE);
		} else {
			accountBar.setEnabled(true);
			dropdownArrow.setVisibility(View.VISIBLE);
		}
	}
	
}
