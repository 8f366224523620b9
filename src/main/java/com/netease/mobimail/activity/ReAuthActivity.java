/*
 * Asks again for the password of one account, named by the account_address extra that start sets.
 * The form is inflated as a separate view and shown in a Dialog sized to the screen, above the
 * activity's own layout. OK rejects an empty password. Otherwise it swaps the form dialog for a
 * spinner dialog and starts a folder sync whose result goes to loginCallback, an object built with
 * this activity. focusInput shows the form again; Cancel, or Back while the form shows, finishes
 * the activity, and onDestroy dismisses the form dialog.
 */
package com.netease.mobimail.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.ClearButtonBinder;
import com.netease.mobimail.widget.SpinnerProgressDialog;

/**
 * Dialog for reauthentication.
 */
public class ReAuthActivity extends BaseActivity implements View.OnClickListener {

    private Button cancelButton;
    private Button okButton;

    private SpinnerProgressDialog loadingDialog;

    EditText passwordEdit;
    private Button clearButton;
    private ClearButtonBinder passwordHelper;
    private TextView addressView;
    private Dialog authDialog;
    /**
     * Inflated without a parent in onCreate and used as the dialog's content, not as the
     * activity's content view.
     */
    private View rootView;
    
    private String accountAddress;
    /**
     * Given to syncFolders, which sends the outcome of the login attempt to this callback.
     */
    private final TaskCallback loginCallback = new ReAuthLoginCallback(this);
    DialogInterface.OnDismissListener dismissListener = new ReAuthDismissListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent);
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.reauthentication, null);
        // Views are bound before showAuthDialog because the dialog needs rootView and the bound
        // buttons.
        bindViews(rootView);
        
        this.showAuthDialog();
    }

    private void bindViews(View rootView) {

        passwordEdit = (EditText) rootView.findViewById(R.id.editor_password);

        clearButton = (Button) rootView.findViewById(R.id.button_password_clear);
        passwordHelper = new ClearButtonBinder();
        // The binder links the password field to its clear button.
        passwordHelper.bind(passwordEdit, clearButton);

        cancelButton = (Button) rootView.findViewById(R.id.alert_dialog_btnCancel);
        okButton = (Button) rootView.findViewById(R.id.alert_dialog_btnOK);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        addressView = (TextView) rootView.findViewById(R.id.alert_dialog_title_address);
        // Null when the activity was started without the extra; start always sets it.
        accountAddress = getIntent().getStringExtra("account_address");
        addressView.setText(accountAddress);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window is not left
        // attached to a dead activity.
        if (authDialog != null) {
            authDialog.dismiss();
            authDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the form dialog is showing, Back finishes the activity.
        if (authDialog != null && authDialog.isShowing()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.alert_dialog_btnCancel:
            finish();
            break;
        case R.id.alert_dialog_btnOK:
            attemptLogin();
            break;
        }

    }

    private void attemptLogin() {
        // A second OK press during a running login is ignored while the spinner is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            Log.i("ReAuthActivity", "just wait a while pls, we are doing login");
            return;
        }

        ViewUtils.hideKeyboard(this, passwordEdit);

        String password = passwordEdit.getText().toString();

        // isEmpty is true for an empty field, so no login starts and the field takes focus again.
        if (TextUtils.isEmpty(password)) {
            ViewUtils.showToast(this, R.string.login_error_blank_password, Toast.LENGTH_SHORT);
            passwordEdit.requestFocus();
        } else {
            Log.i("ReAuthActivity", "Login start");
            setLoading(true);
            // The account is looked up by the address from the intent, given the entered password
            // through setAliasAndSendName, and then synced.
            Account account = MailCommands.getAccountByName(accountAddress);
            account.setAliasAndSendName(password);
            MailCommands.syncFolders(account, false, loginCallback);
        }
    }
    

    /**
     * The dialog is built and sized only once; later calls reuse it. Width uses integer math with
     * the multiply first: a 720-pixel screen gives 720 * 260 / 320 = 585. Each call sets outside
     * touches not to cancel it and attaches a new cancel listener before showing.
     */
    final void showAuthDialog() {
        if (authDialog == null) {
            int width;
            authDialog = new Dialog(this, R.style.DialogActivityTheme);
            authDialog.setContentView(rootView);
            width = ViewUtils.getScreenWidth(this) * 260 / 320;
            WindowManager.LayoutParams layoutParams = authDialog
                    .getWindow().getAttributes();
            layoutParams.width = width;
        }
        authDialog.setCanceledOnTouchOutside(false);
        authDialog.setOnCancelListener(new ReAuthCancelListener(this));
        authDialog.show();

    }
    
    /**
     * Brings the form back after the login attempt hid it, with the password field focused.
     */
    final void focusInput() {
        showAuthDialog();
        passwordEdit.requestFocus();
    }

    /**
     * true hides the form and shows a new spinner dialog with the wait text; false dismisses the
     * spinner shown by an earlier true call.
     */
    void setLoading(boolean isLoading) {
        if (isLoading) {
            if (authDialog != null && authDialog.isShowing()) {
                authDialog.dismiss();
            }
            loadingDialog = SpinnerProgressDialog.show(this, null,
                    getString(R.string.login_wait), false);
        } else {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Starts the activity with the address that bindViews later reads and shows as the dialog
     * title.
     */
    public static void start(Context context, String address) {
        Intent intent = new Intent(context, ReAuthActivity.class);
        intent.putExtra("account_address", address);
        context.startActivity(intent);        
    }
}
