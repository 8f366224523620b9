/*
 * Builds an alert dialog whose views are filled in onCreate from values that the setters stored
 * earlier. The flags choose between a message layout with OK and cancel buttons and a list layout
 * driven by a ListAdapter. The setters only write fields and never touch views, and onCreate reads
 * those fields once. So every setter must run before the dialog is first created, because later
 * calls do not reach the screen. Button clicks go to handler objects that are given this dialog,
 * and list item clicks go to a ListItemClickListener.
 */
package com.netease.mobimail.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;

public class CustomAlertDialog extends Dialog {

    private CharSequence title;
    private CharSequence message;
    private ListAdapter adapter;
    private ListView listView;
    private TextView titleText;
    private TextView messageText;
    private LinearLayout titleBar;
    private LinearLayout contentContainer;
    private ImageView dividerImage;
    private Button negativeButton;
    private Button positiveButton;
    DialogButtonListener positiveListener;
    DialogButtonListener negativeListener;
    ItemClickCallback cancelListener;
    private CharSequence positiveText;
    private CharSequence negativeText;
    /**
     * Bit set that onCreate tests for bits 1, 4 and 8. The constructor always replaces this
     * default with its argument.
     */
    private int flags = 7;

    /**
     * The no-title feature is requested here because it has to come before setContentView, which
     * only runs later in onCreate.
     */
    public CustomAlertDialog(Context context, int flags) {
        super(context);
        this.flags = flags;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * Runs when the dialog is first created. Fields set after this point are not copied into the
     * already inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // flag 8 selects the list layout, 4 shows the cancel button, 1 shows the title
        if ((flags & 8) == 0) {
            setContentView(R.layout.alert_window);
            titleBar = (LinearLayout) findViewById(R.id.alert_dialog_title);
            contentContainer = (LinearLayout) findViewById(R.id.alert_dialog_content);
            titleText = (TextView) findViewById(R.id.alert_dialog_title_content);
            messageText = (TextView) findViewById(R.id.alert_dialog_content_msg);
            dividerImage = (ImageView) findViewById(R.id.alert_dialog_title_divider);
            negativeButton = (Button) findViewById(R.id.alert_dialog_btnCancel);
            positiveButton = (Button) findViewById(R.id.alert_dialog_btnOK);
            if ((flags & 4) == 0) {
                negativeButton.setVisibility(View.GONE);
            }
            // Custom labels replace the layout's own button text only when they were set and are
            // non-empty. Otherwise the XML label stays.
            if(this.positiveText != null && ! this.positiveText.equals("")){
                this.positiveButton.setText(this.positiveText);
            }
            if(this.negativeText != null && ! this.negativeText.equals("")){
                this.negativeButton.setText(this.negativeText);
            }
            messageText.setText(this.message);
        } else {
            setContentView(R.layout.alert_window_list);
            titleText = (TextView) findViewById(R.id.alert_dialog_title_content);
            dividerImage = (ImageView) findViewById(R.id.alert_dialog_title_divider);
            listView = (ListView) findViewById(R.id.alert_dialog_listview);
            listView.setAdapter(this.adapter);
            listView.setDivider(new ColorDrawable(Color.rgb(76, 106, 141)));
            listView.setDividerHeight(1);
            listView.setOnItemClickListener(new ListItemClickListener(this));
        }

        // titleBar is looked up only in the message layout. In list mode a cleared bit 1 therefore
        // hides nothing, and only the title text is left unset.
        if ((flags & 1) == 0) {
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
        } else {
            if (titleText != null) {
                titleText.setText(this.title);
            }
        }

        // The title divider gets the same blue-grey colour as the list dividers, applied as a
        // plain colour drawable.
        if (dividerImage != null) {
            ColorDrawable bgDrawable = new ColorDrawable(Color.rgb(76, 106, 141));
            bgDrawable.setBounds(0, 0, 1, 2);

            dividerImage.setImageDrawable(bgDrawable);
        }

        // In list mode both button fields stay null, so they get no click handlers.
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new NegativeButtonListener(this));
        }

        if (positiveButton != null) {
            positiveButton.setOnClickListener(new PositiveButtonListener(this));
        }

        Display displayInfo = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        displayInfo.getMetrics(metrics);
        // The message content, or the list in list mode, is made at least 286/360 of the screen
        // width. For example, a 720 px wide screen gives 720 * 286 / 360 = 572 px.
        if (contentContainer != null) {
            contentContainer.setMinimumWidth(metrics.widthPixels * 286 / 360);
        } else {
            if (listView != null) {
                listView.setMinimumWidth(metrics.widthPixels * 286 / 360);
            }
        }

    }

    /**
     * Only stores the title for onCreate. Dialog's own setTitle is not called, and the window has
     * no title bar anyway.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * This method and setPositiveButton/setNegativeButton write the same listener fields, so
     * whichever call runs last decides which listener is kept.
     */
    public void setButtonListeners(DialogButtonListener positiveListener, DialogButtonListener negativeListener) {
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }
    
    public void setPositiveButton(CharSequence text, DialogButtonListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogButtonListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    public void setCancelCallback(ItemClickCallback listener) {
        this.cancelListener = listener;
    }


}
