package com.renmerix.android.cakeday.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.activities.EventFacebookActivity;
import com.renmerix.android.cakeday.activities.EventManualActivity;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.adapters.EventAdapter;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.views.CustomRecyclerViewDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Shows the day-based event list in one RecyclerView split by headers, with five tabs that follow
 * the scroll position and scroll to a header when tapped. The tab index is used directly as an
 * index into headerPosition, so that array must hold at least five ascending positions.
 */
public class EventsFragment2 extends BaseFragment {

    // Root view
    private View view;

    // Variables
    private Integer eventPosition;
    private String eventType;
    private Person person;
    private Boolean isUserScrolling;
    private Boolean isUserTabSelected;
    private Boolean tabSelected;
    private Boolean editFlag;
    private final Handler selectTabHandler = new Handler();

    // Utilities
    private EventUtility eventUtility;

    // Java Classes
    private Integer[] headerPosition;
    private EventAdapter.EventHolder eventHolder;
    private RecyclerView.SmoothScroller smoothScroller;
    private ArrayList<Person> personList;
    private ArrayList<Event> eventList;

    // UI
    private LinearLayout eventsStatusLayout;
    private RecyclerView eventsRecyclerView;
    private TabLayout eventsTabLayout;
    private ProgressBar eventsStatusProgress;
    private TextView eventsStatusText;
    private LinearLayoutManager linearLayoutManager;

