/*
 * Creates Person and Temp records and runs search, sort, grouping and backup jobs off the main
 * thread. Every public job method cancels the tasks started before it, stores its inputs and
 * starts one new task; that task hands its result to the callback on the main thread as filtered
 * people, a bare sorted signal, Event rows with header positions, or marshalled bytes. Sort and
 * backup jobs change the caller's own list in place by rewriting each person's date, and the sort
 * jobs also reorder it. A callback must be set through getInstance(CallbackUtility) before a job
 * starts, because every result goes to it.
 */
package com.renmerix.android.cakeday.utilities;

import android.os.AsyncTask;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.People;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that builds Person records and runs search, sort, event-list and backup jobs as
 * AsyncTasks. The tasks take the static fields that the public entry points set when they are
 * made, and they report through the one shared CallbackUtility.
 */
public class EventUtility {

    /**
     * Created lazily by either getInstance overload and kept until resetInstance clears it; only
     * this reference is cleared, so the callback and the job inputs below survive a reset.
     */
    private static EventUtility eventUtility;
    /**
     * Each call of getInstance(CallbackUtility) replaces this, so a task still running reports to
     * the newest callback, not the one present when it started.
     */
    private static CallbackUtility callbackUtility;

    /**
     * Inputs of the latest job. Sort and backup jobs store the caller's own list here, not a copy,
     * so the caller sees its list reordered and its people's dates rewritten.
     */
    private static ArrayList<Person> sortList;
    private static String sortMethod;
    private static String eventType;
    private static ArrayList<Event> eventList;
    /**
     * Header indexes from the last PrepareEvents run, written back on the main thread in
     * onPostExecute; a run with a sort method passes on whatever array is already here.
     */
    private static Integer[] headerPosition;
    /**
     * A copy of the list given to searchPerson, so later adds or removes on the caller's list do
     * not disturb the filter loop; the Person objects themselves are shared.
     */
    private static ArrayList<Person> searchList;

    /**
     * Only the most recent task of each kind is kept, and that is the one cancelAsyncTasks cancels
     * before a new job starts.
     */
    private FilterTask filterTask;
    private SortByNameTask sortByNameTask;
    private SortByMonthTask sortByMonthTask;
    private SortByDateTask sortByDateTask;
    private SortByUpcomingDateTask sortByUpcomingDateTask;
    private PrepareEvents prepareEvents;
    private PrepareByteData prepareByteData;

    /**
     * Null until the first addPerson call; getListSize reports 0 for that case and getPersonList
     * returns null.
     */
    private ArrayList<Person> personList;

    /**
     * Leaves the callback untouched, so a callback set earlier stays in use.
     */
    public static EventUtility getInstance() {
        if (Objects.equals(null, eventUtility))
            eventUtility = new EventUtility();
        return eventUtility;
    }

    public static EventUtility getInstance(CallbackUtility callback) {
        if (Objects.equals(null, eventUtility))
            eventUtility = new EventUtility();
        callbackUtility = callback;
        return eventUtility;
    }

    public static void resetInstance() {
        eventUtility = null;
    }

    // 0 - For a Facebook Person
    public Person personForFacebookBirthday() {
        // Leaves the unique id, name and date unset for the caller to fill; only source, event and
        // the defaults are set here.
        final Person person = new Person();
        person.setSource(AppConstantsUtility.SOURCE_FACEBOOK);
        person.setEvent(AppConstantsUtility.EVENT_BIRTHDAY);
        person.setFavourite(AppConstantsUtility.DEFAULT_FAVOURITE);
        person.setAltered(AppConstantsUtility.DEFAULT_ALTERED);
        person.setType(AppConstantsUtility.DEFAULT_TYPE);
        return person;
    }

    // 0 - For a manual person
    public Person personForManualAddition() {
        // Each call gets a fresh random UUID as its id; event, name and date are left for the
        // caller.
        Person person = new Person();
        person.setUniqueId(UUID.randomUUID().toString());
        person.setSource(AppConstantsUtility.SOURCE_MANUAL);
        person.setFavourite(AppConstantsUtility.DEFAULT_FAVOURITE);
        person.setAltered(AppConstantsUtility.DEFAULT_ALTERED);
        person.setType(AppConstantsUtility.DEFAULT_TYPE);
        return person;
    }

