/*
 * Drives the mail list screen inside MailCenterActivity. onCreateView looks up every bar, button
 * and text, attaches listener objects built around this fragment, and queues the loading
 * animation. The activity then steers the screen through public calls. showFolder switches to the
 * loading view for a folder, and setLoadingState either reveals the list or shows a no-mail
 * notice. setSelectionMode and updateSelectedCount swap the top buttons for the bottom operation
 * bar, and setSearchMode swaps in the search bar. checkUpdate and showUpdateBanner toggle the
 * update banner. The shared shadowHeight sets the negative top margins that tuck views under the
 * top bar's shadow, and folderInitialized limits the update check to the first setLoadingState
 * call.
 */
package com.netease.mobimail.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.popup.PopupManager;
import com.netease.mobimail.popup.UpgradeTracker;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.MailListView;

/**
 * 邮件列表Fragment
 */
public class MailCenterListFragment extends Fragment {

    /* 主Activity */
    MailCenterActivity activity;

    /* 邮件列表 */
    MailListView mailList;

    /* 文件夹名数量栏 */
    RelativeLayout folderInfoLayout;
    /* MailCenterActivity 打开文件夹按钮  */
    ImageButton folderButton;
    /* MailCenterActivity 写信按钮 */
    ImageButton writeButton;
    /* MailCenterActivity 清空按钮 */
    ImageButton clearButton;
    /* MailCenterActivity 文件夹名文本  */
    TextView folderNameText;
    /* MailCenterActivity 文件夹名文本右侧的数量文本  */
    TextView folderNumText;

    /* 列表上边栏 */
    ViewGroup listTopBar;
    /* 列表操作栏 */
    ViewGroup bottomOpsBar;
    /* 列表加载视图 */
    ViewGroup loadingLayout;
    /* 搜索栏 */
    ViewGroup searchBar;
    /* 搜索输入框 */
    EditText searchEdit;
    /* 清空搜索文本按钮  */
    ImageButton searchClearButton;
    /* 搜索无结果提示栏 */
    ViewGroup noResultLayout;
    /* 更新提示栏 */
    ViewGroup updateBar;
    /* 更新文本 */
    TextView updateText;
    /* 关闭更新提示按钮 */
    ImageButton updateCloseButton;
    /* 无邮件提示文本  */
    TextView noMailText;
    /* 加载图标 */
    ImageView loadingProgress;
    /* 图标动画 */
    AnimationDrawable loadingAnimation;

    /* 非选择状态下打开选择模式按钮 */
    ImageButton selectButton;
    /* 选择状态下显示选择邮件数量文本 */
    TextView selectedCountText;
    /* 邮箱选择模式下的标记已读按钮  */
    ImageButton readButton;
    /* 邮箱选择模式下的标记未读按钮  */
    ImageButton unreadButton;
    /* 邮箱选择模式下的加旗按钮  */
    ImageButton flagButton;
    /* 邮箱选择模式下的去旗按钮  */
    ImageButton unflagButton;
    /* 邮箱选择模式下的移动按钮  */
    ImageButton moveButton;
    /* 邮箱选择模式下的删除按钮  */
    ImageButton deleteButton;

