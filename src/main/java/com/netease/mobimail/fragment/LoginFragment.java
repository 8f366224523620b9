/*
 * Collects an email address and password and starts adding a mail account. initViews wires the
 * autocomplete email field, the password field, their clear buttons and the login button to
 * listener objects built around this fragment. It also prefills a saved address and posts a
 * delayed task for the keyboard. doLogin reads both fields and rejects an address already added,
 * blank input and a malformed address. Otherwise it shows a progress dialog and passes a new
 * Account to MailCommands.syncFolders along with loginCallback. The dialog also acts as a busy
 * flag: while it is showing, doLogin returns at once, and setLoadingVisible(false) dismisses it.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.MailAutoCompleteAdapter;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.AccountManager;
import com.netease.mobimail.util.EmailPatterns;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.ClearButtonBinder;
import com.netease.mobimail.widget.SpinnerProgressDialog;

import java.util.List;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";
    /**
     * Receives the result of the syncFolders call started in doLogin. One instance is created per
     * fragment and reused for every attempt.
     */
    private final TaskCallback loginCallback = new LoginResultHandler(this);
    private final View.OnClickListener clickListener = new LoginClickListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new PasswordFocusItemClickListener(this);
    private final TextView.OnEditorActionListener editorActionListener = new LoginEditorActionListener(this);

    /**
     * Set in onCreateView from the inflater; the toasts, dialogs and keyboard helpers below all
     * use it.
     */
    Context context;

    AutoCompleteTextView emailEditor;
    private Button emailClearButton;
    EditText passwordEditor;
    private Button passwordClearButton;

    private ClearButtonBinder emailClearBinder;
    private ClearButtonBinder passwordClearBinder;

    private Button loginButton;
    private SpinnerProgressDialog loadingDialog;

    /**
     * Holds the trimmed address of the latest doLogin attempt; package-private, unlike password.
     */
    String email;
    private String password;

    /**
     * Created lazily and then reused, so hideKeyboards can remove exactly the instance that
     * scheduleShowKeyboard posted.
     */
    private Runnable showKeyboardTask;

    /**
     * Stays 0 until setDelayMillis is called. Any value of 0 or below makes initViews fall back to
     * 650 ms.
     */
    private long delayMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, container, false);
        this.context = inflater.getContext();
        initViews(v);
        return v;
    }

    private void initViews (View v){
        emailEditor = (AutoCompleteTextView) v.findViewById(R.id.editor_email);
        emailClearButton = (Button) v.findViewById(R.id.button_email_clear);

        passwordEditor = (EditText) v.findViewById(R.id.editor_password);
        passwordClearButton = (Button) v.findViewById(R.id.button_password_clear);

        loginButton = (Button) v.findViewById(R.id.button_login);

        // Use autocomplete for email address editing
        MailAutoCompleteAdapter adapter = new MailAutoCompleteAdapter(context,
                R.layout.login_dropdown_item,
                R.id.login_dropdown_item_text,
                10);
        emailEditor.setAdapter(adapter);
        // A threshold of 1 makes suggestions appear after the first typed character.
        emailEditor.setThreshold(1);
        emailEditor.setOnItemClickListener(itemClickListener);
        emailEditor.setOnEditorActionListener(editorActionListener);
        emailClearBinder = new ClearButtonBinder();
        emailClearBinder.bind(emailEditor, emailClearButton);

        // 填入上次保存的登录邮箱地址，并清除保存
        String savedAccount = AccountManager.getInstance().getLastSelectedKey();
        // The saved key is used only if it is non-empty and passes isValidEmail. It is then
        // cleared, so the prefill happens only once.
        if (!TextUtils.isEmpty(savedAccount) && isValidEmail(savedAccount)) {
            emailEditor.setText(savedAccount);
            AccountManager.getInstance().setLastSelectedKey(null);
        }

        //password软键盘回车完成输入，启动登录
        passwordEditor.setOnEditorActionListener(editorActionListener);
        passwordClearBinder = new ClearButtonBinder();
        passwordClearBinder.bind(passwordEditor, passwordClearButton);

        loginButton.setOnClickListener(clickListener);

        // setDelayMillis only takes effect if it is called before onCreateView runs initViews.
        scheduleShowKeyboard(delayMillis > 0 ? delayMillis : 650);//未设置时默认delay650
    }

    public void setDelayMillis(long l){this.delayMillis = l;}

    /**
     * Does nothing until the views exist, because emailEditor is null before onCreateView. Each
     * call posts the same Runnable again, delayed by the given milliseconds.
     */
    public void scheduleShowKeyboard(long delay) {
        if (emailEditor != null) {
            if (showKeyboardTask == null) {
                showKeyboardTask = new LoginFocusRunnable(this);
            }
            emailEditor.postDelayed(showKeyboardTask, delay);
        }
    }

    public void hideKeyboards() {
        if (emailEditor != null) {
            if (showKeyboardTask != null) {
                // Drops any pending run of the keyboard task, so the keyboard does not reappear
                // after being hidden.
                emailEditor.removeCallbacks(showKeyboardTask);
            }
            ViewUtils.hideKeyboard(context, emailEditor);
        }
        if (passwordEditor != null) {
            ViewUtils.hideKeyboard(context, passwordEditor);
        }
    }

    final void  doLogin() {
        // Guards against double submission: while the progress dialog from an earlier attempt is
        // showing, the call only logs and returns.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            Log.i(TAG, "just wait a while pls, we are doing login");
            return;
        }
        ViewUtils.hideKeyboard(context, emailEditor);
        ViewUtils.hideKeyboard(context, passwordEditor);
        // The email is trimmed but the password is not, so spaces inside or around the password
        // are kept.
        email = emailEditor.getText().toString().trim();
        password = passwordEditor.getText().toString();

        List<Account> accountList = MailCommands.getAccounts();
        for (Account account : accountList) {
            if (account.getAddress().equals(email)) {
                String msg = getResources().getString(R.string.add_account_error_exists);
                ViewUtils.showAlertDialog(context, null, msg, getString(R.string.dialog_button_ok), null, null, null);
                return;
            }
        }

        // Checks run in this order: blank email, blank password, then format. Each failure focuses
        // the field concerned and stops.
        if (TextUtils.isEmpty(email)) {
            ViewUtils.showToast(context, R.string.login_error_blank_account, Toast.LENGTH_SHORT);
            emailEditor.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ViewUtils.showToast(context, R.string.login_error_blank_password, Toast.LENGTH_SHORT);
            passwordEditor.requestFocus();
            return;
        }
        if (!isValidEmail(email)) {
            ViewUtils.showAlertDialog(context, null,
                    getString(R.string.login_error_other_account),
                    getString(R.string.dialog_button_ok),
                    null,
                    null,
                    null);
            emailEditor.requestFocus();
            return;
        }

        Log.i(TAG, "Login start");
        // The dialog is shown before the asynchronous call, so it is already up when the busy
        // guard at the top of doLogin is next checked.
        setLoadingVisible(true);
        Account account = new Account(email, password);
        MailCommands.syncFolders(account, true, loginCallback);
    }

    /**
     * Every true call creates a new dialog and overwrites the reference. A false call dismisses
     * only the most recent one, and only if it is showing.
     */
    void setLoadingVisible(boolean visible) {
        if (visible) {
            String message = getString(R.string.login_wait);
            loadingDialog = SpinnerProgressDialog.show(context, null, message, false);
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The pattern must match the whole string, because matches() is used rather than find(). Only
     * an address that passes is handed to the second check in MailUtils.
     */
    private boolean isValidEmail(String email) {
        // Check for basic format
        boolean valid = EmailPatterns.EMAIL_PATTERN.matcher(email).matches();
        // Check for other issues
        if (valid) {
            valid = MailUtils.alwaysTrue(email);
        }
        return valid;
    }

}