    // Type > 0: 2 when the profile has a name, otherwise 1
    public Person personForMyProfile(Person person) {
        // Builds a new record rather than changing the argument: the id is a new random UUID after
        // the MyProfile- prefix, so repeated calls never share an id, and only the name and
        // picture come from the argument.
        final Person tempPerson = new Person();
        tempPerson.setUniqueId("MyProfile-" + UUID.randomUUID().toString());
        tempPerson.setName((person.getName()));
        tempPerson.setDate(DateUtility.toDate(0L));
        tempPerson.setSource(AppConstantsUtility.SOURCE_MANUAL);
        tempPerson.setFavourite(AppConstantsUtility.DEFAULT_FAVOURITE);
        tempPerson.setAltered(AppConstantsUtility.DEFAULT_ALTERED);
        tempPerson.setType(!Objects.equals(null, person.getName()) ? AppConstantsUtility.SECONDARY_TYPE : AppConstantsUtility.PRIMARY_TYPE);
        tempPerson.setPicture(person.getPicture());
        return tempPerson;
    }

    /**
     * One Temp per person, in the same order, each with its replace flag reset to the default; an
     * empty list gives an empty result.
     */
    public ArrayList<Temp> copyToTemp(ArrayList<Person> personList) {
        ArrayList<Temp> temps = new ArrayList<>();
        for (Person person : personList) {
            Temp temp = new Temp();
            temp.setUniqueId(person.getUniqueId());
            temp.setName(person.getName());
            temp.setDate(person.getDate());
            temp.setSource(person.getSource());
            temp.setEvent(person.getEvent());
            temp.setFavourite(person.getFavourite());
            temp.setAltered(person.getAltered());
            temp.setType(person.getType());
            temp.setReplaceFlag(AppConstantsUtility.DEFAULT_REPLACE_FLAG);
            temp.setPicture(person.getPicture());
            temps.add(temp);
        }
        return temps;
    }

    /**
     * The reverse of copyToTemp for one record; the replace flag has no Person field and is
     * dropped.
     */
    public Person copyToPerson(Temp temp) {
        final Person person = new Person();
        person.setUniqueId(temp.getUniqueId());
        person.setName(temp.getName());
        person.setDate(temp.getDate());
        person.setSource(temp.getSource());
        person.setEvent(temp.getEvent());
        person.setFavourite(temp.getFavourite());
        person.setAltered(temp.getAltered());
        person.setType(temp.getType());
        person.setPicture(temp.getPicture());
        return person;
    }

    /**
     * Matches people whose name, lowercased with every space removed, contains the query treated
     * the same way. For example "am" matches "Anna Marie" through "annamarie". An empty query
     * matches every person.
     */
    private static class FilterTask extends AsyncTask<String, Void, ArrayList<Person>> {
        @Override
        protected ArrayList<Person> doInBackground(String... strings) {
            // Stays null until the first match, so the callback receives null, not an empty list,
            // when nothing matches.
            ArrayList<Person> filteredList = null;
            for (Iterator<Person> iterator = searchList.iterator(); iterator.hasNext(); ) {
                Person person = iterator.next();
                String personName = person.getName().toLowerCase().replaceAll(" ", "");
                String keyword = strings[0].toLowerCase().replaceAll(" ", "");
                if (personName.contains(keyword)) {
                    if (Objects.equals(null, filteredList))
                        filteredList = new ArrayList<>();
                    filteredList.add(person);
                }
            }
            return filteredList;
        }

        @Override
        protected void onPostExecute(ArrayList<Person> filteredList) {
            // AsyncTask runs this on the main thread and skips it for a cancelled task, so a
            // superseded search never reaches the callback.
            callbackUtility.showFilteredData(filteredList);
            super.onPostExecute(filteredList);
        }
    }

    /**
     * Orders names case-insensitively after trimming outer spaces; inner spaces take part in the
     * comparison as written.
     */
    private static class SortByName implements Comparator<Person> {
        @Override
        public int compare(Person o1, Person o2) {
            return o1.getName().toLowerCase().trim().compareTo(o2.getName().toLowerCase().trim());
        }
    }