    // Adapters
    private EventAdapter eventAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // initialize must run before retrievePeopleData and setListeners, because both use the
        // views it finds. getIntentData must run before updateNavigationActivity, which reads
        // eventType.
        view = layoutInflater.inflate(R.layout.fragment_events_2, viewGroup, false);
        initialize();
        retrievePeopleData();
        setListeners();
        getIntentData();
        updateNavigationActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An event state has been passed back to the navigation activity
        if(!Objects.equals(null, navigationActivity.getIntent().getExtras()) && !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_STATE))) {

            // Remove the extra to make sure it is not read here again accidentally
            navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);

            // Reload the events
            retrievePeopleData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // App is in the background
        selectTabHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Method description:
     * This section of the code initializes the variables used in this class
     */
    @Override
    protected void initialize() {
        super.initialize();

        // Initialize the variables
        isUserScrolling = false;
        isUserTabSelected = false;
        tabSelected = false;
        navigationActivity = (NavigationActivity) getActivity();
        personList = new ArrayList<>();
        eventList = new ArrayList<>();

        // Events layout
        eventsStatusLayout = view.findViewById(R.id.eventsStatusLayout);
        eventsStatusProgress = view.findViewById(R.id.eventsStatusProgress);
        eventsStatusText = view.findViewById(R.id.eventsStatusText);

        // Events
        eventsRecyclerView = view.findViewById(R.id.eventsRecyclerView);

        // Events type
        eventsTabLayout = view.findViewById(R.id.eventsTabLayout);

        // Adapters
        eventAdapter = new EventAdapter(this);

        // Utilities
        eventUtility = EventUtility.getInstance(this);

        // Events layout manager
        linearLayoutManager = new LinearLayoutManager(context);

        // Setting up the recycler view
        eventsRecyclerView.setAdapter(eventAdapter);
        eventsRecyclerView.addItemDecoration(new DividerItemDecoration(eventsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        eventsRecyclerView.setLayoutManager(linearLayoutManager);
        eventsRecyclerView.addItemDecoration(new CustomRecyclerViewDecoration(eventAdapter));

        // Starting at the first event
        eventPosition = 0;
    }

    /**
     * Method description:
     * This section scrolls the recycler view to the header position specified
     * @return This returns the custom implementation of the LinearSmoothScroller
     */
    private RecyclerView.SmoothScroller getSmoothScroller() {

        // SNAP_TO_START brings the target header to the top of the list, not just into view.
        return new LinearSmoothScroller(context) {

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }

    /**
     * Method description:
     * This section gets the relevant information passed to this intent
     */
    private void getIntentData() {

        // Default event type
        eventType = AppConstantsUtility.TODAY;

        // Event type passed in the intent
        if(!Objects.equals(null, navigationActivity.getIntent().getExtras()) && !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_TYPE_TAG))) {
            eventType = (String) navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_TYPE_TAG);
        }
    }

    private void retrievePeopleData() {

        // Displaying the progress bar
        eventsRecyclerView.setVisibility(View.INVISIBLE);
        eventsStatusProgress.setVisibility(View.VISIBLE);
        eventsStatusText.setText(R.string.retrieving);
        eventsStatusLayout.setVisibility(View.VISIBLE);

        // Retrieving data from the database
        // Results come back through the callbacks below: showPeopleData, then the sorted or empty
        // path, then showResult.
        RepositoryUtility.getInstance(context, this).retrieveAllEvents(DateUtility.getStartDate(), DateUtility.getEndDate());
    }

    private void dataFound() {

        // Sorting the list of data
        eventUtility.sortListByDate(personList);
    }

    private void setListeners() {

        // Tab selection listener
        eventsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // While onScrolled is selecting a tab, isUserScrolling is true, so that selection
                // does not start a scroll back to the header. Taps before the first showResult are
                // ignored because headerPosition is still null.
                if(!isUserScrolling && headerPosition != null) {

                    int eventTabPosition = tab.getPosition();

                    if(eventTabPosition == 0) {

                        // Setting isUserTabSelected stops onScrolled from switching tabs while the
                        // list passes other headers on its way to this one. The flag is cleared
                        // when scrolling goes idle.
                        isUserTabSelected = true;
                        smoothScroller = getSmoothScroller();
                        smoothScroller.setTargetPosition(headerPosition[0]);
                        linearLayoutManager.startSmoothScroll(smoothScroller);
                    } else if(eventTabPosition == 1) {

                        isUserTabSelected = true;
                        smoothScroller = getSmoothScroller();
                        smoothScroller.setTargetPosition(headerPosition[1]);
                        linearLayoutManager.startSmoothScroll(smoothScroller);
                    } else if(eventTabPosition == 2) {

                        isUserTabSelected = true;
                        smoothScroller = getSmoothScroller();
                        smoothScroller.setTargetPosition(headerPosition[2]);
                        linearLayoutManager.startSmoothScroll(smoothScroller);
                    } else if(eventTabPosition == 3) {

                        isUserTabSelected = true;
                        smoothScroller = getSmoothScroller();
                        smoothScroller.setTargetPosition(headerPosition[3]);
                        linearLayoutManager.startSmoothScroll(smoothScroller);
                    } else if(eventTabPosition == 4) {

                        isUserTabSelected = true;
                        smoothScroller = getSmoothScroller();
                        smoothScroller.setTargetPosition(headerPosition[4]);
                        linearLayoutManager.startSmoothScroll(smoothScroller);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again scrolls back to its header.
                this.onTabSelected(tab);
            }
        });

        // Recycler view scroll listeners
        eventsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

                if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    isUserTabSelected = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                TabLayout.Tab tab = null;

                // The first visible row picks the tab. With headers at 0, 3, 7, 9 and 12, row 8 is
                // before 9 but not before 7, so tab 2 is selected.
                if(firstVisibleItem < headerPosition[1]) {
                    tab = eventsTabLayout.getTabAt(0);
                } else if(firstVisibleItem < headerPosition[2]) {
                    tab = eventsTabLayout.getTabAt(1);
                } else if(firstVisibleItem < headerPosition[3]) {
                    tab = eventsTabLayout.getTabAt(2);
                } else if(firstVisibleItem < headerPosition[4]) {
                    tab = eventsTabLayout.getTabAt(3);
                } else if(firstVisibleItem >= headerPosition[4]) {
                    tab = eventsTabLayout.getTabAt(4);
                }

                if(!Objects.equals(null, tab) && !isUserTabSelected) {
                    isUserScrolling = true;
                    tab.select();
                }

                // Cleared after every callback, so only a selection made in this method is treated
                // as coming from scrolling.
                isUserScrolling = false;
            }
        });
    }

    private void updateNavigationActivity() {

        // Updating the navigation activity
        if(Objects.equals(eventType, AppConstantsUtility.FAVOURITES)) {
            navigationActivity.updateNavigationActivity(R.string.favourites, R.id.navigation_home);
        } else if(Objects.equals(eventType, AppConstantsUtility.THIS_WEEK)) {
            navigationActivity.updateNavigationActivity(R.string.this_week, R.id.navigation_home);
        } else if(Objects.equals(eventType, AppConstantsUtility.THIS_MONTH)) {
            navigationActivity.updateNavigationActivity(R.string.this_month, R.id.navigation_home);
        } else if(Objects.equals(eventType, AppConstantsUtility.ALL_EVENTS)) {
            navigationActivity.updateNavigationActivity(R.string.all_events, R.id.navigation_home);
        } else {
            navigationActivity.updateNavigationActivity(R.string.events, R.id.navigation_home);
        }
    }

    /**
     * Method description:
     * @param eventEdit Flag for opening the event in edit mode
     */
    @Override
    public void showEvent(Boolean eventEdit) {

        // Saving the edit flag
        editFlag = eventEdit;
        // Relies on person, eventHolder and eventPosition saved earlier by showEventOptions.
        // Calling it without that step uses stale or null values.
        showEvent(person, eventHolder, eventPosition);
    }

    /**
     * Method description:
     * @param person This is the current information that has been retrieved from the database
     * @param eventHolder This is a view holder for the event
     * @param position This is the position of the event in the current adapter
     */
    @Override
    public void showEvent(Person person, EventAdapter.EventHolder eventHolder, final int position) {

        // Update the current position
        eventPosition = position;

        // Animating the transition
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                navigationActivity, eventHolder.personPictureLayout, getString(R.string.person_picture));

        // Going to the next activity
        Intent intent;

        // Event was added manually
        if(Objects.equals(AppConstantsUtility.SOURCE_MANUAL, person.getSource())) {
            intent = new Intent(getActivity(), EventManualActivity.class);
        } else {
            intent = new Intent(getActivity(), EventFacebookActivity.class);
        }

        // Passing the data
        intent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
        intent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, eventType);
        intent.putExtra(AppConstantsUtility.EVENT_EDIT_TAG, editFlag);

        // Reset the edit flag
        editFlag = false;
        activityLauncher.launch(intent, EventsFragment2.this::checkActivityResult, activityOptionsCompat);
    }

    /**
     * Method description:
     * @param result Returned activity result
     */
    private void checkActivityResult(ActivityResult result) {

        // If the data has been added or changed then reload else do nothing
        if(result.getResultCode() == AppConstantsUtility.EVENT_UPDATED || result.getResultCode() == AppConstantsUtility.EVENT_DELETED) {

            if(!Objects.equals(null, result.getData())) {
                retrievePeopleData();
            }
        }
    }

    /**
     * Method description:
     * @param person This is the current information that has been retrieved from the database
     * @param eventHolder This is a view holder for the event
     * @param position This is the position of the event in the current adapter
     */
    @Override
    public void showEventOptions(Person person, EventAdapter.EventHolder eventHolder, final int position) {

        // Saving the person information
        this.person = person;
        this.eventHolder = eventHolder;
        eventPosition = position;

        // Show the event options
        navigationActivity.showEventOptionsBottomSheet(person, this);
    }

    @Override
    public void showPeopleData(ArrayList<Person> personData) {

        // Assigning the information
        personList = personData;

        // No data found
        if(Objects.equals(null, personData) || Objects.equals(0, personData.size())) {

            Log.d("EventsFragment", "Displaying zero records");
            noDataFound();
            return;
        }

        Log.d("EventsFragment", "Displaying " + personData.size() + " records");
        dataFound();
    }

    @Override
    public void showUpdatedData(Person person) {

        // Updating today's date to the beginning of the day
        Calendar todayCalendar = Calendar.getInstance();
        // All three calendars use 1972, a leap year, so 29 February exists. Only a stored date
        // on 29 February keeps the year 1972.
        todayCalendar.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(todayCalendar);

        // Initializing the calendar
        // Read in the zone dates are kept in, with the stored year and time replaced.
        Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        dateCalendar.setTime(person.getDate());
        dateCalendar.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(dateCalendar);

        // Getting the date value for comparing the leap year
        // In the zone dates are kept in, so a stored 29 February matches on any device.
        Calendar leapCalendar = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        leapCalendar.set(Calendar.YEAR, 1972);
        leapCalendar.set(Calendar.DATE, 29);
        leapCalendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        DateUtility.clearTime(leapCalendar);

        // Not a leap year date
        if(dateCalendar.getTimeInMillis() != leapCalendar.getTimeInMillis()) {

            // Today's date is in January or on or before the 29th of February
            if(((todayCalendar.get(Calendar.DATE) <= 29) && (todayCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY)) || (todayCalendar.get(Calendar.MONTH) == Calendar.JANUARY)) {

                if(dateCalendar.getTimeInMillis() >= todayCalendar.getTimeInMillis()) {
                    dateCalendar.set(Calendar.YEAR, 1972);
                } else {
                    dateCalendar.set(Calendar.YEAR, 1973);
                }
            } else {

                if(dateCalendar.getTimeInMillis() >= todayCalendar.getTimeInMillis()) {
                    dateCalendar.set(Calendar.YEAR, 1971);
                } else {
                    dateCalendar.set(Calendar.YEAR, 1972);
                }
            }
        }

        // Update the date of the person
        person.setDate(dateCalendar.getTime());

        // Create a new object to force the update for the recycler view
        Person updatedPerson = new Person(person);

        // Displaying the updated data
        eventAdapter.updateDataSet(updatedPerson, eventPosition);

        // Update the person list
        personList.set(personList.indexOf(eventList.get(eventPosition).getPerson()), updatedPerson);
    }

    @Override
    public void showDeletedData(Person person) {
        retrievePeopleData();
    }

    @Override
    public void noDataFound() {

        // Sorting and preparing event list
        eventUtility.prepareEventList(personList);
    }

    @Override
    public void showSortedData() {

        // Sorting and preparing event list
        eventUtility.prepareEventList(personList);
    }

    @Override
    public void showResult(ArrayList<Event> finalEventList, Integer[] headerPosition) {

        // Saving the list
        this.headerPosition = headerPosition;
        eventList = finalEventList;

        // Displaying the data
        eventAdapter.updateDataSet(finalEventList);
        // The status layout and progress bar are hidden only here, so every path through
        // retrievePeopleData must end in showResult, or the progress bar stays up.
        eventsStatusLayout.setVisibility(View.INVISIBLE);
        eventsStatusProgress.setVisibility(View.INVISIBLE);
        eventsRecyclerView.setVisibility(View.VISIBLE);

        // Taking some time delay to make sure the data is set
        selectTabHandler.postDelayed(() -> {

            // Making sure nothing has changed
            if(!tabSelected) {

                tabSelected = true;
                TabLayout.Tab tab = null;

                // Different cases
                if (Objects.equals(eventType, AppConstantsUtility.YESTERDAY)) {
                    tab = eventsTabLayout.getTabAt(1);
                } else if (Objects.equals(eventType, AppConstantsUtility.TODAY)) {
                    tab = eventsTabLayout.getTabAt(2);
                } else if (Objects.equals(eventType, AppConstantsUtility.TOMORROW)) {
                    tab = eventsTabLayout.getTabAt(3);
                } else if (Objects.equals(eventType, AppConstantsUtility.UPCOMING)) {
                    tab = eventsTabLayout.getTabAt(4);
                }

                if (!Objects.equals(null, tab)) {
                    tab.select();
                }
            }
        }, AppConstantsUtility.SELECT_TAB_DELAY);
    }
}
