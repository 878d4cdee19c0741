package com.renmerix.android.cakeday;

import static com.renmerix.android.cakeday.ReminderWindowsTest.day1972;
import static com.renmerix.android.cakeday.ReminderWindowsTest.fixClock;
import static org.junit.Assert.assertEquals;

import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The date rules the event lists rest on, on a fixed today: the windows and day headers over New
 * Year, and 29 February. They run through DateUtility, RepositoryUtility and EventUtility as the
 * event lists join them; the app's background tasks see the same fixed today.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class DateAndSortRulesTest {

    private final List<Object[]> calls = new ArrayList<>();
    private RepositoryUtility repository;
    private EventUtility events;
    private MockedStatic<Calendar> clock;
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        StartAndNavigationTest.freshApp();
        CallbackUtility callback = RepositoryUtilityTest.recorder(calls);
        repository = RepositoryUtility.getInstance(RuntimeEnvironment.getApplication(), callback);
        events = EventUtility.getInstance(callback);
    }

    @After
    public void tearDown() {
        if (clock != null) clock.close();
        TimeZone.setDefault(deviceZone);
    }

    /** Fixes today for this thread and for each background task the app starts, on its own thread. */
    static MockedStatic<Calendar> fixToday(int year, int month, int day) {
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try (MockedStatic<Calendar> ignored = fixClock(year, month, day, 7)) {
                task.run();
            }
        }).start());
        return fixClock(year, month, day, 7);
    }

    private void at(int year, int month, int day) {
        if (clock != null) clock.close();
        clock = fixToday(year, month, day);
    }

    @Test
    public void dayWindowKeepsItsFiveSectionsInOrderOverNewYearAndAClockChange() throws Exception {
        at(2025, Calendar.DECEMBER, 28);
        store("Dec12", "Dec14", "Dec27", "Dec28", "Dec29", "Jan01", "Jan02", "Jan04", "Jan05", "Jan06", "Jan13", "Jan21");
        assertEquals(Arrays.asList("[Recent]", "Dec14", "[Yesterday]", "Dec27", "[Today]", "Dec28",
                "[Tomorrow]", "Dec29", "[Upcoming]", "Jan01", "Jan02", "Jan04", "Jan05", "Jan06"), dayWindow());

        at(2026, Calendar.JANUARY, 5);
        assertEquals(Arrays.asList("[Recent]", "Dec27", "Dec28", "Dec29", "Jan01", "Jan02", "[Yesterday]", "Jan04",
                "[Today]", "Jan05", "[Tomorrow]", "Jan06", "[Upcoming]", "Jan13"), dayWindow());

        // Where the clocks go forward between today and tomorrow (New York, 25 April 1971, the
        // year the days are counted in), tomorrow is still a day away.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        at(2026, Calendar.APRIL, 25);
        store("Apr24", "Apr25", "Apr26", "Apr27");
        assertEquals(Arrays.asList("[Recent]", "[Yesterday]", "Apr24", "[Today]", "Apr25", "[Tomorrow]", "Apr26",
                "[Upcoming]", "Apr27"), dayWindow());
    }

    @Test
    public void thisWeekOverNewYearRunsIntoJanuary() throws Exception {
        at(2025, Calendar.DECEMBER, 28);
        store("Dec27", "Dec28", "Dec29", "Jan02", "Jan04");

        repository.retrieveAllEvents(DateUtility.getWeekStartDate(), DateUtility.getWeekEndDate());
        ArrayList<Person> week = (ArrayList<Person>) await("showPeopleData")[0];
        events.sortListByUpcomingDate(week);
        await("showSortedData");
        events.prepareEventList(week, "Date", "This Week");
        assertEquals(Arrays.asList("[Today]", "Dec28", "[Tomorrow]", "Dec29", "[Upcoming]", "Jan02"), shown());
    }

    @Test
    public void leapDayKeepsItsDayThroughStorageSortsAndHeaders() throws Exception {
        at(2027, Calendar.FEBRUARY, 28);
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(2024, Calendar.FEBRUARY, 29);
        Date stored = DateUtility.getModifiedDate(picked.getTime());
        assertEquals(day1972(Calendar.FEBRUARY, 29, false), stored.getTime());
        assertEquals("29th February", DateUtility.getUserReadableDate(stored));

        store("Feb14", "Feb27", "Feb28", "Feb29", "Mar01", "Jun20", "Jan05");
        // On 28 February of a common year the leap day is tomorrow.
        assertEquals(Arrays.asList("[Recent]", "Feb14", "[Yesterday]", "Feb27", "[Today]", "Feb28",
                "[Tomorrow]", "Feb29", "[Upcoming]", "Mar01"), dayWindow());

        // Sorting from today gives each event a year for its turn; the leap day keeps its day.
        at(2026, Calendar.JANUARY, 10);
        assertEquals(Arrays.asList("Feb14", "Feb27", "Feb28", "Feb29", "Mar01", "Jun20", "Jan05"), upcoming());
        at(2026, Calendar.JUNE, 15);
        assertEquals(Arrays.asList("Jun20", "Jan05", "Feb14", "Feb27", "Feb28", "Feb29", "Mar01"), upcoming());
    }

    /** The ±15-day list as EventsFragment2 builds it: window, date sort, five sections. */
    private List<String> dayWindow() throws Exception {
        repository.retrieveAllEvents(DateUtility.getStartDate(), DateUtility.getEndDate());
        ArrayList<Person> window = (ArrayList<Person>) await("showPeopleData")[0];
        events.sortListByDate(window);
        await("showSortedData");
        events.prepareEventList(window);
        return shown();
    }

    /** Every event in upcoming order; the leap day still reads as 29 February. */
    private List<String> upcoming() throws Exception {
        repository.retrieveAllEvents();
        ArrayList<Person> all = new ArrayList<>((List<Person>) await("showPeopleData")[0]);
        events.sortListByUpcomingDate(all);
        await("showSortedData");
        List<String> names = new ArrayList<>();
        for (Person person : all) {
            names.add(person.getName());
            if (person.getName().equals("Feb29")) assertEquals("29th February", DateUtility.getUserReadableDate(person.getDate()));
        }
        return names;
    }

    /** Headers and names of the list the screen gets, without the end-of-section images. */
    private List<String> shown() throws Exception {
        List<String> shown = new ArrayList<>();
        for (Event event : (List<Event>) await("showResult")[0]) {
            if (event.getPerson() != null) shown.add(event.getPerson().getName());
            else if (event.getHeader() != null && !event.getHeader().isEmpty()) shown.add("[" + event.getHeader() + "]");
        }
        return shown;
    }

    /** Stores one event for each name, a month and day such as "Feb29". */
    private void store(String... names) throws Exception {
        List<String> months = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
        for (String name : names) {
            Person person = EventUtility.getInstance().personForManualAddition();
            person.setName(name);
            person.setEvent("Birthday");
            person.setDate(new Date(day1972(months.indexOf(name.substring(0, 3)), Integer.parseInt(name.substring(3)), false)));
            repository.createEvent(person);
            await("showUpdatedData");
        }
    }

    private Object[] await(String method) throws InterruptedException {
        return RepositoryUtilityTest.await(calls, method);
    }
}
