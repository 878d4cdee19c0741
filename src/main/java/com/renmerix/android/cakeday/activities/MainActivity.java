/*
 * Acts as the launch screen. It asks FirebaseUtility to refresh data, schedules the backup and
 * reminder alarms, and after a delay either shows a Get Started button for first-time users or
 * moves on to NavigationActivity. Every delayed step is posted on the one handler field, so back
 * can cancel them all at once. After the first delayed check, the first-time check runs again on
 * each resume, so a cleared flag found on return leads to navigation. A launch from a notification
 * is forwarded once to NavigationActivity with its event type.
 */
package com.renmerix.android.cakeday.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AlarmUtility;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.FirebaseUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.util.Objects;

public class MainActivity extends BaseActivity {

    private ImageView appLogo;
    private FrameLayout appTitle;
    private FrameLayout getStartedButton;
    private Handler handler;
    /**
     * False until the first delayed flag check has run; before then onPostResume skips its own
     * check, so the launch does not check twice.
     */
    private Boolean inflated;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setListeners();
        startActivity();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Resume also happens on returning from GetStartedActivity, and the check then reads the
        // flag as it is stored at that moment.
        if (inflated)
            checkFirstTimeFlag();
    }

    @Override
    protected void initialize() {
        super.initialize();
        appLogo = findViewById(R.id.appLogo);
        appTitle = findViewById(R.id.appTitle);
        getStartedButton = findViewById(R.id.getStartedButton);
        inflated = false;
        FirebaseUtility.refreshData();
    }

    @Override
    public void onBackPressed() {
        // Drops any pending flag check or navigation step before closing every activity in the
        // task.
        handler.removeCallbacksAndMessages(null);
        finishAffinity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the action check in showNavigationActivity reads the
        // newest launch intent, not the one that created the activity.
        setIntent(intent);
    }

    private void setListeners() {
        getStartedButton.setOnClickListener(v -> showGetStartedActivity());
    }

    private void showGetStartedActivity() {
        // Hidden before leaving, so it is not shown if the user comes back here.
        getStartedButton.setVisibility(View.GONE);
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                this,
                android.util.Pair.create(appLogo, getString(R.string.app_logo)),
                android.util.Pair.create(appTitle, getString(R.string.app_title))
        );

        Intent startActivityIntent = new Intent(MainActivity.this, GetStartedActivity.class);
        startActivity(startActivityIntent, activityOptions.toBundle());
    }

    /**
     * Launches nothing itself: it sets the alarms and schedules the first flag check.
     */
    private void startActivity() {
        AlarmUtility.setupBackupServiceAlarm(this);
        AlarmUtility.setupReminderServiceAlarm(this);
        handler = new Handler();
        handler.postDelayed(() -> {
            checkFirstTimeFlag();
            inflated = true;
        }, AppConstantsUtility.SHOW_GET_STARTED_BUTTON_DELAY);
    }

    private void checkFirstTimeFlag() {
        // True shows the button and waits for a tap; false hides it and schedules navigation.
        if (SharedPreferencesUtility.getInstance(MainActivity.this).readFirstTimeFlag()) {
            getStartedButton.setVisibility(View.VISIBLE);
        } else {
            getStartedButton.setVisibility(View.GONE);
            hideSplashScreen();
        }
    }

    private void hideSplashScreen() {
        // A step still pending from an earlier resume is dropped, so navigation starts once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            getStartedButton.setVisibility(View.GONE);

            // On the same handler, so that back drops this step too.
            handler.postDelayed(this::showNavigationActivity, 250);

        }, AppConstantsUtility.HIDE_SPLASH_SCREEN_DELAY);
    }

    private void showNavigationActivity() {
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                this,
                android.util.Pair.create(appLogo, getString(R.string.app_logo)),
                android.util.Pair.create(appTitle, getString(R.string.app_title))
        );
        Intent startActivityIntent = new Intent(MainActivity.this, NavigationActivity.class);
        // Only a launch intent that has an action is examined.
        if (!Objects.equals(null, getIntent().getAction())) {
            // NOTIFICATION_OPENED is a static flag, so once it is set later launches with this
            // action are not forwarded; rewriting this intent's action also stops the same intent
            // from being forwarded twice.
            if (getIntent().getAction().equals(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION) && !AppConstantsUtility.NOTIFICATION_OPENED) {
                AppConstantsUtility.NOTIFICATION_OPENED = true;
                getIntent().setAction(AppConstantsUtility.NOTIFICATION_OPENED_INTENT_ACTION);
                startActivityIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
                // Forwards the event type from the extras, and falls back to TODAY when the intent
                // has no extras.
                startActivityIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntent().getExtras() != null ? getIntent().getExtras().get(AppConstantsUtility.EVENT_TYPE_TAG).toString() : AppConstantsUtility.TODAY);
            }
        }
        startActivity(startActivityIntent, activityOptions.toBundle());
    }

}
