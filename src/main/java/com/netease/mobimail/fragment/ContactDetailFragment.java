/*
 * Shows one contact's details. onCreateView inflates the layout and keeps the hosting
 * ContactViewActivity. initViews then finds the two list containers and the edit button, and calls
 * bindContact, which reads the contact from that activity and fills a name row and two lists of
 * item rows. The activity field must be set before initViews runs, because binding reads through
 * it. The edit button's click goes to a ContactEditClickListener built around this fragment, and
 * openEditor hands control back to the activity.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactViewActivity;
import com.netease.mobimail.model.ContactCard;

import java.util.List;

public class ContactDetailFragment extends Fragment {
    private ContactViewActivity activity;

    private LinearLayout emailContainer;
    private LinearLayout phoneContainer;

    private Button editButton;

    private View rootView;

    private ContactCard contact;

    private View.OnClickListener editClickListener = new ContactEditClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contact_detail, container, false);
        // The cast throws ClassCastException if the host is not a ContactViewActivity. It is
        // assigned before initViews because bindContact reads the contact through it.
        activity = (ContactViewActivity) getActivity();
        initViews();
        return rootView;
    }

    private void initViews() {
        emailContainer = (LinearLayout) rootView.findViewById(R.id.contact_detail_email);
        phoneContainer = (LinearLayout) rootView.findViewById(R.id.contact_detail_phone);
        editButton = (Button) rootView.findViewById(R.id.contact_detail_edit_btn);
        editButton.setOnClickListener(editClickListener);
        bindContact();
    }

    private void bindContact() {
        // When the activity returns null, nothing is bound. The rows keep their layout defaults,
        // and the edit button keeps its layout state.
        contact = activity.getContact();

        if (null != contact) {
            bindName();
            bindEmails();
            bindPhones();
            editButton.setEnabled(true);
            // The button is enabled first and then hidden entirely whenever isNotEnterprise()
            // returns false.
            if(!activity.isNotEnterprise()) {
                editButton.setVisibility(View.GONE);
            }
        }
    }

    private void bindName() {
        View nameLayout = rootView.findViewById(R.id.contact_detail_name);
        TextView name = (TextView) nameLayout.findViewById(R.id.title_tv);
        TextView displayName = (TextView) nameLayout.findViewById(R.id.content_tv);
        name.setText(R.string.contact_name);
        displayName.setText(contact.getDisplayText());
        nameLayout.setBackgroundResource(R.drawable.bg_pref_block);
    }

    private void bindEmails(){
        // Clearing first means a repeated bind replaces the rows instead of appending duplicates.
        emailContainer.removeAllViews();

        List<String> emails = contact.getPhoneNumbers();
        int size = emails.size();
        for(int i = 0; i < size; i++){
            emailContainer.addView(createItemView(R.string.contact_email, emails.get(i), i, size));
        }
        // An empty list hides the whole container, so no empty block is left on screen.
        if(0 == size){
            emailContainer.setVisibility(View.GONE);
        }else{
            emailContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindPhones() {
        // Same pattern as bindEmails: clear, add one row per entry, then hide the container when
        // there are none.
        phoneContainer.removeAllViews();

        List<String> phones = contact.getEmailAddresses();
        int size = phones.size();
        for (int i = 0; i < size; i++) {
            phoneContainer.addView(createItemView(R.string.contact_phone, phones.get(i), i, size));
        }
        if (0 == size) {
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks each row's background from its position: the first of several gets the top drawable,
     * and inner rows get the middle one. The last row, or a sole row, keeps the layout's own
     * background. For example, with total 3, index 0 is top, 1 is middle and 2 is default; with
     * total 1, index 0 stays default.
     */
    private View createItemView(int resId, String content, int index, int total) {
        // The row is inflated with a null parent, so it gets its parent only when the caller
        // passes it to addView.
        View itemLayout = getActivity().getLayoutInflater().inflate(R.layout.contact_detail_item, null);
        TextView title = (TextView) itemLayout.findViewById(R.id.title_tv);
        TextView itemContent = (TextView) itemLayout.findViewById(R.id.content_tv);
        title.setText(resId);
        itemContent.setText(content);
        if (0 == index) {
            if(total != 1){
                itemLayout.setBackgroundResource(R.drawable.bg_pref_item_top_normal);
            }
        } else if (index != total - 1) {
            itemLayout.setBackgroundResource(R.drawable.bg_pref_item_mid_normal);
        }
        return itemLayout;
    }

    final void openEditor(){
        activity.showViewFragment();
    }
}
