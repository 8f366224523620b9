/*
 * Builds, once in the constructor, a flat list of the current account's contacts grouped by index
 * letter, plus a row-to-letter list and a section-letter list kept parallel to it. The
 * SectionIndexer methods answer from those two lists. Checked rows are kept by position.
 * toggleSelection keeps the checked rows, the checkboxes and the address bar at the top in step.
 */
package com.netease.mobimail.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.data.ContactEntry;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.widget.MailAddressViewContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录列表：当前账户的联系人按首字母排列，'#'组在最后。选中的联系人同时显示在顶部的地址栏中。
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer {
	private final LayoutInflater inflater;
	private final MailAddressViewContainer addressContainer;
	private final List<ContactEntry> contacts = new ArrayList<ContactEntry>();
	// 每一行的首字母
	private final List<Character> initials = new ArrayList<Character>();
	/**
	 * Section letters in display order, each appearing once.
	 */
	private final List<Character> sections = new ArrayList<Character>();
	/**
	 * Row positions, not contacts; they stay valid because the list never changes after
	 * construction.
	 */
	private final Set<Integer> selected = new HashSet<Integer>();

	public ContactListAdapter(Activity activity, MailAddressViewContainer addressContainer) {
		this.inflater = activity.getLayoutInflater();
		this.addressContainer = addressContainer;

		Account account = MailCommands.getCurrentAccount();
		// With no current account, or no index map, the list stays empty.
		Map indexMap = account == null ? null : DataManager.getInstance().getContactIndexMap(account);
		if (indexMap != null) {
			List<Character> keys = new ArrayList<Character>(indexMap.keySet());
			Collections.sort(keys);
			// '#' sorts before the letters; it goes last
			if (keys.remove(Character.valueOf('#'))) {
				keys.add(Character.valueOf('#'));
			}
			for (Character key : keys) {
				sections.add(key);
				for (Object entry : (List) indexMap.get(key)) {
					contacts.add((ContactEntry) entry);
					initials.add(key);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; their text and check state are always set again below.
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		ContactEntry entry = contacts.get(position);
		CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
		String name = entry.getName();
		// An empty or null name shows just the address; otherwise the name and address, with two
		// spaces between them.
		text.setText(name == null || name.length() == 0 ? entry.getAddress() : name + "  " + entry.getAddress());
		text.setChecked(selected.contains(position));
		return view;
	}

	public int getSelectedCount() {
		return selected.size();
	}

	/**
	 * 切换一行的选中状态，并在顶部地址栏中加入或移除该联系人
	 */
	public void toggleSelection(View view, int position) {
		ContactEntry entry = contacts.get(position);
		ContactItem item = new ContactItem(entry.getName(), entry.getAddress());
		boolean checked = !selected.contains(position);
		if (checked) {
			selected.add(position);
			addressContainer.addAddress(item, null, false);
		} else {
			selected.remove(position);
			addressContainer.removeAddress(item);
		}
		CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
		if (text != null) {
			text.setChecked(checked);
		}
	}

	/**
	 * 选中的联系人（ContactItem），按列表顺序
	 */
	public List getSelectedContacts() {
		List<ContactItem> list = new ArrayList<ContactItem>();
		for (int i = 0; i < contacts.size(); i++) {
			if (selected.contains(i)) {
				ContactEntry entry = contacts.get(i);
				list.add(new ContactItem(entry.getName(), entry.getAddress()));
			}
		}
		return list;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	/**
	 * section is an index letter; -1 when no contact starts with it.
	 */
	@Override
	public int getPositionForSection(int section) {
		// The int is taken as a character code and upper-cased, e.g. 98 ('b') becomes 'B', which
		// gives the first row whose initial is 'B'.
		char letter = Character.toUpperCase((char) section);
		int index = initials.indexOf(Character.valueOf(letter));
		return index;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A position outside the list falls back to the first section.
		if (position < 0 || position >= initials.size()) {
			return 0;
		}
		return sections.indexOf(initials.get(position));
	}
}
