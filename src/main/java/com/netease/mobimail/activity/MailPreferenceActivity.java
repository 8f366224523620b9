/*
 * Shows all settings screens as pages inside one activity: each page index has a lazily created
 * fragment and its own container, and only the current page's container is visible.
 * switchPage(from, to) creates the target fragment on its first visit, hides the other containers,
 * runs slide and fade animations chosen by the from and to pair, and records currentPage.
 * onBackPressed reads currentPage to pick the parent page and its title. The account field is the
 * account edited by the account sub-pages, set through setAccount or selectAccount, and is saved
 * through MailCommands.updateAccount when one of those sub-pages returns to the account page. Two
 * title fields take turns so titles can cross-fade.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.fragment.AboutFragment;
import com.netease.mobimail.fragment.AccountConfigFragment;
import com.netease.mobimail.fragment.LoginFragment;
import com.netease.mobimail.fragment.NotificationPrefFragment;
import com.netease.mobimail.fragment.PrefMainFragment;
import com.netease.mobimail.fragment.SenderPrefFragment;
import com.netease.mobimail.fragment.SignaturePrefFragment;
import com.netease.mobimail.util.ViewUtils;

import java.util.List;

/** Activity that represents the mail preference */
public class MailPreferenceActivity extends BaseActivity2 {
    /** Page indices */
    private static final int PREF_MAIN = 0;
    private static final int PREF_ACCOUNT_CONFIG = 1;
    private static final int PREF_ADD_ACCOUNT = 2;
    private static final int PREF_SIGNATURE = 3;
    private static final int PREF_NOTIFICATION = 4;
    private static final int PREF_ABOUT = 5;
    /**
     * Stored in currentPage and matched in the switch statements; the values only need to be
     * distinct.
     */
    private static final int PREF_SENDER = 7;

    /**
     * Each fragment stays null until its page is first visited; showPageContainer also takes a
     * non-null fragment to mean its container has been used and must be hidden.
     */
    private PrefMainFragment mainFragment;
    private AccountConfigFragment accountFragment;
    private LoginFragment loginFragment;
    private SignaturePrefFragment signatureFragment;
    private NotificationPrefFragment notificationFragment;
    private AboutFragment aboutFragment;
    private SenderPrefFragment senderFragment;

    private LinearLayout mainContainer;
    private LinearLayout accountContainer;
    private LinearLayout addAccountContainer;
    private LinearLayout signatureContainer;
    private LinearLayout notificationContainer;
    private LinearLayout aboutContainer;
    private LinearLayout senderContainer;
    /**
     * Shifted up by the top bar's shadow height in onCreate.
     */
    private FrameLayout childrenFrame;

    private ImageButton backButton;
    /**
     * Only one of the two title fields is visible at a time; setTitle swaps them to cross-fade.
     */
    private EditText titleEdit1;
    private EditText titleEdit2;

    /**
     * Updated as the last step of switchPage; onBackPressed relies on it to choose the parent
     * page.
     */
    private int currentPage;
    private int topBarShadowHeight;

