/*
 * Builds the settings home page inside either MailPreferenceActivity or MailPreferenceExActivity.
 * onCreateView inflates pref_main, keeps the activity when it is a MailPreferenceActivity, fills
 * the account list, and wires the switch and the buttons to their listener classes. The account,
 * add-account and about listeners read this fragment's activity field to choose between the two
 * hosts. onAccountChanged clears the account list and refills it from MailCommands.getAccounts.
 */
package com.netease.mobimail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.widget.SwitchCtrl;

import java.util.List;

/**
 * Settings home page: one button per account, an add-account entry, a night do-not-disturb switch
 * (22:00-08:00) and score, feedback and about buttons.
 */
public class PrefMainFragment
    extends PrefBaseFragment
{

    private Button aboutButton;
    private LinearLayout accountList;
    /**
     * Package-private so the click listeners in this package can read it when they handle a click.
     */
    MailPreferenceActivity activity;
    private SwitchCtrl dndSwitch;
    private Button feedbackButton;
    private Button scoreButton;

    public PrefMainFragment()
    {
    }

    /**
     * Appends one button per account to accountList and never clears it, so callers must empty the
     * list first, as onAccountChanged does.
     */
    private void populateAccounts()
    {
        float density = getResources().getDisplayMetrics().density;
        accountList.setOrientation(1);
        List list = MailCommands.getAccounts();
        int i = 0;
        while (i < list.size())
        {
            Account account = (Account)list.get(i);
            Button button = new Button(getActivity());
            // Heights are in pixels: 45 dp times the screen density, so a density of 2.0 gives 90
            // px; the int cast drops any fraction.
            button.setMinHeight((int)(45F * density));
            button.setTextSize(16F);
            button.setTextColor(Color.rgb(0, 0, 0));
            button.setBackgroundResource(0);
            button.setText(account.getAddress());
            button.setTag(account.getAddress());
            // 19 is Gravity.CENTER_VERTICAL (16) combined with Gravity.LEFT (3), so each address
            // sits left-aligned and vertically centred.
            button.setGravity(19);
            if (i == 0)
            {
                button.setBackgroundResource(R.drawable.bg_pref_item_top);
            } else
            if (i == 4)
            {
                button.setBackgroundResource(R.drawable.bg_pref_item_bottom);
            } else
            {
                button.setBackgroundResource(R.drawable.bg_pref_item_mid);
            }
            // Each listener captures its own account object, so a click opens the account the
            // button was built for.
            button.setOnClickListener(new AccountClickListener(this, account));
            // Padding is in raw pixels, unlike the density-scaled minimum height.
            button.setPadding(25, 0, 0, 0);
            accountList.addView(button);
            i++;
        }
        // Offer an "add account" entry while fewer than five accounts exist
        if (list.size() < 5)
        {
            Button addButton = new Button(getActivity());
            addButton.setBackgroundResource(0);
            addButton.setText((new StringBuilder("+ ")).append(getString(R.string.pref_account_add)).toString());
            addButton.setTextColor(Color.rgb(67, 97, 131));
            // 17 is Gravity.CENTER, so the add entry's label is centred.
            addButton.setGravity(17);
            addButton.setBackgroundResource(R.drawable.bg_pref_item_bottom);
            addButton.setMinHeight((int)(45F * density));
            addButton.setTextSize(16F);
            addButton.setTag("AddAccount");
            addButton.setOnClickListener(new AddAccountClickListener(this));
            accountList.addView(addButton);
        }
    }

    /**
     * The account argument is not used; the list is always rebuilt from MailCommands.getAccounts.
     */
    public void onAccountChanged(Account account)
    {
        accountList.removeAllViews();
        populateAccounts();
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.pref_main, viewgroup, false);
        getResources().getDisplayMetrics();
        // The page also serves MailPreferenceExActivity, which sets its titles itself; there
        // activity stays null.
        if (layoutinflater.getContext() instanceof MailPreferenceActivity)
        {
            activity = (MailPreferenceActivity)layoutinflater.getContext();
            activity.setTitle("\u8bbe\u7f6e", false);
        }
        accountList = (LinearLayout)view.findViewById(R.id.pref_accounts);
        dndSwitch = (SwitchCtrl)view.findViewById(R.id.pref_dnd_switch);
        scoreButton = (Button)view.findViewById(R.id.pref_others_score);
        feedbackButton = (Button)view.findViewById(R.id.pref_others_feedback);
        aboutButton = (Button)view.findViewById(R.id.pref_others_about);
        // populateAccounts needs accountList, which is bound just above.
        populateAccounts();
        // The state is set before the listener is attached, so loading the stored value can't call
        // back into setDndEnabled.
        dndSwitch.setState(MailCommands.isDndEnabled());
        dndSwitch.setStateChangeListener(new DndSwitchListener(this));
        scoreButton.setOnClickListener(new ScoreClickListener(this));
        feedbackButton.setOnClickListener(new FeedbackClickListener(this));
        aboutButton.setOnClickListener(new AboutClickListener(this));
        return view;
    }
}
