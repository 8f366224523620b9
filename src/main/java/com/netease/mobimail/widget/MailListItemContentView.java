/*
 * Draws one mail row by hand onto the canvas: a column of up to three status icons at the left,
 * the date right-aligned at the top, an optional attachment icon left of the date, then the
 * sender, subject and summary lines, each shortened with an ellipsis to fit. Row data arrives
 * through setMailInfo or setSummaryInfo, which store it in fields and request a redraw; onDraw
 * reads only those fields. Bitmaps, the shared text paint and the screen width all come from the
 * list view reached through the hosting activity, so the view needs that activity as its context
 * and its list view already in place.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;

import java.util.List;

/**
 * Custom view with no children; every position and text size is a fixed dp offset converted with
 * dpToPx.
 */
public class MailListItemContentView extends View {
    
    /**
     * Scratch rectangles reused on every draw so onDraw allocates none; dstRect also receives text
     * bounds, so each use overwrites the previous one.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private List mailList = null;
    /**
     * All status flags start true and the strings start empty until setMailInfo supplies real
     * values.
     */
    private boolean flagged = true;
    private boolean unread = true;
    private boolean replied = true;
    private boolean hasAttachment = true;
    private boolean forwarded = true;
    private MailCenterActivity activity;
    private String sender = "";
    private String subject = "";
    private String summary = "";
    private String date = "";
    /**
     * Display density, used by dpToPx for every position and text size.
     */
    private float density;
    /**
     * Selection state for select mode, read and set by the row controller; drawing here does not
     * read it.
     */
    private boolean checked = false;
    
    public MailListItemContentView(Context context) {
        super(context);
        init(context);
    }
    
    public MailListItemContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * 初始化函数，获得密度，初始化部分参数
     */
    private void init(Context context) {
        // The cast means any context that is not a MailCenterActivity throws ClassCastException
        // during construction.
        activity = (MailCenterActivity)context;
        mailList = activity.getMailListView().getMailList();
        density = context.getResources().getDisplayMetrics().density;
    }
    
    /**
     * 获取ListView
     */
    public MailListView getListView() {
        return activity.getMailListView();
    }
    
    public boolean getCheck() {
        return this.checked;
    }
    