    /* 阴影高度 */
    private int shadowHeight;
    /**
     * Becomes true on the first setLoadingState call, so checkUpdate(false) runs only once per
     * fragment instance.
     */
    private boolean folderInitialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mail_center_list, container, false);
        // The inflater's context is cast directly, so this fragment can only be inflated from a
        // MailCenterActivity.
        activity = (MailCenterActivity) inflater.getContext();

        // Read before any margin is set, because setMargins2 below and showUpdateBanner both use
        // it as the negative top offset.
        shadowHeight = activity.getResources().getInteger(R.integer.mail_top_bar_shadow_height);

        /* 邮件列表 */
        mailList = (MailListView) v.findViewById(R.id.mail_center_list);
        mailList.setAdapter(new MailListAdapter(activity));

        folderInfoLayout = (RelativeLayout) v.findViewById(R.id.mail_center_top_folder_info);
        /* 打开文件夹按钮 */
        folderButton = (ImageButton) v.findViewById(R.id.mail_center_top_btnFolder);
        folderButton.setOnClickListener(new MailCenterToggleClickListener(this));
        /* 写信按钮 */
        writeButton = (ImageButton) v.findViewById(R.id.mail_center_top_btnWrite);
        writeButton.setOnClickListener(new ComposeClickListener(this));
        /* 清空文件夹按钮 */
        clearButton = (ImageButton) v.findViewById(R.id.mail_center_top_btnClear);
        // Stays disabled until setLoadingState finds at least one mail after the first load.
        clearButton.setEnabled(false);
        clearButton.setOnClickListener(new ClearMailboxClickListener(this));
        /* 文件夹名文本 */
        folderNameText = (TextView) v.findViewById(R.id.mail_center_top_folder_name);
        /* 邮件数量文本 */
        folderNumText = (TextView) v.findViewById(R.id.mail_center_top_folder_num);

        /* 初始化文件夹 */
        folderNameText.setText(getString(R.string.mailcenter_foldername_inbox));
        // The unread count is blank until setUnreadCount supplies a number.
        folderNumText.setText("");
        folderInfoLayout.setOnClickListener(new ScrollToTopClickListener(this));

        /* 列表上边栏 */
        listTopBar = (ViewGroup) v.findViewById(R.id.mail_center_list_top);
        /* 列表操作栏 */
        bottomOpsBar = (ViewGroup) v.findViewById(R.id.mail_center_list_bottom_ops);
        /* 列表加载栏 */
        loadingLayout = (ViewGroup) v.findViewById(R.id.mail_center_list_loading);
        /* 搜索无结果提示栏 */
        noResultLayout = (ViewGroup) v.findViewById(R.id.mail_search_no_result);
        /* 搜索栏 */
        searchBar = (ViewGroup) v.findViewById(R.id.mail_center_list_search_indp);
        ViewGroup searchEditLayout = (ViewGroup) searchBar.findViewById(R.id.mail_center_list_header_search);
        searchEdit = (EditText) searchEditLayout.findViewById(R.id.mail_center_list_header_searchedit);
        searchClearButton = (ImageButton) searchBar.findViewById(R.id.mail_center_list_header_search_clear);
        Button cancelButton = (Button) searchBar.findViewById(R.id.mail_center_list_header_search_btn_cancel);
        searchEditLayout.setBackgroundResource(R.drawable.bg_search_edit);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new CancelSearchClickListener(this));
        searchClearButton.setOnClickListener(new ClearSearchClickListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        /* 操作栏按钮 */
        readButton = (ImageButton) bottomOpsBar.findViewById(R.id.mail_center_list_bottom_read);
        unreadButton = (ImageButton) bottomOpsBar.findViewById(R.id.mail_center_list_bottom_unread);
        flagButton = (ImageButton) bottomOpsBar.findViewById(R.id.mail_center_list_bottom_flag);
        unflagButton = (ImageButton) bottomOpsBar.findViewById(R.id.mail_center_list_bottom_unflag);
        moveButton = (ImageButton) bottomOpsBar.findViewById(R.id.mail_center_list_bottom_move);
        deleteButton = (ImageButton) bottomOpsBar.findViewById(R.id.mail_center_list_bottom_delete);

        readButton.setOnClickListener(new ShowFolderListClickListener(this));
        unreadButton.setOnClickListener(new HideFolderListClickListener(this));
        flagButton.setOnClickListener(new MailCenterSelect3ClickListener(this));
        unflagButton.setOnClickListener(new MailCenterSelect2ClickListener(this));
        moveButton.setOnClickListener(new MailCenterSelect4ClickListener(this));
        deleteButton.setOnClickListener(new MailCenterSelect5ClickListener(this));

        /* 列表上边栏按钮 */
        selectButton = (ImageButton) v.findViewById(R.id.mail_center_top_btnSelect);
        selectedCountText = (TextView) v.findViewById(R.id.mail_center_top_text_selected);
        selectButton.setOnClickListener(new MailCenterDeleteClickListener(this));

        /* 更新提示栏 */
        updateBar = (ViewGroup) v.findViewById(R.id.mail_center_list_update);
        updateText = (TextView) v.findViewById(R.id.mail_center_list_update_content);
        updateCloseButton = (ImageButton) v.findViewById(R.id.mail_center_list_update_close);
        updateCloseButton.setOnClickListener(new MailCenterMarkClickListener(this));

        // A negative top margin pulls the loading layout up by the shadow height, so it sits under
        // the top bar's shadow.
        ViewUtils.setMargins2(this.loadingLayout, 0, -this.getShadowHeight(), 0, 0);

        /* 加载动画 */
        noMailText = (TextView) v.findViewById(R.id.mail_center_list_loading_txt_nomail);
        loadingProgress = (ImageView) v.findViewById(R.id.mail_center_list_loading_progressbar);
        // The cast requires the progress image's background drawable to be an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingProgress.getBackground();
        // The runnable is queued on the view's UI thread, so it runs after onCreateView has
        // returned.
        loadingProgress.post(new MailCenterAnimateRunnable(this));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume stops any refresh state left on the list and requests a fresh layout.
        setRefreshing(false);
        View v = getView();
        // getView is non-null here because onCreateView returned a view.
        v.requestLayout();
        mailList.getMailAdapter().setSlideAnimation(false, false, 0);
    }

    public MailListView getMailListView() {
        return mailList;
    }

    public void updateSearchState() {
        String searchStr = searchEdit.getText().toString();
        // Text equal to the hint also counts as empty. String.equals matches the hint only when
        // the hint is a String with the same characters. Either way, the full list is reloaded and
        // the search popup returns.
        if (searchStr.equals("") || searchStr.equals(searchEdit.getHint())) {
            searchClearButton.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            mailList.showSearchPopup();
            mailList.reloadMailList();
            mailList.notifyDataChanged();
        } else {
            searchClearButton.setVisibility(View.VISIBLE);
            mailList.hideSearchPopup();

            String keyWord = searchEdit.getText().toString();
            mailList.filterMails(keyWord);

            // Decided after filtering: a count of zero or less shows the no-result bar.
            if (mailList.getMailCount() <= 0) {
                noResultLayout.setVisibility(View.VISIBLE);
            } else {
                noResultLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A count of 0 hides the number and blanks its text. Any other count sets the text to the
     * separator string followed by the number, for example 5 gives the separator plus "5". The
     * number is hidden while the list is in select mode.
     */
    public void setUnreadCount(int unreadCount) {
        if (folderNumText != null) {
            if (unreadCount == 0) {
                folderNumText.setVisibility(View.GONE);
                folderNumText.setText("");
            } else {
              if(getMailListView().isSelectMode()){
                folderNumText.setVisibility(View.GONE);
                }else{
                folderNumText.setVisibility(View.VISIBLE);
                }
                folderNumText.setText(activity.getString(R.string.mailcenter_folder_unreadnum_split) + unreadCount);
            }
        }
    }

    /**
     * Compares the update info's priority with the installed versionCode. If the package lookup
     * fails, pi stays null and no new version is assumed. For example, priority 12 against
     * versionCode 10 means a new version.
     */
    public void checkUpdate(boolean force) {

        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ListItemState state = MailCommands.loadUpdateInfo();
        boolean isNewVersion = pi == null ? false : state.getPriority() > pi.versionCode;

        // Unforced calls always refresh the banner. A forced call is ignored while the loading
        // layout is visible.
        if ((!force) || (loadingLayout.getVisibility() != View.VISIBLE)) {
            // The banner shows for a new version that is selected, or for an unselected but
            // enabled state, or whenever force is true. Otherwise it is hidden.
            if ((isNewVersion && state.isSelected()) || (!state.isSelected() && state.isEnabled()) || force) {
                showUpdateBanner(true, state);
            } else {
                showUpdateBanner(false, state);
            }
        }
    }

    /**
     * Exactly one of the list or the banner takes the negative shadow margin. When the banner is
     * visible, the list margin is 0 and the banner is pulled up. When it is hidden, the list is
     * pulled up instead.
     */
    void showUpdateBanner(boolean visibility, ListItemState state) {

        // The final copy lets the click listener keep the state it was created with.
        final ListItemState fState = state;
        if (visibility) {
            updateBar.setVisibility(View.VISIBLE);
            ViewUtils.setMargins2(mailList, 0, 0, 0, 0);
            ViewUtils.setMargins2(updateBar, 0, -this.getShadowHeight(), 0, 0);
            updateText.setText("新版本发布，点击更新！");
            updateText.setOnClickListener(new MailItemClickListener(this, fState));
        } else if (!visibility) {
            updateBar.setVisibility(View.GONE);
            ViewUtils.setMargins2(mailList, 0, -this.getShadowHeight(), 0, 0);
        }
    }

    /**
     * Entering selection mode hides all top-bar folder controls and shows the select button, the
     * selected count and the bottom bar. The list's layout params gain an ABOVE rule toward the
     * bottom bar. Leaving it restores folder controls according to the current folder type.
     */
    public void setSelectionMode(boolean isSelectionMode, boolean isRead, boolean isFlagged) {
        if (isSelectionMode) {
            bottomOpsBar.setVisibility(View.VISIBLE);

            folderButton.setVisibility(View.GONE);
            writeButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            folderNameText.setVisibility(View.GONE);
            folderNumText.setVisibility(View.GONE);

            selectButton.setVisibility(View.VISIBLE);
            selectedCountText.setVisibility(View.VISIBLE);

            // Fills in the count and the bottom-button states as soon as the bar appears.
            updateSelectedCount(isRead, isFlagged);

            RelativeLayout.LayoutParams listLayoutParam = (RelativeLayout.LayoutParams) mailList.getLayoutParams();
            listLayoutParam.addRule(RelativeLayout.ABOVE, R.id.mail_center_list_bottom_ops);
        } else {
            selectButton.setVisibility(View.GONE);
            selectedCountText.setVisibility(View.GONE);

            folderButton.setVisibility(View.VISIBLE);

            Account account = MailCommands.getCurrentAccount();
            FolderType currentFolderType = account.getMailboxType(activity.getCurrentMailboxKey());

            // These four folder types show the clear button in place of the write button. The same
            // split is used in showFolder.
            if (currentFolderType == FolderType.AD_BOX
                    || currentFolderType == FolderType.SPAM_BOX
                    || currentFolderType == FolderType.SUB_BOX
                    || currentFolderType == FolderType.TRASH_BOX) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                writeButton.setVisibility(View.VISIBLE);
            }

            folderNameText.setVisibility(View.VISIBLE);
            folderNumText.setVisibility(View.VISIBLE);
            bottomOpsBar.setVisibility(View.GONE);

            RelativeLayout.LayoutParams listLayoutParam = (RelativeLayout.LayoutParams) mailList.getLayoutParams();
            listLayoutParam.addRule(RelativeLayout.BELOW, R.id.mail_center_list_top);
        }
    }

    /**
     * When enabled is true, the button is dimmed to alpha 64 and disabled. When it is false, the
     * button gets full alpha 255 and is enabled. API 16 and up use setImageAlpha; older versions
     * use setAlpha.
     */
    @SuppressLint("NewApi")
    private void setButtonEnabled(ImageButton button, boolean enabled) {
        if (enabled) {
            if (Build.VERSION.SDK_INT >= 16) {
                button.setImageAlpha(64);
            } else {
                button.setAlpha(64);
            }
            button.setEnabled(false);
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                button.setImageAlpha(255);
            } else {
                button.setAlpha(255);
            }
            button.setEnabled(true);
        }
    }

    /**
     * Shows either the read or the unread button, and either the flag or the unflag button,
     * according to the selection state. disableFlagButtons is passed to setButtonEnabled for the
     * visible one of each pair and for the move button; the delete button is not touched. The key
     * "flaged" skips the folder-type lookup, and drafts and outbox set the flag. For example, in
     * drafts with isRead true, the unread button shows at alpha 64 and is disabled.
     */
    public void updateBottomButtons(boolean isRead, boolean isFlagged) {
        Account account = MailCommands.getCurrentAccount();
        boolean disableFlagButtons = false;
        MailListView listView = getMailListView();
        String curMailboxKey = listView.getCurMailboxKey();

        if (!curMailboxKey.equals("flaged")) {

            FolderType nCurMailboxType = account.getMailboxType(curMailboxKey);

            if (nCurMailboxType == FolderType.DRAFT_BOX
                    || nCurMailboxType == FolderType.OUT_BOX) {
                disableFlagButtons = true;
            }
        }

        if (isRead) {
            readButton.setVisibility(View.GONE);
            unreadButton.setVisibility(View.VISIBLE);
            setButtonEnabled(unreadButton, disableFlagButtons);
        } else {
            readButton.setVisibility(View.VISIBLE);
            unreadButton.setVisibility(View.GONE);
            setButtonEnabled(readButton, disableFlagButtons);
        }

        if (isFlagged) {
            flagButton.setVisibility(View.GONE);
            unflagButton.setVisibility(View.VISIBLE);
            setButtonEnabled(unflagButton, disableFlagButtons);
        } else {
            flagButton.setVisibility(View.VISIBLE);
            unflagButton.setVisibility(View.GONE);
            setButtonEnabled(flagButton, disableFlagButtons);
        }

        setButtonEnabled(moveButton, disableFlagButtons);
    }

    /**
     * Returns true when the back press was consumed. An active popup takes priority; next, when
     * the right view is shown, the list decides.
     */
    public boolean handleBackPressed() {
        if (PopupManager.getInstance().isActive()) {
            PopupManager.getInstance().clickContent();
            return true;
        } else if (activity.isRightViewShown()) {
            return getMailListView().handleBack();
        } else {
            return false;
        }
    }

    public void refreshUnreadCount() {
        setUnreadCount(mailList.getUnreadCount());
    }

    public void updateSelectedCount(boolean isRead, boolean isFlagged) {
        // Shows the list's checked count in the label, then refreshes the bottom buttons for the
        // given flags.
        selectedCountText.setText("已选择" + mailList.getCheckedCount() + "封");
        updateBottomButtons(isRead, isFlagged);
    }

    public void setRefreshing(boolean isRefreshing) {
        mailList.refreshList(isRefreshing);
    }

    /**
     * Passing true stops the spinner, hides the loading layout and reveals the list the first
     * time. Passing false shows the no-mail text in the loading area and hides both the list and
     * the spinner.
     */
    public void setLoadingState(boolean isLoading) {

        /* 是否显示检查更新框 */
        if (!folderInitialized) {
            checkUpdate(false);
            folderInitialized = true;
        }

        if (isLoading) {

            /* 设置加载状态 */
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }

            loadingLayout.setVisibility(View.GONE);

            // isShown is false only while the list is still hidden after showFolder, so this block
            // runs once per folder load. It enables clearing if there is mail, scrolls to the top
            // after 50 ms and fades the list in over 100 ms.
            if (!mailList.isShown()) {
                /* 首次加载完成 */
                if (mailList.getMailCount() > 0){
                    clearButton.setEnabled(true);
                }

                mailList.setVisibility(View.VISIBLE);
                mailList.postDelayed(new ScrollToTopRunnable(this), 50);

                Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in_halftime);
                fadeIn.setDuration(100);
                mailList.startAnimation(fadeIn);

                if (activity.isRightViewShown()) {

                    /* 首次指引 */
                    if (UpgradeTracker.getInstance().isNoticeOnePending() && !PopupManager.getInstance().isActive()) {
                        showSwipeGuide();
                    } else if (UpgradeTracker.getInstance().isNoticeThreePending() && !PopupManager.getInstance().isActive()) {
                        showSwipeHint();
                    }
                }
            }

        } else {

            /* 显示无邮件提示 */
            loadingLayout.setVisibility(View.VISIBLE);
            mailList.setVisibility(View.GONE);
            noMailText.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The search bar is aligned to the list's top and replaces the top bar. The edit field gets
     * focus and the keyboard opens. Leaving search mode also hides the no-result bar.
     */
    public void setSearchMode(boolean isSearchMode) {
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();

        if (isSearchMode) {
            listTopBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);

            layoutParam.addRule(RelativeLayout.ALIGN_TOP, R.id.mail_center_list);

            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            ViewUtils.showKeyboard(activity, searchEdit);

            mailList.showSearchPopup();
        } else {
            listTopBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            mailList.hideSearchPopup();
        }
    }

    /**
     * Puts the screen into the loading state for a new folder. The list and no-mail text are
     * hidden, the spinner starts, the count is blanked and the list is reset. The clear button is
     * disabled in both branches until setLoadingState finds mail.
     */
    public void showFolder(String folderName, FolderType folderType) {
        loadingLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) folderInfoLayout.getLayoutParams();

        if (folderType == FolderType.AD_BOX
                || folderType == FolderType.SPAM_BOX
                || folderType == FolderType.SUB_BOX
                || folderType == FolderType.TRASH_BOX) {
            writeButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(false);
            // The folder info bar is anchored left of whichever top button is visible.
            // setLayoutParams below applies the change.
            layoutParam.addRule(RelativeLayout.LEFT_OF, R.id.mail_center_top_btnClear);
        } else {
            writeButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            clearButton.setEnabled(false);
            layoutParam.addRule(RelativeLayout.LEFT_OF, R.id.mail_center_top_btnWrite);
        }

        folderInfoLayout.setLayoutParams(layoutParam);

        mailList.setVisibility(View.GONE);
        noMailText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);

        loadingAnimation.start();

        folderNameText.setText(folderName);
        folderNumText.setText("");
        mailList.resetAll();
    }

    public boolean isUpdateBannerShown() {
        return updateBar.getVisibility() == View.VISIBLE;
    }

    public int getShadowHeight() {
        return shadowHeight;
    }

    /**
     * Needs at least 2 mails. The list is disabled and the guide runnable runs 1 s later.
     */
    private void showSwipeGuide() {
        if (mailList.getMailList().size() >= 2) {
            mailList.setEnabled(false);
            mailList.postDelayed(new UserGuideRunnable2(this), 1000);
        }
    }

    /**
     * Needs at least 3 mails. It otherwise follows the same disable-then-delay pattern as
     * showSwipeGuide.
     */
    private void showSwipeHint() {
        if (mailList.getMailList().size() >= 3) {
            mailList.setEnabled(false);
            mailList.postDelayed(new MultiSelectGuideRunnable(this), 1000);
        }
    }

    public View getSearchBar() {
        return searchBar;
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

}