    /**
     * Stamps each date with a year that splits the list into upcoming and passed entries, then
     * leaves the list in name order; the rewritten dates stay on the shared Person objects.
     */
    private static class SortByNameTask extends AsyncTask<Void, Void, Void> {
        // The list this task was started on; a later request sets the static field to its own.
        private final ArrayList<Person> sortList = EventUtility.sortList;

        @Override
        protected Void doInBackground(Void... voids) {
            int firstYear;
            int secondYear;
            Calendar today = Calendar.getInstance();
            DateUtility.clearTime(today);
            firstYear = 1971;
            secondYear = 1972;
            // Chooses the years stamped on dates. Upcoming entries get firstYear and passed ones
            // get secondYear, so upcoming dates sort earlier. Up to 29 February the upcoming part
            // can hold 29 February, so it gets leap year 1972 and passed entries get 1973. Later
            // in the year only passed entries can hold it, and they get 1972. Either way a 29
            // February date stays valid and does not roll to 1 March.
            if (today.get(Calendar.MONTH) == 0 || (today.get(Calendar.MONTH) == 1 && today.get(Calendar.DAY_OF_MONTH) <= 29)) {
                firstYear = 1972;
                secondYear = 1973;
            }
            // The split below needs month-day order, so that all passed entries come before all
            // upcoming ones.
            Collections.sort(sortList, new SortByMonth());
            ArrayList<Person> tempList = new ArrayList<>();
            int index = -1;
            for (int i = 0; i < sortList.size(); i++) {
                Calendar calendarTemp = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                calendarTemp.setTime(sortList.get(i).getDate());
                DateUtility.clearTime(calendarTemp);
                calendarTemp.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                // Yesterday in the same year as the dates it is compared with. Day 0 of a month
                // rolls back leniently to the last day of the previous month, so on 1 March
                // yesterday becomes the last day of February.
                Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                DateUtility.clearTime(yesterday);
                yesterday.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                yesterday.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
                yesterday.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
                // A date equal to yesterday is not after it, so today is the first upcoming day.
                // With today 10 June and dates 3 Feb, 10 June, 25 Dec, index becomes 1.
                if (calendarTemp.getTime().after(yesterday.getTime())) {
                    index = i;
                    break;
                }
            }
            // No upcoming entry was found, so every entry counts as passed.
            if (index == -1)
                index = sortList.size();
            // Upcoming entries go first and passed ones after, each group still in month-day
            // order; the example gives 10 June 1971, 25 Dec 1971, 3 Feb 1972.
            for (int i = index; i < sortList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, firstYear);
                sortList.get(i).setDate(calendar.getTime());
                tempList.add(sortList.get(i));
            }
            for (int i = 0; i < index; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, secondYear);
                sortList.get(i).setDate(calendar.getTime());
                tempList.add(sortList.get(i));
            }
            // tempList holds exactly the people of sortList, so the copy fits and writes the new
            // order into the caller's list.
            Collections.copy(sortList, tempList);
            // Collections.sort is stable, so people with equal names keep the upcoming-first order
            // from the copy.
            Collections.sort(sortList, new SortByName());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The callback gets no data; it reads the caller's list, which now holds the result.
            callbackUtility.showSortedData();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Compares month, then day of month, in the shared time zone, ignoring year and time of day.
     * For 3 March against 15 March it returns 3 - 15 = -12; across months it returns -1 or 1.
     */
    private static class SortByMonth implements Comparator<Person> {
        @Override
        public int compare(Person o1, Person o2) {
            Calendar calendarTemp1 = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
            calendarTemp1.setTime(o1.getDate());
            Calendar calendarTemp2 = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
            calendarTemp2.setTime(o2.getDate());
            int month1 = calendarTemp1.get(Calendar.MONTH);
            int month2 = calendarTemp2.get(Calendar.MONTH);
            if (month1 < month2)
                return -1;
            else if (month1 == month2)
                return calendarTemp1.get(Calendar.DAY_OF_MONTH) - calendarTemp2.get(Calendar.DAY_OF_MONTH);
            else
                return 1;
        }
    }

    /**
     * Same year stamping and split as SortByNameTask, but the final sort ignores the new years, so
     * the list ends in plain calendar order from January.
     */
    private static class SortByMonthTask extends AsyncTask<Void, Void, Void> {
        // The list this task was started on; a later request sets the static field to its own.
        private final ArrayList<Person> sortList = EventUtility.sortList;

