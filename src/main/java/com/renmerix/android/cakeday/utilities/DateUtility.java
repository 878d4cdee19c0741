/*
 * Turns dates into a month and day at midnight in DEFAULT_TIME_ZONE in the fixed year
 * DEFAULT_YEAR, so that yearly birthdays and events compare without regard to their real year.
 * getFacebookDate and getModifiedDate build such values from text or from a Date. The paired
 * get...StartDate and get...EndDate methods map today's month and day to millisecond bounds in
 * that same year for range queries, and a range that crosses New Year comes out with its start
 * after its end. getDaysDifference gives the signed day distance from today to a date's month and
 * day, and the header and title methods map that distance to labels or string resource ids. The
 * static formatters are shared and have their zone set just before use, and getFacebookDate
 * replaces dateFormat and the working format constant whenever its first parse fails.
 */
package com.renmerix.android.cakeday.utilities;

import android.text.format.DateFormat;
import android.util.Log;

import com.renmerix.android.cakeday.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtility {

    /**
     * Not final: getFacebookDate replaces it with the first format and locale that parse, so later
     * calls try that combination first. parseIn1972 only reads its pattern and works on a clone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT, AppConstantsUtility.LOCALE);
    /**
     * Shared by several methods. A new SimpleDateFormat uses the device zone, so each caller sets
     * DEFAULT_TIME_ZONE just before formatting.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_1 = new SimpleDateFormat(AppConstantsUtility.DATE_FORMAT_1, AppConstantsUtility.LOCALE);
    /**
     * getDaysDifference parses this as a month number and subtracts 1 to match Calendar's
     * zero-based months.
     */
    private static final SimpleDateFormat SIMPLE_MONTH_FORMAT_1 = new SimpleDateFormat(AppConstantsUtility.MONTH_FORMAT_1, AppConstantsUtility.LOCALE);
    private static final SimpleDateFormat SIMPLE_MONTH_FORMAT_2 = new SimpleDateFormat(AppConstantsUtility.MONTH_FORMAT_2, AppConstantsUtility.LOCALE);
    private static final SimpleDateFormat SIMPLE_YEAR_FORMAT_1 = new SimpleDateFormat(AppConstantsUtility.YEAR_FORMAT_1, AppConstantsUtility.LOCALE);

    /**
     * Null maps to null in both directions, so a missing timestamp stays missing instead of
     * becoming the epoch.
     */
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    public static int getDayCalendarImage() {
        // Reads today's day of month in the device zone through Android's DateFormat. The switch
        // covers 1 to 30, so 31 and any other value get the day-31 image.
        int day = Integer.parseInt((String) DateFormat.format(AppConstantsUtility.DATE_FORMAT_1, new Date()));
        switch (day) {
            case 1:
                return R.drawable.ic_calendar_day01;
            case 2:
                return R.drawable.ic_calendar_day02;
            case 3:
                return R.drawable.ic_calendar_day03;
            case 4:
                return R.drawable.ic_calendar_day04;
            case 5:
                return R.drawable.ic_calendar_day05;
            case 6:
                return R.drawable.ic_calendar_day06;
            case 7:
                return R.drawable.ic_calendar_day07;
            case 8:
                return R.drawable.ic_calendar_day08;
            case 9:
                return R.drawable.ic_calendar_day09;
            case 10:
                return R.drawable.ic_calendar_day10;
            case 11:
                return R.drawable.ic_calendar_day11;
            case 12:
                return R.drawable.ic_calendar_day12;
            case 13:
                return R.drawable.ic_calendar_day13;
            case 14:
                return R.drawable.ic_calendar_day14;
            case 15:
                return R.drawable.ic_calendar_day15;
            case 16:
                return R.drawable.ic_calendar_day16;
            case 17:
                return R.drawable.ic_calendar_day17;
            case 18:
                return R.drawable.ic_calendar_day18;
            case 19:
                return R.drawable.ic_calendar_day19;
            case 20:
                return R.drawable.ic_calendar_day20;
            case 21:
                return R.drawable.ic_calendar_day21;
            case 22:
                return R.drawable.ic_calendar_day22;
            case 23:
                return R.drawable.ic_calendar_day23;
            case 24:
                return R.drawable.ic_calendar_day24;
            case 25:
                return R.drawable.ic_calendar_day25;
            case 26:
                return R.drawable.ic_calendar_day26;
            case 27:
                return R.drawable.ic_calendar_day27;
            case 28:
                return R.drawable.ic_calendar_day28;
            case 29:
                return R.drawable.ic_calendar_day29;
            case 30:
                return R.drawable.ic_calendar_day30;
        }
        return R.drawable.ic_calendar_day31;
    }

    public static int getMonthCalendarImage() {
        // Reads the month as a 1-based number. Case 12 is absent, so December and any unexpected
        // value fall through to the December image.
        int month = Integer.parseInt((String) DateFormat.format(AppConstantsUtility.MONTH_FORMAT_1, new Date()));
        switch (month) {
            case 1:
                return R.drawable.ic_calendar_jan;
            case 2:
                return R.drawable.ic_calendar_feb;
            case 3:
                return R.drawable.ic_calendar_mar;
            case 4:
                return R.drawable.ic_calendar_apr;
            case 5:
                return R.drawable.ic_calendar_may;
            case 6:
                return R.drawable.ic_calendar_jun;
            case 7:
                return R.drawable.ic_calendar_jul;
            case 8:
                return R.drawable.ic_calendar_aug;
            case 9:
                return R.drawable.ic_calendar_sep;
            case 10:
                return R.drawable.ic_calendar_oct;
            case 11:
                return R.drawable.ic_calendar_nov;
        }
        return R.drawable.ic_calendar_dec;
    }

    public static Date getModifiedDate(Date givenDate) {
        // Only the month and day are read from givenDate, in the device zone; the year and time
        // are dropped. Example: 5 March 2015 14:20 local becomes midnight on 5 March DEFAULT_YEAR
        // in DEFAULT_TIME_ZONE.
        Calendar givenCal = Calendar.getInstance();
        givenCal.setTime(givenDate);
        Calendar modifiedCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(modifiedCal);
        // Calendar.set only records fields and resolves them at getTime, so setting the year
        // before the month and day never rolls an invalid in-between date.
        modifiedCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        modifiedCal.set(Calendar.MONTH, givenCal.get(Calendar.MONTH));
        modifiedCal.set(Calendar.DAY_OF_MONTH, givenCal.get(Calendar.DAY_OF_MONTH));
        return modifiedCal.getTime();
    }

    public static String getUserReadableDate(Date date) {

        // Stored dates are midnight in DEFAULT_TIME_ZONE, and formatting in that same zone reads
        // back their own day. In the device zone the day could shift by one.
        SIMPLE_DATE_FORMAT_1.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        SIMPLE_MONTH_FORMAT_2.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        String dateString = SIMPLE_DATE_FORMAT_1.format(calendar.getTime());
        String monthString = SIMPLE_MONTH_FORMAT_2.format(calendar.getTime());
        // dateString is the day of month, 1 to 31, and it indexes suffix at day - 1.
        int day = Integer.parseInt(dateString);
        // Suffixes for days 1 to 31; days 11 to 13 take th. Example: day 22 reads suffix[21], nd,
        // so the result is 22nd, a space, then the MONTH_FORMAT_2 text.
        String suffix[] = {"st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th",
                "th", "th", "th", "th", "th", "st"};
        return day + suffix[day - 1] + " " + monthString;
    }

    /**
     * Gives the same month text that getUserReadableDate puts after the day, read in
     * DEFAULT_TIME_ZONE.
     */
    public static String getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        SIMPLE_MONTH_FORMAT_2.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        return SIMPLE_MONTH_FORMAT_2.format(calendar.getTime());

    }

    public static Long getStartDate() {
        // currentCal reads today in the device zone and startCal is built in DEFAULT_TIME_ZONE, so
        // only today's month and day carry across, never the instant itself.
        final Calendar currentCal = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(startCal);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        startCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        // The window runs 15 days either side of today. Both ends go back to 1972, where events
        // are kept, so near the year's end the window wraps: 10 Jan starts at 26 Dec 1972.
        startCal.add(Calendar.DATE, -15);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        return startCal.getTime().getTime();
    }

    /**
     * Upper bound at midnight 15 days after today. The year is set before add so the step uses
     * DEFAULT_YEAR's month lengths, and it is set again after so a step into January also lands in
     * DEFAULT_YEAR. Example: 20 December gives 4 January.
     */
    public static Long getEndDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(endCal);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        endCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        endCal.add(Calendar.DATE, 15);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        return endCal.getTime().getTime();
    }

    /**
     * Gives the same value as getTodayStartDate: the week counts from today, not from a fixed
     * weekday.
     */
    public static Long getWeekStartDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(startCal);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        startCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        return startCal.getTime().getTime();
    }

    public static Long getWeekEndDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(endCal);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        endCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        // Adding 6 makes a seven-day span, today through today + 6, ending at that day's midnight,
        // not at its end.
        endCal.add(Calendar.DATE, 6);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        return endCal.getTime().getTime();
    }

    public static Long getNextWeekStartDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(startCal);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        startCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        // Next week runs from today + 2 to today + 8 and so starts after tomorrow, which has its
        // own pair of bounds.
        startCal.add(Calendar.DATE, 2);
        // Back to 1972, where events are kept, so a window over New Year wraps (start after end).
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        return startCal.getTime().getTime();
    }

    public static Long getNextWeekEndDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(endCal);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        endCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        endCal.add(Calendar.DATE, 8);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        return endCal.getTime().getTime();
    }

    /**
     * Midnight at the start of tomorrow in DEFAULT_YEAR. Going through add handles month ends: 31
     * January gives 1 February.
     */
    public static Long getTomorrowStartDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(startCal);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        startCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        startCal.add(Calendar.DATE, 1);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        return startCal.getTime().getTime();
    }

    public static Long getTomorrowEndDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(endCal);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        endCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        endCal.add(Calendar.DATE, 1);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        // Here and in getTodayEndDate the bound is 23:59:59.999, so the range covers the whole
        // day; the other end bounds stop at midnight.
        maxTime(endCal);
        return endCal.getTime().getTime();
    }

    public static Long getTodayStartDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(startCal);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        startCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        return startCal.getTime().getTime();
    }

    public static Long getTodayEndDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(endCal);
        // maxTime runs before the date fields are set. Those set calls change only the date, so
        // the result is still today at 23:59:59.999 in DEFAULT_YEAR.
        maxTime(endCal);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        endCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
        return endCal.getTime().getTime();
    }

    public static Long getMonthStartDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(startCal);
        startCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        startCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        // For the Gregorian calendar getActualMinimum of the day of month is 1, so this is the
        // first of the current month.
        startCal.set(Calendar.DAY_OF_MONTH, currentCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return startCal.getTime().getTime();
    }

    public static Long getMonthEndDate() {
        final Calendar currentCal = Calendar.getInstance();
        final Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        clearTime(endCal);
        endCal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        endCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        // The last day comes from the current month in 1972, so February ends on the 29th, where
        // 29 February birthdays are kept, in every year.
        endCal.set(Calendar.DAY_OF_MONTH, new GregorianCalendar(AppConstantsUtility.DEFAULT_YEAR, currentCal.get(Calendar.MONTH), 1).getActualMaximum(Calendar.DAY_OF_MONTH));
        // The bound is midnight at the start of the month's last day, not the end of that day.
        return endCal.getTime().getTime();
    }

    public static void clearTime(Calendar cal) {
        // The hour is set rather than cleared, so hour of day outranks the 12-hour fields that
        // still hold the current time. The cleared minute, second and millisecond resolve to 0.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
    }

    private static void maxTime(Calendar cal) {
        // Each field takes its largest value, 23, 59, 59 and 999, which gives the last millisecond
        // of the day.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
    }

    /**
     * Returns the days from today to the birthday's nearest month and day, within half a year
     * either way; a birthday passed less than half a year ago gives a negative number.
     */
    private static long getDaysDifference(Date birthdayDate) {
        // Month and day are read in DEFAULT_TIME_ZONE, where stored dates sit at midnight, so the
        // device zone cannot shift them to the day before.
        SIMPLE_DATE_FORMAT_1.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        SIMPLE_MONTH_FORMAT_1.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        SIMPLE_YEAR_FORMAT_1.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));

        // birthdayCal and todayCal are both midnight in the device zone, so their gap is a whole
        // number of days apart from daylight-saving hours.
        final Calendar birthdayCal = Calendar.getInstance();
        clearTime(birthdayCal);
        birthdayCal.set(Calendar.YEAR, Integer.parseInt(SIMPLE_YEAR_FORMAT_1.format(birthdayDate)));
        birthdayCal.set(Calendar.MONTH, Integer.parseInt(SIMPLE_MONTH_FORMAT_1.format(birthdayDate)) - 1);
        birthdayCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(SIMPLE_DATE_FORMAT_1.format(birthdayDate)));

        final Calendar todayCal = Calendar.getInstance();
        clearTime(todayCal);
        // Use the leap year 1972 while today is on or before Feb 29, otherwise 1971
        if (todayCal.get(Calendar.MONTH) == Calendar.JANUARY || (todayCal.get(Calendar.MONTH) == Calendar.FEBRUARY && todayCal.get(Calendar.DAY_OF_MONTH) <= 29)) {
            todayCal.set(Calendar.YEAR, 1972);
            birthdayCal.set(Calendar.YEAR, 1972);
        } else {
            todayCal.set(Calendar.YEAR, 1971);
            birthdayCal.set(Calendar.YEAR, 1971);
        }
        // Across the year's end the nearer occurrence counts: with today 20 Dec a birthday on 5 Jan
        // is 16 days ahead, and with today 5 Jan one on 20 Dec was 16 days ago.
        final long todayMillis = todayCal.getTimeInMillis();
        // Days are rounded, not truncated, so a daylight-saving change in between, which makes a
        // day 23 or 25 hours long, does not take a day off.
        final long sameYearDays = Math.round((birthdayCal.getTimeInMillis() - todayMillis) / (double) TimeUnit.DAYS.toMillis(1));
        // Moving by a year once the gap exceeds 182 days picks the nearer occurrence, and a gap of
        // exactly ±182 stays. Example: today 10 March in 1971, birthday 1 February gives -37 and
        // no shift.
        if (sameYearDays < -182) birthdayCal.add(Calendar.YEAR, 1);
        else if (sameYearDays > 182) birthdayCal.add(Calendar.YEAR, -1);
        final long birthdayMillis = birthdayCal.getTimeInMillis();
        final long diff = birthdayMillis - todayMillis;
        return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static String getUserReadableHeader(Date date, String beforeHeader) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        // compute the number of days
        long daysDifference = getDaysDifference(calendar.getTime());

        // beforeHeader is the header given to the previous item. Days 2 to 6 get THIS_WEEK only
        // when that header differs from it, otherwise UPCOMING.
        if (daysDifference == 0) {
            return AppConstantsUtility.TODAY;
        } else if (daysDifference == 1) {
            return AppConstantsUtility.TOMORROW;
        } else if (daysDifference < 7 && daysDifference >= 0) {
            if (!Objects.equals(beforeHeader, AppConstantsUtility.THIS_WEEK)) {
                return AppConstantsUtility.THIS_WEEK;
            } else {
                return AppConstantsUtility.UPCOMING;
            }
        } else if (daysDifference < 14 && daysDifference >= 0) {
            return AppConstantsUtility.NEXT_WEEK;
        } else if (daysDifference < 30 && daysDifference >= 0) {
            return AppConstantsUtility.UPCOMING;
        } else if (Objects.equals(beforeHeader, AppConstantsUtility.THIS_WEEK) || Objects.equals(beforeHeader, AppConstantsUtility.THIS_MONTH)) {
            return AppConstantsUtility.NEXT_YEAR;
        } else {
            return "Later";
        }
    }

    public static String getUserReadableHeaderForEvents(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        // compute the number of days
        long daysDifference = getDaysDifference(calendar.getTime());

        // Every gap below -1 is RECENT and every gap above 1 is UPCOMING, so only -1, 0 and 1 get
        // their own labels.
        if (daysDifference < -1) {
            return AppConstantsUtility.RECENT;
        } else if (daysDifference == -1) {
            return AppConstantsUtility.YESTERDAY;
        } else if (daysDifference == 0) {
            return AppConstantsUtility.TODAY;
        } else if (daysDifference == 1) {
            return AppConstantsUtility.TOMORROW;
        } else {
            return AppConstantsUtility.UPCOMING;
        }
    }

    public static int getDateTitle(Date date, String beforeHeader) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        // compute the number of days
        long daysDifference = getDaysDifference(calendar.getTime());

        // After a single-day header, only -1, 0 and 1 get day titles. In the other branch -1 is
        // not matched, 2 to 6 give this_week, 7 to 13 give next_week, and the rest give
        // R.string.date.
        if (Objects.equals(beforeHeader, AppConstantsUtility.TODAY) || Objects.equals(beforeHeader, AppConstantsUtility.YESTERDAY) || Objects.equals(beforeHeader, AppConstantsUtility.TOMORROW)) {
            if (daysDifference == -1) {
                return R.string.yesterday;
            } else if (daysDifference == 0) {
                return R.string.today;
            } else if (daysDifference == 1) {
                return R.string.tomorrow;
            } else {
                return R.string.date;
            }
        } else {
            if (daysDifference == 0) {
                return R.string.today;
            } else if (daysDifference == 1) {
                return R.string.tomorrow;
            } else if (daysDifference < 7 && daysDifference >= 0) {
                return R.string.this_week;
            } else if (daysDifference < 14 && daysDifference >= 0) {
                return R.string.next_week;
            } else {
                return R.string.date;
            }
        }
    }

    public static String getUserReadableTimestamp(long ts) {
        Date date = new Date(ts);
        // A new formatter on each call, working in the device zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstantsUtility.LOCAL_BACKUP_DATE_FORMAT, AppConstantsUtility.LOCALE);
        return simpleDateFormat.format(date);
    }

    /**
     * Parses with dateFormat, the year 1972 put in front. A format without a year takes 1970,
     * which has no 29 February and rolls it into 1 March; leap 1972 keeps it.
     */
    private static Date parseIn1972(String datePart) throws ParseException {
        // The clone keeps the shared dateFormat's pattern unchanged; applying the pattern to it
        // directly would add another yyyy on every call.
        SimpleDateFormat withYear = (SimpleDateFormat) dateFormat.clone();
        withYear.applyPattern("yyyy " + dateFormat.toPattern());
        return withYear.parse("1972 " + datePart);
    }

    public static Date getFacebookDate(String birthdayString) throws Exception {
        //Convert date string to Date object
        birthdayString = birthdayString.replace("\"", "");
        String datePart = birthdayString.substring(birthdayString.indexOf(",") + 1);
        datePart = datePart.trim();
        Date date = null;
        try {
            // The current dateFormat is tried first; it may already hold a combination an earlier
            // fallback found.
            date = getModifiedDate(parseIn1972(datePart));
        } catch (ParseException ex) {
            Log.d("DATE-UTIL", "Checking other date formats");
            // The fallback tries each format in the first available locale before it moves to the
            // next locale.
            String[] formats = AppConstantsUtility.FACEBOOK_DATE_FORMAT.split(AppConstantsUtility.DATE_SEPARATOR);
            for (Locale locale : SimpleDateFormat.getAvailableLocales()) {
                for (String formatString : formats) {
                    // The shared constant and the field are written before each try, so the
                    // combination that parses stays for later calls. If none parse, the last one
                    // tried stays.
                    AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT = formatString;
                    dateFormat = new SimpleDateFormat(AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT, locale);
                    try {
                        date = getModifiedDate(parseIn1972(datePart));
                        // break leaves only the format loop; the null check below ends the locale
                        // loop.
                        break;
                    } catch (ParseException e1) {
                        //Try the next format
                    }
                }
                if (date != null) {
                    break;
                }
            }
            if (date == null) {
                // A plain Exception with no message is thrown when no locale and format
                // combination parses the text.
                throw new Exception();
            }
        }
        return date;
    }
}
