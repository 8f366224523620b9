/*
 * Hosts the mail center screen: a sliding layout with a folder panel on the left, the mail list in
 * the middle and a reading pane on the right, each held by a fragment. onCreate inflates the
 * layout and stores the instance in a static field, which MailPreferenceActivity reads to call
 * openInbox and exitAccount. It also registers listeners with the network monitor and the mail
 * service, loads the inbox, and then applies any folder and mail requested through intent extras;
 * onDestroy undoes the registrations and clears the static field. Navigation methods move the
 * slide panels and ask the list view to load or refresh, while the static MailCommands keeps the
 * current account and mailbox. Back presses go to whichever panel is in front.
 */
package com.netease.mobimail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AccountListAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.filter.HeaderFilter;
import com.netease.mobimail.fragment.MailCenterListFragment;
import com.netease.mobimail.fragment.MailFolderFragment;
import com.netease.mobimail.fragment.MailReadFragment;
import com.netease.mobimail.notification.MailNotifier;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.popup.UpgradeTracker;
import com.netease.mobimail.receiver.NetChangeListener;
import com.netease.mobimail.receiver.NetChangeMonitor;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.widget.GestureHelper;
import com.netease.mobimail.widget.MailListView;
import com.netease.mobimail.widget.SlideLayoutEx;

import java.util.ArrayList;

/**
 * <li>class name:MailCenterActivity.java</li> <li>class description: Class
 * defining the activity that contains three parts: mail list view /mail folder
 * view/reading mail view</li>
 * 
 */
public class MailCenterActivity extends BaseActivity2 {

    /**
     * The current instance, so that other modules can reach it.
     */
    private static MailCenterActivity instance = null;
    
    /**
     * data member to get the reference of the entire container view
     */
    private View rootView;
    /**
     * Container of the three panels; its state (left open, right open, closed) decides where back
     * presses go and whether the read pane counts as shown.
     */
    private SlideLayoutEx slideLayout;
    /**
     * data member to get the reference of the middle part of
     * MailCenterActivity, which presents the mail list.
     */
    MailCenterListFragment listFragment;

    /**
     * data member to get the reference of the left part of MailCenterActivity,
     * which presents the mail folder info.
     */
    private MailFolderFragment folderFragment = null;

    /**
     * data member to get the reference of the right part of
     * MailCenterActivity, which presents the mail read detail.
     */
    private MailReadFragment readFragment = null;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted through
     * getHandler run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Registered with NetChangeMonitor in onCreate and removed in onDestroy; the null check there
     * skips removal if onCreate never set it.
     */
    private NetChangeListener mailReceiver;

    /**
     * Interface for other resource using this corresponding instance.*/
    public static MailCenterActivity getInstance() {
        // Null before onCreate runs and again after onDestroy, so callers must check it, as
        // MailPreferenceActivity does before each use.
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root is inflated without a parent and kept, because getRootView exposes it and
        // refreshMailCenter posts delayed work on it.
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.mail_center, null);
        setContentView(rootView);
        // Published only after the content view exists, so other modules reaching getInstance find
        // the views already in place.
        instance = this;
        slideLayout = (SlideLayoutEx) findViewById(R.id.mail_center_slide);
        // The list fragment is declared in the layout, so it exists once setContentView returns;
        // getMailListView below depends on that.
        listFragment = (MailCenterListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mail_center_list_fragment);
        mailReceiver = new MailCenterUnreadListener(this);
        NetChangeMonitor.addListener(mailReceiver);

