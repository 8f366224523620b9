/*
 * Lets the user pick the start and end of a daily quiet period and shows it as two time rows plus
 * a tip sentence. The times are read from AppSettings once, when the view is created, and kept in
 * the four hour and minute fields. They are changed through TimePickerDialogs opened by the two
 * row listeners. Before each change the previous four values are passed to addResult, and after it
 * the changed row and the tip are redrawn.
 */
package com.netease.mobimail.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.settings.AppSettings;
import com.netease.mobimail.widget.PrefDoubleLineItem;

import java.util.Calendar;

/**
 * 免打扰设置
 */
public class PrefDisturbFragment extends PrefBaseFragment {

    private PrefDoubleLineItem mItemStartTime, mItemEndTime;
    private TextView mTvTip;

    MailPreferenceExActivity mActivity;

    /**
     * Hours run 0-23, as produced by Calendar.HOUR_OF_DAY and the 24-hour picker; minutes run
     * 0-59.
     */
    int mStartHour, mEndHour;
    int mStartMin, mEndMin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pref_disturb, container, false);
        mActivity = (MailPreferenceExActivity) inflater.getContext();

        mItemStartTime = (PrefDoubleLineItem) v.findViewById(R.id.ll_start_time);
        mItemEndTime = (PrefDoubleLineItem) v.findViewById(R.id.ll_end_time);
        mTvTip = (TextView) v.findViewById(R.id.txt_disturb_tip);

        initTime();

        mItemStartTime.setOnClickListener(new StartTimeClickListener(this));
        mItemEndTime.setOnClickListener(new EndTimeClickListener(this));

        return v;
    }

    /**
     * Records the values from before an edit under fixed keys, together with a disturb_update
     * flag.
     */
    final void updateResult(int oriStartH, int oriStartM, int oriEndH, int oriEndM) {
        addResult("disturb_update", true);
        addResult("disturb_start_hour_update", oriStartH);
        addResult("disturb_start_min_update", oriStartM);
        addResult("disturb_end_hour_update", oriEndH);
        addResult("disturb_end_min_update", oriEndM);
    }

    private void initTime() {
        // Stored values are epoch milliseconds; only their hour and minute in the device's default
        // time zone are used, and the date part is ignored.
        long startTime = AppSettings.getDisturbStartTime();
        long endTime = AppSettings.getDisturbEndTime();
        mStartHour = 22;
        mStartMin = 0;
        mEndHour = 8;
        mEndMin = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        mStartHour = c.get(Calendar.HOUR_OF_DAY);
        mStartMin = c.get(Calendar.MINUTE);
        c.setTimeInMillis(endTime);
        mEndHour = c.get(Calendar.HOUR_OF_DAY);
        mEndMin = c.get(Calendar.MINUTE);
        refreshStartTime();
        refreshEndTime();
        refreshTip();
    }

    final void refreshStartTime() {
        // Zero-padded 24-hour form, e.g. hour 8 and minute 5 show as 08:05.
        mItemStartTime.setItemSubTitle(String.format("%02d:%02d", mStartHour, mStartMin));
    }

    final void refreshEndTime() {
        mItemEndTime.setItemSubTitle(String.format("%02d:%02d", mEndHour , mEndMin));
    }

    final void refreshTip() {
        String time = "";
        // A period that crosses midnight uses the second pattern, which marks the end time as
        // falling on the next day.
        if(isInOneDay()) {
            time = String.format("每日%02d:%02d-%02d:%02d",
            mStartHour, mStartMin, mEndHour, mEndMin);
        } else {
            time = String.format("每日%02d:%02d-次日%02d:%02d",
                    mStartHour, mStartMin, mEndHour, mEndMin);
        }
        time += "，收到新邮件提醒不震动，不发出声音。";
        mTvTip.setText(time);
    }

    public int getStartHour() {
        return mStartHour;
    }

    public int getStartMin() {
        return mStartMin;
    }

    public int getEndHour() {
        return mEndHour;
    }

    public int getEndMin() {
        return mEndMin;
    }

    /**
     * True only when the end is strictly later than the start within the same day, e.g.
     * 09:00-17:30; 22:00-08:00 and equal times such as 22:00-22:00 count as crossing midnight.
     */
    private boolean isInOneDay() {
        if(mEndHour > mStartHour){
            return true;
        }
        if(mEndHour == mStartHour && mEndMin > mStartMin){
            return true;
        }
        return false;
    }

    /**
     * A time picker for one end of the period; the times before the edit go to the result.
     */
    static class TimeClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
        final PrefDisturbFragment fragment;
        final boolean start;

        TimeClickListener(PrefDisturbFragment fragment, boolean start) {
            this.fragment = fragment;
            this.start = start;
        }

        @Override
        public void onClick(View view) {
            // Opens at the time currently held for the chosen end, in 24-hour mode (last argument
            // true).
            new TimePickerDialog(fragment.mActivity, this, start ? fragment.mStartHour : fragment.mEndHour,
                    start ? fragment.mStartMin : fragment.mEndMin, true).show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The old values are recorded before any field changes, so the result holds the period
            // as it was before this edit.
            fragment.updateResult(fragment.mStartHour, fragment.mStartMin, fragment.mEndHour, fragment.mEndMin);
            if (start) {
                fragment.mStartHour = hourOfDay;
                fragment.mStartMin = minute;
                fragment.refreshStartTime();
            } else {
                fragment.mEndHour = hourOfDay;
                fragment.mEndMin = minute;
                fragment.refreshEndTime();
            }
            // The tip is redrawn after either end changes, because whether the period crosses
            // midnight depends on both ends.
            fragment.refreshTip();
        }
    }

    /**
     * Fixes the start flag to true; EndTimeClickListener fixes it to false.
     */
    static class StartTimeClickListener extends TimeClickListener {
        StartTimeClickListener(PrefDisturbFragment fragment) {
            super(fragment, true);
        }
    }

    static class EndTimeClickListener extends TimeClickListener {
        EndTimeClickListener(PrefDisturbFragment fragment) {
            super(fragment, false);
        }
    }

}
