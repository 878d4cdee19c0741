/*
 * Drives the app through NavigationActivity under Robolectric and checks each screen's views
 * against the rows the database holds. follow and back pass control between activities and share
 * the request field: follow records the intent the caller started, and back hands the finished
 * activity's result to the caller with that same intent, so each back must come after its own
 * follow and before the next follow. The database is read and seeded through query, which reaches
 * RepositoryUtility's static personDatabase by reflection and runs each DAO call on a separate
 * thread. Asynchronous work is awaited with waitUntil, which advances the paused main looper and
 * sleeps briefly so background threads can finish. Tests that change the clock or the default time
 * zone are undone in tearDown.
 */
package com.renmerix.android.cakeday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renmerix.android.cakeday.activities.AllEventsActivity;
import com.renmerix.android.cakeday.activities.EventAddActivity;
import com.renmerix.android.cakeday.activities.EventFacebookActivity;
import com.renmerix.android.cakeday.activities.EventManualActivity;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.repositories.PersonDao;
import com.renmerix.android.cakeday.repositories.PersonDatabase;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The event jobs run as a user runs them: from NavigationActivity, through each screen the app
 * starts, with each result handed back, and judged by what the screens show against what the
 * database holds. A tall screen keeps every list row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class EventJobsTest {

    /**
     * The caller in every follow and back pair; it stays the same NavigationActivity for the whole
     * test, and screen is its activity.
     */
    private ActivityController<NavigationActivity> navigation;
    private NavigationActivity screen;
    /**
     * The intent most recently started through follow; back passes it to receiveResult so the
     * caller's result is matched to that request.
     */
    private Intent request;
    /**
     * Set only by the leap-day test, which fixes today at 29 February 2028; tearDown closes it so
     * later tests see the real clock again.
     */
    private MockedStatic<Calendar> clock;
    /**
     * Captured when the test object is built, before any test calls TimeZone.setDefault, so
     * tearDown can restore the zone the device started in.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /**
     * Each test starts from the state freshApp leaves, with a NavigationActivity taken through
     * setup.
     */
    @Before
    public void startNavigation() throws Exception {
        StartAndNavigationTest.freshApp();
        navigation = Robolectric.buildActivity(NavigationActivity.class, new Intent()).setup();
        screen = navigation.get();
    }

    /**
     * Runs after every test, including one that fails an assertion, so neither a mocked Calendar
     * nor a changed zone leaks into the next test.
     */
    @After
    public void tearDown() {
        if (clock != null) clock.close();
        TimeZone.setDefault(deviceZone);
    }

    // ---- the jobs

    @Test
    public void addEventByHandWithPicturesAndRefusals() throws Exception {
        // A leap day: the 29 February picked is kept as it is saved.
        clock = DateAndSortRulesTest.fixToday(2028, Calendar.FEBRUARY, 29);
        // Runs 1.5 seconds of queued main-looper work so the home screen has settled before the
        // first click.
        idle(1500);
        click(screen, R.id.comboButton);
        click(screen, R.id.addEvent);
        // The add button has started EventAddActivity; follow builds it from that intent and
        // asserts its class.
        ActivityController<EventAddActivity> add = follow(navigation, EventAddActivity.class);
        EventAddActivity adding = add.get();

        // With every field empty, the name is checked before the date: the first refusal is
        // name_empty, and only once a name is typed does the toast change to date_empty.
        click(adding, R.id.saveButton);
        assertEquals(adding.getString(R.string.name_empty), toast());
        ((EditText) adding.findViewById(R.id.personNameEdit)).setText("Asha Rao");
        click(adding, R.id.saveButton);
        assertEquals(adding.getString(R.string.date_empty), toast());

        click(adding, R.id.personDateEditableFrame);
        // After month 2 is chosen, the day picker must reach 29 before 29 is picked.
        pick(adding, R.id.monthPicker, 2);
        assertEquals(29, ((NumberPicker) adding.findViewById(R.id.dayPicker)).getMaxValue());
        pick(adding, R.id.dayPicker, 29);
        click(adding, R.id.confirmDateButton);
        click(adding, R.id.personEventEditableFrame);
        // The padded text typed after event choice 3 is expected back as plain "Graduation" on the
        // view screen and in the stored row.
        pick(adding, R.id.eventPicker, 3);
        ((EditText) adding.findViewById(R.id.otherEventEdit)).setText(" Graduation ");
        click(adding, R.id.confirmEventButton);

        // The camera app hands back a small bitmap, then the gallery a picture Robolectric opens.
        click(adding, R.id.personPictureEdit);
        click(adding, R.id.openCamera);
        // The picture sheet's camera option starts an image-capture intent; the test answers it
        // itself with a 120 by 80 bitmap in the "data" extra.
        Intent camera = shadowOf(adding).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(adding).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(0xFF2060C0, 120, 80)));
        // The test treats the save button becoming enabled again as the sign that the returned
        // picture has been handled.
        waitUntil(() -> adding.findViewById(R.id.saveButton).isEnabled());
        click(adding, R.id.personPictureEdit);
        click(adding, R.id.openGallery);
        Intent gallery = shadowOf(adding).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A file that is not a picture is refused, and the screen takes the next pick.
        Uri notes = Uri.parse("content://media/external/file/8");
        // The content URI is made to serve five bytes of text, which cannot be decoded as an
        // image, so the screen must refuse it with the no_read_permission toast.
        shadowOf(adding.getContentResolver()).registerInputStream(notes, new ByteArrayInputStream("notes".getBytes()));
        shadowOf(adding).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(notes));
        waitUntil(() -> adding.findViewById(R.id.saveButton).isEnabled());
        assertEquals(adding.getString(R.string.no_read_permission), toast());
        click(adding, R.id.personPictureEdit);
        click(adding, R.id.openGallery);
        gallery = shadowOf(adding).getNextStartedActivity();
        // A second gallery pick, this time a real 90 by 150 PNG filled in a red whose red channel
        // is 0xC0.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(0xFFC02020, 90, 150).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(adding.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(adding).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        waitUntil(() -> adding.findViewById(R.id.saveButton).isEnabled());

        click(adding, R.id.saveButton);
        // A successful save switches the screen to its normal layout, whose text views are read
        // back below.
        waitUntil(() -> adding.findViewById(R.id.normalLayout).getVisibility() == View.VISIBLE);
        assertEquals("Asha Rao", text(adding, R.id.personName));
        assertEquals("29th February", text(adding, R.id.personDate));
        assertEquals("Graduation", text(adding, R.id.personEvent));

        List<Person> stored = query(PersonDao::retrieveAll);
        assertEquals(1, stored.size());
        Person asha = stored.get(0);
        assertEquals("Asha Rao", asha.getName());
        assertEquals("Graduation", asha.getEvent());
        assertEquals("Manual", asha.getSource());
        assertEquals("29th February", DateUtility.getUserReadableDate(asha.getDate()));
        // Read in the Asia/Calcutta zone, the stored date keeps the 1972 year even though 2028 was
        // today.
        assertEquals(1972, calcutta(asha).get(Calendar.YEAR));
        Bitmap saved = BitmapFactory.decodeByteArray(asha.getPicture(), 0, asha.getPicture().length);
        // The 90 by 150 gallery picture is stored square.
        assertEquals(saved.getWidth(), saved.getHeight());
        // The centre pixel's red channel must be within 8 of 0xC0, the gallery picture's red. The
        // camera bitmap's red is 0x20, so this shows the later pick replaced the earlier one.
        assertEquals(0xC0, (saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) >> 16) & 0xFF, 8);

        click(adding, R.id.backButtonLayout);
        // The back button finished the add screen; back returns its result to the home screen,
        // which then shows its buttons again.
        back(add, navigation);
        waitUntil(() -> screen.findViewById(R.id.allEventsButton).getVisibility() == View.VISIBLE);
        click(screen, R.id.allEventsButton);
        // The all-events list must end up showing only the one event just saved.
        waitUntil(() -> names(list(R.id.eventsRecyclerView)).equals(Arrays.asList("Asha Rao")));
    }

    /**
     * A device in UTC saves, favourites and links one 1 January event; after each step the row
     * must still read 1 January 1972 in Asia/Calcutta, with only the favourite flag and the type
     * changing.
     */
    @Test
    public void firstOfJanuaryStays1972WhenSavedFavouritedAndLinkedWestOfIndia() throws Exception {
        // Midnight 1 January in India is still 31 December on a device in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        idle(1500);
        click(screen, R.id.comboButton);
        click(screen, R.id.addEvent);
        ActivityController<EventAddActivity> add = follow(navigation, EventAddActivity.class);
        EventAddActivity adding = add.get();
        // Month 1 and day 1 with the default event choice.
        saveBirthdayByHand(adding, "Nita Roy", 1, 1);
        assertStoredOnFirstOfJanuary1972(false, 0);
        // The favourite is toggled from the view screen; the row must show it at once, without
        // another save.
        click(adding, R.id.favouriteButton);
        waitUntil(() -> adding.findViewById(R.id.favouriteButton).isEnabled());
        assertStoredOnFirstOfJanuary1972(true, 0);
        click(adding, R.id.backButtonLayout);
        back(add, navigation);

        openFromHome(R.id.allEventsButton);
        // A long press opens the options sheet in the list, whose favourite toggle clears the flag
        // again.
        row(list(R.id.eventsRecyclerView), "Nita Roy").performLongClick();
        idle(500);
        click(screen, R.id.toggleFavourite);
        waitUntil(() -> query(PersonDao::retrieveFavourites).isEmpty());
        assertStoredOnFirstOfJanuary1972(false, 0);

        click(screen, R.id.navigation_settings);
        click(screen, R.id.myProfile);
        click(screen, R.id.addDetailsButton);
        // Linking an existing event to the profile goes through AllEventsActivity's search list;
        // selecting the event must set its type to 1.
        click(screen, R.id.addExistingEvent);
        ActivityController<AllEventsActivity> all = follow(navigation, AllEventsActivity.class);
        RecyclerView found = all.get().findViewById(R.id.searchRecyclerView);
        waitUntil(() -> names(found).equals(Arrays.asList("Nita Roy")));
        row(found, "Nita Roy").performClick();
        idle(500);
        click(all.get(), R.id.selectEvent);
        waitUntil(() -> query(PersonDao::retrieveAll).get(0).getType() == 1);
        assertStoredOnFirstOfJanuary1972(false, 1);
    }

    @Test
    public void viewEditFavouriteAndDeleteFromTheList() throws Exception {
        // Priya, from Facebook, is three days ahead and has a 60 by 60 green picture; Omar, added
        // by hand, is forty days ahead.
        Person priya = event("Priya Nair", "Facebook", "Birthday", 3);
        priya.setPicture(png(picture(0xFF208020, 60, 60)));
        seed(priya, event("Omar Ali", "Manual", "Wedding Anniversary", 40));
        openFromHome(R.id.allEventsButton);
        RecyclerView list = list(R.id.eventsRecyclerView);
        // The nearer event, three days ahead, comes before the one forty days ahead.
        assertEquals(Arrays.asList("Priya Nair", "Omar Ali"), names(list));

        row(list, "Priya Nair").performClick();
        // A row whose source is Facebook opens EventFacebookActivity; the manual row later opens
        // EventManualActivity.
        ActivityController<EventFacebookActivity> view = follow(navigation, EventFacebookActivity.class);
        EventFacebookActivity facebook = view.get();
        assertEquals("Priya Nair", text(facebook, R.id.personName));
        assertEquals("Birthday", text(facebook, R.id.personEvent));
        assertEquals(DateUtility.getUserReadableDate(priya.getDate()), text(facebook, R.id.personDate));
        assertEquals(facebook.getString(R.string.imported_from_facebook), text(facebook, R.id.personSource));
        // The altered notice is hidden for an untouched imported event and must appear once it has
        // been edited and saved.
        assertEquals(View.GONE, facebook.findViewById(R.id.personAlteredLayout).getVisibility());

        click(facebook, R.id.editButton);
        ((EditText) facebook.findViewById(R.id.personNameEdit)).setText("Priya Menon");
        click(facebook, R.id.personPictureEdit);
        click(facebook, R.id.removePicture);
        // A favourite toggled while editing is stored at once and leaves the draft open.
        click(facebook, R.id.favouriteButton);
        waitUntil(() -> facebook.findViewById(R.id.favouriteButton).isEnabled());
        // The favourite toggle writes to the database while the name edit is still unsaved, and
        // the edit layout with its typed name stays open.
        assertTrue(query(PersonDao::retrieveFavourites).get(0).getFavourite());
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.editLayout).getVisibility());
        assertEquals("Priya Menon", ((EditText) facebook.findViewById(R.id.personNameEdit)).getText().toString());
        click(facebook, R.id.saveButton);
        waitUntil(() -> facebook.findViewById(R.id.normalLayout).getVisibility() == View.VISIBLE);
        assertEquals("Priya Menon", text(facebook, R.id.personName));
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.personAlteredLayout).getVisibility());
        // After saving, the row is among the altered events, with the new name, the earlier
        // favourite, no picture and its 1972 date.
        Person edited = query(PersonDao::retrieveAlteredEvents).get(0);
        assertEquals("Priya Menon", edited.getName());
        assertTrue(edited.getFavourite());
        assertNull(edited.getPicture());
        assertEquals(1972, calcutta(edited).get(Calendar.YEAR));

        click(facebook, R.id.backButtonLayout);
        back(view, navigation);
        waitUntil(() -> names(list).contains("Priya Menon"));

        row(list, "Omar Ali").performClick();
        ActivityController<EventManualActivity> manual = follow(navigation, EventManualActivity.class);
        EventManualActivity omar = manual.get();
        assertEquals(omar.getString(R.string.you_have_added_this_event_manually), text(omar, R.id.personSource));
        click(omar, R.id.deleteButton);
        assertEquals(View.VISIBLE, omar.findViewById(R.id.deleteLayout).getVisibility());
        // For an event that is not linked to the profile, the profile delete notice stays
        // invisible.
        assertEquals(View.INVISIBLE, omar.findViewById(R.id.myProfileDeleteInfo).getVisibility());
        click(omar, R.id.confirmDeleteButton);
        waitUntil(omar::isFinishing);
        // After deletion the manual screen finishes with result code 2, which back passes to the
        // list.
        assertEquals(2, shadowOf(omar).getResultCode());
        back(manual, navigation);
        waitUntil(() -> names(list).equals(Arrays.asList("Priya Menon")));
        assertEquals(1, query(PersonDao::retrieveAll).size());
    }

    /**
     * Every action in the long-press options sheet is exercised on one manual event: favourite on,
     * edit, view, and delete.
     */
    @Test
    public void eventOptionsSheetViewsEditsTogglesAndDeletes() throws Exception {
        seed(event("Kiran Shah", "Manual", "Birthday", 2));
        openFromHome(R.id.allEventsButton);
        RecyclerView list = list(R.id.eventsRecyclerView);

        row(list, "Kiran Shah").performLongClick();
        idle(500);
        // The sheet's toggle text depends on the stored flag: add_to_favourites before the toggle,
        // remove_from_favourites after it.
        assertEquals(screen.getString(R.string.add_to_favourites), text(screen, R.id.toggleFavouriteText));
        click(screen, R.id.toggleFavourite);
        waitUntil(() -> query(PersonDao::retrieveFavourites).size() == 1);
        idle(300);
        row(list, "Kiran Shah").performLongClick();
        idle(500);
        assertEquals(screen.getString(R.string.remove_from_favourites), text(screen, R.id.toggleFavouriteText));

        click(screen, R.id.editEvent);
        ActivityController<EventManualActivity> edit = follow(navigation, EventManualActivity.class);
        assertEquals(View.VISIBLE, edit.get().findViewById(R.id.editLayout).getVisibility());
        assertEquals("Kiran Shah", ((EditText) edit.get().findViewById(R.id.personNameEdit)).getText().toString());
        // Opened for editing, the screen is pressed back twice before back checks that it is
        // finishing; the view screen below is pressed once.
        edit.get().onBackPressed();
        edit.get().onBackPressed();
        back(edit, navigation);

        row(list, "Kiran Shah").performLongClick();
        idle(500);
        click(screen, R.id.viewEvent);
        ActivityController<EventManualActivity> view = follow(navigation, EventManualActivity.class);
        assertEquals(View.VISIBLE, view.get().findViewById(R.id.normalLayout).getVisibility());
        view.get().onBackPressed();
        back(view, navigation);

        row(list, "Kiran Shah").performLongClick();
        idle(500);
        click(screen, R.id.deleteEvent);
        // A plain click on delete only toasts long_press_to_continue; the long press that follows
        // deletes, leaving the no_data_found status.
        assertEquals(screen.getString(R.string.long_press_to_continue), toast());
        screen.findViewById(R.id.deleteEvent).performLongClick();
        waitUntil(() -> text(screen, R.id.eventsStatusText).equals(screen.getString(R.string.no_data_found)));
        assertEquals(0, query(PersonDao::retrieveAll).size());
    }

    /**
     * A normal-height screen replaces the tall class screen here, so the tab must follow a list
     * that really scrolls.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void dayWindowListWithTabsFollowingTheScroll() throws Exception {
        // Nine events from sixteen days back to sixteen days ahead. The two at sixteen days fall
        // outside the ±15-day window and must not appear.
        seed(event("Far Back", "Manual", "Birthday", -16), event("Two Weeks Ago", "Manual", "Birthday", -14),
                event("Last Night", "Facebook", "Birthday", -1), event("This Morning", "Manual", "Birthday", 0),
                event("Next Day", "Manual", "Birthday", 1), event("Soon One", "Manual", "Birthday", 6),
                event("Soon Two", "Facebook", "Birthday", 9), event("Fortnight On", "Manual", "Birthday", 14),
                event("Far Ahead", "Manual", "Birthday", 16));
        openFromHome(R.id.todayButton);
        RecyclerView list = list(R.id.eventsRecyclerView);
        TabLayout tabs = screen.findViewById(R.id.eventsTabLayout);
        // When the list opens, tab 2, Today, is selected.
        waitUntil(() -> tabs.getSelectedTabPosition() == 2);

        List<String> rows = new ArrayList<>();
        list.scrollToPosition(0);
        idle(300);
        // On the short screen only some rows are laid out at once, so each position is scrolled
        // into view before findViewByPosition can return it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            View item = list.getLayoutManager().findViewByPosition(i);
            // Rows with neither a name nor a header, the end-of-section images, are recorded as
            // "-".
            rows.add(item.findViewById(R.id.personName) != null ? text(item, R.id.personName)
                    : item.findViewById(R.id.eventHeader) != null ? "[" + text(item, R.id.eventHeader) + "]" : "-");
        }
        // The sections run Recent, Yesterday, Today, Tomorrow, Upcoming, each closed by an image
        // row. For example, −14 falls in Recent, and 6, 9 and 14 in Upcoming.
        assertEquals(Arrays.asList("[Recent]", "Two Weeks Ago", "-", "[Yesterday]", "Last Night", "-",
                "[Today]", "This Morning", "-", "[Tomorrow]", "Next Day", "-",
                "[Upcoming]", "Soon One", "Soon Two", "Fortnight On", "-"), rows);

        // The tab follows the section of the first row shown; a tab scrolls to its header.
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // With the first row at the top, the Recent header, tab 0 is selected. With This Morning
        // at the top, it is tab 2.
        layout.scrollToPositionWithOffset(0, 0);
        idle(300);
        assertEquals(0, tabs.getSelectedTabPosition());
        layout.scrollToPositionWithOffset(rows.indexOf("This Morning"), 0);
        idle(300);
        assertEquals(2, tabs.getSelectedTabPosition());
        // Selecting tab 1 must scroll so the Yesterday header is the first visible row, and the
        // selection must stay on tab 1 after the scroll.
        tabs.getTabAt(1).select();
        idle(1000);
        assertEquals("Yesterday", text(layout.findViewByPosition(layout.findFirstVisibleItemPosition()), R.id.eventHeader));
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void categoryListsReadBackTheDatabaseAndKeepTheirSort() throws Exception {
        // The lower-case first name makes the final name sort show case being ignored. A plain
        // String comparison would put "Bela Roy" before "anil Kapoor".
        Person anil = event("anil Kapoor", "Manual", "Birthday", 2);
        anil.setFavourite(true);
        Person bela = event("Bela Roy", "Facebook", "Birthday", 40);
        bela.setAltered(true);
        // Chen is dated on the first of the current month so the This Month list must hold it.
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        Person chen = event("Chen Li", "Facebook", "Wedding Anniversary", 0);
        chen.setDate(DateUtility.getModifiedDate(firstOfMonth.getTime()));
        Person me = event("Me Myself", "Manual", "Birthday", 100);
        // Type 1 marks Me Myself as the user's own profile event.
        me.setType(1);
        seed(anil, bela, chen, event("Dev Patel", "Manual", "Graduation", 200), me);

        openFromHome(R.id.thisWeekButton);
        assertTrue(names(list(R.id.eventsRecyclerView)).contains("anil Kapoor"));
        screen.onBackPressed();
        openFromHome(R.id.thisMonthButton);
        assertTrue(names(list(R.id.eventsRecyclerView)).contains("Chen Li"));
        screen.onBackPressed();

        click(screen, R.id.navigation_settings);
        click(screen, R.id.yourData);
        // The Your Data screen has loaded once the all-events count reads 5.
        waitUntil(() -> text(screen, R.id.allEventsCount).equals("5"));
        // Pairs of a category row and its count view. The index in shown follows this order: 0
        // all, 1 favourites, 2 manual, 3 Facebook, 4 altered, 5 birthdays, 6 wedding
        // anniversaries, 7 other events.
        int[][] categories = {
                {R.id.allEventsLayout, R.id.allEventsCount}, {R.id.favouritesLayout, R.id.favouritesCount},
                {R.id.manuallyAddedLayout, R.id.manuallyAddedCount}, {R.id.facebookLayout, R.id.facebookCount},
                {R.id.alteredLayout, R.id.alteredCount}, {R.id.birthdaysLayout, R.id.birthdaysCount},
                {R.id.weddingAnniversariesLayout, R.id.weddingAnniversariesCount}, {R.id.otherEventsLayout, R.id.otherEventsCount}};
        List<List<String>> shown = new ArrayList<>();
        for (int[] category : categories) {
            int count = Integer.parseInt(text(screen, category[1]));
            click(screen, category[0]);
            // A category with no events never hides its status layout; it shows no_data_found
            // instead, so either state ends the wait.
            waitUntil(() -> screen.findViewById(R.id.eventsStatusLayout).getVisibility() == View.INVISIBLE
                    || text(screen, R.id.eventsStatusText).equals(screen.getString(R.string.no_data_found)));
            idle(300);
            shown.add(names(list(R.id.eventsRecyclerView)));
            // Each count on the Your Data screen must equal the number of rows its list shows.
            assertEquals(count, shown.get(shown.size() - 1).size());
            screen.onBackPressed();
            idle(500);
        }
        assertEquals(Arrays.asList("anil Kapoor"), shown.get(1));
        // Where the list's order is not under test, names are compared after a case-insensitive
        // sort.
        assertEquals(Arrays.asList("anil Kapoor", "Dev Patel", "Me Myself"), sorted(shown.get(2)));
        assertEquals(Arrays.asList("Bela Roy", "Chen Li"), sorted(shown.get(3)));
        assertEquals(Arrays.asList("Bela Roy"), shown.get(4));
        assertFalse(shown.get(7).contains("Me Myself"));

        // The sort chosen for all events is kept for the next visit.
        click(screen, R.id.allEventsLayout);
        waitUntil(() -> list(R.id.eventsRecyclerView).getVisibility() == View.VISIBLE);
        // Each press of the sort control moves to another sort method; the loop presses until the
        // label reads Name.
        while (!text(screen, R.id.sortMethodText).equals("Name")) {
            click(screen, R.id.eventSort);
            waitUntil(() -> list(R.id.eventsRecyclerView).getVisibility() == View.VISIBLE);
        }
        screen.onBackPressed();
        idle(500);
        click(screen, R.id.allEventsLayout);
        waitUntil(() -> list(R.id.eventsRecyclerView).getVisibility() == View.VISIBLE);
        idle(300);
        assertEquals("Name", text(screen, R.id.sortMethodText));
        // On the return visit the Name sort is still chosen: the names are in case-insensitive
        // order, with "anil" first.
        assertEquals(Arrays.asList("anil Kapoor", "Bela Roy", "Chen Li", "Dev Patel", "Me Myself"), names(list(R.id.eventsRecyclerView)));
    }

    @Test
    public void searchFiltersByNameAndShowsNoResults() throws Exception {
        seed(event("Meera Das", "Manual", "Birthday", 5), event("Meena Iyer", "Facebook", "Birthday", 50),
                event("Rahul Sen", "Manual", "Birthday", 150));
        idle(1500);
        click(screen, R.id.navigation_search);
        RecyclerView list = list(R.id.searchRecyclerView);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        idle(300);
        // The search list opens in name order, not date order: Meena, fifty days ahead, comes
        // before Meera, five days ahead.
        assertEquals(Arrays.asList("Meena Iyer", "Meera Das", "Rahul Sen"), names(list));

        click(screen, R.id.searchButton);
        EditText search = screen.findViewById(R.id.searchEditText);
        // Upper case and a trailing space still match both "Mee" names.
        search.setText("MEE ");
        waitUntil(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("Meena Iyer", "Meera Das"), names(list));
        search.setText("meeraz");
        // With no match the list is hidden and the status layout shows no_results_found.
        waitUntil(() -> list.getVisibility() == View.INVISIBLE);
        assertEquals(screen.getString(R.string.no_results_found), text(screen, R.id.searchStatusText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchStatusLayout).getVisibility());
    }

    @Test
    public void myProfileAddLinkAndUnlink() throws Exception {
        seed(event("Sita Ram", "Manual", "Birthday", 20), event("Gopal Rao", "Facebook", "Birthday", 30));
        idle(1500);
        click(screen, R.id.navigation_settings);
        click(screen, R.id.myProfile);
        waitUntil(() -> screen.findViewById(R.id.noPersonalInformationLayout).getVisibility() == View.VISIBLE);

        // Add details, then Add manual event: the user's own event.
        click(screen, R.id.addDetailsButton);
        click(screen, R.id.addManualEvent);
        ActivityController<EventAddActivity> add = follow(navigation, EventAddActivity.class);
        EventAddActivity own = add.get();
        // Month 7, day 14, saved through the add screen opened from My Profile, becomes the user's
        // own event and names the profile.
        saveBirthdayByHand(own, "Ravi Kumar", 7, 14);
        click(own, R.id.backButtonLayout);
        back(add, navigation);
        RecyclerView profile = list(R.id.myProfileEventsRecyclerView);
        waitUntil(() -> text(screen, R.id.myProfileNameText).equals("Ravi Kumar"));
        assertEquals(Arrays.asList(screen.getString(R.string.my_profile_event_description_1, "Birthday")), descriptions(profile));

        // Add existing event: search and select in AllEventsActivity link it.
        click(screen, R.id.addDetailsButton);
        click(screen, R.id.addExistingEvent);
        ActivityController<AllEventsActivity> all = follow(navigation, AllEventsActivity.class);
        AllEventsActivity choose = all.get();
        RecyclerView found = choose.findViewById(R.id.searchRecyclerView);
        // The search list offers the two other events but not Ravi Kumar, the user's own event.
        waitUntil(() -> names(found).equals(Arrays.asList("Gopal Rao", "Sita Ram")));
        click(choose, R.id.searchButton);
        ((EditText) choose.findViewById(R.id.searchEditText)).setText("sita");
        waitUntil(() -> names(found).equals(Arrays.asList("Sita Ram")));
        row(found, "Sita Ram").performClick();
        idle(500);
        click(choose, R.id.selectEvent);
        waitUntil(choose::isFinishing);
        back(all, navigation);
        waitUntil(() -> descriptions(profile).size() == 2);
        assertEquals(screen.getString(R.string.my_profile_event_description_2, "Sita Ram", "Birthday"), descriptions(profile).get(1));

        // Unlinking the linked event keeps it as an ordinary event.
        profileRow(profile, 1).performClick();
        ActivityController<EventManualActivity> linked = follow(navigation, EventManualActivity.class);
        EventManualActivity sita = linked.get();
        assertEquals(View.VISIBLE, sita.findViewById(R.id.myProfileInfo).getVisibility());
        click(sita, R.id.deleteButton);
        // Deleting a linked event shows my_profile_delete_info_2 and only unlinks it: the notice
        // disappears, the screen stays open and the profile list drops to one row.
        assertEquals(sita.getString(R.string.my_profile_delete_info_2), text(sita, R.id.myProfileDeleteInfo));
        click(sita, R.id.confirmDeleteButton);
        waitUntil(() -> sita.findViewById(R.id.myProfileInfo).getVisibility() == View.GONE);
        click(sita, R.id.backButtonLayout);
        back(linked, navigation);
        waitUntil(() -> descriptions(profile).size() == 1);

        // Deleting the user's own event unlinks every event; all stay in the list.
        click(screen, R.id.personalInformationLayout);
        ActivityController<EventManualActivity> mine = follow(navigation, EventManualActivity.class);
        click(mine.get(), R.id.deleteButton);
        // Deleting the user's own event shows my_profile_delete_info_1. Afterwards the profile is
        // empty, all three rows remain, each has type 0, and none is left out of
        // retrieveAllEventsExceptMyProfile.
        assertEquals(mine.get().getString(R.string.my_profile_delete_info_1), text(mine.get(), R.id.myProfileDeleteInfo));
        click(mine.get(), R.id.confirmDeleteButton);
        waitUntil(() -> mine.get().findViewById(R.id.myProfileInfo).getVisibility() == View.GONE);
        click(mine.get(), R.id.backButtonLayout);
        back(mine, navigation);
        waitUntil(() -> screen.findViewById(R.id.noPersonalInformationLayout).getVisibility() == View.VISIBLE);
        List<Person> stored = query(PersonDao::retrieveAll);
        assertEquals(3, stored.size());
        for (Person person : stored) assertEquals(Integer.valueOf(0), person.getType());
        assertEquals(3, query(PersonDao::retrieveAllEventsExceptMyProfile).size());
    }

    // ---- how a user moves between screens

    private static void idle(long millis) {
        // Advances the paused main looper by the given virtual time, running each task due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The 15-second limit is wall-clock time. Each round runs 50 virtual milliseconds of
        // main-looper work, then sleeps 5 real milliseconds so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("the screen never reached the expected state");
            idle(50);
            Thread.sleep(5);
        }
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when the view has a click listener, so a click that does
        // nothing fails here; the idle lets the response run.
        assertTrue(activity.findViewById(id).performClick());
        idle(500);
    }

    /** Turns a picker as a finger does, so its listener hears the change. */
    private static void pick(Activity activity, int id, int value) throws Exception {
        // NumberPicker.setValue does not call the value-change listener, so the private
        // setValueInternal is called with notify set to true.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(activity.findViewById(id), value, true);
    }

    /** Fills in the add screen with a name, a month and day and the first event, and saves. */
    private static void saveBirthdayByHand(EventAddActivity adding, String name, int month, int day) throws Exception {
        ((EditText) adding.findViewById(R.id.personNameEdit)).setText(name);
        click(adding, R.id.personDateEditableFrame);
        pick(adding, R.id.monthPicker, month);
        pick(adding, R.id.dayPicker, day);
        click(adding, R.id.confirmDateButton);
        click(adding, R.id.personEventEditableFrame);
        click(adding, R.id.confirmEventButton);
        click(adding, R.id.saveButton);
        waitUntil(() -> adding.findViewById(R.id.normalLayout).getVisibility() == View.VISIBLE);
    }

    /**
     * Waits for the home buttons, opens a list, and returns once its RecyclerView is visible.
     */
    private void openFromHome(int button) throws InterruptedException {
        idle(1500);
        waitUntil(() -> screen.findViewById(R.id.allEventsButton).getVisibility() == View.VISIBLE);
        click(screen, button);
        waitUntil(() -> list(R.id.eventsRecyclerView).getVisibility() == View.VISIBLE);
        idle(500);
    }

    /** Builds the activity the caller just started, pausing and stopping the caller as Android does. */
    private <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> caller, Class<T> type) {
        // Reads and consumes the caller's most recently started intent and keeps it in request for
        // back.
        request = shadowOf(caller.get()).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The caller is paused before the new activity is built and stopped after it is running,
        // in the order Android follows.
        caller.pause();
        ActivityController<T> started = Robolectric.buildActivity(type, request).setup();
        caller.stop();
        idle(500);
        return started;
    }

    /** Returns from a finished activity to its caller with the result it set. */
    private void back(ActivityController<? extends Activity> finished, ActivityController<? extends Activity> caller) {
        // Returns only from an activity that has called finish. The caller is restarted and gets
        // the result before it resumes, as Android delivers onActivityResult before onResume.
        assertTrue(finished.get().isFinishing());
        finished.pause();
        caller.restart();
        shadowOf(caller.get()).receiveResult(request, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
        caller.resume();
        finished.stop().destroy();
        idle(500);
    }

    /**
     * Looks only inside NavigationActivity; lists in a started activity are found through that
     * activity.
     */
    private RecyclerView list(int id) {
        return screen.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads only the latest toast's custom message view, so it must be called right after the
        // action that shows the toast.
        return text(ShadowToast.getLatestToast().getView(), R.id.custom_toast_message);
    }

    /** The names the list shows, top to bottom. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.personName);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static List<String> descriptions(RecyclerView list) {
        List<String> descriptions = new ArrayList<>();
        // Assumes every laid-out child of the profile list has a description view.
        for (int i = 0; i < list.getChildCount(); i++) descriptions.add(text(list.getChildAt(i), R.id.myProfileEventDescription));
        return descriptions;
    }

    /**
     * Returns the card inside the row so clicks reach its listener, and fails when no laid-out row
     * shows the name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.personName);
            if (shown != null && shown.getText().toString().equals(name)) return list.getChildAt(i).findViewById(R.id.personCard);
        }
        throw new AssertionError(name + " is not on the screen");
    }

    private static View profileRow(RecyclerView list, int index) {
        return list.getChildAt(index).findViewById(R.id.myProfileEventCard);
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        copy.sort(String.CASE_INSENSITIVE_ORDER);
        return copy;
    }

    // ---- what the database holds

    private static Person event(String name, String source, String event, int daysFromToday) {
        Person person = EventUtility.getInstance().personForManualAddition();
        person.setName(name);
        person.setSource(source);
        person.setEvent(event);
        // Days are counted as the app counts them: in leap 1972 until February ends, then in 1971.
        Calendar day = Calendar.getInstance();
        // For example, on 28 December the year is set to 1971, so six days on gives 3 January
        // 1972. On 10 January it is 1972, and sixteen days back gives 25 December 1971.
        day.set(Calendar.YEAR, day.get(Calendar.MONTH) <= Calendar.FEBRUARY ? 1972 : 1971);
        day.add(Calendar.DATE, daysFromToday);
        person.setDate(DateUtility.getModifiedDate(day.getTime()));
        return person;
    }

    private static void seed(Person... people) {
        // Inserts all given events in one DAO call, without going through RepositoryUtility.
        query(dao -> dao.insertAll(Arrays.asList(people)));
    }

    /** Runs a query off the main thread, as Room requires, on the database the app opened. */
    private static <T> T query(DaoCall<T> call) {
        try {
            // The DAO comes from the database RepositoryUtility holds in its static personDatabase
            // field, so the test and the app share one database. Any failure, including one inside
            // the DAO call, is rethrown as an AssertionError.
            Field field = RepositoryUtility.class.getDeclaredField("personDatabase");
            field.setAccessible(true);
            PersonDao dao = ((PersonDatabase) field.get(null)).daoAccess();
            Callable<T> task = () -> call.run(dao);
            // A new single-thread executor runs each call, and get blocks until it returns.
            return Executors.newSingleThreadExecutor().submit(task).get();
        } catch (Exception exception) {
            throw new AssertionError(exception);
        }
    }

    /**
     * A DAO call returning a value, so query can run it off the main thread.
     */
    private interface DaoCall<T> {
        T run(PersonDao dao);
    }

    private static Calendar calcutta(Person person) {
        // Reads the stored date in Asia/Calcutta so the year, month and day do not depend on the
        // device zone the test set.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        calendar.setTime(person.getDate());
        return calendar;
    }

    private static void assertStoredOnFirstOfJanuary1972(boolean favourite, int type) {
        // Requires exactly one stored event, dated 1 January 1972 in Asia/Calcutta, with the given
        // favourite flag and type.
        List<Person> stored = query(PersonDao::retrieveAll);
        assertEquals(1, stored.size());
        Calendar date = calcutta(stored.get(0));
        assertEquals(Arrays.asList(1972, Calendar.JANUARY, 1), Arrays.asList(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE)));
        assertEquals(favourite, stored.get(0).getFavourite());
        assertEquals(Integer.valueOf(type), stored.get(0).getType());
    }

    private static Bitmap picture(int colour, int width, int height) {
        // A bitmap of one solid ARGB colour, so any pixel, such as the centre one, shows which
        // picture was kept.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the pixels stored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
