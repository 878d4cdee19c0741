/*
 * Runs the reminder pipeline end to end under Robolectric: the alarm is scheduled, its broadcast
 * starts WorkManager work, and the posted notifications and their taps are checked. Helpers store
 * events through RepositoryUtility and pin the clock with a static Calendar mock. They then fire
 * the one reminder alarm, wait for the work, and drain the main looper and AsyncTask's serial
 * executor. The clock mock and the WorkManager delegate are shared per test and torn down after
 * it. A test that runs the work must call startWorkManager and bootCompleted before storing events
 * or firing.
 */
package com.renmerix.android.cakeday;

import static com.renmerix.android.cakeday.ReminderWindowsTest.day1972;
import static com.renmerix.android.cakeday.ReminderWindowsTest.fixClock;
import static com.renmerix.android.cakeday.StartAndNavigationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.material.tabs.TabLayout;
import com.renmerix.android.cakeday.activities.MainActivity;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.receivers.ReminderIntentReceiver;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The reminder jobs as the system and the user run them: the alarm that the app's start and the
 * system's broadcasts set, the alarm's broadcast running ReminderWorker through WorkManager, the
 * notifications it posts for events stored around a fixed today, and a tap on one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * Both system services come from the same application, so alarms and notifications set by the
     * app are seen here through their shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by a test that fixes the clock, and closed in tearDown or earlier by the test itself.
     */
    private MockedStatic<Calendar> clock;
    private RepositoryUtility repository;

    @Before
    public void setUp() throws Exception {
        StartAndNavigationTest.freshApp();
        // A dynamic proxy answers every CallbackUtility call with null, so the repository and
        // EventUtility can be created without any UI listening.
        CallbackUtility callback = (CallbackUtility) Proxy.newProxyInstance(CallbackUtility.class.getClassLoader(),
                new Class<?>[]{CallbackUtility.class}, (proxy, method, args) -> null);
        // The repository and EventUtility singletons are created with this callback before any
        // test stores events.
        repository = RepositoryUtility.getInstance(app, callback);
        EventUtility.getInstance(callback);
        // The alarm shadow restores, after each test, the zone it saw first: let it see this one.
        shadowOf(alarmManager);
    }

    @After
    public void tearDown() throws Exception {
        // A static mock that is left open would keep the clock fixed for later tests on this
        // thread.
        if (clock != null) clock.close();
        // Clearing the delegate lets the next test install its own WorkManager.
        WorkManagerImpl.setDelegate(null);
        AppConstantsUtility.APP_STARTED = false;
        AppConstantsUtility.NOTIFICATION_OPENED = false;
        StartAndNavigationTest.freshApp();
    }

    /**
     * WorkManager as its start-up provider makes it on the device, with its own tasks on the
     * calling thread. The work runs on a thread of its own, as on the device, where the clock is
     * fixed to the calling thread's now.
     */
    private void startWorkManager() {
        // Each work item reads the now of the thread that submits it, here the test thread with
        // its fixed clock, before it hands the work to a new thread.
        Configuration configuration = new Configuration.Builder().setExecutor(work -> {
            Calendar now = Calendar.getInstance();
            new Thread(() -> {
                // Mockito static mocks act only on the thread that opens them, so the worker
                // thread fixes its own clock. Only the year, month, day and hour are carried over.
                // The mock is closed when the work returns.
                try (MockedStatic<Calendar> ignored = fixClock(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY))) {
                    work.run();
                }
            }).start();
        }).setTaskExecutor(new SynchronousExecutor()).build();
        // The delegate makes WorkManager.getInstance return this instance, so the app's enqueue
        // calls and the work query below both use it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** Runs the main looper and the repository's background tasks until both are idle. */
    private static void settle() throws Exception {
        // A second round covers tasks that the first round's callbacks queue or post.
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The serial executor runs tasks in order, so when this empty task completes, every
            // task queued before it has run. The 10-second limit turns a hang into a failure.
            FutureTask<Void> drained = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(drained);
            drained.get(10, TimeUnit.SECONDS);
            // Background tasks post their results back to the main thread, so the looper is run
            // again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stores an event added by hand. */
    private void store(String name, String event, int month, int day, boolean favourite) throws Exception {
        Person person = EventUtility.getInstance().personForManualAddition();
        person.setName(name);
        person.setEvent(event);
        // The date comes from day1972 with the given month and day.
        person.setDate(new Date(day1972(month, day, false)));
        person.setFavourite(favourite);
        repository.createEvent(person);
        settle();
    }

    /** Stores the user's own event ("Me", type 1) or one linked to the profile (type 2). */
    private void storeMyProfile(String name, String event, int month, int day) throws Exception {
        Person linked = new Person();
        // When the name is "Me", the linked person keeps no name.
        if (!name.equals("Me")) linked.setName(name);
        Person person = EventUtility.getInstance().personForMyProfile(linked);
        person.setName(name);
        person.setEvent(event);
        person.setDate(new Date(day1972(month, day, false)));
        repository.createEvent(person);
        settle();
    }

    private List<ScheduledAlarm> reminderAlarms() {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only alarms whose intent has the reminder action and targets ReminderIntentReceiver
            // are counted.
            if ("android.intent.action.cakeday.REMINDER_INTENT_ACTION".equals(intent.getAction())
                    && ReminderIntentReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private void bootCompleted() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system fires the reminder alarm, and the work it starts runs to its end. */
    private void fireReminderAlarm() throws Exception {
        List<ScheduledAlarm> alarms = reminderAlarms();
        // Exactly one reminder alarm must be set; a duplicate or missing alarm fails here.
        assertEquals(1, alarms.size());
        shadowOf(alarmManager).fireAlarm(alarms.get(0));
        // Idling delivers the broadcast, so the work is enqueued before the wait; allMatch is true
        // for an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> reminderWork().stream().allMatch(work -> work.getState().isFinished()));
        settle();
    }

    private List<WorkInfo> reminderWork() {
        return work(app, "Reminder Worker");
    }

    /** The app's work enqueued under the tag, as WorkManager reports it. */
    static List<WorkInfo> work(Context context, String tag) {
        try {
            // The future's get blocks until WorkManager answers.
            return WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        } catch (Exception exception) {
            // Checked exceptions are wrapped as an AssertionError, so callers and lambdas need no
            // throws clause.
            throw new AssertionError(exception);
        }
    }

    /** Sets the device's zone so that its clock reads the given hour now. */
    private static void setLocalHour(int hour) {
        // Whole hours since the epoch, taken modulo 24, give the current UTC hour.
        int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
        // The offset is wrapped into the range -11 to +12. For example, for hour 5 at 20 UTC:
        // floorMod(5 - 20 + 11, 24) is 20, minus 11 gives +9, and 20 + 9 wraps to 5.
        int offset = Math.floorMod(hour - utcHour + 11, 24) - 11;
        // "%+03d" always writes a sign and two digits, giving zone IDs such as "GMT+09:00" or
        // "GMT-07:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
    }

    /** Today's (or a later day's) local time on the hour. */
    private static long localTime(int daysAhead, int hour) {
        // The instance uses the default zone that setLocalHour set, so the result matches the
        // app's local time.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** A favourites or others reminder: its channel, named as its title, and its text. */
    private void assertPosted(int id, String channel, String title, String text) {
        Notification notification = shadowOf(notificationManager).getNotification(id);
        assertEquals(channel, notification.getChannelId());
        // Each reminder's channel is named as its title, so the channel's name must equal the
        // notification's title.
        assertEquals(title, notificationManager.getNotificationChannel(channel).getName().toString());
        assertEquals(title, title(notification));
        assertEquals(text, text(notification));
    }

    /** The titles and texts of the my-profile reminders, each on a channel of its own. */
    private List<String> myProfileReminders() {
        List<String> reminders = new ArrayList<>();
        for (Notification notification : notifications()) {
            // My-profile reminders are matched by the channel prefix, in the order the shadow
            // returns them.
            if (notification.getChannelId().startsWith("My Profile Reminder ")) {
                reminders.add(title(notification) + " / " + text(notification));
            }
        }
        return reminders;
    }

    @Test
    public void appStartSetsTheReminderAlarmForTheNextSevenOClock() {
        // At 05:00 local time the next seven o'clock is today's 07:00.
        setLocalHour(5);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent starts the app as the home screen would, which is when the start
        // sets the alarm.
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        List<ScheduledAlarm> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        assertEquals(localTime(0, 7), alarms.get(0).triggerAtTime);
        // The half-day repeat makes the alarm fire at both 07:00 and 19:00.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarms.get(0).interval);
    }

    @Test
    public void bootAndAClockChangeSetTheAlarmAgainForTheNewTime() {
        // At 10:00 local time the next seven o'clock is today's 19:00.
        setLocalHour(10);
        bootCompleted();
        assertEquals(localTime(0, 19), reminderAlarms().get(0).triggerAtTime);
        // A second boot keeps the alarm that is set.
        bootCompleted();
        // A second boot leaves a single reminder alarm.
        assertEquals(1, reminderAlarms().size());

        // At 20:00 both of today's seven o'clocks have passed, so after the zone change the alarm
        // moves to 07:00 tomorrow.
        setLocalHour(20);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduledAlarm> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        assertEquals(localTime(1, 7), alarms.get(0).triggerAtTime);
    }

    @Test
    public void saturdayEveningRunRemindsOfTomorrowAndNextWeekOverNewYear() throws Exception {
        // WorkManager and the alarm are set up before the clock is fixed, and the fixed clock then
        // applies to the stored events and the run.
        startWorkManager();
        bootCompleted();
        // 27 December 2025 is a Saturday, and 19:00 is the evening run.
        clock = fixClock(2025, Calendar.DECEMBER, 27, 19);
        // Favourites tomorrow, and in the next week (29 December to 4 January).
        store("Ann", "Wedding Anniversary", Calendar.DECEMBER, 28, true);
        store("Amy", "Wedding Anniversary", Calendar.DECEMBER, 28, true);
        store("Ben", "Birthday", Calendar.DECEMBER, 30, true);
        store("Cat", "Birthday", Calendar.JANUARY, 2, true);
        store("Col", "Birthday", Calendar.JANUARY, 4, true);
        // Not a favourite: others are reminded of on the day only.
        store("Dan", "Birthday", Calendar.DECEMBER, 28, false);
        storeMyProfile("Me", "Birthday", Calendar.JANUARY, 1);
        storeMyProfile("Zoe", "Wedding Anniversary", Calendar.DECEMBER, 28);

        // The Me birthday on 1 January and Zoe's anniversary tomorrow give the two my-profile
        // reminders.
        fireReminderAlarm();

        // The work ran until the run cancelled it, after the last result, not only until the
        // queries were sent.
        assertEquals(WorkInfo.State.CANCELLED, reminderWork().get(0).getState());
        // Four notifications are posted: next week, tomorrow and the two my-profile reminders.
        // Dan's birthday tomorrow gives none.
        assertEquals(4, notifications().size());
        // Over New Year the window's January days come first.
        assertPosted(9003, "Reminder Channel 1", "Favourites - Next Week",
                app.getString(R.string.reminder_type_1_birthday_count_3, "Cat", "Col", "Ben"));
        // Ann and Amy share the same event tomorrow, so both are named in one notification.
        assertPosted(9004, "Reminder Channel 2", "Favourites - Tomorrow",
                app.getString(R.string.reminder_type_2_wedding_count_2, "Ann", "Amy"));
        assertEquals(List.of(
                app.getString(R.string.my_profile_1_your_birthday_reminder_title, "Me") + " / "
                        + app.getString(R.string.my_profile_1_your_birthday_reminder_info),
                app.getString(R.string.my_profile_2_wedding_reminder_title, "Zoe") + " / "
                        + app.getString(R.string.my_profile_2_wedding_reminder_info)),
                myProfileReminders());
    }

    @Test
    public void morningRunRemindsOfTodaysFavouritesOthersAndOwnEvents() throws Exception {
        // The 07:00 run covers today: favourites, others and the user's own event, but not Ivy's
        // favourite tomorrow.
        startWorkManager();
        bootCompleted();
        // Ivy's favourite tomorrow is the event this run must leave out.
        clock = fixClock(2026, Calendar.MARCH, 31, 7);
        store("Eve", "Graduation", Calendar.MARCH, 31, true);
        store("Fay", "Birthday", Calendar.MARCH, 31, false);
        store("Gus", "Wedding Anniversary", Calendar.MARCH, 31, false);
        store("Hal", "Birthday", Calendar.MARCH, 31, false);
        store("Ivy", "Birthday", Calendar.APRIL, 1, true);
        storeMyProfile("Me", "Birthday", Calendar.MARCH, 31);

        // The run posts Eve as today's favourite and the four people with an event today.
        fireReminderAlarm();

        // Three notifications are posted: favourites today, others today and the my-profile
        // birthday.
        assertEquals(3, notifications().size());
        assertPosted(9005, "Reminder Channel 3", "Favourites - Today",
                app.getString(R.string.reminder_type_3_4_other_count_1, "Eve", "Graduation"));
        // Every event of the day but the user's own; past three people, the first and a count.
        assertPosted(9006, "Reminder Channel 4", "Others Events - Today",
                app.getString(R.string.reminder_type_3_4_other_count_4, "Eve", 3));
        // The others channel is created with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("Reminder Channel 4").getImportance());
        assertEquals(List.of(app.getString(R.string.my_profile_3_your_birthday_reminder_title, "Me") + " / "
                + app.getString(R.string.my_profile_3_your_birthday_reminder_info)), myProfileReminders());
    }

    @Test
    public void nothingIsPostedWhenNothingIsDueOrEverySwitchIsOff() throws Exception {
        startWorkManager();
        bootCompleted();
        // Ann is not a favourite and Ben's favourite is ten days off, so nothing matches today's
        // favourites.
        clock = fixClock(2026, Calendar.JUNE, 10, 7);
        store("Ann", "Birthday", Calendar.JUNE, 10, false);
        store("Ben", "Birthday", Calendar.JUNE, 20, true);
        SharedPreferencesUtility preferences = SharedPreferencesUtility.getInstance(app);
        // Switches 1, 2 and 4 are turned off, leaving only switch 3.
        preferences.updateReminderType1Flag(false);
        preferences.updateReminderType2Flag(false);
        preferences.updateReminderType4Flag(false);

        // Only today's favourites are switched on, and none is due.
        fireReminderAlarm();
        assertTrue(notifications().isEmpty());

        // With switch 3 also off, even Cid's favourite today posts nothing.
        preferences.updateReminderType3Flag(false);
        store("Cid", "Birthday", Calendar.JUNE, 10, true);
        // The second firing also requires that exactly one reminder alarm is still set.
        fireReminderAlarm();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tapShowsTheEventsOnTheNotificationsTabWhetherOrNotTheAppRuns() throws Exception {
        startWorkManager();
        bootCompleted();
        // Sets the first-time flag before the taps, so the splash's start is the one this test
        // expects.
        SharedPreferencesUtility.getInstance(app).updateFirstTimeFlag();
        clock = fixClock(2025, Calendar.DECEMBER, 27, 19);
        store("Ann", "Birthday", Calendar.DECEMBER, 28, true);
        store("Ben", "Birthday", Calendar.DECEMBER, 30, true);
        fireReminderAlarm();
        // The clock is released once the notifications exist, so the rest of the test runs on the
        // real clock.
        clock.close();
        clock = null;

        // The app is not running: the tap goes through MainActivity's splash.
        shadowOf(notificationManager).getNotification(9003).contentIntent.send();
        // Idling runs the send, so the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The intent is rebuilt into a real activity, because the shadow only records starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // 2100 ms covers the splash's delay, after which it starts NavigationActivity with the
        // intent read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // NavigationActivity is built from the intent the splash started, so it receives what the
        // notification carried.
        ActivityController<NavigationActivity> navigation =
                Robolectric.buildActivity(NavigationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 9003 is the next-week reminder, so the "Upcoming" tab is selected.
        assertEquals("Upcoming", selectedEventsTab(navigation.get()));

        // The app runs, back on its home screen: the tap reaches NavigationActivity itself.
        navigation.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // 9004 is the tomorrow reminder.
        shadowOf(notificationManager).getNotification(9004).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), opened.getComponent().getClassName());
        // newIntent hands the intent to the running activity instead of creating a new one.
        navigation.newIntent(opened);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Only "Tomorrow" being selected shows the running activity applied the new intent.
        assertEquals("Tomorrow", selectedEventsTab(navigation.get()));
    }

    private static String selectedEventsTab(NavigationActivity activity) {
        // requireView throws if the events fragment has no view, so the test fails there if the
        // fragment was never shown.
        TabLayout tabs = activity.getSupportFragmentManager().findFragmentByTag("EventsFragment2")
                .requireView().findViewById(R.id.eventsTabLayout);
        // Returns the text of the tab at the selected position.
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }
}
