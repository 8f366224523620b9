/*
 * Hosts one mail row as two full-width children, the drawn mail content and an operations panel,
 * placed side by side so a horizontal swipe slides one out and the other in. Touches do not arrive
 * through normal dispatch; a caller feeds them to handleTouch, which runs onTouchDown, onTouchMove
 * and onTouchUp to tell a swipe from a press, drag both children together and, on release, either
 * finish the switch or snap back with a translate animation. The list adapter is shared by all
 * rows: only the row it records as touched reacts to moves and releases, and it also holds the
 * focused mail and the checked mails for select mode. findViews, setListAdapter and bindItem must
 * run before any layout or touch, because currentView, listAdapter and mailAbs start out null.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.adapter.MailListAdapter;
import com.netease.mobimail.model.MessageData;

import java.util.ArrayList;
import java.util.List;

public class MailListItemCtrl extends ViewGroup {

    /**
     * After findViews these are the content view and the operations view; currentView is whichever
     * sits at 0..itemWidth, and the other is parked one width to its left or right.
     */
    private View viewA;
    private View viewB;
    /**
     * True from a down until the gesture is classified as horizontal or the finger lifts;
     * direction checks and press feedback happen only while it is set.
     */
    private boolean tracking = false;
    /**
     * downX and downY hold the touch position at the down; lastX and lastY hold the position at
     * which the dragged view was last moved.
     */
    private float downX = 0;
    private float downY = 0;
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Set once a move is classified as a horizontal drag; while set, moves slide the children and
     * handleTouch reports the event as consumed.
     */
    private boolean horizontalSwipe = false;
    View currentView = null;
    /**
     * Row size is captured at the first layout and kept afterwards.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Fraction of the row width a release must pass to complete a switch: with a 720 px row the
     * view must be dragged at least 144 px.
     */
    private float swipeRatio = 0.2f;
    MailListAdapter listAdapter = null;
    private int itemIndex = -1;
    MailCenterActivity activity;
    MessageData mailAbs = null;
    MailListItemContentView contentView = null;
    MailListItemOpsView opsView = null;
    boolean touchLocked = false;
    /**
     * lastMoveTime is set only at the down, so release durations are based on time elapsed since
     * the down.
     */
    private long downTime;
    private long lastMoveTime;
    private DecelerateInterpolator interpolator;
    private float density;
    /**
     * Always 1.0, so drag deltas are used unscaled.
     */
    private float scale;
    private ItemTouchListener listener = new ItemTouchListener(this);

    public MailListItemCtrl(Context context) {
        super(context);
        viewA = null;
        viewB = null;
    }

    public MailListItemCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewA = null;
        viewB = null;
        init(context);
    }

    private void init(Context context) {
        activity = (MailCenterActivity) context;
        density = context.getResources().getDisplayMetrics().density;
        scale = 1.0f;
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Both methods return false, so neither this group nor its children receive touches through
     * normal dispatch; gestures reach the row only through handleTouch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
    
    public ItemTouchListener getListener() {
        return listener;
    }

    /**
     * Must run after the row layout has been inflated into this group; it makes the content view
     * current, so a bound row starts by showing content.
     */
    public void findViews() {
        // contentView和opsView在此处初始化
        contentView = (MailListItemContentView)findViewById(R.id.mail_center_list_item_content);
        opsView = (MailListItemOpsView)findViewById(R.id.mail_center_list_item_ops);
        // 以下处理列表滑动效果所需数据
        viewA = contentView;
        viewB = opsView;
        currentView = viewA;
    }

    public void setListAdapter(MailListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }
    
    final MailListView getListView() {
        return activity.getMailListView();
    }
    
    private TranslateAnimation createSlideAnimation(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(fromX, toX, fromY, toY);
    }

    /**
     * Returns true for every down, and for a move or up only while a horizontal drag is in
     * progress; any other action, such as cancel, is not handled and returns false.
     */
    public boolean handleTouch(MotionEvent ev, boolean before) {
        boolean hasConsumed = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onTouchDown(ev);
            hasConsumed = true;
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchMove(ev);
            hasConsumed = horizontalSwipe;
            break;
        case MotionEvent.ACTION_UP:
            // Read before onTouchUp, which clears horizontalSwipe.
            hasConsumed = horizontalSwipe;
            onTouchUp(ev, false);
            break;
        }
            
        return hasConsumed;
    }

    private void onTouchDown(MotionEvent ev) {
        listAdapter.setSlideAnimation(false, false, -1);
        // A row starts tracking only when no other row holds the adapter's touched slot and the
        // list is not in select mode; otherwise the rest of the gesture is ignored by this row,
        // since moves and ups check the same slot.
        if ((listAdapter.getTouchedCtrl() == null || listAdapter.getTouchedCtrl() == this) && !getListView().isSelectMode()) {
            // Pending slide animations are cancelled before the new drag begins.
            clearAnimation();
            viewA.clearAnimation();
            viewB.clearAnimation();
            tracking = true;
            downX = ev.getX();
            downY = ev.getY();
            lastX = (int) downX;
            lastY = (int) downY;
            downTime = System.currentTimeMillis();
            lastMoveTime = downTime;
            listAdapter.setTouchedCtrl(this);
            listAdapter.updateOtherCtrls(itemIndex, true);
            listAdapter.clearFocusedMail(mailAbs);
        }
    }

    public boolean onTouchMove(MotionEvent ev) {
        if (getListView().isSelectMode()) {
            return false;
        }
        if (listAdapter.getTouchedCtrl() == this) {
            // Delta from the last applied position. Before a drag starts lastX stays at the down
            // point, so the first move after classification jumps the whole distance: down at 100,
            // classified at 115, next event at 120 moves the view 20 px.
            int eventX = (int) ((ev.getX() - lastX) / scale);
            int eventY = (int) ((ev.getY() - lastY) / scale);
            if (horizontalSwipe) {
                int left = currentView.getLeft() + eventX;
                int right = currentView.getWidth() + left;
                int top = currentView.getTop();
                int bottom = currentView.getBottom();
                currentView.layout(left, top, right, bottom);
                // The hidden view follows so the two stay edge to edge.
                layoutHideView();
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
            }
            if (tracking) {
                float absDiffX = Math.abs(ev.getX() - downX);
                float absDiffY = Math.abs(ev.getY() - downY);
                // A move becomes horizontal once it is more than 10 px from the down and the
                // vertical-to-horizontal ratio is under 0.8: 20 px across and 12 down gives 0.6
                // and qualifies, 18 down gives 0.9 and does not. When the list is blocked tracking
                // still ends but no drag starts, so the row stays put.
                if (absDiffX > 10) {
                    if (Math.abs(absDiffY / absDiffX) < 0.8) {
                        if (!getListView().getBlockState()) {
                            horizontalSwipe = true;
                        }
                        tracking = false;
                        setContentViewBackground(0);
                    }
                }
                // A hold longer than 100 ms with under 5 px of horizontal drift counts as a press:
                // the content view gets the pressed background, while the operations view receives
                // the event through markPressed.
                if ((System.currentTimeMillis() - downTime) > 100 && Math.abs(ev.getX() - downX) < 5
                        && !getListView().isSelectMode() && !getListView().getBlockState()) {
                    if (currentView == contentView) {
                        setContentViewBackground(1);
                    } else {
                        float oriX = ev.getX();
                        float oriY = ev.getY();
                        // markPressed gets the event shifted into this row's coordinates, and the
                        // original location is restored afterwards because the same event object
                        // goes back to the caller.
                        ev.setLocation(ev.getX() - getLeft(), ev.getY() - getTop());
                        opsView.markPressed(ev);
                        ev.setLocation(oriX, oriY);
                    }
                }
            }
        }
        return false;
    }

    public void onTouchUp(MotionEvent ev, boolean isOverMove) {
        if (listAdapter.getTouchedCtrl() == this) {
            if (activity.isRightViewShown() && !getListView().isSelectMode()) {
                setContentViewBackground(0);
            }
            if (currentView == opsView) {
                ArrayList<MessageData> mails = null;
                // updateStates returns the chosen operation type, with -1 meaning nothing to run;
                // operateMails receives a one-mail list holding this row's mail.
                int type = opsView.updateStates(ev, horizontalSwipe);
                // 类型0、1、3，以及不在"flaged"邮箱时的类型2，需先滑回内容视图
                if (type == 1 || type == 0 || type == 3
                        || (type == 2 && !"flaged".equals(getListView().getCurMailboxKey()))) {
                    // When the release ends a swipe, the swipe branch below animates the children,
                    // so the slide back to content is started only for a tap.
                    if (!horizontalSwipe) {
                        setOpsVisible(true, true);
                    }
                    if (type != -1) {
                        mails = new ArrayList<MessageData>();
                        mails.add(mailAbs);
                        getListView().operateMails(type, mails, true);
                    }
                } else {
                    if (type != -1) {
                        mails = new ArrayList<MessageData>();
                        mails.add(mailAbs);
                        getListView().operateMails(type, mails, false);
                    }
                }
            }
            if (horizontalSwipe) {
                long duration = 0;
                int left = currentView.getLeft();
                int top = currentView.getTop();
                long currTime = System.currentTimeMillis();
                // A positive left means the current view was dragged right and the hidden view
                // lies on its left; the else branch mirrors every step for a leftward drag.
                if (left > 0) {
                    if (isOverMove || left >= itemWidth * swipeRatio) {
                        if (left != (int) downX) {
                            // The duration scales the time since the down by the remaining
                            // distance over |left - downX|, then is clamped: with a 720 px row,
                            // left 300, downX 100 and 200 ms elapsed it is 200 * 420 / 200 = 420,
                            // clamped to 400.
                            duration = (currTime - lastMoveTime) * (itemWidth - left)
                                    / Math.abs(left - (int) downX);
                        } else {
                            // A zero divisor is avoided with a fixed 1000 ms, which the clamp cuts
                            // to 400.
                            duration = 1 * 1000;
                        }
                        // The hidden view becomes current and is laid out at 0, then the shared
                        // animation offsets both children by left - itemWidth so they start where
                        // the finger left them: the new view slides into place and the old one
                        // moves from left out to itemWidth.
                        TranslateAnimation animation = createSlideAnimation(
                                left - itemWidth, 0, top, top);
                        animation.setFillAfter(false);
                        animation.setDuration(clampDuration(duration));
                        animation.setInterpolator(interpolator);
                        currentView = getHideView();
                        resetPosition(false);
                        currentView.startAnimation(animation);
                        getHideView().startAnimation(animation);
                    } else {
                        // Below the threshold both views snap to their rest positions and the same
                        // 400 ms animation starts them at their dragged offset, so they glide
                        // back.
                        resetPosition(false);
                        TranslateAnimation animation = createSlideAnimation(left, 0, top, top);
                        animation.setFillAfter(false);
                        animation.setDuration(400);
                        animation.setInterpolator(interpolator);
                        currentView.startAnimation(animation);
                        getHideView().startAnimation(animation);
                    }
                } else {
                    if (isOverMove || left <= -(itemWidth * swipeRatio)) {
                        if (left != (int) downX) {
                            duration = (currTime - lastMoveTime) * (itemWidth + left)
                                    / Math.abs(left - (int) downX);
                        } else {
                            duration = 1 * 1000;
                        }
                        TranslateAnimation animation = createSlideAnimation(
                                left + itemWidth, 0, top, top);
                        animation.setFillAfter(false);
                        animation.setDuration(clampDuration(duration));
                        animation.setInterpolator(interpolator);
                        currentView = getHideView();
                        resetPosition(false);
                        currentView.startAnimation(animation);
                        getHideView().startAnimation(animation);
                    } else {
                        resetPosition(false);
                        TranslateAnimation animation = createSlideAnimation(left, 0, top, top);
                        animation.setFillAfter(false);
                        animation.setDuration(400);
                        animation.setInterpolator(interpolator);
                        currentView.startAnimation(animation);
                        getHideView().startAnimation(animation);
                    }
                }
            }
            // The adapter records this mail as focused only while its operations view is showing.
            if (currentView == contentView) {
                listAdapter.setFocusedMail(null);
            } else {
                listAdapter.setFocusedMail(mailAbs);
            }
            // Clearing the touched slot lets the next down on any row start a gesture.
            horizontalSwipe = false;
            tracking = false;
            listAdapter.setTouchedCtrl(null);
        }
    }

    private View getHideView() {
        return currentView == viewA ? viewB : viewA;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Size is taken once; after that the current view fills 0..itemWidth and the hidden view
        // stays on whichever side it already is, a left of exactly 0 counting as the right side.
        if (itemHeight == 0 || itemWidth == 0) {
            itemHeight = b - t;
            itemWidth = r - l;
        }
        currentView.layout(0, 0, itemWidth, itemHeight);
        if (getHideView().getLeft() >= 0) {
            getHideView().layout(itemWidth, 0, itemWidth * 2, itemHeight);
        } else {
            getHideView().layout(-itemWidth, 0, 0, itemHeight);
        }
    }
    
    /**
     * showContent true forces content to the front with operations on its right; false keeps
     * currentView and just snaps both children to their rest positions.
     */
    private void resetPosition(boolean showContent) {
        if (showContent) {
            viewA.layout(0, 0, itemWidth, itemHeight);
            viewB.layout(itemWidth, 0, itemWidth * 2, itemHeight);
            currentView = viewA;
        } else {
            currentView.layout(0, 0, itemWidth, itemHeight);
            if (getHideView().getLeft() >= 0) {
                getHideView().layout(itemWidth, 0, itemWidth * 2, itemHeight);
            } else {
                getHideView().layout(-itemWidth, 0, 0, itemHeight);
            }
        }
    }

    /**
     * Switches to the operations view at once, with content parked on the right and no animation.
     */
    public void showOpsView() {
        opsView.layout(0, 0, itemWidth, itemHeight);
        contentView.layout(itemWidth, 0, itemWidth * 2, itemHeight);
        currentView = opsView;
    }
    
    /**
     * Keeps the hidden view adjacent to the dragged one: with a 720 px row, left 100 puts it at
     * -620..100, and left -100 puts it at 620..1340.
     */
    private void layoutHideView() {
        int left = currentView.getLeft();
        if (left > 0) {
            getHideView().layout(left - itemWidth, 0, left, itemHeight);
        } else {
            getHideView().layout(itemWidth + left, 0, left + itemWidth * 2,
                    itemHeight);
        }
    }
    
    public int getItemIndex() {
        return itemIndex;
    }
    
    public Long getMailId() {
        return mailAbs.getId();
    }
    
    public MessageData getMailAbs() {
        return mailAbs;
    }
    
    public void bindItem(int itemIndex, MessageData mailAbs) {
        this.itemIndex = itemIndex;
        this.mailAbs = mailAbs;
    }
    
    final boolean isContentVisible() {
        return currentView == contentView;
    }
    
    /**
     * Enters select mode with this row checked, updates the other rows through the adapter and
     * passes this mail's read and flagged states to the activity.
     */
    final void selectCurrent() {
        getListView().setSelectMode(true);
        contentView.setCheck(true);
        listAdapter.addChecked(mailAbs);
        contentView.invalidate();
        listAdapter.updateOtherCtrls(getItemIndex(), true);
        activity.setListState(true, mailAbs.isRead(), mailAbs.isFlagged());
    }

    /**
     * With slideIn false content is shown at once. With slideIn true and the operations view
     * showing, content animates back in over 400 ms from whichever side it is parked on; with
     * content already showing nothing happens.
     */
    public void setOpsVisible(boolean slideIn, boolean fast) {
        if (!slideIn) {//滑入内容
            resetPosition(true);
        } else if (currentView != contentView) {//滑出item
            if (getHideView().getLeft() < 0) {
                // Content parked on the left: after the reset the operations view lies at
                // itemWidth, so the shared offset from -itemWidth to 0 brings content in from the
                // left and moves the operations view out to the right.
                TranslateAnimation animation = createSlideAnimation(-itemWidth, 0, 0, 0);
                animation.setFillAfter(false);
                animation.setDuration(400);
                animation.setInterpolator(interpolator);
                currentView = contentView;
                resetPosition(false);
                currentView.startAnimation(animation);
                opsView.startAnimation(animation);
                
                animation.setAnimationListener(new OpsHideListener(this));
            } else {
                TranslateAnimation inAnimation = createSlideAnimation(itemWidth, 0, 0, 0);
                inAnimation.setFillAfter(false);
                inAnimation.setDuration(400);
                inAnimation.setInterpolator(interpolator);
                currentView = contentView;
                resetPosition(false);

                // Content parked on the right: after the reset the operations view lies at
                // itemWidth, so offsets from -itemWidth to -2 * itemWidth move it from 0 out to
                // -itemWidth while content enters from the right.
                TranslateAnimation outAnimation = createSlideAnimation(-itemWidth, -2 * itemWidth, 0, 0);
                outAnimation.setFillAfter(false);
                outAnimation.setDuration(400);
                outAnimation.setInterpolator(interpolator);
                currentView.startAnimation(inAnimation);
                opsView.startAnimation(outAnimation);

                outAnimation.setAnimationListener(new OpsHideListener(this));
            }
        }
    }
    
    /**
     * Acts only in select mode: flips this row's check, adds or removes the mail in the adapter's
     * checked set and refreshes the list; when nothing is left checked select mode ends, otherwise
     * the activity is told whether all checked mails are read and flagged.
     */
    public void toggleCheck() {
        if (getListView().isSelectMode()) {
            boolean checked = contentView.getCheck();
            contentView.setCheck(!checked);
            if (!checked) {
                listAdapter.addChecked(mailAbs);
                listAdapter.notifyDataSetChanged();
            } else {
                listAdapter.removeChecked(mailAbs.getId());
                listAdapter.notifyDataSetChanged();
            }
            if (listAdapter.getCheckedCount() == 0) {
                getListView().exitSelectMode();
            } else {
                contentView.invalidate();
                activity.setListVisible(listAdapter.allRead(), listAdapter.allFlagged());
            }
        }
    }
    
    public void updateItem(boolean isFlagged, boolean isUnread, boolean isReplied, 
            boolean isHasAttachment, boolean isForwarded, String sender, String subject,
            String summary, String displayDate) {
        if (contentView != null) {
            contentView.setMailInfo(isFlagged, isUnread, isReplied, isHasAttachment, 
                    isForwarded, sender, subject, summary, displayDate);
            // In select mode the check and background follow the adapter's checked set for this
            // mail; outside it the row is always unchecked with the normal background.
            if (activity.getMailListView().isSelectMode()) {
                boolean checked = listAdapter.isChecked(mailAbs.getId());
                contentView.setCheck(checked);
                if (checked) {
                    setContentViewBackground(2);
                } else {
                    setContentViewBackground(0);
                }
            } else {
                contentView.setCheck(false);
                setContentViewBackground(0);
            }
        }
        // The operations view is given the same flagged and unread states and redrawn.
        if (opsView != null) {
            opsView.setEnabledFlags(isFlagged, isUnread);
            opsView.invalidate();
        }
    }
    
    /**
     * Updates only summary, unread and flagged on both children, leaving the check state and
     * background untouched.
     */
    public void updateSummary(String summary, boolean isUnread, boolean isFlagged) {
        if (contentView != null) {
            contentView.setSummaryInfo(summary, isUnread, isFlagged);
            opsView.setEnabledFlags(isFlagged, isUnread);
        }
    }

    /**
     * States: 0 normal, 1 pressed, 2 checked; any other value leaves the background unchanged.
     */
    final void setContentViewBackground(int state) {
        if (state == 0) {
            contentView.setBackgroundResource(R.drawable.bg_mail_center_list_item_normal);
        } else if (state == 1) {
            contentView.setBackgroundResource(R.drawable.bg_mail_center_list_item_pressed);
        } else if (state == 2) {
            contentView.setBackgroundResource(R.drawable.bg_mail_center_list_item_checked);
        }
    }
    
    /**
     * Keeps animation times within 100..400 ms: 420 becomes 400 and 30 becomes 100.
     */
    private long clampDuration(long duration) {
        if (duration > 400) {
            duration = 400;
        } else if (duration < 100) {
            duration = 100;
        }
        return duration;
    }
    
    public boolean getRead() {
        return mailAbs.isRead();
    }
    
    public boolean getFlaged() {
        return mailAbs.isFlagged();
    }
    
    public String getSummary() {
        return mailAbs.getMimeType();
    }
    
    public void setChecked(boolean checked) {
        contentView.setCheck(checked);
    }
    
    /**
     * Lays both children out and attaches a 300 ms animation that runs when they are next drawn.
     * With reveal false, operations sit at 0 and content at itemWidth, and the -itemWidth offset
     * brings operations in from the left while content leaves right; with reveal true, content
     * sits at 0 and the +itemWidth offset brings it in from the right while operations leave left.
     * currentView is not changed.
     */
    public void animateReveal(boolean reveal) {
        Animation inAnimation;
        if (!reveal) {
            contentView.layout(itemWidth, 0, itemWidth * 2, itemHeight);
            opsView.layout(0, 0, itemWidth, itemHeight);
            inAnimation = createSlideAnimation(-itemWidth, 0, 0, 0);
            inAnimation.setDuration(300);
            opsView.setAnimation(inAnimation);
            contentView.setAnimation(inAnimation);
        } else {
            contentView.layout(0, 0, itemWidth, itemHeight);
            opsView.layout(-itemWidth, 0, 0, itemHeight);
            inAnimation = createSlideAnimation(itemWidth, 0, 0, 0);
            inAnimation.setDuration(300);
            opsView.setAnimation(inAnimation);
            contentView.setAnimation(inAnimation);
            inAnimation.setAnimationListener(new OpsHideListener(this));
        }
    }
    
    /**
     * A false argument enters select mode with this row checked and given the checked background;
     * true leaves select mode if it is active.
     */
    public void changeSelectMode(boolean checked) {
        if (!checked) {
            getListView().setSelectMode(true);
            contentView.setCheck(true);
            listAdapter.addChecked(mailAbs);
            setContentViewBackground(2);
            contentView.invalidate();
            listAdapter.updateOtherCtrls(getItemIndex(), true);
            activity.setListState(true, mailAbs.isRead(), mailAbs.isFlagged());
        } else {
            if (activity.getMailListView().isSelectMode()) {
                activity.getMailListView().exitSelectMode();
            }
        }
    }
}