        @Override
        protected Void doInBackground(Void... voids) {
            int firstYear;
            int secondYear;
            Calendar today = Calendar.getInstance();
            DateUtility.clearTime(today);
            firstYear = 1971;
            secondYear = 1972;
            // The condition holds on every January and February day, since February never passes
            // 29, so those two months use 1972 and 1973 and the rest of the year uses 1971 and
            // 1972.
            if (today.get(Calendar.MONTH) == 0 || (today.get(Calendar.MONTH) == 1 && today.get(Calendar.DAY_OF_MONTH) <= 29)) {
                firstYear = 1972;
                secondYear = 1973;
            }
            Collections.sort(sortList, new SortByMonth());
            ArrayList<Person> tempList = new ArrayList<>();
            int index = -1;
            for (int i = 0; i < sortList.size(); i++) {
                Calendar calendarTemp = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                calendarTemp.setTime(sortList.get(i).getDate());
                DateUtility.clearTime(calendarTemp);
                calendarTemp.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                DateUtility.clearTime(yesterday);
                yesterday.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                yesterday.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
                yesterday.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
                if (calendarTemp.getTime().after(yesterday.getTime())) {
                    index = i;
                    break;
                }
            }
            if (index == -1)
                index = sortList.size();
            for (int i = index; i < sortList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, firstYear);
                sortList.get(i).setDate(calendar.getTime());
                tempList.add(sortList.get(i));
            }
            for (int i = 0; i < index; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, secondYear);
                sortList.get(i).setDate(calendar.getTime());
                tempList.add(sortList.get(i));
            }
            Collections.copy(sortList, tempList);
            // Stable sort: entries sharing a month and day keep the upcoming-then-passed order
            // from the copy.
            Collections.sort(sortList, new SortByMonth());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callbackUtility.showSortedData();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Leaves the list upcoming-first: entries from today to 31 December, then those from 1 January
     * up to yesterday, the two groups marked by their years.
     */
    private static class SortByUpcomingDateTask extends AsyncTask<Void, Void, Void> {
        // The list this task was started on; a later request sets the static field to its own.
        private final ArrayList<Person> sortList = EventUtility.sortList;

