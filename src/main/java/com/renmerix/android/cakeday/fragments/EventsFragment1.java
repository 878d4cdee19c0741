/*
 * Shows a list of people's events for one event type taken from the activity's intent extras,
 * ordered by a sort method that is saved per type. onCreateView sets up the views, reads the
 * extras, sets the screen title and tab, then asks RepositoryUtility to fetch people, passing this
 * fragment as the callback target. The data comes back through the overridden callbacks:
 * showPeopleData keeps the people and sorts them or shows the empty state, showSortedData hands
 * them to EventUtility.prepareEventList, and showResult puts the finished event rows into the
 * adapter. personList, eventList, eventPosition, person, eventHolder and editFlag are shared
 * between these callbacks and the editor launch, so their order matters.
 */
package com.renmerix.android.cakeday.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.activities.EventFacebookActivity;
import com.renmerix.android.cakeday.activities.EventManualActivity;
import com.renmerix.android.cakeday.adapters.EventAdapter;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;
import com.renmerix.android.cakeday.views.CustomRecyclerViewDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Receives adapter, repository and event utility callbacks by overriding BaseFragment methods. No
 * result comes back from a fetch or sort call directly; each result arrives later through one of
 * these overrides.
 */
public class EventsFragment1 extends BaseFragment
{
    /**
     * People from the last fetch. The sort and event-list callbacks read this list, and
     * showUpdatedData swaps single entries in it.
     */
    private ArrayList<Person> personList;
    /**
     * Chooses which repository query runs, which sort setting is read and saved, and which title
     * is shown. It defaults to ALL_EVENTS.
     */
    private String eventType;
    /**
     * Left null unless both extras are present, and in that case updateNavigationActivity takes
     * its non-home branch.
     */
    private String requestFrom;
    private RecyclerView eventsRecyclerView;
    private EventAdapter eventAdapter;
    /**
     * Row holder saved by showEventOptions, so showEvent(Boolean) can use it later as the shared
     * element of the scene transition.
     */
    private EventAdapter.EventHolder eventHolder;
    private EventUtility eventUtility;
    private TextView sortMethodText;
    /**
     * One of NAME, MONTH or DATE. toggleSortMethod moves it through that cycle.
     */
    private String sortMethod;
    private LinearLayout searchSortLayout;
    private FrameLayout eventSearch;
    private FrameLayout eventSort;
    private ImageView eventsStatusImage;
    private TextView eventsStatusText;
    private LinearLayout eventsStatusLayout;
    private ProgressBar eventsStatusProgress;
    /**
     * Adapter position of the last row that was opened or long pressed. showUpdatedData uses it to
     * find the row it must replace.
     */
    private Integer eventPosition;
    /**
     * Rows from the last showResult. showUpdatedData maps eventPosition back to a person through
     * this list.
     */
    private ArrayList<Event> eventList;
    /**
     * Person saved by showEventOptions for the later showEvent(Boolean) call.
     */
    private Person person;
    private View view;
    /**
     * Passed once to the editor as EVENT_EDIT_TAG, then set back to false.
     */
    private Boolean editFlag;

