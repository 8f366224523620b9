/*
 * Lists the accounts that MailCommands currently holds, as icon-and-address rows, and handles taps
 * on them itself. Accounts are fetched again on every call, so counts and rows follow any change
 * in MailCommands without a copy to keep in sync.
 */
package com.netease.mobimail.adapter;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;

import java.util.List;

/**
 * The accounts of the folder panel's account popup. Choosing one shows it on the account bar and
 * switches the mail center to its inbox.
 */
public class AccountListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private MailCenterActivity activity;

	public AccountListAdapter(MailCenterActivity activity) {
		this.activity = activity;
	}

	/**
	 * The drawable resource shown beside an account address.
	 */
	public static int getAccountIcon(String address) {
		return R.drawable.mail_folder_account_icon;
	}

	private List getAccounts() {
		return MailCommands.getAccounts();
	}

	@Override
	public int getCount() {
		return getAccounts().size();
	}

	@Override
	public Object getItem(int position) {
		return getAccounts().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(activity);
			view.setGravity(Gravity.CENTER_VERTICAL);
			// 12 dp turned into pixels for this screen, e.g. 24 px at density 2.0. Only fresh
			// views are set up here; recycled views already carry it.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					activity.getResources().getDisplayMetrics());
			view.setPadding(padding, padding, padding, padding);
			view.setCompoundDrawablePadding(padding);
		}
		Account account = (Account) getItem(position);
		view.setText(account.getAddress());
		Drawable drawable = activity.getResources().getDrawable(getAccountIcon(account.getAddress()));
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon would not show.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		view.setCompoundDrawables(drawable, null, null, null);
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Account account = (Account) getItem(position);
		// The account bar is updated before the mail center switches to the account.
		activity.getFolderFragment().showAccount(account, getAccountIcon(account.getAddress()));
		activity.switchAccount(account);
	}
}
