/*
 * Runs a paged onboarding walkthrough of eight slides with Next, Skip and back navigation. When it
 * is finished, it records that onboarding is done and opens NavigationActivity with a shared logo
 * and title transition. onCreate builds the slide list, binds it to the pager and its tab
 * indicator, then wires the listeners. currentPosition holds the one-based number of the visible
 * slide: onPageSelected keeps it in step with the pager, and the Next, Skip and back handlers also
 * write it before moving the pager. The controls stay hidden, and back is ignored, until the
 * delayed reveal sets inflated.
 */
package com.renmerix.android.cakeday.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.adapters.GetStartedAdapter;
import com.renmerix.android.cakeday.models.GetStarted;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.util.ArrayList;
import java.util.List;

public class GetStartedActivity extends BaseActivity {

    private ViewPager getStartedViewPager;
    private TabLayout getStartedTabLayout;
    private RelativeLayout skipButton;
    private RelativeLayout nextButton;
    private TextView nextTextView;
    /**
     * One-based: slide index 0 is position 1, so with eight slides the last is 8, which is the
     * value the size comparisons in the listeners test for.
     */
    private Integer currentPosition;
    private ImageView appLogo;
    private FrameLayout appTitle;
    private List<GetStarted> getStartedList;
    /**
     * Cleared once the walkthrough is completed; after that, back no longer steps through slides
     * and instead closes the task.
     */
    private Boolean firstTimeFlag;
    /**
     * Set only by the delayed reveal in showElements, so back presses before then do nothing.
     */
    private Boolean inflated;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_get_started;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition waits while views are found, hidden and the pager is filled, and is
        // released at the end of onCreate.
        supportPostponeEnterTransition();
        initialize();
        // The pager and buttons are hidden so that only the shared logo and title show during
        // entry; showElements reveals them 300 ms later.
        hideElements();
        // The list is filled before the adapter is built from it and before the listeners capture
        // it for their size checks.
        initializeGetStartedItems(getStartedList);
        initializeViewPager(getStartedList);
        setListeners(getStartedList);
        showElements();
        supportStartPostponedEnterTransition();
    }

    @Override
    protected void initialize() {
        super.initialize();
        appLogo = findViewById(R.id.appLogo);
        appTitle = findViewById(R.id.appTitle);
        getStartedViewPager = findViewById(R.id.getStartedViewPager);
        getStartedTabLayout = findViewById(R.id.getStartedTabLayout);
        skipButton = findViewById(R.id.skipButton);
        nextButton = findViewById(R.id.nextButton);
        nextTextView = findViewById(R.id.nextTextView);
        currentPosition = 1;
        getStartedList = new ArrayList<>();
        firstTimeFlag = true;
        inflated = false;
    }

    @Override
    public void onBackPressed() {
        if (inflated) {
            // Steps back one slide: from position 3 (index 2) it subtracts 2 to get 1, shows index
            // 1, then post-increments to 2, the one-based number of that slide. On the first
            // slide, or once onboarding is done, back instead hides the controls and closes every
            // activity in the task.
            if (currentPosition != 1 && firstTimeFlag) {
                currentPosition -= 2;
                getStartedViewPager.setCurrentItem(currentPosition++);
            } else {
                hideElements();
                finishAffinity();
            }
        }
    }

    private void hideElements() {
        getStartedViewPager.setVisibility(View.INVISIBLE);
        getStartedTabLayout.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        nextTextView.setVisibility(View.INVISIBLE);
    }

    private void showElements() {
        new Handler().postDelayed(() -> {
            getStartedViewPager.setVisibility(View.VISIBLE);
            getStartedTabLayout.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            nextTextView.setVisibility(View.VISIBLE);
            inflated = true;
        }, 300);
    }

    /**
     * List order sets slide order, so the resources appear as 1, 2, 5, 3, 6, 4, 7, 8 rather than
     * in numeric order.
     */
    private void initializeGetStartedItems(List<GetStarted> getStartedList) {
        getStartedList.add(new GetStarted(getString(R.string.title_1), getString(R.string.description_1), R.drawable.ic_get_started_01));
        getStartedList.add(new GetStarted(getString(R.string.title_2), getString(R.string.description_2), R.drawable.ic_get_started_02));
        getStartedList.add(new GetStarted(getString(R.string.title_5), getString(R.string.description_5), R.drawable.ic_get_started_05));
        getStartedList.add(new GetStarted(getString(R.string.title_3), getString(R.string.description_3), R.drawable.ic_get_started_03));
        getStartedList.add(new GetStarted(getString(R.string.title_6), getString(R.string.description_6), R.drawable.ic_get_started_06));
        getStartedList.add(new GetStarted(getString(R.string.title_4), getString(R.string.description_4), R.drawable.ic_get_started_04));
        getStartedList.add(new GetStarted(getString(R.string.title_7), getString(R.string.description_7), R.drawable.ic_get_started_07));
        getStartedList.add(new GetStarted(getString(R.string.title_8), getString(R.string.description_8), R.drawable.ic_get_started_08));
    }

    private void initializeViewPager(List<GetStarted> getStartedList) {
        GetStartedAdapter getStartedAdapter = new GetStartedAdapter(GetStartedActivity.this, getStartedList);
        getStartedViewPager.setAdapter(getStartedAdapter);
        // Ties the tab indicator to the pager, so there is one tab per slide and it follows the
        // selected slide.
        getStartedTabLayout.setupWithViewPager(getStartedViewPager);
    }

    private void setListeners(List<GetStarted> getStartedList) {
        getStartedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With eight slides, selecting index 7 gives 8, which equals the size: the button
                // then reads start and Skip is removed from the layout.
                currentPosition = position + 1;
                if (getStartedList.size() == currentPosition) {
                    nextTextView.setText(R.string.start);
                    skipButton.setVisibility(View.GONE);
                } else {
                    nextTextView.setText(R.string.next);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        nextButton.setOnClickListener(v -> {
            if (getStartedList.size() == currentPosition) {
                updateFirstTimeFlag();
                showNavigationActivity();
            } else {
                // The one-based current value is already the zero-based index of the next slide:
                // at position 2 it shows index 2 and then becomes 3, the same value onPageSelected
                // sets.
                getStartedViewPager.setCurrentItem(currentPosition++);
            }
        });

        skipButton.setOnClickListener(v -> {
            // Index 8 is one past the last slide. ViewPager clamps it to index 7, so the stored 8
            // matches the last slide's one-based position.
            currentPosition = getStartedList.size();
            getStartedViewPager.setCurrentItem(currentPosition);
        });
    }

    private void updateFirstTimeFlag() {
        // Persists completion through the shared preferences helper; the local flag switches back
        // handling to closing the task.
        SharedPreferencesUtility.getInstance(this).updateFirstTimeFlag();
        firstTimeFlag = false;
    }

    private void showNavigationActivity() {
        // Pairs the logo and title with transition names from string resources so they animate as
        // shared elements into the next screen.
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                this,
                android.util.Pair.create(appLogo, getString(R.string.app_logo)),
                android.util.Pair.create(appTitle, getString(R.string.app_title))
        );

        Intent startActivityIntent = new Intent(GetStartedActivity.this, NavigationActivity.class);
        startActivity(startActivityIntent, activityOptions.toBundle());
    }

}