        MobiMailService srvc = MobiMailService.getInstance();
        // When the service is not running, no event listener is added, and nothing later in this
        // class adds it.
        if (srvc != null) {
            srvc.addListener(eventListener);
        }
        // The inbox is always loaded first; an intent naming another folder then replaces it
        // through handleIntent.
        getMailListView().loadInbox();
        
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("initial_folder")) {
            // fromCreate is true here, so handleIntent always takes its full switching path and
            // never the shortcut meant for an already open read pane. The extra is removed
            // afterwards, so a later read of getIntent no longer carries the folder request.
            handleIntent(intent, true);
            intent.removeExtra("initial_folder");
        }
        folderFragment = (MailFolderFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mail_folder_container);
        // The fragment manager may already have restored a folder fragment with the activity; a
        // new one is added only when none is found, which avoids two fragments in the container.
        if (folderFragment == null) {
            showFolderFragment();
        }
        // A read fragment restored with the activity is removed; showMailDetail adds the shared one.
        Fragment restoredRead = getSupportFragmentManager().findFragmentById(R.id.mail_read_container);
        if (restoredRead != null) {
            getSupportFragmentManager().beginTransaction().remove(restoredRead).commit();
        }

        Log.i("MailCenterActivity", "create mail center");
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * A field initialiser runs before onCreate, so this listener already exists when it is added
     * to the service there.
     */
    private HeaderFilter eventListener = new MailCenterKeyHandler(this);

    @Override
    protected void onDestroy() {
        // The same listener object is removed that onCreate added, and the static instance is
        // cleared so other screens stop calling into a destroyed activity.
        MobiMailService srvc = MobiMailService.getInstance();
        if (srvc != null) {
            srvc.removeListener(eventListener);
        }
        if (mailReceiver != null) {
            NetChangeMonitor.removeListener(mailReceiver);
        }
        instance = null;
        GestureHelper.release(this);
        super.onDestroy();
    }

    /**
     * True from onPause until the next onResume; false before the first pause.
     */
    public boolean paused;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onStop() {
        // A popup that is still active when the activity stops receives a content click first.
        if (PopupManager.getInstance().isActive()) {
            PopupManager.getInstance().clickContent();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Returning to the front clears the new-mail notification for the current account.
        MailNotifier.getInstance(this).cancelNewMailNotification(
                MailCommands.getCurrentAccount());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later calls to getIntent return this newest intent rather than the one
        // that started the activity.
        setIntent(intent);
        handleIntent(intent, false);
    }
    
    /**
     * Reads account_id and mail_id (both -1 when missing) and the initial_folder key; an unknown
     * account or a folder the account cannot find makes the intent do nothing. Shortcut: when not
     * called from onCreate, the account is already current, the folder is the one listed and the
     * read pane is open, it only reloads the mailbox and shows the mail. Otherwise it marks
     * pending slide flags, retitles the list, switches account and mailbox, loads the mailbox, and
     * shows the mail. Example: no mail_id gives -1, so setPendingFlags(true, false) is called and
     * no mail detail is opened.
     */
    private void handleIntent(Intent intent, boolean fromCreate) {
        long accId = intent.getLongExtra("account_id", -1);
        long mailId = intent.getLongExtra("mail_id", -1);
        Account account = MailCommands.getAccountById(accId);
        if(account != null) {
            String folder = intent.getStringExtra("initial_folder"); 
            Folder mailbox = account.findMailbox(folder);
            if (mailbox != null) {
                if (!fromCreate && (account == MailCommands.getCurrentAccount()) && 
                        folder.equals(getMailListView().getCurMailboxKey()) && isReadViewShown()) {
                    getMailListView().loadMailbox(false, folder, account.getMailboxPath(folder));
                    if (mailId >= 0) {
                        showMailDetail(mailId, getMailListView().getCurMailboxKey(), false);
                    }
                    return;
                }
                // The second flag is true only when the intent carried a mail id, so the slide
                // layout knows a mail detail is about to be shown.
                slideLayout.setPendingFlags(true, mailId != -1);
                listFragment.showFolder(mailbox.getDisplayName(), account.getMailboxType(folder));
                // The account is switched before the mailbox is set and loaded, so both later
                // calls apply to the intent's account.
                MailCommands.switchAccount(account.getAddress());
                MailCommands.setCurrentMailbox(folder);
                getMailListView().loadMailbox(false, folder, account.getMailboxPath(folder));
                if (mailId >= 0) {
                    showMailDetail(mailId, folder, false);  
                }
            }
        }
    }

    /**
     * member methods related to the member variable listFragment
     */

    public MailListView getMailListView() {
        // listFragment is assigned in onCreate, so this and every method that calls it must not
        // run earlier.
        return listFragment.getMailListView();
    }

    public MailFolderFragment getFolderFragment() {
        return folderFragment;
    }

    public MailCenterListFragment getListFragment() {
        return listFragment;
    }

    public int getLeftViewWidth() {
        return slideLayout.getLeftViewWidth();
    }

    /**
     * used to show the folder content
     */
    private void showFolderFragment() {
        // commit only schedules the transaction, so the new fragment is attached some time after
        // this returns, although the field already points to it.
        folderFragment = new MailFolderFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mail_folder_container, folderFragment);
        transaction.commit();
    }

    /**
     * Creates the folder fragment on first use or refreshes its adapter, saves the list's search
     * state, and opens the left panel when slideout is true. The user guide is scheduled only
     * while its notice is pending and no popup is active.
     */
    public void refreshMailCenter(boolean slideout) {

        if (folderFragment == null) {
            showFolderFragment();
        } else {
            folderFragment.refreshFolderAdapter();
        }
        getMailListView().saveSearchState();
        if (slideout) {
            slideLayout.showLeftPanel();
        }

        if (UpgradeTracker.getInstance().isNoticeFourPending()
                && !PopupManager.getInstance().isActive()
                && folderFragment != null) {
            // The guide runs one second later on the root view's message queue, not at once.
            rootView.postDelayed(new UserGuideRunnable(this), 1000);
        }
    }

    /**
     * Closes any open side panel and ends the list's pull-to-refresh unless it is in search mode.
     * With slideout true the list fragment's refreshing indicator is also turned off. The current
     * account's new-mail notification is cleared.
     */
    public void refreshMailbox(boolean slideout) {
        slideLayout.closePanel();
        if (!getMailListView().isSearchMode()) {
            getMailListView().finishRefresh(true);
        }
        if (slideout) {
            listFragment.setRefreshing(false);
        }
        MailNotifier.getInstance(this).cancelNewMailNotification(
                MailCommands.getCurrentAccount());
    }

    /**
     * used to show the mail detail
     * 
     * @param mailId, the id of the mail to show
     * @param folderName, the name of the folder to show
     * @param slideout, whether need to slide to show the mail detail
     */
    public void showMailDetail(long mailId, String folderName, boolean slideout) {
        // On the first call the shared MailReadFragment is fetched, loaded and added to the read
        // container. Later calls only fetch and load it again, because it is already attached;
        // onCreate removes a restored copy so this first add never doubles it.
        if (readFragment == null) {
            readFragment = MailReadFragment.getInstance();
            readFragment.loadMail(mailId, folderName);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.mail_read_container, readFragment);
            transaction.commit();
        } else {
            readFragment = MailReadFragment.getInstance();
            readFragment.loadMail(mailId, folderName);
        }
        if (slideout) {
            slideLayout.showRightPanel();
        }
        MessageData messageData = getMailListView().findMailById(mailId);
        // When the mail is in the loaded list, setRecvFirst is called for it unless its retry
        // count equals 2.
        if (messageData != null && messageData.getRetryCount() != 2) {
            getMailListView().setRecvFirst(mailId);
        }
        // An unread mail is marked read for the current account and mailbox as a one-item list.
        // The adapter is notified so the row redraws, and the unread count in the list header is
        // refreshed.
        if (messageData != null && !messageData.isRead()) {
            ArrayList<MessageData> list = new ArrayList<MessageData>();
            list.add(messageData);
            MailCommands.setMessagesRead(MailCommands.getCurrentAccount(),
                    getMailListView().getCurMailboxKey(), list, true);
            getMailListView().getMailAdapter().notifyDataSetChanged();
            refreshMailList();
        }
    }

    /**
     * Utility method to indicate whether the corresponding view component shown
     * in the window.
     * 
     * @return true means the corresponding view should be shown. False means
     *         view is not shown
     */
    public boolean isLeftViewShown() {
        return slideLayout.isLeftPanelOpen();
    }

    /**
     * Returns the slide layout's closed state, with no side panel open; onBackPressed treats this
     * state as the mail list being in front.
     */
    public boolean isRightViewShown() {
        return slideLayout.isClosed();
    }

    public boolean isReadViewShown() {
        return slideLayout.isRightPanelOpen();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Updates the selection state of the mail list.
     */
    public void setListState(boolean editMode, boolean backDisabled,
            boolean delAble) {
        // These setters forward to the list fragment and do nothing while it is null.
        if (listFragment != null) {
            listFragment.setSelectionMode(editMode, backDisabled, delAble);
        }
    }

    public void refreshMailList() {
        if (listFragment != null) {
            listFragment.refreshUnreadCount();
        }
    }

    public void setListVisible(boolean hasSelected, boolean delAble) {
        if (listFragment != null) {
            listFragment.updateSelectedCount(hasSelected, delAble);
        }
    }

    public void setListFlag(boolean isLoading) {
        if (listFragment != null) {
            listFragment.setLoadingState(isLoading);
        }
    }

    /**
     * Checks the read pane first, then the closed state, then the left panel. The fragment in
     * front may consume the press, and the default handling runs only when it returns false. If
     * that fragment field is null, the press is dropped without any action.
     */
    @Override
    public void onBackPressed() {
        // slideLayout is null only before onCreate has assigned it.
        if (slideLayout == null) {
            super.onBackPressed();
        } else if (isReadViewShown()) {
            if (readFragment != null) {
                if (!readFragment.goBack()) {
                    super.onBackPressed();
                }
            }
        } else if (isRightViewShown()) {
            if (listFragment != null) {
                if (!listFragment.handleBackPressed()) {
                    super.onBackPressed();
                }
            }
        } else if (isLeftViewShown()) {
            if (folderFragment != null) {
                if (!folderFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * used to create the options menu for the mail center
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mail_center_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for items other than exit lets the framework pass them on to other
        // handlers.
        boolean result = true;
        switch (item.getItemId()) {
        /* close the mail center */
        case R.id.mail_center_list_exit:
            finish();
            break;

        default:
            result = false;
        }
        return result;
    }

    public void setListEnabled(boolean enabled) {
        listFragment.setSearchMode(enabled);
    }

    public String getCurrentMailboxKey() {
        return getMailListView().getCurMailboxKey();
    }

    private Animation getSlideAnimation() {
        // Returns the animation currently set on the slide layout's second child, or null when
        // none is set.
        return slideLayout.getChildAt(1).getAnimation();
    }

    /**
     * Nothing switches here directly: the mode, account and folder are handed to a
     * FolderSwitchAnimationListener attached to the running slide animation. With no animation
     * set, no listener is attached.
     */
    private void animateFolderSwitch(boolean useInbox, Account account,
            Folder folder) {
        Animation anim = getSlideAnimation();
        if (anim != null) {
            anim.setAnimationListener(new FolderSwitchAnimationListener(this, useInbox, account, folder));
        }        
    }

    public void switchAccount(Account account) {
        // Accounts are compared by id; choosing the account that is already current does nothing.
        if (MailCommands.getCurrentAccount().getAccountId() != account
                .getAccountId()) {
            showAccountInbox(account);
        }
    }

    private void showAccountInbox(Account account) {
        // refreshMailbox(false) closes the panel first; the list header then shows a fixed inbox
        // title with type IN_BOX before the switch is handed to the animation listener with
        // useInbox true.
        refreshMailbox(false);
        listFragment.showFolder("\u6536\u4ef6\u7bb1", FolderType.IN_BOX);
        animateFolderSwitch(true, account, null);
    }

    public void openFolder(Folder folder) {
        String mailboxKey = folder.getKey();
        // Reopening the folder already listed only closes the panel and finishes the refresh.
        // Another folder is also retitled and passed to the animation listener.
        if (getCurrentMailboxKey().equals(mailboxKey)) {
            refreshMailbox(false);
        } else {
            refreshMailbox(false);
            listFragment.showFolder(folder.getDisplayName(), folder.getType());
            animateFolderSwitch(false, null, folder);
        }
    }

    /**
     * Builds an intent for onCreate or onNewIntent: account is required because its id is read,
     * while folderKey and mailData are optional. Without initial_folder, onCreate never calls
     * handleIntent.
     */
    public static Intent createIntent(Context context, Account account,
            String folderKey, MessageWrapper mailData) {
        Intent intent = new Intent(context, MailCenterActivity.class);
        intent.putExtra("account_id", account.getAccountId());
        if (folderKey != null) {
            intent.putExtra("initial_folder", folderKey);
        }
        if (mailData != null) {
            intent.putExtra("mail_id", mailData.getId());
        }
        return intent;
    }

    public void openPreferences() {
        Intent intent = new Intent(MailCenterActivity.this,
                MailPreferenceActivity.class);
        startActivity(intent);
        // scale_up with keep_unchanged pairs with the keep_unchanged and scale_down transition
        // MailPreferenceActivity uses when its main page closes.
        overridePendingTransition(R.anim.scale_up, R.anim.keep_unchanged);
    }

    public void openInbox() {
        // A new account, with at least one entry in the list, shows the first entry's inbox, even
        // when that entry is already current (a delete made it so); the cast assumes index 0
        // holds an Account.
        if (folderFragment.isNewAccount() && MailCommands.getAccounts().size() > 0) {
            Account firstAccount = (Account) MailCommands.getAccounts().get(0);
            folderFragment.showAccount(firstAccount, 
                    AccountListAdapter.getAccountIcon(firstAccount.getAddress()));
            showAccountInbox(firstAccount);
        }
        // The account switcher is updated on every call, whether or not the first account's inbox
        // was shown.
        folderFragment.updateAccountSwitcher();
    }

    public void exitAccount() {
        // Clears the current account, cancels the list view's tasks and closes the screen;
        // MailPreferenceActivity.logout calls this before starting the login screen.
        MailCommands.switchAccount(null);
        clearMailbox();
        finish();
    }

    public void clearMailbox() {
        getMailListView().cancelTasks();
    }

    /**
     * Slides the reading pane away; when the mail changed the list (flag, move, delete), the list
     * is reloaded from the cache.
     */
    public void closeMailRead(boolean listChanged) {
        slideLayout.closePanel();
        if (listChanged) {
            getMailListView().refreshList(false);
        }
    }

}
