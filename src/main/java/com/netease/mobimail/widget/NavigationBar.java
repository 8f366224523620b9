/*
 * Draws the entries of IndexLetters.LETTERS in equal vertical cells and scrolls a linked ListView
 * to the section under the finger. Dividing a touch's y by the cell height gives a letter index,
 * which is clamped to the array. While the finger is down or moving, the SectionIndexer from the
 * list's adapter turns that letter into a list position. That position is offset by the header
 * count before setSelection, and the letter is shown in the optional tip view. Any other action
 * restores the transparent background and hides the tip.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.util.IndexLetters;

/**
 * NavigationBar用于导航，显示索引字母，点击一个字母能够滚动到对应位置，并在关联的textview上显示当前选中的字母。
 */
public class NavigationBar extends View {
    private Paint paint;
    private ListView listView;
    private SectionIndexer sectionIndexer;
    private TextView tipView;
    private int itemHeight; //每个item的高度

    public NavigationBar(Context context) {
        super(context);
        sectionIndexer = null;
        itemHeight = 0;
        initPaint(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        sectionIndexer = null;
        itemHeight = 0;
        initPaint(context);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sectionIndexer = null;
        itemHeight = 0;
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dpToPx(context, 14));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置和本bar相关联的listview
     */
    public void setListView(ListView listView) {
        // Set the adapter first, because initIndexer casts it to SectionIndexer. A null adapter
        // leaves the indexer null until a touch retries.
        this.listView = listView;
        initIndexer();
    }

    /**
     * 设置点击该导航bar时显示当前字母的textview. 例如点击了A，就会在TextView上显示A.
     */
    public void setTextView(TextView mTextDialog) {
        this.tipView = mTextDialog;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView != null) {
            final int y = (int) event.getY();
            // Recomputed on each touch, so a bar that had zero height earlier picks up its
            // laid-out size.
            itemHeight = getItemHeight();

            int index = 0;
            if (itemHeight != 0) { // 小心除数为0的异常
                index = y / itemHeight;
            }

            // The clamp keeps a drag above or below the bar on the first or last letter. With
            // itemHeight 20, y = 95 gives index 4.
            if (index >= IndexLetters.LETTERS.length) {
                index = IndexLetters.LETTERS.length - 1;
            } else if (index < 0) {
                index = 0;
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundResource(R.drawable.bg_navigation_bar);

                if (sectionIndexer == null)
                    initIndexer();

                // Adapter positions exclude header views, so the header count is added to reach
                // the ListView row.
                final int headerNum = listView.getHeaderViewsCount();
                final int position = sectionIndexer.getPositionForSection((IndexLetters.LETTERS)[index]);
                // -1 means the indexer has no position for this letter, so the list and tip are
                // left unchanged.
                if (position != -1) {
                    if (tipView != null) {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(String.valueOf(IndexLetters.LETTERS[index]));
                    }

                    listView.setSelection(position + headerNum);
                }

                break;

            default:
                setBackgroundColor(Color.TRANSPARENT);
                if (tipView != null)
                    tipView.setVisibility(View.INVISIBLE);
                break;
            }
        }

        // Every touch is consumed, even when no list is set.
        return true;
    }

    private void initIndexer() {
        final ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            sectionIndexer = (SectionIndexer) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        else
            sectionIndexer = (SectionIndexer) adapter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter's baseline sits at the bottom of its cell: letter i is drawn at y = height ×
        // (i + 1), centred horizontally.
        int height = getItemHeight();

        final float xPos = getMeasuredWidth() / 2;

        for (int i = 0; i < (IndexLetters.LETTERS).length; i++) {
            canvas.drawText(String.valueOf(IndexLetters.LETTERS[i]), xPos, height + (height * i), paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division drops the remainder, so the letters may not reach the very bottom.
        itemHeight = h / (IndexLetters.LETTERS).length;
    }

    /**
     * Falls back to the current height when no cell size is stored. While the view has no height,
     * this stays 0 and is retried on the next call.
     */
    private int getItemHeight() {
        if (itemHeight <= 0) {
            itemHeight = getHeight() / (IndexLetters.LETTERS).length;
        }
        return itemHeight;
    }

    /**
     * Rounds to the nearest pixel: 14dp at density 1.5 gives 21.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5F);
    }
}
