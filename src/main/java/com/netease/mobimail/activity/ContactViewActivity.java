/*
 * Shows an existing contact or prepares a new one, depending on the intent action set by
 * startView() or startNew(). The view action loads the contact asynchronously by id through
 * MailCommands, with a ContactViewCallback bound to this activity. The new action builds a
 * ContactCard from the "name" and "email" extras and shows the edit fragment at once. The fragment
 * lives in contact_view_info, and getContact() and isNotEnterprise() expose this activity's state.
 */
package com.netease.mobimail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.fragment.ContactEditFragment;

/**
 * 显示或新建联系人
 */
public class ContactViewActivity extends BaseActivity2 implements View.OnClickListener {

	/**
	 * 后退按钮
	 */
	private ImageButton backButton;

	/**
	 * 联系人
	 */
	ContactCard contact;

	/**
	 * 是否是企业通讯录
	 */
	private boolean enterpriseContact;

	/**
	 * 碎片
	 */
	private Fragment infoFragment;

	Fragment pendingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_view);

		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.contact_view_top_ibtn_back);
		backButton.setOnClickListener(this);

		Intent intent = getIntent();
		if ("com.netease.mobimail.intent.action.contactview".equals(intent.getAction())) {
			// A missing id defaults to -1, and any negative id closes the screen without loading.
			long id = intent.getLongExtra("contact_id", -1);
			if (id < 0) {
				this.finish();
			} else {
				// Read before loadContact, because that call passes the flag on to MailCommands.
				enterpriseContact = intent.getBooleanExtra("contact_enterprise", false);
				loadContact(id);
			}
		} else if ("com.netease.mobimail.intent.action.contactnew".equals(intent.getAction())) {
			contact = new ContactCard();

			String name = intent.getStringExtra("name");
			contact.setFormattedNameText(name);

			String email = intent.getStringExtra("email");
			contact.addPhoneNumber(email);

			showInfoFragment(true);
		}
	}

	private void loadContact(long contactID) {
		// The contact arrives later, through ContactViewCallback.
		MailCommands.loadContact(MailCommands.getCurrentAccount(), Long.valueOf(contactID),
				enterpriseContact, new ContactViewCallback(this));
	}

	/*
	 * 显示联系人信息碎片
	 */
	private void showInfoFragment(boolean replace) {
		infoFragment = new ContactEditFragment();
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contact_view_info, infoFragment);
		// When replace is true the transaction skips the back stack. When it is false the fragment
		// is stacked, so back returns to the previous one.
		if (!replace) {
			ft.addToBackStack((String) null);
		}
		ft.commit();
	}

	public ContactCard getContact() {
		return contact;
	}

	public boolean isNotEnterprise() {
		return !enterpriseContact;
	}

	public void showViewFragment() {
		showInfoFragment(false);
	}
	
	/**
	 * For the view action, the inherited back handling runs, so a stacked fragment can be popped
	 * first. For the new action the screen closes directly, and for any other action nothing
	 * happens.
	 */
	public void goBack() {
		Intent intent = getIntent();
		if ("com.netease.mobimail.intent.action.contactview".equals(intent.getAction())) {
			super.onBackPressed();
		} else if ("com.netease.mobimail.intent.action.contactnew".equals(intent.getAction())) {
			this.finish();
		}		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.contact_view_top_ibtn_back:
				// 后退
				finish();
				break;
		}
	}

	public static void startView(Context context, long id, boolean enterprise) {
		Intent intent = new Intent(context, ContactViewActivity.class);
		intent.putExtra("contact_id", id);
		intent.putExtra("contact_enterprise", enterprise);
		// initViews dispatches on this action string, so it must match exactly.
		intent.setAction("com.netease.mobimail.intent.action.contactview");
		context.startActivity(intent);
	}

	public static void startNew(Context context, String name, String email) {
		Intent intent = new Intent(context, ContactViewActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("email", email);
		intent.setAction("com.netease.mobimail.intent.action.contactnew");
		context.startActivity(intent);
	}

}
