/*
 * Draws a row of four action icons spread evenly across the screen width and turns touches on them
 * into action codes. init builds one rectangle per quarter of the width, using the bitmap size and
 * screen width from the activity's MailListView. onDraw then picks each icon's bitmap from
 * listView.getOpsBitmap according to that slot's entry in itemStates and the two enabled flags.
 * markPressed marks a slot as held, updateStates marks the released slot and returns its code, and
 * resetStates clears every slot. While the current mailbox is a draft or out box, the first three
 * slots ignore touches and are drawn with the translucent paint while idle.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.FolderType;

public class MailListItemOpsView extends View {

    /**
     * Screen density, cached for dpToPx; it is set in init before dpToPx(77) is called.
     */
    private float density;
    private int picWidth, picHeight;

    private Paint paint;
    private Rect picRect;
    private Rect[] itemRects;
    /**
     * Per-slot touch state in the same order as itemRects: 0 idle, 1 held down by markPressed, 2
     * released on that slot by updateStates.
     */
    private int[] itemStates;

    /**
     * Choose which of two bitmaps slots 0 and 1 show.
     */
    private boolean secondEnabled = false, firstEnabled = false;
    private MailListView listView;

    public MailListItemOpsView(Context context) {
        super(context);
        picRect = new Rect();
        itemRects = new Rect[4];
        itemStates = new int[4];
        init(context);
    }

    public MailListItemOpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picRect = new Rect();
        itemRects = new Rect[4];
        itemStates = new int[4];
        init(context);
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // The cast requires a MailCenterActivity context; any other context throws
        // ClassCastException here.
        MailCenterActivity activity = (MailCenterActivity) context;
        listView = activity.getMailListView();
        picWidth = listView.getPicWidth();
        picHeight = listView.getPicHeight();
        setBackgroundResource(R.drawable.bg_mail_center_list_item_normal);
        paint = new Paint();
        // Alpha 64 out of 255 makes icons drawn with this paint about a quarter opaque.
        paint.setAlpha(64);
        // The row is 77dp high, and each icon is centred vertically and within its own quarter of
        // the screen width. Example: width 720, density 2 and a 100×60 pic give height 154,
        // leftoverY 47, a quarter of 180, and left edges 40, 220, 400 and 580.
        int width = listView.getScreenWidth(), height = dpToPx(77);
        int leftoverY = (height - picHeight) / 2;
        int leftoverX1 = (width / 4 - picWidth) / 2;
        itemRects[0] = new Rect(leftoverX1, leftoverY, leftoverX1
                + picWidth, leftoverY + picHeight);
        int leftoverX2 = width / 4 + (width / 4 - picWidth) / 2;
        itemRects[1] = new Rect(leftoverX2, leftoverY, leftoverX2
                + picWidth, leftoverY + picHeight);
        int leftoverX3 = width / 2 + (width / 4 - picWidth) / 2;
        itemRects[2] = new Rect(leftoverX3, leftoverY, leftoverX3
                + picWidth, leftoverY + picHeight);
        int leftoverX4 = width * 3 / 4 + (width / 4 - picWidth) / 2;
        itemRects[3] = new Rect(leftoverX4, leftoverY, leftoverX4
                + picWidth, leftoverY + picHeight);
        resetStates();
    }

    public void resetStates() {
        for (int i = 0; i < 4; i++)
            itemStates[i] = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean isDraft = isDraftOrOutBox();
        // The source is the top-left picWidth×picHeight of each bitmap, the same size as every
        // destination rect.
        picRect.set(0, 0, picWidth, picHeight);
        // When idle, slot 0 shows bitmap 1 if firstEnabled is false and bitmap 0 if it is true.
        // While pressed the pair swaps and the false variant is used. After release it shows the
        // idle choice at full opacity.
        if (itemStates[0] == 0) {
            if (!firstEnabled) {
                if (isDraft)
                    canvas.drawBitmap(listView.getOpsBitmap(1, true), picRect,
                            itemRects[0], paint);
                else
                    canvas.drawBitmap(listView.getOpsBitmap(1, true), picRect,
                            itemRects[0], null);
            } else {
                if (isDraft)
                    canvas.drawBitmap(listView.getOpsBitmap(0, true), picRect,
                            itemRects[0], paint);
                else
                    canvas.drawBitmap(listView.getOpsBitmap(0, true), picRect,
                            itemRects[0], null);
            }
        } else if (itemStates[0] == 1) {
            if (!firstEnabled)
                canvas.drawBitmap(listView.getOpsBitmap(0, false), picRect,
                        itemRects[0], null);
            else
                canvas.drawBitmap(listView.getOpsBitmap(1, false), picRect,
                        itemRects[0], null);
        } else {
            if (!firstEnabled)
                canvas.drawBitmap(listView.getOpsBitmap(1, true), picRect,
                        itemRects[0], null);
            else
                canvas.drawBitmap(listView.getOpsBitmap(0, true), picRect,
                        itemRects[0], null);
        }
        // Slot 1 mirrors slot 0 using secondEnabled: it shows 3 (true) or 2 (false) when idle and
        // swaps while pressed.
        if (itemStates[1] == 0) {
            if (secondEnabled) {
                if (isDraft)
                    canvas.drawBitmap(listView.getOpsBitmap(3, true), picRect,
                            itemRects[1], paint);
                else
                    canvas.drawBitmap(listView.getOpsBitmap(3, true), picRect,
                            itemRects[1], null);
            } else {
                if (isDraft)
                    canvas.drawBitmap(listView.getOpsBitmap(2, true), picRect,
                            itemRects[1], paint);
                else
                    canvas.drawBitmap(listView.getOpsBitmap(2, true), picRect,
                            itemRects[1], null);
            }
        } else if (itemStates[1] == 1) {
            if (secondEnabled)
                canvas.drawBitmap(listView.getOpsBitmap(2, false), picRect,
                        itemRects[1], null);
            else
                canvas.drawBitmap(listView.getOpsBitmap(3, false), picRect,
                        itemRects[1], null);
        } else {
            if (secondEnabled)
                canvas.drawBitmap(listView.getOpsBitmap(3, true), picRect,
                        itemRects[1], null);
            else
                canvas.drawBitmap(listView.getOpsBitmap(2, true), picRect,
                        itemRects[1], null);
        }
        // Slots 2 and 3 each have a single icon, and only state 1 switches it to the false
        // variant.
        if (itemStates[2] == 0 || itemStates[2] == 2) {
            if (isDraft)
                canvas.drawBitmap(listView.getOpsBitmap(4, true), picRect,
                        itemRects[2], paint);
            else
                canvas.drawBitmap(listView.getOpsBitmap(4, true), picRect,
                        itemRects[2], null);
        } else {
            if (isDraft)
                canvas.drawBitmap(listView.getOpsBitmap(4, false), picRect,
                        itemRects[2], paint);
            else
                canvas.drawBitmap(listView.getOpsBitmap(4, false), picRect,
                        itemRects[2], null);
        }
        // Slot 3 is never translucent, because it stays active in a draft or out box.
        if (itemStates[3] == 0 || itemStates[3] == 2)
            canvas.drawBitmap(listView.getOpsBitmap(5, true), picRect,
                    itemRects[3], null);
        else
            canvas.drawBitmap(listView.getOpsBitmap(5, false), picRect,
                    itemRects[3], null);
    }

    /**
     * Only stores the flags; a redraw is needed before the change shows.
     */
    public void setEnabledFlags(boolean secondEnabled, boolean firstEnabled) {
        this.secondEnabled = secondEnabled;
        this.firstEnabled = firstEnabled;
    }

    /**
     * Marks the first slot whose rect strictly contains the touch, so a point on a rect's edge or
     * between slots hits nothing. In a draft or out box only slot 3 can be marked. It redraws even
     * when nothing was hit.
     */
    public void markPressed(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean isDraft = isDraftOrOutBox();
        for (int i = 0; i < itemRects.length; i++) {
            if (x > itemRects[i].left && x < itemRects[i].right
                    && y > itemRects[i].top && y < itemRects[i].bottom) {
                if (!isDraft || i >= 3)
                    itemStates[i] = 1;
                break;
            }
        }
        invalidate();
    }

    /**
     * Cancel clears every slot and returns -1. Otherwise the slot under the touch becomes 2 and
     * all others become 0. The code returned is the bitmap that slot showed while pressed: slot 0
     * gives 1 if firstEnabled, else 0; slot 1 gives 2 if secondEnabled, else 3; slot 2 gives 4;
     * slot 3 gives 5. A release outside every slot returns -1.
     */
    public int updateStates(MotionEvent event, boolean cancel) {
        int pressedBtn = -1;
        float x = event.getX();
        float y = event.getY();
        boolean isDraft = isDraftOrOutBox();
        if (cancel)
            for (int i = 0; i < itemRects.length; i++)
                itemStates[i] = 0;
        else
            for (int i = 0; i < itemRects.length; i++)
                if (x > itemRects[i].left && x < itemRects[i].right
                        && y > itemRects[i].top && y < itemRects[i].bottom) {
                    // In a draft or out box, slots 0–2 are cleared instead of reported, so only 5
                    // or -1 can be returned.
                    if (isDraft && i != 3)
                        itemStates[i] = 0;
                    else {
                        pressedBtn = i;
                        itemStates[i] = 2;
                    }
                } else
                    itemStates[i] = 0;
        invalidate();
        if (pressedBtn == 0 && !isDraft)
            return firstEnabled ? 1 : 0;
        else if (pressedBtn == 1 && !isDraft)
            return secondEnabled ? 2 : 3;
        else if (pressedBtn == 2 && !isDraft)
            return 4;
        else if (pressedBtn == 3)
            return 5;
        else
            return -1;
    }

    /**
     * Rounds to the nearest pixel: 77dp at density 1.5 is 115.5, plus 0.5, giving 116.
     */
    public int dpToPx(int dp) {
        return (int) (dp * density + 0.5F);
    }

    /**
     * Evaluated on every draw and touch, so the result follows mailbox switches. The key "flaged"
     * never counts as a draft or out box; any other key is looked up in the current account's
     * mailbox types.
     */
    private boolean isDraftOrOutBox() {
        Account folder = MailCommands.getCurrentAccount();
        String curKey = listView.getCurMailboxKey();
        if (!curKey.equals("flaged")) {
            FolderType mailBox = folder.getMailboxType(curKey);
            if (mailBox == FolderType.DRAFT_BOX || mailBox == FolderType.OUT_BOX)
                return true;
            else
                return false;
        } else
            return false;
    }

}
