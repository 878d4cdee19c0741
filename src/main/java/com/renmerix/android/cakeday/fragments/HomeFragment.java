/*
 * Shows the home screen. Each time the fragment resumes it hides its content and asks the
 * repository for the number of events, which arrives through updateProgress. A positive count
 * reveals the event buttons one by one with a staggered delay. A count of zero shows the status
 * layout and blinks the manage-event arrow until the navigation activity reports that the manage
 * button was clicked. Each button writes the event type and its origin into the navigation
 * activity's intent before switching fragments, and displayArrowHandler is cleared on pause and
 * when the buttons are shown.
 */
package com.renmerix.android.cakeday.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.util.Objects;

public class HomeFragment extends BaseFragment {

    // Root view
    private View view;

    // Handlers
    private final Handler displayArrowHandler = new Handler();

    // UI
    private NestedScrollView homeScreenLayout;
    /**
     * Shown instead of homeScreenLayout when the count is zero.
     */
    private LinearLayout statusLayout;
    private FrameLayout todayButton;
    private FrameLayout yesterdayButton;
    private FrameLayout tomorrowButton;
    private FrameLayout favouritesButton;
    private FrameLayout thisWeekButton;
    private FrameLayout thisMonthButton;
    private FrameLayout allEventsButton;
    /**
     * Arrow that displayArrow toggles on and off while no events exist.
     */
    private ImageView manageEventImage;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        view = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        // Must run first, because hideAllButtons and setListeners use the views looked up there.
        initialize();
        // Buttons start invisible so that showHomeScreenButtons can reveal them in sequence; this
        // happens only when the view is created, not on every resume.
        hideAllButtons();
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        // The EVENT_STATE extra is only cleared here and not acted on, because the count is
        // reloaded on every resume anyway.
        super.onResume();

