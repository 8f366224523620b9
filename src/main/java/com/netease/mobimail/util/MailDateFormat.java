/*
 * Formats message dates for display. formatRelativeTime chooses one form by calendar age: HH:mm
 * for today, a resource string for yesterday, a weekday name for two to six days back, and MM-dd
 * within the current year or yyyy-MM-dd for anything older. The absolute formatters use a Chinese
 * pattern only when the default locale equals Locale.CHINA or Locale.TRADITIONAL_CHINESE, and they
 * return an empty string for null.
 */
package com.netease.mobimail.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.netease.mobimail.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 邮件相关日期格式化工具
 */
public final class MailDateFormat {
	
	public static String formatRelativeTime(final Context context, final Date date) {
		 // Both calendars come from Calendar.getInstance, so every field read uses the default
		 // time zone.
		 Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTime(new Date());
        int currYear = curCalendar.get(Calendar.YEAR);
        int currMonth = curCalendar.get(Calendar.MONTH);
        int currDay = curCalendar.get(Calendar.DATE);
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        int dateYear = dateCalendar.get(Calendar.YEAR);
        int dateMonth = dateCalendar.get(Calendar.MONTH);
        int dateDay = dateCalendar.get(Calendar.DATE);
        int dateHour = dateCalendar.get(Calendar.HOUR_OF_DAY);
        int dateMinute = dateCalendar.get(Calendar.MINUTE);
        String dateTime;
        // Checked first: a date whose calendar day plus seven days is today or earlier gets an
        // absolute form. A date later than now fails all three tests and ends at weekdayName.
        if (isAtLeastAWeekAgo(dateCalendar, curCalendar)) {
            if (currYear == dateYear && currMonth == dateMonth && currDay == dateDay) {
                dateTime = String.format("%02d:%02d", dateHour, dateMinute);
            } else {
                if (currYear == dateYear) {
                    // Calendar.MONTH counts from 0, hence the +1; month index 2 with day 5 prints
                    // as "03-05".
                    dateTime = String.format("%02d-%02d", dateMonth + 1, dateDay);
                } else {
                    dateTime = String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay);
                }
            }
        } else if (isSameDay(dateCalendar, curCalendar)) {
            dateTime = String.format("%02d:%02d", dateHour, dateMinute);
        } else if (isYesterday(dateCalendar, curCalendar)) {
            dateTime = context.getResources().getString(R.string.yesterday);
        } else {
            dateTime = weekdayName(context, dateCalendar);
        } 
        return dateTime;
    }

    // 当前日期不早于 dateBefore 七天后的那一天时返回 true
    private static boolean isAtLeastAWeekAgo(Calendar dateBefore, 
    		Calendar dateCurrent) {
        boolean result = true;
        final Calendar dateBeforeUpdate = Calendar.getInstance();
        // Seven 24-hour days are added, then only year, month and day are compared, so time of day
        // is ignored: a message sent at 23:00 counts as a week old at 00:10 on the seventh
        // calendar day after it, about six days and one hour later.
        dateBeforeUpdate.setTimeInMillis(dateBefore.getTimeInMillis() + 7 * DateUtils.DAY_IN_MILLIS);
        if (dateCurrent.get(Calendar.YEAR) < dateBeforeUpdate.get(Calendar.YEAR)) {
            result = false;
        } else if (dateCurrent.get(Calendar.YEAR) == dateBeforeUpdate.get(Calendar.YEAR)) {
            if (dateCurrent.get(Calendar.MONTH) < dateBeforeUpdate.get(Calendar.MONTH)) {
                result = false;
            } else if (dateCurrent.get(Calendar.MONTH) == dateBeforeUpdate.get(Calendar.MONTH)) {
                if (dateCurrent.get(Calendar.DATE) < dateBeforeUpdate.get(Calendar.DATE)) {
                    result = false;
                }
            }
        }
        return result;
    }
    
    private static boolean isSameDay(Calendar date1, Calendar date2) {
        return date2.get(Calendar.YEAR) == date1.get(Calendar.YEAR)
                && date2.get(Calendar.MONTH) == date1.get(Calendar.MONTH)
                && date2.get(Calendar.DATE) == date1.get(Calendar.DATE);
    }
    
    private static boolean isYesterday(Calendar dateBefore, Calendar dateCurrent) {
        final Calendar dateBeforeUpdate = Calendar.getInstance();
        // Works the same way with one day: this returns true when today's calendar date is the day
        // after the message's date, whatever the hours, for example 23:50 followed by 00:05.
        dateBeforeUpdate.setTimeInMillis(dateBefore.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);
        if (dateCurrent.get(Calendar.YEAR) == dateBeforeUpdate.get(Calendar.YEAR)
                && dateCurrent.get(Calendar.MONTH) == dateBeforeUpdate.get(Calendar.MONTH)
                && dateCurrent.get(Calendar.DATE) == dateBeforeUpdate.get(Calendar.DATE)) {
            return true;
        } else {
            return false;
        }
    }
    
    private static String weekdayName(final Context context, 
    		final Calendar calendar) {
        String weekdayName = "";
        // Labels come from app string resources, unlike the SimpleDateFormat weekday names, which
        // follow the default Locale.
        final int day = calendar.get(Calendar.DAY_OF_WEEK);
        // 星期日开始,周一为2
        switch (day) {
        case 1:
            weekdayName = context.getResources().getString(R.string.sunday);
            break;
        case 2:
            weekdayName = context.getResources().getString(R.string.monday);
            break;
        case 3:
            weekdayName = context.getResources().getString(R.string.tuesday);
            break;
        case 4:
            weekdayName = context.getResources().getString(R.string.wensday);
            break;
        case 5:
            weekdayName = context.getResources().getString(R.string.thursday);
            break;
        case 6:
            weekdayName = context.getResources().getString(R.string.friday);
            break;
        case 7:
            weekdayName = context.getResources().getString(R.string.saturday);
            break;
        default:
            weekdayName = "";
            break;
        }
        return weekdayName;
    }

    /**
     * 格式化为日期, 空日期返回空串
     */
    public static String formatDate(final Date date) {
        String formattedDate;
        if (date == null) {
            formattedDate = "";
        } else {
            String format;
            // Locale equality is exact: zh_CN and zh_TW match, while a plain "zh" or a zh_HK
            // locale gets the dash pattern.
            final Locale defaultLocale = Locale.getDefault();
            if (defaultLocale.equals(Locale.TRADITIONAL_CHINESE) 
            		|| defaultLocale.equals(Locale.CHINA)) {
                format = "yyyy年MM月dd日";
                
            } else {
                format = "yyyy-MM-dd";
            }
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between threads; it formats in the default time zone.
            formattedDate = new SimpleDateFormat(format).format(date);
        }

        return formattedDate;
    }

    /**
     * 格式化为日期和时间, 空日期返回空串
     */
    public static String formatDateTime(final Date date) {
        String formattedDate;
        if (date == null) {
            formattedDate = "";
        } else {
            String format;
            final Locale defaultLocale = Locale.getDefault();
            if (defaultLocale.equals(Locale.TRADITIONAL_CHINESE) 
            		|| defaultLocale.equals(Locale.CHINA)) {
                format = "yyyy年MM月dd日 HH:mm";
            } else {
                format = "yyyy-MM-dd HH:mm";
            }
            formattedDate = new SimpleDateFormat(format).format(date);
        }

        return formattedDate;
    }

    /**
     * 格式化为日期、时间和星期, 空日期返回空串
     */
    public static String formatDateTimeWeekday(final Date date) {
        String formattedDate;
        if (date == null) {
            formattedDate = "";
        } else {
            String format;
            final Locale defaultLocale = Locale.getDefault();
            if (defaultLocale.equals(Locale.TRADITIONAL_CHINESE) 
            		|| defaultLocale.equals(Locale.CHINA)) {
                // EEEEEE gives the full weekday name for the default locale, while EEE in the dash
                // pattern gives the short form.
                format = "yyyy年MM月dd日  HH:mm  EEEEEE";
            } else {
                format = "yyyy-MM-dd HH:mm EEE";
            }
            formattedDate = new SimpleDateFormat(format).format(date);
        }

        return formattedDate;
    }

    /**
     * 格式化为精确到秒的日期和时间, 空日期返回空串
     */
    public static String formatDateTimeSeconds(final Date date) {
        String formattedDate;
        if (date == null) {
            formattedDate = "";
        } else {
            String format;
            final Locale defaultLocale = Locale.getDefault();
            if (defaultLocale.equals(Locale.TRADITIONAL_CHINESE) 
            		|| defaultLocale.equals(Locale.CHINA)) {
                format = "yyyy年MM月dd日  HH:mm:ss";
            } else {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            formattedDate = new SimpleDateFormat(format).format(date);
        }
        return formattedDate;
    }
}
