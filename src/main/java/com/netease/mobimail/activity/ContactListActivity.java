/*
 * Lets the user pick contacts from a list for one recipient field: the title is chosen from the
 * intent's "contacttype" extra, "CC" or "BCC", and any other value keeps the "to" title. Each tap
 * toggles a row's selection in the adapter and refreshes the top bar. The confirm button saves the
 * selected contacts through MailCommands before leaving. start() and onBackPressed pair the
 * scale-up entry animation with a scale-down exit.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.ContactListAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.widget.MailAddressViewContainer;
import com.netease.mobimail.widget.NavigationBar;

/**
 * 通讯录
 */
public class ContactListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// 收件人、抄送、密送地址
	private MailAddressViewContainer addressContainer;
	// 标题，选中联系人时隐藏
	private TextView titleView;
	// 确定按钮
	private Button confirmButton;
	// 联系人列表
	private ListView listView;
	// 列表导航栏
	private NavigationBar navigationBar;

	/**
	 * Owns the selection state; getSelectedCount() from it drives both the button label and the
	 * title visibility.
	 */
	private ContactListAdapter contactAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);

		initViews();
	}

	private void initViews() {
		addressContainer = (MailAddressViewContainer) findViewById(R.id.contact_list_top_address_view);
		titleView = (TextView) findViewById(R.id.contact_list_top_title);
		confirmButton = (Button) findViewById(R.id.contact_list_top_btn_confirm);

		listView = (ListView) findViewById(R.id.contact_list_listview);
		navigationBar = (NavigationBar) findViewById(R.id.contact_list_navigationBar);
		TextView textView = (TextView) findViewById(R.id.contact_list_popup_tv);

		String contactType = getIntent().getStringExtra("contacttype");
		String title = getString(R.string.contact_tip_select_to);	//主题根据不同的类型加以区分
		if (contactType.equals("CC")) {
			title = getString(R.string.contact_tip_select_cc);
		} else if (contactType.equals("BCC")) {
			title = getString(R.string.contact_tip_select_bcc);
		}
		titleView.setText(title);
		// The adapter is given the address container view together with the activity.
		contactAdapter = new ContactListAdapter(this, addressContainer);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(this);
		navigationBar.setListView(listView);
		navigationBar.setTextView(textView);

		confirmButton.setOnClickListener(this);

		// Run once at setup so the label and title match the adapter's starting selection before
		// any tap.
		updateConfirmButton();
	}

	private void updateConfirmButton() {
		// For example, with 2 contacts picked the button reads OK and the title is hidden; with 0
		// it reads cancel and the title shows.
		if (contactAdapter.getSelectedCount() > 0) {	//有所选才显示确定，否则只显示取消
			confirmButton.setText(R.string.dialog_button_ok);
			titleView.setVisibility(View.GONE);
		} else {
			confirmButton.setText(R.string.dialog_button_cancel);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	// 单击选择联系人
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		contactAdapter.toggleSelection(view, position);
		// Refreshed after every toggle, because a tap can move the count between zero and non-zero
		// in either direction.
		updateConfirmButton();
	}

	// 单击确定按钮，保存所选联系人并返回
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.contact_list_top_btn_confirm:
			// With nothing selected no result is set, so the caller receives the activity default,
			// RESULT_CANCELED.
			if (contactAdapter.getSelectedCount() > 0) {
				MailCommands.saveSelectedContacts(contactAdapter.getSelectedContacts());
				setResult(RESULT_OK, new Intent());
			}
			// Both paths leave through onBackPressed so the exit animation matches the one used by
			// the back key.
			this.onBackPressed();
			break;
		}		
	}
	
	/**
	 * 启动选择联系人
	 * @param activity
	 * @param contactType
	 * @param requestCode
	 */
	public static void start(Activity activity, String contactType, int requestCode) {
		Intent intent = new Intent(activity, ContactListActivity.class);
		intent.putExtra("contacttype", contactType);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.scale_up, R.anim.keep_unchanged);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.keep_unchanged, R.anim.scale_down);		
	}
}
