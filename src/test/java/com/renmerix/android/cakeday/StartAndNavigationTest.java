/*
 * Drives the app's start, onboarding and navigation screens under Robolectric: each test builds an
 * activity, advances the paused main looper, taps views and follows the intent the activity
 * started into the next one. The static helpers share one pattern: put events in through the
 * repository, run the looper until a condition holds, then inspect fragments by tag, titles, icons
 * and visible text. Static state is reset on both sides of each test, because the repository and
 * the app's start flags outlive a single activity. Most waits step simulated time forward and also
 * sleep briefly, so the repository's background threads can call back.
 */
package com.renmerix.android.cakeday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.renmerix.android.cakeday.activities.EventAddActivity;
import com.renmerix.android.cakeday.activities.FacebookWebActivity;
import com.renmerix.android.cakeday.activities.GetStartedActivity;
import com.renmerix.android.cakeday.activities.MainActivity;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The start, onboarding and navigation jobs, run from MainActivity as a user would: started
 * intents are followed into the next activity and views are tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest {

    /**
     * Action a notification tap carries into MainActivity; the last two launch tests send it with
     * and without an EventType extra.
     */
    static final String OPEN_NOTIFICATION = "android.intent.action.cakeday.OPEN_NOTIFICATION_INTENT_ACTION";

    /**
     * Application context from freshApp, used to store events and read the first-time flag.
     */
    Context context;

    @Before
    public void setUp() throws Exception {
        context = freshApp();
    }

    /** The repository keeps its databases in static fields; each test starts on fresh ones. */
    static Context freshApp() throws Exception {
        for (String name : new String[]{"repositoryUtility", "allPeople"}) {
            Field field = RepositoryUtility.class.getDeclaredField(name);
            // The fields are private, so access must be opened first; passing null as the receiver
            // works only because both fields are static.
            field.setAccessible(true);
            field.set(null, null);
        }
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // These flags are static and outlive any activity; a later launch in the same process
        // behaves differently when they are set, as the notification test shows.
        AppConstantsUtility.NOTIFICATION_OPENED = false;
        AppConstantsUtility.APP_STARTED = false;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs each task that falls due
        // within it, so posted delays and animations finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, letting the repository's background tasks finish, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline of ten seconds, separate from the simulated looper time that idle
        // moves forward.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            // Each round moves simulated time by 50 ms, so a condition reached through a chain of
            // posted steps still turns true.
            idle(50);
            // A short real pause gives repository threads time to finish and post their results to
            // the main looper.
            Thread.sleep(5);
        }
    }

    /**
     * Stores an event through the repository, dated the given number of days from today: the
     * device's day, as the app counts it, kept in 1972 in the zone the app keeps dates in.
     */
    static Person store(Context context, String name, String event, int days, boolean favourite) throws InterruptedException {
        // A one-element array, because the lambda below may only capture effectively final locals
        // but has to flip the flag.
        boolean[] stored = {false};
        CallbackUtility callback = (CallbackUtility) Proxy.newProxyInstance(CallbackUtility.class.getClassLoader(),
                new Class<?>[]{CallbackUtility.class}, (proxy, method, args) -> {
                    // Only the showUpdatedData call counts as the store finishing; every other
                    // callback method is ignored and returns null.
                    if (method.getName().equals("showUpdatedData")) stored[0] = true;
                    return null;
                });
        // Today in the device's default zone, moved by days, e.g. -1 for yesterday; only its month
        // and day are used.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        // Clears all fields, time of day included, so the stored date is exactly midnight in the
        // chosen zone.
        calendar.clear();
        // 1972 is a leap year, so a shifted day of 29 February still forms a valid date instead of
        // rolling into March.
        calendar.set(1972, day.get(Calendar.MONTH), day.get(Calendar.DATE));
        Person person = EventUtility.getInstance().personForManualAddition();
        person.setName(name);
        person.setEvent(event);
        person.setDate(calendar.getTime());
        person.setFavourite(favourite);
        RepositoryUtility.getInstance(context, callback).createEvent(person);
        // Blocks until the repository reports the update, so the caller can open screens that
        // already see the event.
        waitFor(() -> stored[0]);
        return person;
    }

    static NavigationActivity startNavigation(Intent intent) throws InterruptedException {
        // visible() attaches the window, which isShown in showsText and in the manage-button test
        // needs in order to be true.
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, intent).setup().visible().get();
        // HomeFragment comes after its delay, then loads the event count.
        idle(1000);
        // Which fragment appears depends on the intent: a plain start lands on HomeFragment, while
        // an EventType from MainActivity lands on EventsFragment2.
        waitFor(() -> shown(navigation, "HomeFragment") || shown(navigation, "EventsFragment2"));
        idle(1000);
        return navigation;
    }

    static boolean shown(NavigationActivity navigation, String tag) {
        // The host can be empty before its first fragment is added, so the null check comes before
        // the tag is read.
        return navigation.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null
                && tag.equals(navigation.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getTag());
    }

    static String title(NavigationActivity navigation) {
        return ((TextView) navigation.findViewById(R.id.navigationTitle)).getText().toString();
    }

    /** True when a shown TextView under root reads text. */
    static boolean showsText(View root, String text) {
        // isShown also requires every ancestor to be visible, so text inside hidden layouts or
        // tabs does not match; contentEquals compares against any CharSequence, including styled
        // text.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static int iconOf(NavigationActivity navigation, int item) {
        // Robolectric's shadow reports which drawable resource the menu icon was loaded from, so
        // the tests can tell the selected icon from the outline one.
        return shadowOf(((BottomNavigationView) navigation.findViewById(R.id.nav_view)).getMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void firstRunWalksOnboardingIntoAnEmptyHome() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(1000);
        View getStarted = main.findViewById(R.id.getStartedButton);
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        getStarted.performClick();

        // Follows the intent the Get Started tap launched, building the onboarding screen from it.
        GetStartedActivity onboarding = Robolectric.buildActivity(GetStartedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(300);
        ViewPager pager = onboarding.findViewById(R.id.getStartedViewPager);
        TextView next = onboarding.findViewById(R.id.nextTextView);
        // Eight pages: seven Next taps move from page 0 to page 6, and the seventh lands on page
        // 7, where the label turns to Start.
        assertEquals(8, pager.getAdapter().getCount());
        for (int page = 0; page < 7; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals("Next", next.getText().toString());
            onboarding.findViewById(R.id.nextButton).performClick();
        }
        assertEquals(7, pager.getCurrentItem());
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, onboarding.findViewById(R.id.skipButton).getVisibility());
        // The flag stays true until Start is tapped on the last page; that tap clears it and
        // launches navigation.
        assertTrue(SharedPreferencesUtility.getInstance(context).readFirstTimeFlag());
        onboarding.findViewById(R.id.nextButton).performClick();
        assertFalse(SharedPreferencesUtility.getInstance(context).readFirstTimeFlag());

        Intent started = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
        NavigationActivity navigation = startNavigation(started);
        assertTrue(shown(navigation, "HomeFragment"));
        // No events: the empty state with its pulsing arrow instead of the shortcuts.
        waitFor(() -> navigation.findViewById(R.id.statusLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, navigation.findViewById(R.id.homeScreenLayout).getVisibility());
        // The arrow's visibility is recorded and compared one simulated second later; a different
        // value shows it is toggling.
        int arrow = navigation.findViewById(R.id.manageEventImage).getVisibility();
        idle(1000);
        assertTrue(arrow != navigation.findViewById(R.id.manageEventImage).getVisibility());
    }

    @Test
    public void onboardingIgnoresEarlyBackSkipsToStartAndPagesBack() {
        GetStartedActivity onboarding = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        // Back during the opening transition is ignored.
        onboarding.onBackPressed();
        // Back during the opening transition neither finishes nor pages; after 300 ms the
        // transition is done and input counts.
        assertFalse(onboarding.isFinishing());
        idle(300);
        ViewPager pager = onboarding.findViewById(R.id.getStartedViewPager);
        onboarding.findViewById(R.id.skipButton).performClick();
        // Skip jumps straight to the last page, index 7, without clearing the first-time flag.
        assertEquals(7, pager.getCurrentItem());
        assertEquals("Start", ((TextView) onboarding.findViewById(R.id.nextTextView)).getText().toString());
        onboarding.onBackPressed();
        // Back from the last page steps one page back instead of leaving, and restores the Next
        // label and the Skip button.
        assertEquals(6, pager.getCurrentItem());
        assertEquals("Next", ((TextView) onboarding.findViewById(R.id.nextTextView)).getText().toString());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.skipButton).getVisibility());
        // The next tap still walks on from the page reached by back.
        onboarding.findViewById(R.id.nextButton).performClick();
        // Next from page 6 reaches page 7 again but does not finish onboarding: the flag stays set
        // and no activity starts.
        assertEquals(7, pager.getCurrentItem());
        assertTrue(SharedPreferencesUtility.getInstance(onboarding).readFirstTimeFlag());
        assertNull(shadowOf(onboarding).getNextStartedActivity());
    }

    @Test
    public void laterRunCarriesTheNotificationsEventTypeToItsList() throws InterruptedException {
        // After this call MainActivity skips onboarding: its Get Started button is asserted gone
        // below.
        SharedPreferencesUtility.getInstance(context).updateFirstTimeFlag();
        // One favourite birthday dated tomorrow, so the Tomorrow list has exactly this name to
        // show.
        store(context, "Tomorrow's Birthday", "Birthday", 1, true);
        Intent tap = new Intent(context, MainActivity.class).setAction(OPEN_NOTIFICATION).putExtra("EventType", "Tomorrow");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Two simulated seconds let MainActivity run its delayed forward to NavigationActivity.
        idle(2000);
        assertEquals(View.GONE, main.findViewById(R.id.getStartedButton).getVisibility());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Tomorrow", started.getStringExtra("EventType"));

        NavigationActivity navigation = startNavigation(started);
        assertTrue(shown(navigation, "EventsFragment2"));
        assertEquals("Events", title(navigation));
        TabLayout tabs = navigation.findViewById(R.id.eventsTabLayout);
        // Tab index 3 holds the Tomorrow list; the selection is waited for because the tab is
        // chosen after the fragment loads.
        waitFor(() -> tabs.getSelectedTabPosition() == 3);
        assertEquals("Tomorrow", tabs.getTabAt(3).getText().toString());
        waitFor(() -> showsText(navigation.getWindow().getDecorView(), "Tomorrow's Birthday"));
    }

    @Test
    public void notificationWithoutEventTypeOpensTodayAndIsForwardedOnce() {
        SharedPreferencesUtility.getInstance(context).updateFirstTimeFlag();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(OPEN_NOTIFICATION)).setup().get();
        idle(2000);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OPEN_NOTIFICATION, started.getAction());
        // With no EventType extra the forwarded intent defaults to Today and keeps the
        // notification action.
        assertEquals("Today", started.getStringExtra("EventType"));

        // A second launch in the same process goes to navigation as a plain start.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(OPEN_NOTIFICATION)).setup().get();
        idle(2000);
        started = shadowOf(again).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
        // The forwarded intent carries no action, so navigation starts as a plain launch.
        assertNull(started.getAction());
    }

    @Test
    public void bottomNavigationSwapsScreensAndBackFromHomeLeaves() throws InterruptedException {
        // A null intent makes Robolectric supply a default one, so navigation opens on
        // HomeFragment.
        NavigationActivity navigation = startNavigation(null);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.appName).getVisibility());
        assertEquals(R.drawable.ic_home_selected_24dp, iconOf(navigation, R.id.navigation_home));

        navigation.findViewById(R.id.navigation_search).performClick();
        idle(500);
        assertTrue(shown(navigation, "SearchFragment"));
        assertEquals("Search", title(navigation));
        assertEquals(R.drawable.ic_search_selected_24dp, iconOf(navigation, R.id.navigation_search));
        // Selecting another item swaps the home icon to its outline form, so only the current item
        // shows a selected icon.
        assertEquals(R.drawable.ic_outline_home_24dp, iconOf(navigation, R.id.navigation_home));

        navigation.findViewById(R.id.navigation_settings).performClick();
        idle(500);
        assertTrue(shown(navigation, "SettingsFragment"));
        assertEquals("Settings", title(navigation));
        assertEquals(R.drawable.ic_settings_selected_24dp, iconOf(navigation, R.id.navigation_settings));

        navigation.findViewById(R.id.navigation_home).performClick();
        idle(500);
        assertTrue(shown(navigation, "HomeFragment"));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.appName).getVisibility());
        // On home the app name shows and the screen title hides; other screens show their title
        // instead.
        assertEquals(View.INVISIBLE, navigation.findViewById(R.id.navigationTitle).getVisibility());
        navigation.onBackPressed();
        assertTrue(navigation.isFinishing());
        // Back from home finishes the activity and clears APP_STARTED, so a later launch counts as
        // a fresh start.
        assertFalse(AppConstantsUtility.APP_STARTED);
    }

    @Test
    public void manageSheetRowsRunOnceTheSheetHasCollapsed() throws InterruptedException {
        // The controller is kept so the loop can replay the lifecycle of returning from the
        // started screen.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup().visible();
        NavigationActivity navigation = controller.get();
        idle(1000);
        waitFor(() -> shown(navigation, "HomeFragment"));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(navigation.findViewById(R.id.bottomSheetManageEvents));
        // Parallel arrays: the row at each index must start the activity at the same index of
        // opened.
        int[] rows = {R.id.addEvent, R.id.syncEvents};
        Class<?>[] opened = {EventAddActivity.class, FacebookWebActivity.class};
        for (int i = 0; i < rows.length; i++) {
            navigation.findViewById(R.id.comboButton).performClick();
            idle(500);
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
            // The frame behind the expanded sheet is shown while the sheet is up and hidden once
            // it collapses.
            assertEquals(View.VISIBLE, navigation.findViewById(R.id.uselessFrame).getVisibility());
            navigation.findViewById(rows[i]).performClick();
            // Nothing starts while the sheet is still going down.
            assertNull(shadowOf(navigation).peekNextStartedActivity());
            idle(500);
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
            assertEquals(View.INVISIBLE, navigation.findViewById(R.id.uselessFrame).getVisibility());
            Intent started = shadowOf(navigation).getNextStartedActivity();
            // The manage button stays hidden while another screen was started over this one.
            assertEquals(View.INVISIBLE, navigation.findViewById(R.id.comboButton).getVisibility());
            assertEquals(opened[i].getName(), started.getComponent().getClassName());
            // Coming back from the started screen shows the manage button again.
            controller.pause().stop().restart().start().resume();
            assertEquals(View.VISIBLE, navigation.findViewById(R.id.comboButton).getVisibility());
        }
    }

    @Test
    public void restoreFromTheManageSheetStaysHereAndHomeKeepsTheManageButton() throws InterruptedException {
        NavigationActivity navigation = startNavigation(null);
        navigation.findViewById(R.id.comboButton).performClick();
        idle(500);
        // Unlike the other rows, restore starts no activity; it swaps in a fragment inside this
        // activity.
        navigation.findViewById(R.id.restoreEvents).performClick();
        idle(500);
        assertNull(shadowOf(navigation).getNextStartedActivity());
        assertTrue(shown(navigation, "BackupRestoreFragment"));
        assertEquals("Backup and Restore", title(navigation));
        // Signed out: the sign-in layout, and nothing leaves the activity to show the button again.
        waitFor(() -> navigation.findViewById(R.id.loginLayout).getVisibility() == View.VISIBLE);
        navigation.findViewById(R.id.navigation_home).performClick();
        idle(500);
        assertTrue(shown(navigation, "HomeFragment"));
        // isShown checks the whole view chain, so the button is really on screen, not just marked
        // visible.
        assertTrue(navigation.findViewById(R.id.comboButton).isShown());
    }

    @Test
    public void homeWithEventsShowsTodaysCalendarAndOpensEachList() throws InterruptedException {
        // One favourite event today and one non-favourite yesterday give the home count something
        // to load.
        store(context, "Today's Birthday", "Birthday", 0, true);
        store(context, "Yesterday's Anniversary", "Wedding Anniversary", -1, false);
        NavigationActivity navigation = startNavigation(null);
        // The shortcuts appear one after another once the count is in.
        waitFor(() -> navigation.findViewById(R.id.allEventsButton).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.homeScreenLayout).getVisibility());
        assertEquals(View.INVISIBLE, navigation.findViewById(R.id.statusLayout).getVisibility());
        Calendar today = Calendar.getInstance();
        // Day drawables are named with a zero-padded day of month, e.g. the 5th gives
        // ic_calendar_day05.
        assertEquals(navigation.getResources().getIdentifier(String.format("ic_calendar_day%02d", today.get(Calendar.DATE)), "drawable", navigation.getPackageName()),
                shadowOf(((ImageView) navigation.findViewById(R.id.dayImage)).getDrawable()).getCreatedFromResId());
        // Month drawables use the lowercased MONTH_ARRAY entry indexed by Calendar.MONTH, which
        // counts from 0 for January.
        assertEquals(navigation.getResources().getIdentifier("ic_calendar_" + AppConstantsUtility.MONTH_ARRAY[today.get(Calendar.MONTH)].toLowerCase(), "drawable", navigation.getPackageName()),
                shadowOf(((ImageView) navigation.findViewById(R.id.monthImage)).getDrawable()).getCreatedFromResId());

        // Parallel arrays: each button's EventType and screen title; the first three open
        // EventsFragment2, the rest EventsFragment1.
        int[] buttons = {R.id.todayButton, R.id.yesterdayButton, R.id.tomorrowButton, R.id.favouritesButton,
                R.id.thisWeekButton, R.id.thisMonthButton, R.id.allEventsButton};
        String[] types = {"Today", "Yesterday", "Tomorrow", "Favourites", "This Week", "This Month", "AllEvents"};
        String[] titles = {"Events", "Events", "Events", "Favourites", "This Week", "This Month", "All Events"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(View.VISIBLE, navigation.findViewById(buttons[i]).getVisibility());
            navigation.findViewById(buttons[i]).performClick();
            idle(500);
            // The EventType is passed as the failure message, so a failing assertion names the
            // list that broke.
            assertTrue(types[i], shown(navigation, i < 3 ? "EventsFragment2" : "EventsFragment1"));
            // Each shortcut writes its EventType into the activity's own intent, where the opened
            // list reads it.
            assertEquals(types[i], navigation.getIntent().getStringExtra("EventType"));
            assertEquals(titles[i], title(navigation));
            // The today favourite birthday is checked only in the Today, Favourites and All Events
            // lists.
            if (i == 0 || i == 3 || i == 6) {
                waitFor(() -> showsText(navigation.getWindow().getDecorView(), "Today's Birthday"));
            }
            navigation.onBackPressed();
            idle(500);
            // Back rebuilds the home screen, so the button may be missing for a moment; the null
            // check avoids failing on that gap.
            waitFor(() -> navigation.findViewById(R.id.allEventsButton) != null
                    && navigation.findViewById(R.id.allEventsButton).getVisibility() == View.VISIBLE);
        }
    }
}
