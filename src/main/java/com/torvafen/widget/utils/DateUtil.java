/*
 * Static helpers that turn epoch milliseconds or the current clock into display strings, day and
 * month numbers, and a calendar grid. They use Android's DateUtils and DateFormat with
 * java.util.Calendar in the default time zone and locale. No state is shared, since each method
 * builds its own Calendar or Time. The grid builder fills a 42-cell array row by row and hands
 * overflow past month end to a helper that codes next-month days.
 */
package com.torvafen.widget.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Formats the current moment as a localized date that includes the year but no time of day.
	 */
	public static String getDate(Context context) {
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

	}

    public static String getDateShort(Context context) {
        return DateUtils.formatDateTime(context, System.currentTimeMillis(),
                 DateUtils.FORMAT_SHOW_DATE);
    }

	public static String getDate(Context context, long date_ms) {
		return DateUtils.formatDateTime(context, date_ms,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

	}
	
	/**
	 * Maps the timestamp to its Calendar weekday (SUNDAY=1 to SATURDAY=7) and returns the full
	 * localized name.
	 */
	public static String getDayOfWeekString(long date_ms) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date_ms);		
		return DateUtils.getDayOfWeekString(c.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG);
	}
	
	public static String getDayOfWeekShortString(long date_ms) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date_ms);		
		return DateUtils.getDayOfWeekString(c.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_SHORT);
	}

	/**
	 * Returns {hour, minute} for now. The hour pattern follows the user's 24-hour setting, while
	 * minutes are always two digits.
	 */
	public static String[] getHourMinute(Context context) {
		long cur_ms = System.currentTimeMillis();
		String[] time = new String[2];
		if (DateFormat.is24HourFormat(context)) {
			time[0] = DateFormat.format("kk", cur_ms).toString();
		} else {
			time[0] = DateFormat.format("h", cur_ms).toString();
		}
		time[1] = DateFormat.format("mm", cur_ms).toString();
		return time;
	}

	public static int getDayOfMonth(Context context, long date_ms) {
		Time t = new Time();
		t.set(date_ms);
		return t.monthDay;
	}

	/**
	 * A date_ms of 0 means start from now. Calendar.add clamps the day when needed, so 31 March
	 * steps back to the last day of February.
	 */
	public static long getPrevMonth(long date_ms) {
		Calendar calendar = Calendar.getInstance();	
		if(date_ms!=0){
			calendar.setTimeInMillis(date_ms);
		}
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Mirror of getPrevMonth, where 0 again means now.
	 */
	public static long getNextMonth(long date_ms) {
		Calendar calendar = Calendar.getInstance();	
		if(date_ms!=0){
			calendar.setTimeInMillis(date_ms);
		}
		calendar.add(Calendar.MONTH, 1);
		return calendar.getTimeInMillis();
	}
	
	public static boolean isSameMonth(long date_ms){
		Calendar temp=Calendar.getInstance();
		temp.setTimeInMillis(date_ms);
		Calendar now=Calendar.getInstance();
		return temp.get(Calendar.YEAR)==now.get(Calendar.YEAR)&&temp.get(Calendar.MONTH)==now.get(Calendar.MONTH);
	}

	/**
	 * Builds a 6x7 month grid. Days of the previous month are offset by 100,
	 * days of the next month by 200.
	 */
	public static int[] getCurrentMonthFirstDayWeekDay(long date_ms) {
		// Each 7-cell row runs Sunday to Saturday, so every index divisible by 7 is a Sunday.
		final int DatesMax = 42;
		int[] DayLists = new int[DatesMax];

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date_ms);
		// Pinning day 1 keeps later MONTH changes from overflowing and gives the weekday the month
		// starts on.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int CurrentMonth = calendar.get(Calendar.MONTH);
		boolean getLastData = false;

		// Last month
		if (CurrentMonth == Calendar.JANUARY) {
			getLastData = true;
			// The lenient Calendar rolls month -1 to December of the previous year, which is why
			// the year is bumped back below.
			calendar.set(Calendar.MONTH, -1);
		} else {
			calendar.set(Calendar.MONTH, CurrentMonth - 1);
		}
		int maxLastMonthDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// this month
		if (getLastData) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
		}
		calendar.set(Calendar.MONTH, CurrentMonth);
		int maxMonthDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		int index = 0, day = 1, week = 1, tempDayOfWeek = 0;
		// SUNDAY is 1, so dayOfWeek - 1 is the number of leading cells taken by last month.
		int dayOfWeek = tempDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		int offset = 0;
		// first row, last month
		while (dayOfWeek > Calendar.SUNDAY) {
			index = dayOfWeek - 2;
			dayOfWeek--;
			DayLists[index] = maxLastMonthDay - offset + 100;
			offset++;

		}
		dayOfWeek = tempDayOfWeek;
		// first row, this month
		while (dayOfWeek <= Calendar.SATURDAY) {
			DayLists[dayOfWeek - 1] = day;
			dayOfWeek++;
			day++;
		}
		// The loop left day one past the last date written, and stepping back makes it the base
		// that getDayValue adds 1 to 7 to.
		day = day - 1;

		// others row
		while (week < 6) {
			index = week * 7;
			DayLists[index] = getDayValue(day, 1, maxMonthDay);
			DayLists[index + 1] = getDayValue(day, 2, maxMonthDay);
			DayLists[index + 2] = getDayValue(day, 3, maxMonthDay);
			DayLists[index + 3] = getDayValue(day, 4, maxMonthDay);
			DayLists[index + 4] = getDayValue(day, 5, maxMonthDay);
			DayLists[index + 5] = getDayValue(day, 6, maxMonthDay);
			DayLists[index + 6] = getDayValue(day, 7, maxMonthDay);
			week++;
			day = day + 7;
		}

		return DayLists;
	}

	/**
	 * Returns day + offset, or the overflow past maxDay plus 200; for example, day 30 with offset
	 * 2 and maxDay 31 gives 201.
	 */
	private static int getDayValue(int day, int offset, int maxDay) {
		if (day + offset > maxDay)
			return day + offset - maxDay + 200;
		else
			return day + offset;
	}

	/**
	 * Same as getHourMinute plus a third element, the "AA" AM/PM marker, which is filled even in
	 * 24-hour mode.
	 */
	public static String[] getHourMinuteAMPM(Context context) {
		long cur_ms = System.currentTimeMillis();
		String[] time = new String[3];
		if (DateFormat.is24HourFormat(context)) {
			time[0] = DateFormat.format("kk", cur_ms).toString();
		} else {
			time[0] = DateFormat.format("h", cur_ms).toString();
		}
		time[1] = DateFormat.format("mm", cur_ms).toString();
		time[2] = DateFormat.format("AA", cur_ms).toString();
		return time;
	}

	public static String formatDate(long date_ms) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM dd E kk mm a");
		return sdf1.format(new Date(date_ms));
	}	

	/**
	 * yearDay is compared only once the years match, so an equal yearDay means the same calendar
	 * date.
	 */
	public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
	    Time then = new Time();
	    then.set(when);
	    Time now = new Time();
	    now.setToNow();

	    // Basic settings for formatDateTime() we want for all cases.
	    int formatFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | 
	    				  DateUtils.FORMAT_ABBREV_ALL |
	                      DateUtils.FORMAT_CAP_AMPM;

	    // If the message is from a different year, show the date and year.
	    if (then.year != now.year) {
	        formatFlags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
	    } else if (then.yearDay != now.yearDay) {
	        // If it is from a different day than today, show only the date.
	        formatFlags |= DateUtils.FORMAT_SHOW_DATE;
	    } else {
	        // Otherwise, if the message is from today, show the time.
	        formatFlags |= DateUtils.FORMAT_SHOW_TIME;
	    }

	    // If the caller has asked for full details, make sure to show the date
	    // and time no matter what we've determined above (but still make showing
	    // the year only happen if it is a different year from today).
	    if (fullFormat) {
	        formatFlags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
	    }

	    return DateUtils.formatDateTime(context, when, formatFlags);	    
	}
}