    public void setCheck(boolean checked) {
        this.checked = checked;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        //获取邮件列表
        mailList = activity.getMailListView().getMailList();
        
        // With no mail list nothing at all is drawn, not even the text.
        if (mailList == null) {
            return;
        }
        
        // 图标类型：1未读 2旗标 3回复 4附件 5转发 6发件箱发送中
        if (getListView().isOutBoxFolder() && getListView().isTaskRunning()) {
            //发件箱且有后台任务在运行
            dstRect.set(dpToPx(6), dpToPx(29), dpToPx(24), dpToPx(29 + 18));
            // A running outbox send replaces every other status icon. Icon slots are 18 dp tall at
            // a 20 dp pitch: one icon sits at 29 dp, two at 19 and 39, three at 9, 29 and 49, so
            // each group is centred on the same middle.
            drawIcon(canvas, 6, srcRect, dstRect);
        } else if (unread && flagged && (replied || forwarded)) {
            //未读、有旗标、有回复或转发 （三个图标）
            //画未读图标
            dstRect.set(dpToPx(6), dpToPx(9), dpToPx(24), dpToPx(9 + 18));
            drawIcon(canvas, 1, srcRect, dstRect);
            //画旗标图标
            dstRect.set(dpToPx(6), dpToPx(29), dpToPx(24), dpToPx(29 + 18));
            drawIcon(canvas, 2, srcRect, dstRect);
            //画回复或转发图标
            dstRect.set(dpToPx(6), dpToPx(49), dpToPx(24), dpToPx(49 + 18));
            // When a mail is both replied and forwarded only the reply icon is drawn; the same
            // rule holds in every branch below.
            if (replied) {
                drawIcon(canvas, 3, srcRect, dstRect);
            } else {
                drawIcon(canvas, 5, srcRect, dstRect);
            }
        } else if (unread && flagged) {
            //未读、有旗标 （两个图标）
            //画未读图标
            dstRect.set(dpToPx(6), dpToPx(19), dpToPx(24), dpToPx(19 + 18));
            drawIcon(canvas, 1, srcRect, dstRect);
            //画旗标图标
            dstRect.set(dpToPx(6), dpToPx(39), dpToPx(24), dpToPx(39 + 18));
            drawIcon(canvas, 2, srcRect, dstRect);
        } else if (unread && (replied || forwarded)) {
            //未读、有回复或转发 （两个图标）
            //画未读图标
            dstRect.set(dpToPx(6), dpToPx(19), dpToPx(24), dpToPx(19 + 18));
            drawIcon(canvas, 1, srcRect, dstRect);
            //画回复或转发图标
            dstRect.set(dpToPx(6), dpToPx(39), dpToPx(24), dpToPx(39 + 18));
            if (replied) {
                drawIcon(canvas, 3, srcRect, dstRect);
            } else {
                drawIcon(canvas, 5, srcRect, dstRect);
            }
        } else if (flagged && (replied || forwarded)) {
            //有旗标、有回复或转发 （两个图标）
            //画旗标图标
            dstRect.set(dpToPx(6), dpToPx(19), dpToPx(24), dpToPx(19 + 18));
            drawIcon(canvas, 2, srcRect, dstRect);
            //画回复或转发图标
            dstRect.set(dpToPx(6), dpToPx(39), dpToPx(24), dpToPx(39 + 18));
            if (replied) {
                drawIcon(canvas, 3, srcRect, dstRect);
            } else {
                drawIcon(canvas, 5, srcRect, dstRect);
            }
        } else if (unread) {
            //未读 （只有一个未读图标）
            dstRect.set(dpToPx(6), dpToPx(29), dpToPx(24), dpToPx(29 + 18));
            drawIcon(canvas, 1, srcRect, dstRect);
        } else if (flagged) {
            //有旗标 (只有一个旗标图标)
            dstRect.set(dpToPx(6), dpToPx(29), dpToPx(24), dpToPx(29 + 18));
            drawIcon(canvas, 2, srcRect, dstRect);
        } else if (replied || forwarded) {
            //有回复或转发 （只有一个回复或转发图标）
            dstRect.set(dpToPx(6), dpToPx(29), dpToPx(24), dpToPx(29 + 18));
            if (replied) {
            drawIcon(canvas, 3, srcRect, dstRect);
            } else {
                drawIcon(canvas, 5, srcRect, dstRect);
            }
        }
        
        //画日期
        TextPaint textPaint = getListView().getPaint();
        // The paint belongs to the list view and is shared, so size, bold and colour are all set
        // here before drawing instead of being assumed from a previous use.
        textPaint.setTextSize(dpToPx(13));
        textPaint.setFakeBoldText(false);
        textPaint.setColor(Color.rgb(159, 159, 159));
        textPaint.getTextBounds(date, 0, date.length(), dstRect);
        // The date ends 10 dp from the screen edge: at density 2, screen width 720 and an 80 px
        // wide date, it starts at 720 - 80 - 20 = 620.
        int dateLeftPart = getListView().getScreenWidth() - dstRect.width() - dpToPx(10);
        canvas.drawText(date, dateLeftPart, dpToPx(28), textPaint);
        
        // A null sender becomes an empty string so the length and equals calls below cannot fail.
        if (sender == null) {
            sender = "";
        }
        
        textPaint.setTextSize(dpToPx(18));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.getTextBounds(sender, 0, sender.length(), dstRect);
        
        //画附件
        int senderMaxWidth = 0;
        if (hasAttachment) {
            Bitmap bm = getListView().getAttachBmp();
            // The attachment icon ends 6 dp left of the date with its top at 15 dp; drawIcon sets
            // right and bottom again from the bitmap size.
            dstRect.right = dateLeftPart - dpToPx(6);
            dstRect.top = dpToPx(15);
            dstRect.left = dstRect.right - bm.getWidth();
            dstRect.bottom = dstRect.top + bm.getHeight();
            drawIcon(canvas, 4, srcRect, dstRect);
            // The sender may run up to 40 dp short of the attachment icon, or of the date when
            // there is none: with the date at 620 and density 2 that is 620 - 80 = 540 px.
            senderMaxWidth = dstRect.left - dpToPx(40);
        } else {
            senderMaxWidth = dateLeftPart - dpToPx(40);
        }
        
        //画发件人姓名
        
        if (!sender.equals("")) {
            // Text starts at 30 dp, just right of the 24 dp icon column; TextUtils.ellipsize cuts
            // the end and appends an ellipsis when the name is wider than the limit.
            canvas.drawText((String)TextUtils.ellipsize(
                    sender, textPaint, senderMaxWidth, TextUtils.TruncateAt.END), 
                    dpToPx(30), dpToPx(24), textPaint);
        }
        
        textPaint.setTextSize(dpToPx(14));
        textPaint.setColor(Color.BLACK);
        if (subject == null || subject.equals("")) {
            // The placeholder is written into the field, so later redraws keep showing it until
            // setMailInfo supplies a new subject.
            subject = activity.getString(R.string.mail_subject_empty_def);
        }
        // The field keeps the full text; only the drawn copy is shortened.
        String shownSubject = (String)TextUtils.ellipsize(
                subject, textPaint, getListView().getScreenWidth() - dpToPx(40), TextUtils.TruncateAt.END);
        //画主题
        canvas.drawText(shownSubject, dpToPx(30), dpToPx(46), textPaint);
        
        textPaint.setTextSize(dpToPx(13));
        textPaint.setColor(Color.rgb(159, 159, 159));
        
        // An empty summary ends drawing with two text lines; the paint is left set to the grey
        // summary style.
        if (summary == null || summary.equals("")) {
            return;
        }
        String shownSummary = (String)TextUtils.ellipsize(
                summary, textPaint, getListView().getScreenWidth() - dpToPx(40), TextUtils.TruncateAt.END);
        canvas.drawText(shownSummary, dpToPx(30), dpToPx(66), textPaint);
        
    }
    