        @Override
        protected Void doInBackground(Void... voids) {
            int firstYear;
            int secondYear;
            Calendar today = Calendar.getInstance();
            DateUtility.clearTime(today);
            firstYear = 1971;
            secondYear = 1972;
            if (today.get(Calendar.MONTH) == 0 || (today.get(Calendar.MONTH) == 1 && today.get(Calendar.DAY_OF_MONTH) <= 29)) {
                firstYear = 1972;
                secondYear = 1973;
            }
            Collections.sort(sortList, new SortByMonth());
            ArrayList<Person> tempList = new ArrayList<>();
            int index = -1;
            for (int i = 0; i < sortList.size(); i++) {
                Calendar calendarTemp = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                calendarTemp.setTime(sortList.get(i).getDate());
                DateUtility.clearTime(calendarTemp);
                calendarTemp.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                DateUtility.clearTime(yesterday);
                yesterday.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                yesterday.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
                yesterday.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
                if (calendarTemp.getTime().after(yesterday.getTime())) {
                    index = i;
                    break;
                }
            }
            if (index == -1)
                index = sortList.size();
            for (int i = index; i < sortList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, firstYear);
                sortList.get(i).setDate(calendar.getTime());
                tempList.add(sortList.get(i));
            }
            for (int i = 0; i < index; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, secondYear);
                sortList.get(i).setDate(calendar.getTime());
                tempList.add(sortList.get(i));
            }
            // No further sort: the copied order is the result.
            Collections.copy(sortList, tempList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callbackUtility.showSortedData();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Splits by distance in days from yesterday, so entries up to 30 days on either side form a
     * middle group between the far-ahead and the far-back entries.
     */
    private static class SortByDateTask extends AsyncTask<Void, Void, Void> {
        // The list this task was started on; a later request sets the static field to its own.
        private final ArrayList<Person> sortList = EventUtility.sortList;

        @Override
        protected Void doInBackground(Void... voids) {
            Collections.sort(sortList, new SortByMonth());
            ArrayList<Person> tempList = new ArrayList<>();
            int index = -1;
            // Taken in the device's default zone and, unlike the other tasks, with the current
            // time of day kept, so every diff below carries that time-of-day offset.
            Calendar yesterday = Calendar.getInstance();
            yesterday.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
            yesterday.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
            for (int i = 0; i < sortList.size(); i++) {
                // Read in the zone dates are kept in, as SortByMonth does, so 1 January stays in
                // January on a device west of it.
                Calendar date = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                date.setTime(sortList.get(i).getDate());
                date.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                long diff = date.getTimeInMillis() - yesterday.getTimeInMillis();
                // toDays truncates toward zero, so 30 days and some hours still count as 30 and
                // stay in the window; the first entry over 30 days ahead marks where the 1971
                // group starts, and in month-day order every later entry is further ahead.
                if (TimeUnit.MILLISECONDS.toDays(diff) > 30) {
                    index = i;
                    break;
                }
            }
            if (index == -1)
                index = sortList.size();
            for (int i = index; i < sortList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, 1971);
                sortList.get(i).setDate(calendar.getTime());
                tempList.add(sortList.get(i));
            }
            // The list is in month-day order, so entries more than 30 days before yesterday form a
            // prefix. lastPassedIndex ends on the last of them, and the loop below covers exactly
            // that prefix. The final order is: entries over 30 days ahead (1971), entries within
            // the window (1972), then entries over 30 days back (1973). With yesterday 14 June, 1
            // May is -44 days and lands in the 1973 group.
            int lastPassedIndex = -1;
            for (int i = 0; i < index; i++) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                calendar.setTime(sortList.get(i).getDate());
                calendar.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                long diff = calendar.getTimeInMillis() - yesterday.getTimeInMillis();
                // -30.5 days truncates to -30, which is not below -30, so such an entry stays in
                // the window.
                if (TimeUnit.MILLISECONDS.toDays(diff) < -30) {
                    lastPassedIndex = i;
                } else {
                    // Window entries are stored with the DEFAULT_YEAR stamp set just above.
                    sortList.get(i).setDate(calendar.getTime());
                    tempList.add(sortList.get(i));
                }
            }
            // The far-back prefix goes last, so the oldest dates end up at the bottom.
            if (lastPassedIndex != -1) {
                for (int i = 0; i <= lastPassedIndex; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sortList.get(i).getDate());
                    calendar.set(Calendar.YEAR, 1973);
                    sortList.get(i).setDate(calendar.getTime());
                    tempList.add(sortList.get(i));
                }
            }
            // Every person lands in exactly one of the three groups, so tempList matches sortList
            // in size and the copy fits.
            Collections.copy(sortList, tempList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callbackUtility.showSortedData();
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Turns the list into Event rows: header rows, person rows and closing image rows. With no
     * sort method it fills five fixed sections; otherwise it starts a new header wherever the
     * label of the next person changes.
     */
    private static class PrepareEvents extends AsyncTask<Void, Void, ArrayList<Event>> {
        // What this task was started with, and the lists it builds: a later request sets the
        // static fields to its own, while this task may still be running.
        private final ArrayList<Person> sortList = EventUtility.sortList;
        private final String sortMethod = EventUtility.sortMethod;
        private final String eventType = EventUtility.eventType;
        private ArrayList<Event> eventList;
        private Integer[] headerPosition = EventUtility.headerPosition;

        @Override
        protected ArrayList<Event> doInBackground(Void... voids) {
            eventList = new ArrayList<>();
            // The fixed sections need sortList ordered by these labels; j only moves forward, so
            // each person lands in at most one section.
            if (Objects.equals(null, sortMethod)) {
                String[] headers = {AppConstantsUtility.RECENT, AppConstantsUtility.YESTERDAY, AppConstantsUtility.TODAY, AppConstantsUtility.TOMORROW, AppConstantsUtility.UPCOMING};
                headerPosition = new Integer[]{0, 0, 0, 0, 0};
                int j = 0, k = 0;
                for (int i = 0; i < 5; i++) {
                    String header = headers[i];
                    eventList.add(new Event(header));
                    // Index of this header row in eventList. With two recent people the rows are
                    // header, person, person, end image, so the next header sits at index 4; an
                    // empty section adds only its no-data row, so the next header comes two rows
                    // later.
                    headerPosition[k++] = eventList.size() - 1;
                    int count = 0;
                    for (; j < sortList.size(); j++) {
                        String label = DateUtility.getUserReadableHeaderForEvents(sortList.get(j).getDate());
                        if (Objects.equals(header, label)) {
                            eventList.add(new Event(sortList.get(j)));
                            count++;
                        } else {
                            // A person whose label differs ends this section and is tried against
                            // the next header; a person matching none of the remaining headers
                            // leaves every later section empty, and neither it nor anyone after it
                            // is added.
                            break;
                        }
                        header = label;
                    }
                    // Each section closes with one extra row: a no-data image when empty,
                    // otherwise an end image picked by section number, v01 for sections 0 and 3,
                    // v02 for 1 and 4, v03 for 2.
                    if (count == 0) {
                        eventList.add(new Event(R.drawable.ic_no_data));
                    } else {
                        if (i == 0 || i == 3)
                            eventList.add(new Event(R.drawable.ic_end_of_list_v01));
                        else if (i == 1 || i == 4)
                            eventList.add(new Event(R.drawable.ic_end_of_list_v02));
                        else
                            eventList.add(new Event(R.drawable.ic_end_of_list_v03));
                    }
                }
            } else {
                // Each sorted branch expects equal labels to sit next to each other; a label seen
                // again after a different one gets a second header row. headerPosition is not
                // rebuilt in this branch.
                String previousLabel;
                // A method matching no case adds nothing, so the result is an empty list.
                switch (sortMethod) {
                    case AppConstantsUtility.DATE:
                        previousLabel = "";
                        for (int i = 0; i < sortList.size(); i++) {
                            String label = DateUtility.getUserReadableHeader(sortList.get(i).getDate(), eventType);
                            if (!Objects.equals(previousLabel, label)) {
                                eventList.add(new Event(label));
                                previousLabel = label;
                            }
                            eventList.add(new Event(sortList.get(i)));
                        }
                        // An empty list gets no closing row, so the result stays empty.
                        if (eventList.size() > 0)
                            eventList.add(new Event("", R.drawable.ic_end_of_list_v03));
                        break;
                    case AppConstantsUtility.MONTH:
                        previousLabel = "";
                        for (int i = 0; i < sortList.size(); i++) {
                            String month = DateUtility.getMonth(sortList.get(i).getDate());
                            if (!Objects.equals(previousLabel, month)) {
                                eventList.add(new Event(month));
                                previousLabel = month;
                            }
                            eventList.add(new Event(sortList.get(i)));
                        }
                        if (eventList.size() > 0)
                            eventList.add(new Event("", R.drawable.ic_end_of_list_v02));
                        break;
                    case AppConstantsUtility.NAME:
                        previousLabel = "";
                        for (int i = 0; i < sortList.size(); i++) {
                            // The header is the first character as written, so "alice" and "Alice"
                            // get separate headers.
                            String alpha = String.valueOf(sortList.get(i).getName().charAt(0));
                            if (!Objects.equals(previousLabel, alpha)) {
                                eventList.add(new Event(alpha));
                                previousLabel = alpha;
                            }
                            eventList.add(new Event(sortList.get(i)));
                        }
                        if (eventList.size() > 0)
                            eventList.add(new Event("", R.drawable.ic_end_of_list_v01));
                        break;
                }
            }
            return eventList;
        }

        @Override
        protected void onPostExecute(ArrayList<Event> events) {
            // Stored on the main thread so the next run with a sort method passes these positions
            // on.
            EventUtility.headerPosition = headerPosition;
            callbackUtility.showResult(events, headerPosition);
            super.onPostExecute(events);
        }
    }

    /**
     * Serialises the list for backup after moving each date into the shared zone and year.
     */
    private static class PrepareByteData extends AsyncTask<Void, Void, byte[]> {
        // The list this task was started on; a later request sets the static field to its own.
        private final ArrayList<Person> sortList = EventUtility.sortList;

        @Override
        protected byte[] doInBackground(Void... voids) {
            for (Person person : sortList) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(person.getDate());
                // With DST_OFFSET set explicitly to 0, getTime computes the instant from the local
                // fields without any daylight-saving offset, so dates inside daylight-saving time
                // shift by that offset.
                calendar.set(Calendar.DST_OFFSET, 0);
                Calendar calendarTemp = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                calendarTemp.setTime(calendar.getTime());
                calendarTemp.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                // Rewrites the caller's people, so their dates stay changed after the backup.
                person.setDate(calendarTemp.getTime());
            }
            // People wraps the whole list so ParcelableUtility can marshal it as one object.
            return ParcelableUtility.marshall(new People(sortList));
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            callbackUtility.showByteData(bytes);
            super.onPostExecute(bytes);
        }
    }

