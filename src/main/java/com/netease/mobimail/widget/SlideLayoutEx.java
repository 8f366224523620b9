/*
 * Hosts a left panel beneath a sliding container and moves that container to show the left panel,
 * a center panel or a right panel. The first child is the left panel. The second child must be a
 * LinearLayout whose two children become the center and right panels, each one screen width wide,
 * laid side by side. ensurePanels caches these views in panels, so a layout pass must run before
 * touches reach getReflectSlop or onTouchEvent, which read the cache directly. state is 0 when
 * closed, 1 when the left panel is open and 2 when the right panel is open. Touches go first to
 * gestureDetector; unconsumed edge drags reach onTouchEvent and handleDrag, which drag the
 * container and then snap it, while moveToState performs the same transitions from code.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;

public class SlideLayoutEx extends ViewGroup {
    private GestureDetector gestureDetector;
    long eventTime;
    private int mode = 1;
    /**
     * Slot 1 is the left panel and slot 3 is the sliding container. Slots 0 and 2 are the
     * container's center and right children.
     */
    private View[] panels = new View[4];
    /**
     * Kept in step with the container's position by handleDrag and moveToState; layoutForState
     * reads its own argument, not this field.
     */
    int state = 0;
    /**
     * Set to 27/32 of the display width. For example, 480 * 27 / 32 = 405 px on a 480 px screen.
     */
    int leftPanelWidth = 0;
    private int screenWidth = 0;
    private boolean dragging = false;
    private float downX = 0f;
    private float density;
    /**
     * Applied and cleared by the next onMeasure. With animateOnReset true it slides to the right
     * panel; otherwise it lays out closed with the left panel hidden.
     */
    private boolean pendingReset = false;
    private boolean interceptEnabled = true;
    private boolean animateOnReset = true;
    /**
     * Time of the ACTION_DOWN that began an edge drag. It feeds the quick-tap test and
     * computeAnimDuration.
     */
    private long downTime;
    
    public SlideLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setHapticFeedbackEnabled(false);
        initGestures();
    }

    public SlideLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initGestures();
    }
    
    /**
     * Nothing changes until the next measure pass, where onMeasure consumes both flags.
     */
    public void setPendingFlags(boolean pending, boolean animate)
    {
        this.pendingReset = pending;
        this.animateOnReset = animate;
    }

    /**
     * All widths come from the default display's metrics, not from this view's measured size, so
     * the layout assumes the view spans the full screen width.
     */
    private void initGestures() {
        Context context = getContext();
        gestureDetector = new GestureDetector(getContext(),
                new SlideLayoutGestureListener(this));
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        leftPanelWidth = screenWidth * 27 / 32;
        
    }

    public boolean isLeftPanelOpen() {
        return (state == 1);
    }

    public boolean isClosed() {
        return (state == 0);
    }

    public boolean isRightPanelOpen() {
        return (state == 2);
    }

    public void showLeftPanel() {
        moveToState(1);
    }

    public void showRightPanel() {
        moveToState(2);
    }

    public void closePanel() {
        moveToState(0);
    }

    /**
     * result starts as true, so an event that the gesture detector consumes is intercepted
     * outright. The detector is skipped while the right panel is open. The edge zone is right of
     * the open left panel, or, when closed, within 30 dp of the left edge (45 px at density 1.5)
     * and below getReflectSlop().
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = true;

        if (isRightPanelOpen() || !gestureDetector.onTouchEvent(ev)) {

            if ((isLeftPanelOpen() && ev.getX() > leftPanelWidth)
                    || (isClosed() && ev.getX() < 30 * density && ev.getY() > getReflectSlop()))
            {
                // edge touches are intercepted on ACTION_DOWN so a drag can start
                if(ev.getAction() != MotionEvent.ACTION_DOWN)
                {
                    result = super.onInterceptTouchEvent(ev);
                }
            } else {
                // Outside the edge zone the event follows ViewGroup's default interception, which
                // leaves it to the children.
                result = super.onInterceptTouchEvent(ev);
            }
        }

        return result;
    }

    /**
     * While the right panel is open the gesture detector never sees events. Otherwise an event it
     * consumes is reported handled and goes no further down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isRightPanelOpen() || !gestureDetector.onTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The children are given the same width and height as the workspace
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Both dimensions must be EXACTLY because each child is measured with these same specs.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException(
                    "Workspace can only be used in EXACTLY mode.");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException(
                    "Workspace can only be used in EXACTLY mode.");
        }

        // The measurements given to the children are given by the parent
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // state is forced to 0 first so that showRightPanel, which only acts from the closed
        // state, starts the slide to the right panel.
        if(pendingReset)
        {
            state = 0;
            if(animateOnReset)
            {
                showRightPanel();
            }
            else{
                layoutForState(0,true);
            }
            pendingReset = false;
        }
        
    }

    /**
     * The bounds passed in are ignored; positions come only from state and the screen width.
     * Nothing is laid out unless there are exactly two children.
     */
    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        if (getChildCount() == 2) {
            layoutForState(state, false);
        }
    }


    /**
     * The body runs only while any slot is empty. It caches the panels, re-measures a visible left
     * panel to exactly leftPanelWidth with its measured height kept, and lays the container out
     * two screen widths wide. It then re-adds the center and right views at screenWidth each, so
     * they sit at 0..screenWidth and screenWidth..2*screenWidth.
     */
    private void ensurePanels() {
        if (panels[0] == null || panels[1] == null || panels[2] == null
                || panels[3] == null) {
            panels[1] = getChildAt(0);
            panels[3] = getChildAt(1);

            panels[0] = ((ViewGroup) panels[3]).getChildAt(0);
            panels[2] = ((ViewGroup) panels[3]).getChildAt(1);
            if (panels[1].getVisibility() != View.GONE) {
                int panelWidthSpec = MeasureSpec.makeMeasureSpec(
                        leftPanelWidth, MeasureSpec.EXACTLY);
                int panelHeightSpec = MeasureSpec.makeMeasureSpec(
                        panels[1].getMeasuredHeight(), MeasureSpec.EXACTLY);
                panels[1].measure(panelWidthSpec, panelHeightSpec);
            }
            panels[3].layout(0, 0, screenWidth * 2,
                    panels[3].getMeasuredHeight());
            ((LinearLayout) panels[3]).removeAllViews();
            panels[3].getMeasuredHeight();
            ((LinearLayout) panels[3]).addView(panels[0], screenWidth,
                    panels[3].getMeasuredHeight());
            ((LinearLayout) panels[3]).addView(panels[2], screenWidth,
                    panels[3].getMeasuredHeight());
        }
    }

    /**
     * Places the container for the given state without changing the state field. With a 480 px
     * screen and a 405 px left panel, state 1 puts the container at 405..1365, and state 2 puts it
     * at -480..480 so the right panel fills the view.
     */
    private void layoutForState(int state, boolean fast) {
        ensurePanels();
        switch (state) {
        case 0:
            // 0 means closed, only show center panel
            panels[3].layout(0, 0, screenWidth * 2, panels[3]
                    .getMeasuredHeight());
            if (fast) {
                panels[1].setVisibility(View.GONE);
            }

            break;
        case 1:
            // 1 means show left panel
            if (panels[1].getVisibility() != View.GONE) {
                int panelWidthSpec = MeasureSpec.makeMeasureSpec(
                        leftPanelWidth, MeasureSpec.EXACTLY);
                int panelHeightSpec = MeasureSpec.makeMeasureSpec(
                        panels[1].getMeasuredHeight(), MeasureSpec.EXACTLY);
                panels[1].measure(panelWidthSpec, panelHeightSpec);
            }
            panels[1].setVisibility(View.VISIBLE);
            panels[1].layout(0, 0, leftPanelWidth, panels[1]
                    .getMeasuredHeight());
            panels[3].layout(leftPanelWidth, 0, leftPanelWidth + screenWidth
                    * 2, panels[3].getMeasuredHeight());
            break;
        case 2:
            // 2 means show right panel
            panels[1].layout(0, 0, leftPanelWidth, panels[1]
                    .getMeasuredHeight());
            panels[3].layout(-screenWidth, 0, screenWidth, panels[3]
                    .getMeasuredHeight());
            break;
        }
        // Keeps the container drawn above the left panel, which only shows through where the
        // container has slid away.
        panels[3].bringToFront();
        return;
    }
    
    /**
     * Duration grows with the time since downTime and with the share of the left panel still to
     * cover: elapsed * distance * 5 / 10 / (leftPanelWidth - distance), clamped to 50..200 ms.
     * With elapsed 400 ms, distance 150 and width 405, it gives 30000 / 255 = 117 ms. A distance
     * of 0 returns 50.
     */
    private int computeAnimDuration(int distance)
    {
        final int max = 200;
        final int min = 50;
        
        int result = max;
        long upTime = System.currentTimeMillis();
        if(distance == 0) return min;
        
        result = (int) Math.abs(upTime - downTime) * distance * 5 / 10 / (leftPanelWidth - distance);
        if(result > max)return max;
        if(result < min)return min;
        return result;
    }

    /**
     * stage is a MotionEvent action, and offset is the finger's x travel since ACTION_DOWN.
     * onTouchEvent passes 0 on ACTION_UP, so the snap decisions read the container's current left
     * edge rather than offset.
     */
    private void handleDrag(int stage, int offset) {

        if (isClosed()) {
            if (stage == MotionEvent.ACTION_MOVE) {
                // The dragged container is clamped between closed (0) and fully open
                // (leftPanelWidth).
                if(offset > leftPanelWidth){
                    offset = leftPanelWidth;
                }else if(offset < 0){
                    offset = 0;
                }
                    panels[3].layout(offset, 0, offset + screenWidth
                            * 2, panels[3].getMeasuredHeight());
                    panels[3].bringToFront();
            } else if (stage == MotionEvent.ACTION_UP) {

                View focusedChild = this.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
                int left = panels[3].getLeft();
                long stopTime = System.currentTimeMillis();

                if (offset > leftPanelWidth) {
                    offset = leftPanelWidth;
                }

                // Snaps closed if the drag stopped short of a third of the center panel's width,
                // for example under 160 px when it is 480 px wide. Otherwise the left panel opens.
                if (left < panels[0].getWidth() / 3) {
                    // Each snap first lays the container at its final position, then animates from
                    // the old offset to zero, so it appears to slide from where the finger let go.
                    panels[3].layout(0, 0, screenWidth * 2, panels[3]
                            .getMeasuredHeight());
                    TranslateAnimation pendingAnim = new TranslateAnimation(
                            left, 0, 0, 0);
                    pendingAnim.setDuration(150);
                    pendingAnim.setInterpolator(new DecelerateInterpolator());
                    panels[3].startAnimation(pendingAnim);

                    panels[1].setVisibility(View.GONE);
                    panels[1].startAnimation(getAnimationSilent());
                } else {
                    panels[3].layout(leftPanelWidth, 0, leftPanelWidth + screenWidth * 2,
                            panels[3].getMeasuredHeight());
                    // For example, left 300 with a 405 px panel lays the container at 405 and
                    // animates from -105 to 0.
                    TranslateAnimation pendingAnim = new TranslateAnimation(
                            left - leftPanelWidth, 0, 0, 0);
                    pendingAnim.setDuration(150);
                    pendingAnim.setInterpolator(new DecelerateInterpolator());
                    panels[3].startAnimation(pendingAnim);

                    state = 1;
                    panels[1].setVisibility(View.VISIBLE);
                    MailCenterActivity mca = MailCenterActivity.getInstance();
                    if(mca != null)
                    {
                        mca.refreshMailCenter(false);
                        panels[1].requestLayout();
                    }
                }
            }
        } else if (isLeftPanelOpen()) {
            // Only leftward drags move the container, and only while its left edge stays above 0.
            // Past that point it stays where it last was.
            if (stage == MotionEvent.ACTION_MOVE) {
                if(offset < 0){
                    if(leftPanelWidth + offset > 0){
                        panels[3].layout(leftPanelWidth + offset, 0,
                                leftPanelWidth + offset + screenWidth * 2, panels[3]
                                        .getMeasuredHeight());
                    }
                }
            } else if (stage == MotionEvent.ACTION_UP) {
                View focusedChild = this.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
                int left = panels[3].getLeft();
                long stopTime = System.currentTimeMillis();
                // a quick tap beside the open left panel closes it at once
                if (stopTime - downTime < 100
                        && (Math.abs(leftPanelWidth - left) > 5)
                    ) {
                    panels[3].layout(0, 0, screenWidth, panels[3]
                            .getMeasuredHeight());
                    TranslateAnimation pendingAnim = new TranslateAnimation(
                            left, 0, 0, 0);
                    pendingAnim.setDuration(50);
                    pendingAnim.setInterpolator(new DecelerateInterpolator());
                    panels[3].startAnimation(pendingAnim);

                    state = 0;
                    panels[1].setVisibility(View.GONE);
                    panels[0].requestLayout();
                    panels[1].startAnimation(getAnimationSilent());
                } else if (left < leftPanelWidth * 3 / 4) {
                    panels[3].layout(0, 0, screenWidth,
                            panels[3].getMeasuredHeight());
                    TranslateAnimation pendingAnim = new TranslateAnimation(
                            left, 0, 0, 0);
                    pendingAnim.setInterpolator(new DecelerateInterpolator());
                    pendingAnim.setDuration(computeAnimDuration(left));
                    panels[3].startAnimation(pendingAnim);

                    state = 0;
                    panels[1].setVisibility(View.GONE);
                    panels[0].requestLayout();
                    panels[1].startAnimation(getAnimationSilent());
                } else {
                    panels[3].layout(leftPanelWidth, 0, leftPanelWidth
                            + screenWidth, panels[3].getMeasuredHeight());
                    TranslateAnimation pendingAnim = new TranslateAnimation(
                            left - leftPanelWidth, 0, 0, 0);
                    pendingAnim.setInterpolator(new DecelerateInterpolator());
                    pendingAnim.setDuration(computeAnimDuration(leftPanelWidth - left));
                    panels[3].startAnimation(pendingAnim);
                }

            }
        }
    }

    /**
     * Each target acts only from certain states: 1 and 2 only from closed, and 0 from 1 or 2.
     * Other requests do nothing, except that target 0 still clears focus and requests a layout of
     * the center panel. Every move lays the container at its end position and then animates from
     * the old offset over 300 ms.
     */
    public void moveToState(int targetState) {
        ensurePanels();

        if (targetState == 1) {
            // left panel
            if (state == 0) {
                View focusedChild = this.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
                state = 1;
                layoutForState(1, true);
                TranslateAnimation pendingAnim = new TranslateAnimation(
                        -leftPanelWidth, 0, 0, 0);
                pendingAnim.setDuration(300);
                panels[3].startAnimation(pendingAnim);
                panels[1].requestLayout();
            }
        } else if (targetState == 0) {
            View focusedChild = this.getFocusedChild();
            if (focusedChild != null) {
                focusedChild.clearFocus();
            }
            if (state == 1) {
                layoutForState(0, true);
                state = 0;
                TranslateAnimation pendingAnim = new TranslateAnimation(
                        leftPanelWidth, 0, 0, 0);
                pendingAnim.setDuration(300);
                panels[3].startAnimation(pendingAnim);
                panels[1].startAnimation(getAnimationSilent());
            } else if (state == 2) {
                layoutForState(0, true);
                state = 0;
                TranslateAnimation pendingAnim = new TranslateAnimation(-screenWidth, 0, 0, 0);

                pendingAnim.setDuration(300);
                panels[3].startAnimation(pendingAnim);
            }
            panels[0].requestLayout();

        } else if (targetState == 2) {
            // right panel
            if (state == 0) {
                View focusedChild = this.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
                state = 2;
                layoutForState(2, true);

                TranslateAnimation pendingAnim;

                pendingAnim = new TranslateAnimation(screenWidth, 0, 0, 0);
                pendingAnim.setDuration(300);
                panels[3].startAnimation(pendingAnim);

                panels[2].requestLayout();
            }
        }
    }
    
     
    /**
     * Returns a fresh keep_unchanged animation with its duration forced to 300 ms, the same length
     * as the moveToState slides.
     */
    public Animation getAnimationSilent() {
        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.keep_unchanged);
        anim.setDuration(300);
        return anim;
    }

    /**
     * An ACTION_DOWN in the edge zone starts a drag. Returning true keeps the rest of the gesture
     * coming to this view, and the left panel is laid out and made visible so it shows behind the
     * moving container. All other events end with View's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if ((isLeftPanelOpen() && event.getX() > leftPanelWidth)
                    || (isClosed() && event.getX() < 30 * density && event.getY() > getReflectSlop())) {
                downX = event.getX();
                dragging = true;
                downTime = System.currentTimeMillis();
                panels[1].layout(0, 0, leftPanelWidth, panels[1]
                        .getMeasuredHeight());
                panels[1].setVisibility(View.VISIBLE);
                return true;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (dragging) {
                handleDrag(MotionEvent.ACTION_UP, (int) (0));
                dragging = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                handleDrag(MotionEvent.ACTION_MOVE, (int) (event.getX() - downX));
            }
            break;
        }
        
        return super.onTouchEvent(event);
    }

    /**
     * Returns the top of the first direct child whose class is exactly MailListView. The search is
     * made inside panels[0]'s first child when it has one, or inside panels[0] otherwise. The
     * result is 10000 in search mode or when no such child is found, which blocks edge drags from
     * the closed state on any shorter view.
     */
    private int getReflectSlop() {
        int slop = 10000;
        ViewGroup actualLeftPane = (ViewGroup)panels[0];
        if(actualLeftPane.getChildCount() > 0 ){
            actualLeftPane = (ViewGroup) actualLeftPane.getChildAt(0);
        }
        for(int i=0;i<actualLeftPane.getChildCount();i++)
        {
            if(actualLeftPane.getChildAt(i).getClass() == MailListView.class)
            {
                if(((MailListView)actualLeftPane.getChildAt(i)).isSearchMode())
                {
                    slop = 10000;
                }
                else
                {
                    slop = actualLeftPane.getChildAt(i).getTop();
                }
                
                break;
            }
        }
        return slop;
    }
    
    public int getLeftViewWidth() {
        return leftPanelWidth;
    }

}