    /**
     * 根据邮件信息绘制ItemView
     * @param isFlagged boolean 是否被标记
     */
    public void setMailInfo(boolean isFlagged, boolean isUnread, boolean isReplied, boolean isHasAttachment, boolean isForwarded, String sender, String subject, String summary, String displayDate) {
        this.flagged = isFlagged;
        this.unread = isUnread;
        this.replied = isReplied;
        this.hasAttachment = isHasAttachment;
        this.forwarded = isForwarded;
        this.sender = sender;
        this.subject = subject;
        this.summary = summary;
        this.date = displayDate;
        // invalidate only schedules a redraw; the new values are read by the next onDraw.
        invalidate();
    }
    
    /**
     * Updates only the summary and the unread and flagged states, leaving sender, subject, date,
     * reply, forward and attachment as they were.
     */
    public void setSummaryInfo(String summary, boolean isUnread, boolean isFlagged) {
        this.summary = summary;
        this.unread = isUnread;
        this.flagged = isFlagged;
        invalidate();
    }
    
    /**
     * 绘制icon
     */
    private void drawIcon(Canvas canvas, int iconType, Rect src, Rect dst) {
        Bitmap bm = null;
        
        //选择资源图片
        switch(iconType) {
            case 1:
                bm = getListView().getUnreadBmp();
                break;
            case 2:
                bm = getListView().getFlagBmp();
                break;
            case 3:
                bm = getListView().getReplyBmp();
                break;
            case 4:
                bm = getListView().getAttachBmp();
                break;
            case 5:
                bm = getListView().getForwardBmp();
                break;
            case 6:
                bm = getListView().getOutBmp();
                break;
            default:
                break;
        }
        
        // The source covers the whole bitmap and the destination keeps the caller's left and top
        // but takes the bitmap's own size, so icons are drawn unscaled and any right or bottom the
        // caller set is replaced.
        src.left = 0;
        src.top = 0;
        src.right = bm.getWidth();
        src.bottom = bm.getHeight();
        
        dst.right = dst.left + bm.getWidth();
        dst.bottom = dst.top + bm.getHeight();
        
        canvas.drawBitmap(bm, src, dst, null);
    }
    
    /**
     * dp转px的方法
     */
    public int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 13 dp at density 1.5 is 19.5,
        // plus 0.5 gives 20 px.
        return (int)(dp * density + 0.5f);
    }
}
