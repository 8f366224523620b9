/*
 * Contact editor shown inside ContactViewActivity, made of a name field and variable-length lists
 * of rows. Each row is inflated from a layout and holds an input_et field and a delete_ibtn
 * button. onCreateView inflates the layout, then bindViews wires the shared click listener and
 * text watcher, and fillContact copies the activity's contact into the fields. The save button's
 * enabled state is kept in step with whether any field has non-blank text, both by the text
 * watcher and by removeRow. saveContact reads the trimmed, non-empty texts back, updates or adds
 * the contact through MailCommands, and returns to the previous screen.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactViewActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.ContactCard;

import java.util.ArrayList;
import java.util.List;

public class ContactEditFragment
    extends Fragment
{

    /**
     * Created in the constructor, so it exists before bindViews and addRow attach it; one instance
     * serves every button and every delete button.
     */
    private android.view.View.OnClickListener clickListener;
    private ContactViewActivity activity;
    private LinearLayout emailContainer;
    private Button addEmailButton;
    private Button addPhoneButton;
    private ContactCard contact;
    private EditText nameEditText;
    private View nameView;
    private LinearLayout phoneContainer;
    Button saveButton;
    /**
     * One watcher is shared by the name field and every row field. It is created in bindViews
     * before any row is added, because addRow attaches it to each new row.
     */
    private ContactEditTextWatcher textWatcher;
    private View rootView;

    public ContactEditFragment()
    {
        clickListener = new ContactEditClickListener2(this);
    }

    private void addEmailFields()
    {
        List list = contact.getPhoneNumbers();
        int i = list.size();
        for (int j = 0; j < i; j++)
            setFieldText(addEmailRow(), (String)list.get(j));

        // An empty list still produces one blank row, so the section never starts without an
        // input.
        if (i == 0)
            addEmailRow();
    }

    private void addPhoneFields()
    {
        List list = contact.getEmailAddresses();
        int i = list.size();
        for (int j = 0; j < i; j++)
            setFieldText(addPhoneRow(), (String)list.get(j));

        // Same rule as above: an empty list still yields one blank row.
        if (i == 0)
            addPhoneRow();
    }

    /**
     * Wires a freshly inflated row into a container. The delete button is tagged with its own row
     * so the click listener knows what to remove. The visibility values 4 and 0 are View.INVISIBLE
     * and View.VISIBLE; INVISIBLE keeps the button's space, so the row layout doesn't shift.
     */
    private void addRow(View view, ViewGroup viewgroup)
    {
        ImageButton imagebutton = (ImageButton)view.findViewById(R.id.delete_ibtn);
        imagebutton.setOnClickListener(clickListener);
        imagebutton.setTag(view);
        viewgroup.addView(view);
        // Example: the first row added makes the count 1 and hides its own delete button. A second
        // row makes it 2 and shows the first row's button again. A third or later row changes no
        // visibility.
        int i = viewgroup.getChildCount();
        // A lone row can't be deleted; once a second row exists, the first one can be
        if (i == 1)
        {
            imagebutton.setVisibility(4);
        } else
        if (i == 2)
        {
            viewgroup.getChildAt(0).findViewById(R.id.delete_ibtn).setVisibility(0);
        }
        EditText edittext = (EditText)view.findViewById(R.id.input_et);
        edittext.requestFocus();
        // Callers fill a row's text only after addRow returns, so the watcher is already attached
        // and also reacts to that filled-in text.
        edittext.addTextChangedListener(textWatcher);
    }

    private void bindViews()
    {
        emailContainer = (LinearLayout)rootView.findViewById(R.id.contact_edit_email);
        phoneContainer = (LinearLayout)rootView.findViewById(R.id.contact_edit_phone);
        addEmailButton = (Button)rootView.findViewById(R.id.contact_edit_add_email_btn);
        addPhoneButton = (Button)rootView.findViewById(R.id.contact_edit_add_phone_btn);
        saveButton = (Button)rootView.findViewById(R.id.contact_edit_save_btn);
        nameView = rootView.findViewById(R.id.contact_edit_name);
        // The name row reuses the input_et id, so the field is looked up inside nameView; a lookup
        // in rootView could return a row's field instead.
        nameEditText = (EditText)nameView.findViewById(R.id.input_et);
        textWatcher = new ContactEditTextWatcher(this);
        nameEditText.addTextChangedListener(textWatcher);
        addEmailButton.setOnClickListener(clickListener);
        addPhoneButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        // fillContact runs last because it needs the containers, watcher and listeners set up
        // above.
        fillContact();
    }

    /**
     * Reads the input_et field of every row in a container, trims each value and drops blank ones.
     * For example, rows "a@x", "  " and " b " give ["a@x", "b"]. An empty container gives an empty
     * list.
     */
    private List collectTexts(ViewGroup viewgroup)
    {
        ArrayList arraylist = new ArrayList();
        int i = viewgroup.getChildCount();
        for (int j = 0; j < i; j++)
        {
            String s = ((EditText)viewgroup.getChildAt(j).findViewById(R.id.input_et)).getText().toString().trim();
            if (!TextUtils.isEmpty(s))
                arraylist.add(s);
        }

        return arraylist;
    }

    private void fillContact()
    {
        // With a null contact nothing is filled and no rows are added.
        contact = activity.getContact();
        if (contact != null)
        {
            nameEditText.setText(contact.getDisplayText());
            addEmailFields();
            addPhoneFields();
            nameView.requestFocus();
            // This runs after the fields are filled, so it overrides whatever the text watcher set
            // while that text was being written.
            if (contact.getContactId() >= 0L)
                saveButton.setEnabled(false);
        }
    }

    private List getEmails()
    {
        return collectTexts(emailContainer);
    }

    private String getNameText()
    {
        return nameEditText.getText().toString().trim();
    }

    private List getPhones()
    {
        return collectTexts(phoneContainer);
    }

    /**
     * Called by the click listener with the row tagged on a delete button. After removal, a single
     * remaining row hides its delete button again, which reverses addRow's count check. Save is
     * then re-evaluated, since the removed row may have held the only text.
     */
    void removeRow(View view)
    {
        LinearLayout linearlayout = (LinearLayout)view.getParent();
        linearlayout.removeView(view);
        if (linearlayout.getChildCount() == 1)
            linearlayout.getChildAt(0).findViewById(R.id.delete_ibtn).setVisibility(4);
        Button button = saveButton;
        boolean flag = false;
        if (!isInputEmpty())
            flag = true;
        button.setEnabled(flag);
    }

    private void setFieldText(View view, String s)
    {
        ((EditText)view.findViewById(R.id.input_et)).setText(s);
    }

    final View addEmailRow()
    {
        View view = activity.getLayoutInflater().inflate(R.layout.contact_edit_email_item, null);
        addRow(view, emailContainer);
        return view;
    }

    final View addPhoneRow()
    {
        View view = activity.getLayoutInflater().inflate(R.layout.contact_edit_phone_item, null);
        addRow(view, phoneContainer);
        return view;
    }

    final boolean isInputEmpty()
    {
        // True only when the trimmed name is empty and no email or phone row has non-blank text.
        return TextUtils.isEmpty(getNameText()) && getEmails().size() == 0 && getPhones().size() == 0;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = layoutinflater.inflate(R.layout.contact_edit, viewgroup, false);
        // The activity is stored before bindViews, because fillContact and row inflation both go
        // through it.
        activity = (ContactViewActivity)getActivity();
        bindViews();
        return rootView;
    }

    /**
     * A contact with a non-negative id is updated in place, with its version reset to 0; otherwise
     * a new ContactCard is built and added. Both MailCommands calls pass null as the second
     * argument, and goBack is called right after them.
     */
    final void saveContact()
    {
        if (contact != null && contact.getContactId() >= 0L)
        {
            contact.setFormattedNameText(getNameText());
            contact.setPhoneNumbers(getEmails());
            contact.setEmailAddresses(getPhones());
            contact.setVersion(0);
            MailCommands.updateContact(contact, null);
        } else
        {
            ContactCard contactcard = new ContactCard(true);
            contactcard.setFormattedNameText(getNameText());
            contactcard.setPhoneNumbers(getEmails());
            contactcard.setEmailAddresses(getPhones());
            MailCommands.addContact(contactcard, null);
        }
        activity.goBack();
    }

}