    public ArrayList<Person> getPersonList() {
        return personList;
    }

    /**
     * Skips a person the list already contains by equals, so a repeated add does nothing; the
     * contains check scans the whole list each time.
     */
    public void addPerson(Person person) {
        if (Objects.equals(null, personList))
            personList = new ArrayList<>();
        if (!personList.contains(person))
            personList.add(person);
    }

    public int getListSize() {
        if (!Objects.equals(null, personList))
            return personList.size();
        else
            return 0;
    }

    /**
     * The progress callback fires before the filter starts, so the caller can show a busy state;
     * it fires even when the query will match nothing.
     */
    public void searchPerson(ArrayList<Person> list, String query) {
        cancelAsyncTasks();
        callbackUtility.showFilterProgress();
        searchList = new ArrayList<>(list);
        filterTask = new FilterTask();
        filterTask.execute(query);
    }

    public void sortListByName(ArrayList<Person> sortablePersonList) {
        cancelAsyncTasks();
        sortList = sortablePersonList;
        sortByNameTask = new SortByNameTask();
        sortByNameTask.execute();
    }

    public void sortListByMonth(ArrayList<Person> sortablePersonList) {
        cancelAsyncTasks();
        sortList = sortablePersonList;
        sortByMonthTask = new SortByMonthTask();
        sortByMonthTask.execute();
    }