    /**
     * All six animations are loaded once in onCreate and reused on every page switch.
     */
    private Animation slideLeftAnim;
    private Animation slideRightAnim;
    private Animation fadeInSlideAnim;
    private Animation fadeOutSlideAnim;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    private Account account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        backButton = (ImageButton) findViewById(R.id.pref_back);
        titleEdit1 = (EditText) findViewById(R.id.pref_title1);
        titleEdit2 = (EditText) findViewById(R.id.pref_title2);
        slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        fadeInSlideAnim = AnimationUtils.loadAnimation(this, R.anim.left_in); 
        fadeOutSlideAnim = AnimationUtils.loadAnimation(this, R.anim.left_out);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_halftime); 
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_halftime);
        mainContainer = (LinearLayout) findViewById(R.id.pref_main_container);
        accountContainer = (LinearLayout) findViewById(R.id.pref_account_container);
        addAccountContainer = (LinearLayout) findViewById(R.id.pref_add_account_container);
        signatureContainer = (LinearLayout) findViewById(R.id.pref_signature_container);
        notificationContainer = (LinearLayout) findViewById(R.id.pref_notification_container);
        aboutContainer = (LinearLayout) findViewById(R.id.pref_about_container);
        senderContainer = (LinearLayout) findViewById(R.id.pref_sender_container);
        childrenFrame = (FrameLayout) findViewById(R.id.pref_children);
        topBarShadowHeight = getResources().getInteger(R.integer.mail_top_bar_shadow_height);
        final ViewGroup.LayoutParams childrenFrameLayoutParams = childrenFrame.getLayoutParams();
        // The cast assumes the frame's parent gives margin layout params. The top margin becomes
        // negative: a shadow height of 4 gives a margin of -4 pixels, pulling the frame up under
        // the shadow.
        if (childrenFrameLayoutParams != null) {
            ((ViewGroup.MarginLayoutParams) childrenFrameLayoutParams).setMargins(0, -topBarShadowHeight, 0, 0);
        }
        backButton.setOnClickListener(new PreferenceBackClickListener(this));

        // -1 matches no source page, so the first page appears without an animation.
        switchPage(-1, PREF_MAIN);
    }

    @Override
    public void onBackPressed() {
        // Maps each page to its parent: about, login and account pages return to the main page
        // with a fixed settings title, and the signature, notification and sender pages return to
        // the account page with the account's address as title. On the main page, the mail center
        // reopens its inbox before this activity finishes with a scale-down transition.
        switch (currentPage) {
        case PREF_MAIN:
            if (MailCenterActivity.getInstance() != null) {
                MailCenterActivity.getInstance().openInbox();
            }
            finish();
            overridePendingTransition(R.anim.keep_unchanged, R.anim.scale_down);
            break;
        case PREF_ACCOUNT_CONFIG:
            setTitle("\u8bbe\u7f6e", true);
            switchPage(PREF_ACCOUNT_CONFIG, PREF_MAIN);
            break;
        case PREF_ADD_ACCOUNT:
            setTitle("\u8bbe\u7f6e", true);
            switchPage(PREF_ADD_ACCOUNT, PREF_MAIN);
            // Leaving the login page also hides its keyboard.
            loginFragment.hideKeyboards();
            break;
        case PREF_SIGNATURE:
            setTitle(account.getAddress(), true);
            switchPage(PREF_SIGNATURE, PREF_ACCOUNT_CONFIG);
            ViewUtils.hideKeyboard(this, signatureFragment.getView());
            break;
        case PREF_NOTIFICATION:
            setTitle(account.getAddress(), true);
            switchPage(PREF_NOTIFICATION, PREF_ACCOUNT_CONFIG);
            // The account page's notification description is refreshed after the notification
            // settings may have changed.
            accountFragment.updateNotificationDesc();
            break;
        case PREF_ABOUT:
            setTitle("\u8bbe\u7f6e", true);
            switchPage(PREF_ABOUT, PREF_MAIN);
            break;
        case PREF_SENDER:
            // If saveSender returns true, a single-button tip dialog is shown and the page stays
            // open. If it returns false, or the fragment was never created, the page returns to
            // the account page.
            if(senderFragment == null || !senderFragment.saveSender()) {
                setTitle(account.getAddress(), true);
                switchPage(PREF_SENDER, PREF_ACCOUNT_CONFIG);
                ViewUtils.hideKeyboard(this, senderFragment.getView());
            } else {
                ViewUtils.showSingleButtonDialog(this, false, "", getResources().getString(R.string.pref_sender_name_tip),
                        new DialogDismissListener(this));
            }
            break;
        default:
            break;
        }
    }

    /**
     * isShown also checks ancestors; if neither field is shown, titleEdit2 counts as visible and
     * titleEdit1 as hidden.
     */
    private EditText getVisibleTitle() {
        return titleEdit1.isShown() ? titleEdit1 : titleEdit2;
    }

    private EditText getHiddenTitle() {
        return titleEdit1.isShown() ? titleEdit2 : titleEdit1;
    }

    /**
     * Both fields are read before any visibility changes, because the change would alter which one
     * counts as visible. Without fade, the visible field keeps its place and takes the text. With
     * fade, the roles swap: the hidden field shows the text and fades in while the old one fades
     * out, so the next call swaps them back.
     */
    public void setTitle(String title, boolean fade) {
        if(!fade) {
            EditText hiddenTitle = getHiddenTitle();
            EditText visibleTitle = getVisibleTitle();
            hiddenTitle.setVisibility(View.GONE);
            visibleTitle.setVisibility(View.VISIBLE);
            visibleTitle.setText(title);
        } else {
            EditText hiddenTitle = getHiddenTitle();
            EditText visibleTitle = getVisibleTitle();
            visibleTitle.setVisibility(View.GONE);
            hiddenTitle.setVisibility(View.VISIBLE);
            hiddenTitle.setText(title);
            hiddenTitle.startAnimation(fadeInAnim);
            visibleTitle.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Creates and adds a page's fragment only on its first visit; revisits reuse the existing one.
     * The login page gets a 300 ms delay when created, and on later visits it schedules its
     * keyboard with the same delay instead.
     */
    private void createPageFragment(int page) {
        switch (page) {
        case PREF_MAIN:
            if (mainFragment == null) {
                mainFragment = new PrefMainFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.pref_main_container, mainFragment);
                transaction.commit();
            }
            break;
        case PREF_ACCOUNT_CONFIG:
            if (accountFragment == null) {
                accountFragment = new AccountConfigFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.pref_account_container, accountFragment);
                transaction.commit();
            }
            break;
        case PREF_ADD_ACCOUNT:
            if (loginFragment == null) {
                loginFragment = new LoginFragment();
                loginFragment.setDelayMillis(300L);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.pref_add_account_container, loginFragment);
                transaction.commit();
            } else {
                loginFragment.scheduleShowKeyboard(300L);
            }
            break;
        case PREF_SIGNATURE:
            if (signatureFragment == null) {
                signatureFragment = new SignaturePrefFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.pref_signature_container, signatureFragment);
                transaction.commit();
            }

            break;
        case PREF_NOTIFICATION:
            if (notificationFragment == null) {
                notificationFragment = new NotificationPrefFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.pref_notification_container, notificationFragment);
                transaction.commit();
            }
            break;
        case PREF_ABOUT:
            if (aboutFragment == null) {
                aboutFragment = new AboutFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.pref_about_container, aboutFragment);
                transaction.commit();
            }
            break;
        case PREF_SENDER:
            if (senderFragment == null) {
                senderFragment = new SenderPrefFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.pref_sender_container, senderFragment);
                transaction.commit();
            }
            break;
        }
    }

    /**
     * First hides every container whose fragment exists, then shows the target. Containers never
     * used keep their layout visibility. createPageFragment runs first, so the target's fragment
     * always exists here.
     */
    private void showPageContainer(int page) {
        if (mainFragment != null) {
            mainContainer.setVisibility(View.GONE);
        }
        if (loginFragment != null) {
            addAccountContainer.setVisibility(View.GONE);
        }
        if (accountFragment != null) {
            accountContainer.setVisibility(View.GONE);
        }
        if (signatureFragment != null) {
            signatureContainer.setVisibility(View.GONE);
        }
        if (notificationFragment != null) {
            notificationContainer.setVisibility(View.GONE);
        }
        if (aboutFragment != null) {
            aboutContainer.setVisibility(View.GONE);
        }
        if (senderFragment != null) {
            senderContainer.setVisibility(View.GONE);
        }
        switch (page) {
        case PREF_MAIN:
            mainContainer.setVisibility(View.VISIBLE);
            break;
        case PREF_ACCOUNT_CONFIG:
            accountContainer.setVisibility(View.VISIBLE);
            break;
        case PREF_ADD_ACCOUNT:
            addAccountContainer.setVisibility(View.VISIBLE);
            break;
        case PREF_SIGNATURE:
            signatureContainer.setVisibility(View.VISIBLE);
            break;
        case PREF_NOTIFICATION:
            notificationContainer.setVisibility(View.VISIBLE);
            break;
        case PREF_ABOUT:
            aboutContainer.setVisibility(View.VISIBLE);
            break;
        case PREF_SENDER:
            senderContainer.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Order matters: fragment creation, container visibility, animation, then currentPage. A from
     * and to pair not listed here switches without an animation. Example:
     * switchPage(PREF_ACCOUNT_CONFIG, PREF_SIGNATURE) creates the signature fragment if needed,
     * shows its container, fades the account page out while the signature page slides in,
     * refreshes the fragment if it is created, and sets currentPage to 3.
     */
    public void switchPage(int from, int to) {
        createPageFragment(to);
        showPageContainer(to);
        switch (to) {
        case PREF_MAIN:
            if (from == PREF_ACCOUNT_CONFIG) {
                accountContainer.startAnimation(slideRightAnim);
                mainContainer.startAnimation(fadeInSlideAnim);
            } else if (from == PREF_ADD_ACCOUNT) {
                addAccountContainer.startAnimation(slideRightAnim);
                mainContainer.startAnimation(fadeInSlideAnim);
            } else if (from == PREF_ABOUT) {
                aboutContainer.startAnimation(slideRightAnim);
                mainContainer.startAnimation(fadeInSlideAnim);
            }
            break;

        case PREF_ACCOUNT_CONFIG:
            if (from == PREF_MAIN) {
                mainContainer.startAnimation(fadeOutSlideAnim);
                accountContainer.startAnimation(slideLeftAnim);
                // On the first visit the fragment's view is not created yet, so the notification
                // description is only updated for a view that already exists.
                if (accountFragment != null && accountFragment.isViewCreated()) {
                    accountFragment.updateNotificationDesc();
                }
            } else if (from == PREF_SIGNATURE) {
                signatureContainer.startAnimation(slideRightAnim);
                accountContainer.startAnimation(fadeInSlideAnim);
                // Edits made on the sub-page are saved for the account each time the account page
                // is reached from it.
                MailCommands.updateAccount(account);
            } else if (from == PREF_NOTIFICATION) {
                notificationContainer.startAnimation(slideRightAnim);
                accountContainer.startAnimation(fadeInSlideAnim);
                MailCommands.updateAccount(account);
            } else if (from == PREF_SENDER) {
                senderContainer.startAnimation(slideRightAnim);
                accountContainer.startAnimation(fadeInSlideAnim);
                MailCommands.updateAccount(account);
            }
            break;

        case PREF_ADD_ACCOUNT:
            if (from == PREF_MAIN) {
                mainContainer.startAnimation(fadeOutSlideAnim);
                addAccountContainer.startAnimation(slideLeftAnim);
            }
            break;

        case PREF_SIGNATURE:
            if (from == PREF_ACCOUNT_CONFIG) {
                accountContainer.startAnimation(fadeOutSlideAnim);
                signatureContainer.startAnimation(slideLeftAnim);
                if (signatureFragment != null && signatureFragment.isCreated()) {
                    signatureFragment.refresh(false);
                }
            }
            break;

        case PREF_NOTIFICATION:
            if (from == PREF_ACCOUNT_CONFIG) {
                accountContainer.startAnimation(fadeOutSlideAnim);
                notificationContainer.startAnimation(slideLeftAnim);
                if (notificationFragment != null && notificationFragment.isCreated()) {
                    notificationFragment.refresh(false);
                }
            }
            break;

        case PREF_ABOUT:
            if (from == PREF_MAIN) {
                mainContainer.startAnimation(fadeOutSlideAnim);
                aboutContainer.startAnimation(slideLeftAnim);
            }
            break;

        case PREF_SENDER:
            if (from == PREF_ACCOUNT_CONFIG) {
                accountContainer.startAnimation(fadeOutSlideAnim);
                senderContainer.startAnimation(slideLeftAnim);
            }
            break;
        }
        currentPage = to;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Sets the account the account sub-pages edit and save.
     */
    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Takes the live account object of this address from the account list.
     */
    public void selectAccount(String address) {
        // Scans every entry, so when several match, the last one wins; with no match, the field
        // keeps its previous value, which may be null.
        List accounts = MailCommands.getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            if (((Account) accounts.get(i)).getAddress().equals(address)) {
                account = (Account) accounts.get(i);
            }
        }
    }

    /**
     * Does nothing until an account is chosen; mainFragment is created in onCreate, so it is
     * present once that has run.
     */
    public void refreshMainPage() {
        if (account != null) {
            mainFragment.onAccountChanged(account);
        }
    }

    /**
     * Closes this screen, has the mail center clear the current account and finish, then starts
     * the login screen with its animate extra set to false.
     */
    public void logout() {
        finish();
        if (MailCenterActivity.getInstance() != null) {
            MailCenterActivity.getInstance().exitAccount();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("animate", false);
        startActivity(intent);
    }

    public void onAccountChanged(String address) {
        // Only a change to the current account's address reopens the mail center inbox, and only
        // while that activity exists.
        if (MailCommands.getCurrentAccount().getAddress().equals(address)
                && MailCenterActivity.getInstance() != null) {
            MailCenterActivity.getInstance().openInbox();
        }
    }

}