        // App is in the foreground
        if(!Objects.equals(null, navigationActivity.getIntent().getExtras()) && !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_STATE))) {

            // Remove the extra to make sure it is not read here again accidentally
            navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
        }

        // Reloads the count on every resume, so returning from another screen reflects events that
        // were added or deleted there.
        startFragment();
    }

    @Override
    public void onPause() {
        // Stops the arrow loop; displayArrow schedules itself again on each tick, so without this
        // it would keep running while the fragment is paused.
        super.onPause();

        // App is in the background
        displayArrowHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Method description:
     * This section of the code initializes the variables used in this class
     */
    @Override
    protected void initialize() {
        super.initialize();

        // Updating the navigation activity
        navigationActivity.updateNavigationActivity(R.string.home, R.id.navigation_home);

        // Calendar images
        ImageView dayImage = view.findViewById(R.id.dayImage);
        ImageView monthImage = view.findViewById(R.id.monthImage);
        // Both images come from DateUtility, which bases them on the current day and month.
        dayImage.setImageResource(DateUtility.getDayCalendarImage());
        monthImage.setImageResource(DateUtility.getMonthCalendarImage());

        // Buttons
        todayButton = view.findViewById(R.id.todayButton);
        yesterdayButton = view.findViewById(R.id.yesterdayButton);
        tomorrowButton = view.findViewById(R.id.tomorrowButton);
        favouritesButton = view.findViewById(R.id.favouritesButton);
        thisWeekButton = view.findViewById(R.id.thisWeekButton);
        thisMonthButton = view.findViewById(R.id.thisMonthButton);
        allEventsButton = view.findViewById(R.id.allEventsButton);

        // UI constant elements
        homeScreenLayout = view.findViewById(R.id.homeScreenLayout);
        statusLayout = view.findViewById(R.id.statusLayout);
        manageEventImage = view.findViewById(R.id.manageEventImage);
    }

    private void hideAllButtons() {

        // Make sure all the buttons are hidden
        todayButton.setVisibility(View.INVISIBLE);
        yesterdayButton.setVisibility(View.INVISIBLE);
        tomorrowButton.setVisibility(View.INVISIBLE);
        favouritesButton.setVisibility(View.INVISIBLE);
        thisWeekButton.setVisibility(View.INVISIBLE);
        thisMonthButton.setVisibility(View.INVISIBLE);
        allEventsButton.setVisibility(View.INVISIBLE);
    }

    private void startFragment() {

        // Make sure all the views are hidden
        homeScreenLayout.setVisibility(View.INVISIBLE);
        // Both stay hidden until updateProgress receives the count, so neither state flashes on
        // screen before the result is known.
        statusLayout.setVisibility(View.INVISIBLE);

        // Retrieving data from the database
        RepositoryUtility.getInstance(context, this).retrieveCount();
    }

    private void showHomeScreenButtons() {

        // Remove the callbacks for the handler
        displayArrowHandler.removeCallbacksAndMessages(null);

        // Making sure to hide the manage event image
        manageEventImage.setVisibility(View.INVISIBLE);
        // The status layout may still be visible from an earlier zero-count result.
        statusLayout.setVisibility(View.INVISIBLE);
        homeScreenLayout.setVisibility(View.VISIBLE);

        // Creating a nice animation effect where all the buttons load with a delay
        new Handler().postDelayed(() -> {
            // Each level waits SHOW_HOME_BUTTONS_DELAY, schedules the next level and then shows
            // its own button. With delay D, today appears at D, yesterday at 2D, tomorrow at 3D,
            // favourites at 4D, this week at 5D, this month at 6D and all events at 7D.
            new Handler().postDelayed(() -> {
                new Handler().postDelayed(() -> {
                    new Handler().postDelayed(() -> {
                        new Handler().postDelayed(() -> {
                            new Handler().postDelayed(() -> {
                                new Handler().postDelayed(() -> allEventsButton.setVisibility(View.VISIBLE), AppConstantsUtility.SHOW_HOME_BUTTONS_DELAY);
                                thisMonthButton.setVisibility(View.VISIBLE);
                            }, AppConstantsUtility.SHOW_HOME_BUTTONS_DELAY);
                            thisWeekButton.setVisibility(View.VISIBLE);
                        }, AppConstantsUtility.SHOW_HOME_BUTTONS_DELAY);
                        favouritesButton.setVisibility(View.VISIBLE);
                    }, AppConstantsUtility.SHOW_HOME_BUTTONS_DELAY);
                    tomorrowButton.setVisibility(View.VISIBLE);
                }, AppConstantsUtility.SHOW_HOME_BUTTONS_DELAY);
                yesterdayButton.setVisibility(View.VISIBLE);
            }, AppConstantsUtility.SHOW_HOME_BUTTONS_DELAY);
            todayButton.setVisibility(View.VISIBLE);
        }, AppConstantsUtility.SHOW_HOME_BUTTONS_DELAY);
    }

    private void setListeners() {

        // Home screen buttons listeners
        todayButton.setOnClickListener(view -> {

            // Display the today's events
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            // EventsFragment2 reads EVENT_TYPE_TAG from this same activity intent in
            // getIntentData, and it falls back to TODAY when the extra is absent.
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.TODAY);
            navigationActivity.updateNavigationActivity(R.string.events, R.id.navigation_home);
            // Today, yesterday and tomorrow open the fragment registered under
            // EVENTS_FRAGMENT_TAG_2, while the other four buttons use EVENTS_FRAGMENT_TAG_1.
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_2);
        });

        yesterdayButton.setOnClickListener(view -> {

            // Display the yesterday's events
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.YESTERDAY);
            navigationActivity.updateNavigationActivity(R.string.events, R.id.navigation_home);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_2);
        });

        tomorrowButton.setOnClickListener(view -> {

            // Display the tomorrow's events
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.TOMORROW);
            navigationActivity.updateNavigationActivity(R.string.events, R.id.navigation_home);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_2);
        });

        favouritesButton.setOnClickListener(view -> {

            // Display the favourites events
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.FAVOURITES);
            // The title passed here differs by button, whereas the first three buttons all use the
            // generic events title.
            navigationActivity.updateNavigationActivity(R.string.favourites, R.id.navigation_home);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });

        thisWeekButton.setOnClickListener(view -> {

            // Display the this week events
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.THIS_WEEK);
            navigationActivity.updateNavigationActivity(R.string.this_week, R.id.navigation_home);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });

        thisMonthButton.setOnClickListener(view -> {

            // Display the this month events
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.THIS_MONTH);
            navigationActivity.updateNavigationActivity(R.string.this_month, R.id.navigation_home);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });

        allEventsButton.setOnClickListener(view -> {

            // Display all the events
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.ALL_EVENTS);
            navigationActivity.updateNavigationActivity(R.string.all_events, R.id.navigation_home);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
    }

    /**
     * Method description:
     * @param isComplete Flag representing if the sync is complete
     * @param errorFlag Flag representing if the sync has any error
     * @param errorMessage Error message if the sync runs into an error
     * @param totalCount Number of events
     */
    @Override
    public void updateProgress(Boolean isComplete, Boolean errorFlag, String errorMessage, Integer totalCount) {

        // Update the UI
        if(totalCount > 0) {

            // Events exist
            showHomeScreenButtons();
        } else {

            // No events exist, show the manage event
            homeScreenLayout.setVisibility(View.INVISIBLE);
            // Any count of zero or below takes this path. Only totalCount is read, and because it
            // is unboxed for the comparison it must not be null.
            statusLayout.setVisibility(View.VISIBLE);
            // Starts the blinking loop, which keeps running until the manage button is clicked or
            // the handler is cleared.
            displayArrow();
        }
    }

    /**
     * Method description:
     * This section pulses the arrow so it is noticeable
     */
    private void displayArrow() {

        // Pulse only until the manage button is clicked
        if(!navigationActivity.getManageButtonClicked()) {

            // Delayed execution
            displayArrowHandler.postDelayed(() -> {

                // Each tick flips the arrow, so visible becomes invisible and invisible becomes
                // visible, giving one full blink every two delays. Once the manage button has been
                // clicked, this tick forces the arrow invisible and the following displayArrow
                // call schedules nothing, so the loop ends with the arrow hidden.
                manageEventImage.setVisibility(manageEventImage.getVisibility() == View.VISIBLE || navigationActivity.getManageButtonClicked() ? View.INVISIBLE : View.VISIBLE);

                // Recursive call
                displayArrow();
            }, AppConstantsUtility.MANAGE_EVENT_ARROW_DISPLAY_DELAY);
        }
    }
}
