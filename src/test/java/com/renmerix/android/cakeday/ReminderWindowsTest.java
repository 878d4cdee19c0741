package com.renmerix.android.cakeday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renmerix.android.cakeday.utilities.DateUtility;

import org.junit.After;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The reminder windows (today, tomorrow, next week) that DateUtility builds from the device's
 * today, with a fixed today across a month's and a year's end. Events are kept in 1972, so a
 * window that runs over New Year must wrap (start after end) for the reminder queries to find it.
 */
public class ReminderWindowsTest {

    private MockedStatic<Calendar> clock;

    /**
     * Fixes the device clock the code reads today from (Calendar.getInstance) at a local time, on
     * this thread.
     */
    static MockedStatic<Calendar> fixClock(int year, int month, int day, int hour) {
        long now = new GregorianCalendar(year, month, day, hour, 0).getTimeInMillis();
        MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        clock.when(Calendar::getInstance).thenAnswer(invocation -> {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(now);
            return calendar;
        });
        return clock;
    }

    /** A day's start (or last millisecond) in 1972, in the zone the app keeps event dates in. */
    static long day1972(int month, int day, boolean end) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Calcutta"));
        calendar.clear();
        calendar.set(1972, month, day);
        return calendar.getTimeInMillis() + (end ? 86399999L : 0L);
    }

    @After
    public void tearDown() {
        if (clock != null) clock.close();
    }

    @Test
    public void todayTomorrowAndNextWeekFollowTodayAcrossAMonthsEnd() {
        clock = fixClock(2025, Calendar.JANUARY, 31, 7);

        assertEquals(day1972(Calendar.JANUARY, 31, false), (long) DateUtility.getTodayStartDate());
        assertEquals(day1972(Calendar.JANUARY, 31, true), (long) DateUtility.getTodayEndDate());
        assertEquals(day1972(Calendar.FEBRUARY, 1, false), (long) DateUtility.getTomorrowStartDate());
        assertEquals(day1972(Calendar.FEBRUARY, 1, true), (long) DateUtility.getTomorrowEndDate());
        // Next week is today plus 2 to today plus 8.
        assertEquals(day1972(Calendar.FEBRUARY, 2, false), (long) DateUtility.getNextWeekStartDate());
        assertEquals(day1972(Calendar.FEBRUARY, 8, false), (long) DateUtility.getNextWeekEndDate());
    }

    @Test
    public void windowsOverNewYearStayIn1972AndWrap() {
        clock = fixClock(2025, Calendar.DECEMBER, 28, 19);
        assertEquals(day1972(Calendar.DECEMBER, 30, false), (long) DateUtility.getNextWeekStartDate());
        assertEquals(day1972(Calendar.JANUARY, 5, false), (long) DateUtility.getNextWeekEndDate());
        assertTrue(DateUtility.getNextWeekStartDate() > DateUtility.getNextWeekEndDate());
        clock.close();

        clock = fixClock(2025, Calendar.DECEMBER, 31, 19);
        assertEquals(day1972(Calendar.JANUARY, 1, false), (long) DateUtility.getTomorrowStartDate());
        assertEquals(day1972(Calendar.JANUARY, 1, true), (long) DateUtility.getTomorrowEndDate());
    }
}