    public void sortListByDate(ArrayList<Person> sortablePersonList) {
        cancelAsyncTasks();
        sortList = sortablePersonList;
        sortByDateTask = new SortByDateTask();
        sortByDateTask.execute();
    }

    public void sortListByUpcomingDate(ArrayList<Person> sortablePersonList) {
        cancelAsyncTasks();
        sortList = sortablePersonList;
        sortByUpcomingDateTask = new SortByUpcomingDateTask();
        sortByUpcomingDateTask.execute();
    }

    /**
     * The list must already be ordered to match method; type is passed on to DateUtility only for
     * DATE headers.
     */
    public void prepareEventList(ArrayList<Person> personList, String method, String type) {
        cancelAsyncTasks();
        sortList = personList;
        sortMethod = method;
        eventType = type;
        eventList = null;
        prepareEvents = new PrepareEvents();
        prepareEvents.execute();
    }

    /**
     * A null method selects the five fixed sections.
     */
    public void prepareEventList(ArrayList<Person> personList) {
        cancelAsyncTasks();
        sortList = personList;
        sortMethod = null;
        eventType = null;
        eventList = null;
        prepareEvents = new PrepareEvents();
        prepareEvents.execute();
    }

    /**
     * The three nulls clear the grouping inputs of an earlier job; the backup task reads only
     * sortList.
     */
    public void prepareEventByteDataForBackup(ArrayList<Person> personList) {
        cancelAsyncTasks();
        sortList = personList;
        sortMethod = null;
        eventType = null;
        eventList = null;
        prepareByteData = new PrepareByteData();
        prepareByteData.execute();
    }

    /**
     * cancel(true) also interrupts the worker thread, but none of the loops check isCancelled, so
     * a cancelled task may still finish changing its list; only its onPostExecute is skipped.
     */
    public void cancelAsyncTasks() {
        if (!Objects.equals(null, filterTask))
            filterTask.cancel(true);
        if (!Objects.equals(null, sortByNameTask))
            sortByNameTask.cancel(true);
        if (!Objects.equals(null, sortByMonthTask))
            sortByMonthTask.cancel(true);
        if (!Objects.equals(null, sortByDateTask))
            sortByDateTask.cancel(true);
        if (!Objects.equals(null, sortByUpcomingDateTask))
            sortByUpcomingDateTask.cancel(true);
        if (!Objects.equals(null, prepareEvents))
            prepareEvents.cancel(true);
        if (!Objects.equals(null, prepareByteData))
            prepareByteData.cancel(true);
    }

}
