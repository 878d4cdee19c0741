/*
 * Tests the repository's jobs end to end: each test builds people from EventUtility's templates,
 * hands them to the repository and reads the outcome only through callbacks that a dynamic proxy
 * records into one shared list. The await helper idles the main looper until a call with the
 * wanted name shows up, removes it and returns its arguments, so each job is awaited in the order
 * its callbacks are expected. A callback that no await consumes stays in the list and is returned
 * by a later await of the same name. setUp gives the same recorder to RepositoryUtility and
 * EventUtility, so calls from both land in one list.
 */
package com.renmerix.android.cakeday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.People;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.ParcelableUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Each job runs through RepositoryUtility as the screens call it, on real Room databases, and is
 * judged by what its callback reports.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class RepositoryUtilityTest {

    // Every callback the utility makes, as {method name, args...}; callbacks arrive on the main
    // thread.
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Obtained in setUp with the recorder as its callback; every test drives its jobs through this
     * one instance.
     */
    private RepositoryUtility repository;

    @Before
    public void setUp() throws Exception {
        StartAndNavigationTest.freshApp();
        // The same recorder goes to both utilities, so EventUtility's callbacks, such as
        // showByteData in the backup test, are awaited from the same list as the repository's.
        CallbackUtility callback = recorder(calls);
        repository = RepositoryUtility.getInstance(RuntimeEnvironment.getApplication(), callback);
        EventUtility.getInstance(callback);
    }

    /** A callback that records every call the utility makes into calls. */
    static CallbackUtility recorder(List<Object[]> calls) {
        // Every interface method goes to one handler that stores the method name followed by the
        // arguments, so a call showUpdatedData(p) is kept as {"showUpdatedData", p}.
        return (CallbackUtility) Proxy.newProxyInstance(
                CallbackUtility.class.getClassLoader(), new Class<?>[]{CallbackUtility.class},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    // A method with no parameters gets null for args, so then only the name is
                    // stored.
                    if (args != null) call.addAll(Arrays.asList(args));
                    calls.add(call.toArray());
                    return null;
                });
    }

    private Object[] await(String method) throws InterruptedException {
        return await(calls, method);
    }

    /** Runs the main looper until the named callback arrives, and returns its arguments. */
    static Object[] await(List<Object[]> calls, String method) throws InterruptedException {
        // The 10 second limit is wall-clock time; each pass first runs the tasks queued on the
        // main looper, where callbacks are posted, and then scans the recorded calls.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The scan runs oldest first, so two calls with the same name, as after two quick
            // updates, come back in the order they were made; calls with other names are left for
            // later awaits.
            for (Iterator<Object[]> iterator = calls.iterator(); iterator.hasNext(); ) {
                Object[] call = iterator.next();
                if (call[0].equals(method)) {
                    // Removing the match makes the next await for the same name wait for a new
                    // call instead of returning this one again.
                    iterator.remove();
                    // The method name is dropped, so index 0 of the result is the callback's first
                    // argument.
                    return Arrays.copyOfRange(call, 1, call.length);
                }
            }
            // Gives the database threads time to post their results before the looper is idled
            // again.
            Thread.sleep(5);
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("No " + method + " callback");
        return null;
    }

    /**
     * Keeps the list's order, so the assertions below check the order the queries return, not just
     * membership.
     */
    private List<String> ids(Object people) {
        List<String> ids = new ArrayList<>();
        for (Person person : (List<Person>) people) ids.add(person.getUniqueId());
        return ids;
    }

    /** Event dates are kept in 1972, in the zone the app reads them in. */
    private static Date date(int month, int day) {
        // clear() zeroes every field, including the time of day, so two calls for the same day
        // give equal Dates and each one is the start of that day.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        calendar.clear();
        calendar.set(1972, month, day);
        return calendar.getTime();
    }

    private static Person person(String id, String source, Date date) {
        // Only id, name, event, source and date are set; every other field keeps the manual
        // template's value, which the first test reads back as favourite false, altered false and
        // type 0.
        Person person = EventUtility.getInstance().personForManualAddition();
        person.setUniqueId(id);
        person.setName("Name " + id);
        person.setEvent("Birthday");
        person.setSource(source);
        person.setDate(date);
        return person;
    }

    /**
     * Awaiting each create before the next keeps rows in argument order and leaves no
     * showUpdatedData behind for a later await.
     */
    private void create(Person... people) throws InterruptedException {
        for (Person person : people) {
            repository.createEvent(person);
            await("showUpdatedData");
        }
    }

    @Test
    public void createdEventIsStoredAndRetrievedWithAllItsFields() throws Exception {
        Person person = person("a", "Manual", date(Calendar.MARCH, 5));
        person.setPicture(new byte[]{1, 2, 3});
        repository.createEvent(person);
        assertEquals(person, await("showUpdatedData")[0]);

        repository.retrieveAllEvents();
        List<Person> stored = (List<Person>) await("showPeopleData")[0];
        assertEquals(1, stored.size());
        Person read = stored.get(0);
        assertEquals("Name a", read.getName());
        assertEquals(date(Calendar.MARCH, 5), read.getDate());
        assertEquals("Manual", read.getSource());
        assertEquals("Birthday", read.getEvent());
        assertEquals(false, read.getFavourite());
        assertEquals(false, read.getAltered());
        assertEquals(Integer.valueOf(0), read.getType());
        assertArrayEquals(new byte[]{1, 2, 3}, read.getPicture());
    }

    @Test
    public void updateTogglesFavouriteAndDeleteRemovesTheEvent() throws Exception {
        Person person = person("a", "Manual", date(Calendar.MARCH, 5));
        Person second = person("b", "Manual", date(Calendar.MAY, 1));
        create(person, second, person("c", "Manual", date(Calendar.JUNE, 1)));

        // Two favourites toggled one right after the other: each update writes its own person.
        Person favourite = new Person(person);
        favourite.setFavourite(true);
        Person secondFavourite = new Person(second);
        secondFavourite.setFavourite(true);
        repository.updateEvent(favourite);
        repository.updateEvent(secondFavourite);
        // Both updates are sent before either is awaited; the two callbacks come back in the order
        // sent, favourite first.
        assertEquals(favourite, await("showUpdatedData")[0]);
        assertEquals(secondFavourite, await("showUpdatedData")[0]);
        repository.retrieveFavouriteEvents();
        assertEquals(List.of("a", "b"), ids(await("showPeopleData")[0]));

        repository.deleteEvent(favourite);
        assertEquals(favourite, await("showDeletedData")[0]);
        repository.retrieveCount();
        // updateProgress carries the count at index 3: after a is deleted, two rows remain, b and
        // c.
        assertEquals(2, await("updateProgress")[3]);
        // A second create with the same id is ignored, not a second row.
        create(person("b", "Manual", date(Calendar.JUNE, 1)));
        repository.retrieveAllEvents();
        List<Person> stored = (List<Person>) await("showPeopleData")[0];
        assertEquals(List.of("b", "c"), ids(stored));
        // b keeps its first date, 1 May, and not the 1 June of the ignored duplicate.
        assertEquals(date(Calendar.MAY, 1), stored.get(0).getDate());
    }

    @Test
    public void categoryRetrievalsAndAppDataCountTheirOwnEvents() throws Exception {
        Person manual = person("manual", "Manual", date(Calendar.JANUARY, 1));
        manual.setFavourite(true);
        Person facebook = person("facebook", "Facebook", date(Calendar.FEBRUARY, 1));
        Person altered = person("altered", "Facebook", date(Calendar.MARCH, 1));
        altered.setAltered(true);
        Person profile = EventUtility.getInstance().personForMyProfile(new Person());
        // Four rows: manual (a favourite), facebook, altered (same source, marked altered) and the
        // profile person, which the queries below count among the manual and the wedding events.
        create(manual, facebook, altered, profile);

        repository.retrieveManuallyAddedEvents();
        assertEquals(List.of("manual", profile.getUniqueId()), ids(await("showPeopleData")[0]));
        repository.retrieveFacebookEvents();
        assertEquals(List.of("facebook", "altered"), ids(await("showPeopleData")[0]));
        repository.retrieveAlteredEvents();
        assertEquals(List.of("altered"), ids(await("showPeopleData")[0]));
        repository.retrieveFavouriteEvents();
        assertEquals(List.of("manual"), ids(await("showPeopleData")[0]));
        repository.retrieveBirthdayEvents();
        assertEquals(List.of("manual", "facebook", "altered"), ids(await("showPeopleData")[0]));
        repository.retrieveWeddingEvents();
        assertEquals(List.of(profile.getUniqueId()), ids(await("showPeopleData")[0]));
        repository.retrieveOtherEvents();
        assertEquals(List.of("manual", "facebook", "altered"), ids(await("showPeopleData")[0]));

        // The eight counts follow from the four rows: all 4, favourites 1, manual 2 (manual and
        // the profile), source 2, altered 1, birthdays 3, weddings 1 (the profile), other 3.
        repository.retrieveAppData();
        // all, favourites, manual, facebook, altered, birthdays, weddings, other
        assertArrayEquals(new Object[]{4, 1, 2, 2, 1, 3, 1, 3}, await("showAppData"));
    }

    @Test
    public void dateRangesIncludeBothEndsAndWrapAroundTheYearEnd() throws Exception {
        Person january = person("january", "Manual", date(Calendar.JANUARY, 3));
        Person june = person("june", "Manual", date(Calendar.JUNE, 15));
        Person december = person("december", "Manual", date(Calendar.DECEMBER, 30));
        december.setFavourite(true);
        create(december, june, january);
        long juneStart = date(Calendar.JUNE, 15).getTime();
        long lateDecember = date(Calendar.DECEMBER, 25).getTime();
        long earlyJanuary = date(Calendar.JANUARY, 5).getTime();

        // Each bound is the start of its day, so the 30 December event is found only because the
        // end bound is inclusive; 3 January lies before the start.
        repository.retrieveAllEvents(juneStart, date(Calendar.DECEMBER, 30).getTime());
        assertEquals(List.of("june", "december"), ids(await("showPeopleData")[0]));
        // The end before the start: 25 Dec to 5 Jan takes in both year ends, January first.
        repository.retrieveAllEvents(lateDecember, earlyJanuary);
        // 15 June lies outside both halves of the wrapped range; the two matches come in 1972 date
        // order, 3 January before 30 December.
        assertEquals(List.of("january", "december"), ids(await("showPeopleData")[0]));

        // The reminders' forms: favourites only, and events not linked to the profile.
        repository.retrieveFavouriteFilteredEvents("ReminderType1", lateDecember, earlyJanuary);
        // The reminder type comes back as the first argument, ahead of the list.
        Object[] favourites = await("showReminderPeopleData");
        assertEquals("ReminderType1", favourites[0]);
        assertEquals(List.of("december"), ids(favourites[1]));
        repository.retrieveNonFavouriteFilteredEvents("ReminderType4", lateDecember, earlyJanuary);
        assertEquals(List.of("january", "december"), ids(await("showReminderPeopleData")[1]));
    }

    @Test
    public void eventsLinkToTheProfileAndUnlinkFromIt() throws Exception {
        Person june = person("june", "Manual", date(Calendar.JUNE, 15));
        Person july = person("july", "Manual", date(Calendar.JULY, 1));
        // As EventAddActivity saves a first profile event: type 1, so it reads as linked.
        Person own = EventUtility.getInstance().personForMyProfile(new Person());
        own.setName("Me");
        own.setDate(date(Calendar.JUNE, 20));
        create(june, july, own);

        repository.retrieveMyProfileFilteredEvents("MyProfileReminderType3",
                date(Calendar.JUNE, 1).getTime(), date(Calendar.JUNE, 30).getTime());
        // The second and third arguments are two lists; only the profile's own event, 20 June,
        // lies in the range and is linked, so both hold just it.
        Object[] reminder = await("showMyProfilePeopleData");
        assertEquals(List.of(own.getUniqueId()), ids(reminder[1]));
        assertEquals(List.of(own.getUniqueId()), ids(reminder[2]));

        // As AllEventsActivity links an event: it takes the profile's type and is updated.
        Person linked = new Person(june);
        // The profile template is used here only to read the profile's type, which is copied onto
        // the copy of june before the update.
        linked.setType(EventUtility.getInstance().personForMyProfile(own).getType());
        repository.updateEvent(linked);
        await("showUpdatedData");
        repository.retrieveMyProfileEvents();
        // june, 15 June, is listed before the profile's event on 20 June.
        assertEquals(List.of("june", own.getUniqueId()), ids(await("showPeopleData")[0]));
        repository.retrieveAllEventsExceptMyProfile();
        assertEquals(List.of("july"), ids(await("showPeopleData")[0]));

        repository.unlinkThisEventFromMyProfile(linked);
        // Unlinking sets the type back to 0, as the person in the callback shows.
        assertEquals(Integer.valueOf(0), ((Person) await("showUpdatedData")[0]).getType());
        repository.retrieveMyProfileEvents();
        assertEquals(List.of(own.getUniqueId()), ids(await("showPeopleData")[0]));

        repository.unlinkAllEventsFromMyProfile(own);
        await("showUpdatedData");
        repository.retrieveMyProfileEvents();
        // After unlinking all, not even the profile's own event reads as linked, so all three rows
        // fall outside the profile.
        assertEquals(List.of(), ids(await("showPeopleData")[0]));
        repository.retrieveAllEventsExceptMyProfile();
        assertEquals(3, ((List<?>) await("showPeopleData")[0]).size());
    }

    @Test
    public void syncKeepsFavouritesAndRebasesReviewedChangesFromTemp() throws Exception {
        Person kept = person("kept", "Facebook", date(Calendar.JANUARY, 1));
        kept.setAltered(true);
        kept.setName("Kept, renamed");
        Person replaced = person("replaced", "Facebook", date(Calendar.FEBRUARY, 1));
        replaced.setAltered(true);
        replaced.setName("Replaced, renamed");
        // This type is what puts replaced in the profile list checked at the end, so that check
        // shows a link surviving the sync.
        replaced.setType(2);
        Person favourite = person("favourite", "Facebook", date(Calendar.MARCH, 1));
        favourite.setFavourite(true);
        create(kept, replaced, favourite, person("plain", "Facebook", date(Calendar.APRIL, 1)));

        repository.prepareTask();
        // prepareTask reports 2 at index 3, matching the two altered rows, kept and replaced.
        assertEquals(2, await("updateProgress")[3]);
        repository.markAllItemsForReplace();
        // Marking all reports true at index 1; the temp count then follows the marks, 2 when all
        // are marked and 0 after unmarking.
        assertEquals(true, await("updateProgress")[1]);
        repository.retrieveTempCount();
        assertEquals(2, await("updateProgress")[3]);
        repository.unMarkAllItemsForReplace();
        await("updateProgress");
        repository.retrieveTempCount();
        assertEquals(0, await("updateProgress")[3]);

        // The review marks one altered event to take the imported data; the count follows.
        repository.retrieveAlteredData();
        List<Temp> temps = (List<Temp>) await("showAlteredData")[0];
        // The probe Temp carries only an id, so indexOf finds the row only if Temp equality goes
        // by id.
        Temp temp = new Temp();
        temp.setUniqueId("replaced");
        temp = temps.get(temps.indexOf(temp));
        temp.setReplaceFlag(true);
        // Two rows changed one right after the other: both choices are written.
        Temp other = temps.get(1 - temps.indexOf(temp));
        other.setReplaceFlag(true);
        repository.updateTemp(temp);
        repository.updateTemp(other);
        // The first updateProgress belongs to the first write; the next one carries at index 3 the
        // marked count after both writes, 2.
        await("updateProgress");
        assertEquals(2, await("updateProgress")[3]);
        other.setReplaceFlag(false);
        repository.updateTemp(other);
        // Clearing other's flag leaves only replaced marked, so the count drops to 1.
        assertEquals(1, await("updateProgress")[3]);

        // With every event read once, a restore's delete leaves only the favourite to be read.
        repository.retrieveAllEvents();
        assertEquals(4, ((List<Person>) await("showPeopleData")[0]).size());
        repository.deleteAllEvents();
        // The whole-store delete reports null where a single delete reports the person.
        assertNull(await("showDeletedData")[0]);
        repository.retrieveAllEvents();
        assertEquals(List.of("favourite"), ids(await("showPeopleData")[0]));

        ArrayList<Person> imported = new ArrayList<>();
        for (String id : new String[]{"kept", "replaced", "favourite", "plain"}) {
            // Each imported person reuses a stored id, so the insert meets the existing rows by
            // id.
            imported.add(EventUtility.getInstance().personForFacebookBirthday());
            imported.get(imported.size() - 1).setUniqueId(id);
            imported.get(imported.size() - 1).setName("Imported " + id);
            imported.get(imported.size() - 1).setDate(date(Calendar.MAY, 1));
        }
        repository.insertTask(imported);
        await("updateProgress");
        await("updateProgress");
        // Only the third progress step is checked: true at index 1 and 1 at index 3, matching the
        // one Temp left marked for replacement.
        Object[] rebased = await("updateProgress");
        assertEquals(true, rebased[1]);
        assertEquals(1, rebased[3]);

        repository.retrieveAllEvents();
        List<Person> stored = (List<Person>) await("showPeopleData")[0];
        assertEquals(4, stored.size());
        // kept, left unmarked, keeps its local rename; replaced, marked, takes the imported name;
        // favourite keeps its flag.
        for (Person person : stored) {
            if (person.getUniqueId().equals("kept")) assertEquals("Kept, renamed", person.getName());
            if (person.getUniqueId().equals("replaced")) assertEquals("Imported replaced", person.getName());
            if (person.getUniqueId().equals("favourite")) assertEquals(true, person.getFavourite());
        }
        // The event linked to the profile before the sync stays linked.
        repository.retrieveMyProfileEvents();
        assertEquals(List.of("replaced"), ids(await("showPeopleData")[0]));
        repository.retrieveTempCount();
        // After the sync no temp rows are counted.
        assertEquals(0, await("updateProgress")[3]);
    }

    @Test
    public void everyWriteStampsTheLocalBackupTime() throws Exception {
        repository.checkLastBackupTimeLocal();
        // A fresh store has no backup-time row, so the callback passes null.
        assertNull(await("showLastBackupTimeLocal")[0]);

        long before = new Date().getTime();
        create(person("a", "Manual", date(Calendar.MARCH, 5)));
        repository.checkLastBackupTimeLocal();
        App app = (App) await("showLastBackupTimeLocal")[0];
        assertNotNull(app);
        // The App row's value holds the time as decimal milliseconds, which must lie between the
        // clock before the create and after the read.
        long stamp = Long.parseLong(app.getValue());
        assertTrue(stamp >= before && stamp <= new Date().getTime());
    }

    @Test
    public void backupBytesTurnBackIntoTheSamePeople() throws Exception {
        Person plain = person("a", "Manual", date(Calendar.MARCH, 5));
        plain.setPicture(new byte[]{7, 8});
        // As the MyProfile extra: no name, event or picture.
        Person bare = EventUtility.getInstance().personForMyProfile(new Person());
        create(plain, bare);
        repository.retrieveAllEvents();
        ArrayList<Person> people = (ArrayList<Person>) await("showPeopleData")[0];

        // The bytes come back through EventUtility's callback on the shared recorder and are read
        // with the People parcelable creator.
        EventUtility.getInstance().prepareEventByteDataForBackup(people);
        byte[] bytes = (byte[]) await("showByteData")[0];
        List<Person> restored = ParcelableUtility.unMarshall(bytes, People.CREATOR).getPeople();

        assertEquals(people, restored);
        // Each field is also compared one by one, so the bare profile's missing name, event and
        // picture must come back the same way.
        for (int i = 0; i < people.size(); i++) {
            Person before = people.get(i), after = restored.get(i);
            assertEquals(before.getName(), after.getName());
            assertEquals(before.getDate(), after.getDate());
            assertEquals(before.getEvent(), after.getEvent());
            assertEquals(before.getType(), after.getType());
            assertArrayEquals(before.getPicture(), after.getPicture());
        }
    }
}
