/*
 * Shows counts of stored events by category and lets each count open a list of those events.
 * onCreateView binds the count texts and row layouts, attaches row handlers and asks
 * RepositoryUtility for the counts, which are written as plain numbers in showAppData. onResume
 * fetches the counts again when the activity's intent carries an EVENT_STATE extra. Every row
 * handler writes the same two extras to the activity's intent, the source screen and the category.
 * It then retitles the toolbar and opens the events fragment under one shared tag, so the rows
 * differ only in their category constant and title.
 */
package com.renmerix.android.cakeday.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.util.Objects;

/**
 * {@link YourDataFragment} displays the total number
 * and details of different events or data available.
 */
public class YourDataFragment extends BaseFragment {

    private View view;
    /**
     * Text views that receive each count, paired with the row layouts below that open the matching
     * list.
     */
    private TextView allEventsCount;
    private TextView favouritesCount;
    private TextView manuallyAddedCount;
    private TextView facebookCount;
    private TextView alteredCount;
    private TextView birthdaysCount;
    private TextView weddingAnniversariesCount;
    private TextView otherEventsCount;
    /**
     * Clickable rows, each opening the events list for one category.
     */
    private LinearLayout allEventsLayout;
    private LinearLayout favouritesLayout;
    private LinearLayout manuallyAddedLayout;
    private LinearLayout facebookLayout;
    private LinearLayout alteredLayout;
    private LinearLayout birthdaysLayout;
    private LinearLayout weddingAnniversariesLayout;
    private LinearLayout otherEventsLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_your_data, viewGroup, false);
        // Views are bound first, because setListeners and showAppData both use them.
        initialize();
        setListeners();
        retrieveAppData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The EVENT_STATE extra is removed before the counts are fetched again, so one extra
        // causes one reload.
        if (!Objects.equals(null, navigationActivity.getIntent().getExtras())) {
            Bundle bundle = navigationActivity.getIntent().getExtras();
            if (!Objects.equals(null, bundle.get(AppConstantsUtility.EVENT_STATE))) {
                navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
                retrieveAppData();
            }
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Uses the your_data title with the settings item selected, the same pair the settings row
        // sets before opening this screen.
        navigationActivity.updateNavigationActivity(R.string.your_data, R.id.navigation_settings);
        allEventsCount = view.findViewById(R.id.allEventsCount);
        favouritesCount = view.findViewById(R.id.favouritesCount);
        manuallyAddedCount = view.findViewById(R.id.manuallyAddedCount);
        facebookCount = view.findViewById(R.id.facebookCount);
        alteredCount = view.findViewById(R.id.alteredCount);
        birthdaysCount = view.findViewById(R.id.birthdaysCount);
        weddingAnniversariesCount = view.findViewById(R.id.weddingAnniversariesCount);
        otherEventsCount = view.findViewById(R.id.otherEventsCount);
        allEventsLayout = view.findViewById(R.id.allEventsLayout);
        favouritesLayout = view.findViewById(R.id.favouritesLayout);
        manuallyAddedLayout = view.findViewById(R.id.manuallyAddedLayout);
        facebookLayout = view.findViewById(R.id.facebookLayout);
        alteredLayout = view.findViewById(R.id.alteredLayout);
        birthdaysLayout = view.findViewById(R.id.birthdaysLayout);
        weddingAnniversariesLayout = view.findViewById(R.id.weddingAnniversariesLayout);
        otherEventsLayout = view.findViewById(R.id.otherEventsLayout);
    }

    private void retrieveAppData() {
        // The repository receives this fragment, and the counts are written in showAppData rather
        // than here.
        RepositoryUtility.getInstance(context, this).retrieveAppData();
    }

    @Override
    public void showAppData(int allEventsCount, int favouritesCount, int manuallyAddedCount,
                            int facebookCount, int alteredCount, int birthdaysCount,
                            int weddingAnniversariesCount, int otherEventsCount) {
        // The parameters share the field names, so this. picks the TextView and the bare name is
        // the count; for example, a birthdaysCount of 12 shows the text "12".
        this.allEventsCount.setText(String.valueOf(allEventsCount));
        this.favouritesCount.setText(String.valueOf(favouritesCount));
        this.manuallyAddedCount.setText(String.valueOf(manuallyAddedCount));
        this.facebookCount.setText(String.valueOf(facebookCount));
        this.alteredCount.setText(String.valueOf(alteredCount));
        this.birthdaysCount.setText(String.valueOf(birthdaysCount));
        this.weddingAnniversariesCount.setText(String.valueOf(weddingAnniversariesCount));
        this.otherEventsCount.setText(String.valueOf(otherEventsCount));
    }

    private void setListeners() {
        // REQUEST_FROM_TAG records settings as the source and EVENT_TYPE_TAG records the category.
        // Both stay on the activity's intent, so each tap overwrites what the previous tap set.
        allEventsLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.ALL_EVENTS);
            navigationActivity.updateNavigationActivity(R.string.all_events, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
        // The favourites row repeats these steps with the FAVOURITES category and its own title.
        favouritesLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.FAVOURITES);
            navigationActivity.updateNavigationActivity(R.string.favourites, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
        manuallyAddedLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.MANUALLY_ADDED);
            navigationActivity.updateNavigationActivity(R.string.manually_added, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
        // The Facebook row uses IMPORTED_FROM_FACEBOOK, and the altered row below uses
        // ALTERED_FACEBOOK_EVENTS, each with a matching title.
        facebookLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.IMPORTED_FROM_FACEBOOK);
            navigationActivity.updateNavigationActivity(R.string.imported_from_facebook, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
        alteredLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.ALTERED_FACEBOOK_EVENTS);
            navigationActivity.updateNavigationActivity(R.string.altered_facebook_events, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
        // The birthdays, wedding anniversaries and other events rows follow the same pattern, each
        // with its own category constant and title.
        birthdaysLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.BIRTHDAYS);
            navigationActivity.updateNavigationActivity(R.string.birthdays, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
        weddingAnniversariesLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.WEDDING_ANNIVERSARIES);
            navigationActivity.updateNavigationActivity(R.string.wedding_anniversaries, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
        otherEventsLayout.setOnClickListener(v -> {
            navigationActivity.getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.EVENT_TYPE_TAG, AppConstantsUtility.OTHER_EVENTS);
            navigationActivity.updateNavigationActivity(R.string.other_events, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_1);
        });
    }
}
