/*
 * Shows the settings menu and sends each row to its screen through the hosting navigation
 * activity. initialize sets the title and selected navigation item and binds the rows.
 * setListeners then gives each row a handler that retitles the toolbar, keeps the settings item
 * selected and begins a fragment transaction by tag. The privacy policy and terms rows also write
 * a URL and a title into the activity's intent before the transaction, and both open the same
 * browser fragment tag.
 */
package com.renmerix.android.cakeday.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;

import java.util.Objects;

/**
 * {@link SettingsFragment} has multiple app settings,
 * options and preferences for the user.
 */
public class SettingsFragment extends BaseFragment {

    private View view;
    private LinearLayout myProfile;
    private LinearLayout reminders;
    private LinearLayout backupAndRestore;
    private LinearLayout privacyPolicy;
    private LinearLayout termsOfService;
    private LinearLayout yourData;
    private LinearLayout about;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        // Views must be bound before listeners are attached to them.
        initialize();
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only clears an EVENT_STATE extra; this screen shows no event data, so there is nothing
        // to reload.
        if (!Objects.equals(null, navigationActivity.getIntent().getExtras())) {
            Bundle bundle = navigationActivity.getIntent().getExtras();
            if (!Objects.equals(null, bundle.get(AppConstantsUtility.EVENT_STATE))) {
                navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
            }
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Sets the title and selected navigation item before the rows are bound.
        navigationActivity.updateNavigationActivity(R.string.settings, R.id.navigation_settings);
        myProfile = view.findViewById(R.id.myProfile);
        reminders = view.findViewById(R.id.reminders);
        backupAndRestore = view.findViewById(R.id.backupAndRestore);
        privacyPolicy = view.findViewById(R.id.privacyPolicy);
        termsOfService = view.findViewById(R.id.termsOfService);
        yourData = view.findViewById(R.id.yourData);
        about = view.findViewById(R.id.about);
    }

    private void setListeners() {
        // Each handler sets the title first, then begins the transaction for its tag. All of them
        // keep navigation_settings selected, since these screens are reached from settings.
        myProfile.setOnClickListener(v -> {
            navigationActivity.updateNavigationActivity(R.string.my_profile, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.MY_PROFILE_FRAGMENT_TAG);
        });
        backupAndRestore.setOnClickListener(v -> {
            navigationActivity.updateNavigationActivity(R.string.backup_and_restore, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.BACKUP_RESTORE_FRAGMENT_TAG);
        });
        reminders.setOnClickListener(v -> {
            navigationActivity.updateNavigationActivity(R.string.reminders, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.REMINDERS_FRAGMENT_TAG);
        });
        privacyPolicy.setOnClickListener(v -> {
            // The URL and the title string id go onto the activity's intent, where they stay until
            // overwritten, and are set before the transaction begins.
            navigationActivity.getIntent().putExtra(AppConstantsUtility.BROWSER_URL, AppConstantsUtility.PRIVACY_POLICY_URL);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.BROWSER_TEXT, R.string.privacy_policy);
            navigationActivity.updateNavigationActivity(R.string.privacy_policy, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.BROWSER_FRAGMENT_TAG);
        });
        termsOfService.setOnClickListener(v -> {
            // Uses the same browser fragment tag as the privacy policy row, with the terms URL and
            // title written over the previous values.
            navigationActivity.getIntent().putExtra(AppConstantsUtility.BROWSER_URL, AppConstantsUtility.TERMS_OF_SERVICE_URL);
            navigationActivity.getIntent().putExtra(AppConstantsUtility.BROWSER_TEXT, R.string.terms_of_service);
            navigationActivity.updateNavigationActivity(R.string.terms_of_service, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.BROWSER_FRAGMENT_TAG);
        });
        yourData.setOnClickListener(v -> {
            navigationActivity.updateNavigationActivity(R.string.your_data, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.YOUR_DATA_FRAGMENT_TAG);
        });
        about.setOnClickListener(v -> {
            navigationActivity.updateNavigationActivity(R.string.about, R.id.navigation_settings);
            navigationActivity.beginFragmentTransaction(AppConstantsUtility.ABOUT_FRAGMENT_TAG);
        });
    }
}