    // Overridden Methods
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Each later step reads the views found in initialize, so initialize must come first.
        view = inflater.inflate(R.layout.fragment_events_1, container, false);
        initialize();
        // Must run before updateNavigationActivity and retrievePeopleData, because both of them
        // branch on eventType and requestFrom.
        getIntentData();
        updateNavigationActivity();
        retrievePeopleData();
        setListeners();
        return view;
    }
    @Override public void onResume()
    {
        // Another screen can set EVENT_STATE to mark that events changed. Removing the extra
        // before the refetch means later resumes skip the refresh until the extra is set again.
        super.onResume();
        if(!Objects.equals(null, navigationActivity.getIntent().getExtras()) && !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_STATE)))
        {
            // Remove event state intent extra
            navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
            // Refresh data
            retrievePeopleData();
        }
    }

    // Override Parent Class Methods
    @Override protected void initialize()
    {
        super.initialize();
        // Starts empty, so the list is not null before the first repository result arrives.
        personList = new ArrayList<>();
        eventsStatusLayout = view.findViewById(R.id.eventsStatusLayout);
        eventsStatusProgress = view.findViewById(R.id.eventsStatusProgress);
        eventsStatusImage = view.findViewById(R.id.eventsStatusImage);
        eventsStatusText = view.findViewById(R.id.eventsStatusText);
        eventsRecyclerView = view.findViewById(R.id.eventsRecyclerView);
        // The adapter and EventUtility get this fragment so they can call back into the callbacks
        // below.
        eventAdapter = new EventAdapter(this);
        eventUtility = EventUtility.getInstance(this);
        eventsRecyclerView.setAdapter(eventAdapter);
        // Add default android divider for each list item and subheader
        eventsRecyclerView.addItemDecoration(new DividerItemDecoration(eventsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // Vertical list whose rows are the adapter's event rows.
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        searchSortLayout = view.findViewById(R.id.searchSortLayout);
        eventSearch = view.findViewById(R.id.eventSearch);
        eventSort = view.findViewById(R.id.eventSort);
        // Initialise further recycler view decorations
        eventsRecyclerView.addItemDecoration(new CustomRecyclerViewDecoration(eventAdapter));
        // Initialise integer
        eventPosition = 0;
        // Initialise flag
        editFlag = false;
    }
    /**
     * Only overrides the defaults when both EVENT_TYPE_TAG and REQUEST_FROM_TAG are present. If
     * one of them is missing, the screen shows all events under the settings tab. Favourites, This
     * Week and This Month each keep their own saved sort. Every other type, for example BIRTHDAYS,
     * reads and writes the shared all-events setting.
     */
    private void getIntentData()
    {
        // Default event type
        eventType = AppConstantsUtility.ALL_EVENTS;
        // If event type and requester are passed through intent extras
        if(!Objects.equals(null, navigationActivity.getIntent().getExtras()) && !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_TYPE_TAG)) && !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.REQUEST_FROM_TAG)))
        {
            // Both extras are read with a cast, so each must be stored as a String.
            requestFrom = (String) navigationActivity.getIntent().getExtras().get(AppConstantsUtility.REQUEST_FROM_TAG);
            eventType = (String) navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_TYPE_TAG);
        }
        if(Objects.equals(eventType, AppConstantsUtility.FAVOURITES))
        {
            sortMethod = SharedPreferencesUtility.getInstance(context).readFavouriteEventsSortMethod();
        }
        else if(Objects.equals(eventType, AppConstantsUtility.THIS_WEEK))
        {
            sortMethod = SharedPreferencesUtility.getInstance(context).readThisWeekEventsSortMethod();
        }
        else if(Objects.equals(eventType, AppConstantsUtility.THIS_MONTH))
        {
            sortMethod = SharedPreferencesUtility.getInstance(context).readThisMonthEventsSortMethod();
        }
        else
        {
            sortMethod = SharedPreferencesUtility.getInstance(context).readAllEventsSortMethod();
        }
        // Shows the saved sort name before any data has loaded.
        sortMethodText = view.findViewById(R.id.sortMethodText);
        sortMethodText.setText(sortMethod);
    }
    /**
     * Shows the retrieving state, then calls the repository query that matches eventType. This
     * Week and This Month call retrieveAllEvents with the week or month bounds from DateUtility.
     * Any type not matched here falls back to the unbounded retrieveAllEvents.
     */
    private void retrievePeopleData()
    {
        /**
         Getting/Retrieving data from device takes time.

         If data is available, retrieve it and display it.

         If data is not available, softly acknowledge the same.
         */
        // Display retrieving view
        eventsRecyclerView.setVisibility(View.INVISIBLE);
        // The list and search bar stay hidden until showResult or noDataFound changes the
        // visibility.
        eventsStatusProgress.setVisibility(View.VISIBLE);
        eventsStatusImage.setImageResource(R.drawable.ic_retrieving);
        eventsStatusText.setText(R.string.retrieving);
        eventsStatusLayout.setVisibility(View.VISIBLE);
        // Fetch data from repository
        if(Objects.equals(eventType, AppConstantsUtility.MANUALLY_ADDED)) RepositoryUtility.getInstance(context, this).retrieveManuallyAddedEvents();
        else if(Objects.equals(eventType, AppConstantsUtility.IMPORTED_FROM_FACEBOOK)) RepositoryUtility.getInstance(context, this).retrieveFacebookEvents();
        else if(Objects.equals(eventType, AppConstantsUtility.ALTERED_FACEBOOK_EVENTS)) RepositoryUtility.getInstance(context, this).retrieveAlteredEvents();
        else if(Objects.equals(eventType, AppConstantsUtility.BIRTHDAYS)) RepositoryUtility.getInstance(context, this).retrieveBirthdayEvents();
        else if(Objects.equals(eventType, AppConstantsUtility.WEDDING_ANNIVERSARIES)) RepositoryUtility.getInstance(context, this).retrieveWeddingEvents();
        else if(Objects.equals(eventType, AppConstantsUtility.OTHER_EVENTS)) RepositoryUtility.getInstance(context, this).retrieveOtherEvents();
        else if(Objects.equals(eventType, AppConstantsUtility.FAVOURITES)) RepositoryUtility.getInstance(context, this).retrieveFavouriteEvents();
        // Date ranged requests (This Week or This Month)
        else if(Objects.equals(eventType, AppConstantsUtility.THIS_WEEK)) RepositoryUtility.getInstance(context, this).retrieveAllEvents(DateUtility.getWeekStartDate(), DateUtility.getWeekEndDate());
        else if(Objects.equals(eventType, AppConstantsUtility.THIS_MONTH)) RepositoryUtility.getInstance(context, this).retrieveAllEvents(DateUtility.getMonthStartDate(), DateUtility.getMonthEndDate());
        else RepositoryUtility.getInstance(context, this).retrieveAllEvents();
    }
    /**
     * Hands personList to the EventUtility sort that matches sortMethod. If sortMethod is none of
     * NAME, MONTH or DATE, no sort is called from here.
     */
    @SuppressWarnings("DataFlowIssue")
    private void dataFound()
    {
        // Sort the data set
        if(Objects.equals(sortMethod, AppConstantsUtility.NAME)) eventUtility.sortListByName(personList);
        else if(Objects.equals(sortMethod, AppConstantsUtility.MONTH)) eventUtility.sortListByMonth(personList);
        else if(Objects.equals(sortMethod, AppConstantsUtility.DATE)) eventUtility.sortListByUpcomingDate(personList);
    }

    // Utility Methods
    private void setListeners()
    {
        // Each tap moves to the next sort method and sorts the people already loaded again,
        // without a new fetch.
        eventSort.setOnClickListener(v -> toggleSortMethod());
        // The START_SEARCH_TAG extra has to be on the intent before the tab changes, so the search
        // screen can find it when it opens.
        eventSearch.setOnClickListener(v ->
        {
            // On Search, launch search fragment and also tell it to start searching by adding an Intent extra
            navigationActivity.getIntent().putExtra(AppConstantsUtility.START_SEARCH_TAG, 1);
            navigationActivity.getNavView().setSelectedItemId(R.id.navigation_search);
        });
    }
    /**
     * Sets the title and the selected bottom tab. Screens opened from home stay under the home tab
     * and show a title only for Favourites, This Week, This Month and All Events; other types
     * there get the generic events title. Screens opened from anywhere else sit under the settings
     * tab and have a title for every type listed.
     */
    private void updateNavigationActivity()
    {
        if(Objects.equals(requestFrom, AppConstantsUtility.HOME_FRAGMENT_TAG))
        {
            // If this screen is from home
            if(Objects.equals(eventType, AppConstantsUtility.FAVOURITES))
            {
                navigationActivity.updateNavigationActivity(R.string.favourites, R.id.navigation_home);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.THIS_WEEK))
            {
                navigationActivity.updateNavigationActivity(R.string.this_week, R.id.navigation_home);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.THIS_MONTH))
            {
                navigationActivity.updateNavigationActivity(R.string.this_month, R.id.navigation_home);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.ALL_EVENTS))
            {
                navigationActivity.updateNavigationActivity(R.string.all_events, R.id.navigation_home);
            }
            else
            {
                navigationActivity.updateNavigationActivity(R.string.events, R.id.navigation_home);
            }
        }
        else
        {
            // If this screen is not from home
            if(Objects.equals(eventType, AppConstantsUtility.ALL_EVENTS))
            {
                navigationActivity.updateNavigationActivity(R.string.all_events, R.id.navigation_settings);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.FAVOURITES))
            {
                navigationActivity.updateNavigationActivity(R.string.favourites, R.id.navigation_settings);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.MANUALLY_ADDED))
            {
                navigationActivity.updateNavigationActivity(R.string.manually_added, R.id.navigation_settings);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.IMPORTED_FROM_FACEBOOK))
            {
                navigationActivity.updateNavigationActivity(R.string.imported_from_facebook, R.id.navigation_settings);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.ALTERED_FACEBOOK_EVENTS))
            {
                navigationActivity.updateNavigationActivity(R.string.altered_facebook_events, R.id.navigation_settings);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.BIRTHDAYS))
            {
                navigationActivity.updateNavigationActivity(R.string.birthdays, R.id.navigation_settings);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.WEDDING_ANNIVERSARIES))
            {
                navigationActivity.updateNavigationActivity(R.string.wedding_anniversaries, R.id.navigation_settings);
            }
            else if(Objects.equals(eventType, AppConstantsUtility.OTHER_EVENTS))
            {
                navigationActivity.updateNavigationActivity(R.string.other_events, R.id.navigation_settings);
            }
            else
            {
                navigationActivity.updateNavigationActivity(R.string.events, R.id.navigation_settings);
            }
        }
    }
    /**
     * Moves through NAME, then MONTH, then DATE, then back to NAME. For example, DATE becomes
     * NAME. The new value is saved to the same setting that getIntentData reads for this
     * eventType, so the choice is still there the next time the screen opens.
     */
    private void toggleSortMethod()
    {
        // Display sorting in progress view
        eventsRecyclerView.setVisibility(View.INVISIBLE);
        eventsStatusImage.setImageResource(R.drawable.ic_retrieving);
        eventsStatusText.setText(R.string.just_a_moment);
        eventsStatusProgress.setVisibility(View.VISIBLE);
        eventsStatusLayout.setVisibility(View.VISIBLE);
        // Change sort method
        if(Objects.equals(sortMethod, AppConstantsUtility.NAME)) sortMethod = AppConstantsUtility.MONTH;
        else if(Objects.equals(sortMethod, AppConstantsUtility.MONTH)) sortMethod = AppConstantsUtility.DATE;
        else if(Objects.equals(sortMethod, AppConstantsUtility.DATE)) sortMethod = AppConstantsUtility.NAME;
        // Same branching by type as in getIntentData. If the two ever differ, a saved choice would
        // be read back from a different setting.
        if(Objects.equals(eventType, AppConstantsUtility.FAVOURITES))
        {
            SharedPreferencesUtility.getInstance(context).updateFavouriteEventsSortMethod(sortMethod);
        }
        else if(Objects.equals(eventType, AppConstantsUtility.THIS_WEEK))
        {
            SharedPreferencesUtility.getInstance(context).updateThisWeekEventsSortMethod(sortMethod);
        }
        else if(Objects.equals(eventType, AppConstantsUtility.THIS_MONTH))
        {
            SharedPreferencesUtility.getInstance(context).updateThisMonthEventsSortMethod(sortMethod);
        }
        else
        {
            SharedPreferencesUtility.getInstance(context).updateAllEventsSortMethod(sortMethod);
        }
        // Update UI
        sortMethodText.setText(sortMethod);
        // Sorts the existing personList again under the new method, and the event list is then
        // rebuilt from it.
        dataFound();
    }
    // Getting result using ActivityResult API
    private void checkActivityResult(@NonNull ActivityResult result)
    {
        // If result was returned
        if((result.getResultCode() == AppConstantsUtility.EVENT_UPDATED || result.getResultCode() == AppConstantsUtility.EVENT_DELETED) && !Objects.equals(null, result.getData()))
        {
            // Refresh the data set
            retrievePeopleData();
        }
    }

    // Event Adapter Callbacks
    @Override public void showEvent(Boolean editFlag)
    {
        // Used when an option is picked from the bottom sheet. It relies on showEventOptions
        // having already stored the person, the holder and the position.
        this.editFlag = editFlag;
        showEvent(person, eventHolder, eventPosition);
    }
    @Override public void showEvent(@NonNull Person person, @NonNull EventAdapter.EventHolder eventHolder, int position)
    {
        // Stored so that a later showUpdatedData changes this same row.
        eventPosition = position;
        // Create scene animation
        ActivityOptionsCompat scene = ActivityOptionsCompat.makeSceneTransitionAnimation(navigationActivity, eventHolder.personPictureLayout, getString(R.string.person_picture));
        // Launch either manual editor or facebook editor based on the event source
        // Launch manual editor
        Intent intent;
        // Only SOURCE_MANUAL opens the manual editor. Any other source, including null, opens the
        // Facebook editor.
        if(Objects.equals(AppConstantsUtility.SOURCE_MANUAL, person.getSource()))
        {
            intent = new Intent(getActivity(), EventManualActivity.class);
        }
        // Launch facebook editor
        else
        {
            intent = new Intent(getActivity(), EventFacebookActivity.class);
        }
        // Add PersonExtra to the intent
        intent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
        // The editor gets the current type along with the person.
        intent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, eventType);
        intent.putExtra(AppConstantsUtility.EVENT_EDIT_TAG, editFlag);
        // Reset right after use, so a plain tap that follows opens the editor without edit mode.
        editFlag = false;
        // checkActivityResult fetches the data again only for EVENT_UPDATED or EVENT_DELETED with
        // non-null data. Any other result leaves the list unchanged.
        activityLauncher.launch(intent, this::checkActivityResult, scene);
    }
    /**
     * Saves the long pressed row's person, holder and position, because the bottom sheet later
     * calls back into showEvent(Boolean), which takes no arguments.
     */
    @Override public void showEventOptions(@NonNull Person person, @NonNull EventAdapter.EventHolder eventHolder, int position)
    {
        // Backup current values before showing options
        this.person = person;
        this.eventHolder = eventHolder;
        eventPosition = position;
        // Show event options
        navigationActivity.showEventOptionsBottomSheet(person, this);
    }

    // Event Utility Callbacks
    @Override public void showPeopleData(ArrayList<Person> personList)
    {
        /**
         If data is available, sort it.
         Otherwise show the no data view.
         */
        this.personList = personList;
        // A null list and an empty list both lead to the no-data state.
        if(Objects.equals(null, personList) || Objects.equals(0, personList.size())) noDataFound();
        else dataFound();
    }
    /**
     * Sets the person's stored date to a year of 1971, 1972 or 1973, so that it sorts against
     * today, with both dates compared in the year 1972 and time cleared. For example, on 15
     * January a date of 3 May stays in 1972 and a date of 10 January becomes 1973. On 10 June a
     * date of 20 August becomes 1971 and a date of 5 March stays in 1972. A date on 29 February
     * keeps 1972 unchanged.
     */
    @Override public void showUpdatedData(@NonNull Person person)
    {
        // Create calendars
        Calendar currentCalendar = Calendar.getInstance();
        // Today moved into 1972 with the time cleared, so only the month and day count in the
        // comparisons.
        currentCalendar.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(currentCalendar);
        // Read in the zone dates are kept in, with the stored year and time replaced.
        Calendar oldCalendar = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        // The stored date's day is read in the default time zone before its year is replaced.
        oldCalendar.setTime(person.getDate());
        oldCalendar.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(oldCalendar);
        // Only a stored date on 29 February matches. It keeps the year 1972, since setting 1971
        // or 1973 on it would roll to 1 March under the lenient calendar.
        // In the zone dates are kept in, so a stored 29 February matches on any device.
        Calendar leapCalendar = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        // The fields are set one after another. A lenient Calendar only works out the date when it
        // is read, so the order of these set calls does not change the result.
        leapCalendar.set(Calendar.YEAR, 1972);
        leapCalendar.set(Calendar.DAY_OF_MONTH, 29);
        leapCalendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        DateUtility.clearTime(leapCalendar);
        // If date does not correspond to 29th February
        if(oldCalendar.getTimeInMillis() != leapCalendar.getTimeInMillis())
        {
            // If it's January or February
            if((currentCalendar.get(Calendar.DATE) <= 29 && currentCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY) || currentCalendar.get(Calendar.MONTH) == Calendar.JANUARY)
            {
                // If person's date after today, set year for their birthday as current year
                if(oldCalendar.getTimeInMillis() >= currentCalendar.getTimeInMillis()) oldCalendar.set(Calendar.YEAR, 1972);
                // If person's date already passed today, set year for their birthday as next year
                else oldCalendar.set(Calendar.YEAR, 1973);
            }
            // If it's March or later
            else
            {
                // If person's date after today, set year for their birthday as previous year
                if(oldCalendar.getTimeInMillis() >= currentCalendar.getTimeInMillis()) oldCalendar.set(Calendar.YEAR, 1971);
                // If person's date already passed today, set year for their birthday as current year
                else oldCalendar.set(Calendar.YEAR, 1972);
            }
        }
        // Changes the Person that was passed in, then copies it. The row then holds its own
        // instance, separate from the caller's.
        person.setDate(oldCalendar.getTime());
        // The person at eventList[eventPosition] must still be in personList. indexOf returns -1
        // when it is not there, and set rejects that index.
        Person updatedPerson = new Person(person);
        // Update person in adapter
        eventAdapter.updateDataSet(updatedPerson, eventPosition);
        // Update person in list
        personList.set(personList.indexOf(eventList.get(eventPosition).getPerson()), updatedPerson);
    }
    /**
     * A deletion is handled by fetching everything again rather than removing one row in place.
     */
    @Override public void showDeletedData(@NonNull Person person)
    {
        // Refresh data
        retrievePeopleData();
    }
    /**
     * Also hides the progress bar and the search and sort bar, because there is nothing to search
     * or sort.
     */
    @Override public void noDataFound()
    {
        eventsStatusImage.setImageResource(R.drawable.ic_no_data);
        eventsStatusText.setText(R.string.no_data_found);
        eventsRecyclerView.setVisibility(View.INVISIBLE);
        eventsStatusProgress.setVisibility(View.INVISIBLE);
        searchSortLayout.setVisibility(View.INVISIBLE);
        eventsStatusLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Called once a sort is done. It builds the grouped event list for the current method and
     * type, which arrives later in showResult.
     */
    @Override public void showSortedData()
    {
        // Sort and update the list
        eventUtility.prepareEventList(personList, sortMethod, eventType);
    }
    /**
     * Keeps the rows for showUpdatedData's position lookup, then swaps the status view for the
     * list and the search and sort bar.
     */
    @Override public void showResult(ArrayList<Event> eventList, Integer[] headerPosition)
    {
        this.eventList = eventList;
        eventAdapter.updateDataSet(eventList);
        eventsStatusLayout.setVisibility(View.INVISIBLE);
        eventsStatusProgress.setVisibility(View.INVISIBLE);
        searchSortLayout.setVisibility(View.VISIBLE);
        eventsRecyclerView.setVisibility(View.VISIBLE);
    }
}
