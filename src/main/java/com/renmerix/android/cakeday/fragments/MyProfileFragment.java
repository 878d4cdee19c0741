/*
 * Shows the user's own profile entry and the events linked to it, and toggles the Facebook
 * sign-in, sync and sign-out buttons from a stored connected flag. onCreateView wires the views
 * and listeners, then startFragment asks RepositoryUtility for the events while a loading layout
 * is shown. showPeopleData later fills the header and adapter, stores the profile on
 * navigationActivity, and swaps the loading layout back out. Tapping the header or a row opens a
 * manual or Facebook details screen through activityLauncher; an updated or deleted result reloads
 * the list. onResume also reloads once when the hosting intent carries an EVENT_STATE extra.
 */
package com.renmerix.android.cakeday.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.activities.EventFacebookActivity;
import com.renmerix.android.cakeday.activities.EventManualActivity;
import com.renmerix.android.cakeday.adapters.MyProfileEventAdapter;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/************************
 * MyProfileFragment displays the user profile and user added events.
 * It also launches webview to log into Facebook of addition of data.
 ************************/
public class MyProfileFragment extends BaseFragment {

    /**
     * Root of the inflated layout; initialize looks up every child view through it, so it must be
     * set before initialize runs.
     */
    private View view;

    private CardView myProfileImageLayout;
    private ConstraintLayout personalInformationLayout, myProfileLayout, noPersonalInformationLayout;
    private ImageView myProfileImage;
    private TextView myProfileNameText, facebookProfileStatusText;
    private RecyclerView myProfileEventsRecyclerView;
    private MyProfileEventAdapter myProfileEventAdapter;

    private FrameLayout addDetailsButton, signInAndImportButton, syncEventsButton, signOutButton;
    private LinearLayout checkMyProfileLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The order matters: views must be found before listeners are attached, and both must
        // exist before startFragment toggles visibility.
        view = layoutInflater.inflate(R.layout.fragment_my_profile, viewGroup, false);
        initialize();
        setListeners();
        startFragment();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the extras bundle and the EVENT_STATE entry must be non-null before anything
        // happens.
        if (!Objects.equals(null, navigationActivity.getIntent().getExtras()) &&
                !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_STATE))) {
            // The extra is removed before reloading, so later resumes without a new extra skip the
            // refresh.
            navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
            retrievePeopleData();
            checkFacebookConnected();
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        navigationActivity.updateNavigationActivity(R.string.my_profile, R.id.navigation_settings);

        myProfileImageLayout = view.findViewById(R.id.myProfileImageLayout);
        personalInformationLayout = view.findViewById(R.id.personalInformationLayout);
        noPersonalInformationLayout = view.findViewById(R.id.noPersonalInformationLayout);

        myProfileImage = view.findViewById(R.id.myProfileImage);
        myProfileNameText = view.findViewById(R.id.myProfileNameText);

        checkMyProfileLayout = view.findViewById(R.id.checkMyProfileLayout);
        myProfileLayout = view.findViewById(R.id.myProfileLayout);

        facebookProfileStatusText = view.findViewById(R.id.facebookProfileStatusText);
        addDetailsButton = view.findViewById(R.id.addDetailsButton);
        signInAndImportButton = view.findViewById(R.id.signInAndImportButton);
        syncEventsButton = view.findViewById(R.id.syncEventsButton);
        signOutButton = view.findViewById(R.id.signOutButton);

        myProfileEventsRecyclerView = view.findViewById(R.id.myProfileEventsRecyclerView);
        // The adapter is given this fragment as well as the context.
        myProfileEventAdapter = new MyProfileEventAdapter(context, this);
        myProfileEventsRecyclerView.setAdapter(myProfileEventAdapter);
        myProfileEventsRecyclerView.addItemDecoration(new DividerItemDecoration(myProfileEventsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        myProfileEventsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /*
        Sets listeners on UI interactions
     */
    private void setListeners() {
        personalInformationLayout.setOnClickListener(view -> showMyProfile());
        syncEventsButton.setOnClickListener(view -> navigationActivity.showFacebookWebActivity(true));
        signInAndImportButton.setOnClickListener(view -> navigationActivity.showFacebookWebActivity(true));
        // Clearing sets the connected flag to false first, so the following check shows the
        // sign-in button and hides sync and sign-out.
        signOutButton.setOnClickListener(view -> {
            clearCacheAndCookies();
            checkFacebookConnected();
        });
        addDetailsButton.setOnClickListener(view -> navigationActivity.showAddMyProfileEventBottomSheet());
    }

    private void checkActivityResult(ActivityResult result) {
        // Reloads only when the details screen reports an update or deletion and returns data; any
        // other result code, or a null intent, leaves the list as it is.
        if((result.getResultCode() == AppConstantsUtility.EVENT_UPDATED || result.getResultCode() == AppConstantsUtility.EVENT_DELETED)
                && !Objects.equals(null, result.getData())) {
            retrievePeopleData();
        }
    }

    /*
        Navigates to EventManualActivity or EventFacebookActivity screen
        for details of the user's own profile
     */
    private void showMyProfile() {
        // Both branches animate from the header image, using the shared-element name from
        // R.string.person_picture.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(navigationActivity,
                myProfileImageLayout,
                getString(R.string.person_picture));
        Intent intent;
        // getMyProfile() is dereferenced without a check; this relies on the header being
        // clickable only while showPeopleData has set a profile.
        if(Objects.equals(AppConstantsUtility.SOURCE_MANUAL, navigationActivity.getMyProfile().getSource())) {
            // Launches manual event details screen
            intent = new Intent(context, EventManualActivity.class);
        }
        else {
            // Launches event details screen
            intent = new Intent(context, EventFacebookActivity.class);
        }
        intent.putExtra(AppConstantsUtility.PERSON_EXTRA, navigationActivity.getMyProfile());
        activityLauncher.launch(intent, result -> checkActivityResult(result), options);
    }

    /*
        Starts execution by retrieving user specific information from database
     */
    private void startFragment() {
        retrievePeopleData();
        checkFacebookConnected();
    }

    private void retrievePeopleData() {
        // The content stays hidden behind checkMyProfileLayout until showPeopleData swaps the two
        // layouts back.
        myProfileLayout.setVisibility(View.GONE);
        checkMyProfileLayout.setVisibility(View.VISIBLE);
        RepositoryUtility.getInstance(context, this).retrieveMyProfileEvents();
    }

    /*
        Checks if user is signed into Facebook to show additional UI buttons for user
     */
    private void checkFacebookConnected() {
        // Reads the stored flag on every call, so the buttons follow whatever the flag holds at
        // that moment.
        if(SharedPreferencesUtility.getInstance(context).readFacebookConnectedFlag()) {
            facebookProfileStatusText.setText(R.string.connected);

            signInAndImportButton.setVisibility(View.GONE);
            syncEventsButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.VISIBLE);
        }
        else {
            facebookProfileStatusText.setText(R.string.not_connected);

            syncEventsButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.GONE);
            signInAndImportButton.setVisibility(View.VISIBLE);
        }
    }

    private void clearCacheAndCookies() {
        WebStorage.getInstance().deleteAllData();
        // With a null callback, removal gives no completion signal; flush then writes the cookie
        // store's current state to disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        SharedPreferencesUtility.getInstance(context).updateFacebookConnectedFlag(false);
    }

    /*
        Updated UI with user specific data retrieved for calling function
     */
    @Override
    public void showPeopleData(ArrayList<Person> personArrayList) {
        // A null list and an empty list both take the else branch.
        if(personArrayList != null && personArrayList.size() > 0) {
            // The user's own event (type 1) comes first and is taken as the profile; linked events
            // (type 2) follow, and the whole list still goes to the adapter.
            Collections.sort(personArrayList, (first, second) -> first.getType() - second.getType());
            navigationActivity.setMyProfile(personArrayList.get(0));

            // Uses the stored picture bytes when there are any, and the generic person icon
            // otherwise.
            if(navigationActivity.getMyProfile().getPicture() != null) {
                myProfileImage.setImageBitmap(BitmapFactory.decodeByteArray(navigationActivity.getMyProfile().getPicture(), 0,
                        navigationActivity.getMyProfile().getPicture().length));
            }
            else {
                myProfileImage.setImageResource(R.drawable.ic_person);
            }
            myProfileNameText.setText(navigationActivity.getMyProfile().getName());

            noPersonalInformationLayout.setVisibility(View.GONE);

            // The adapter receives the profile name along with the full sorted list, including the
            // profile entry itself.
            myProfileEventAdapter.updateDataSet(navigationActivity.getMyProfile().getName(), personArrayList);
            personalInformationLayout.setVisibility(View.VISIBLE);
            myProfileEventsRecyclerView.setVisibility(View.VISIBLE);
        }
        else {
            // Clearing the stored profile keeps showEvent's null check and the header click
            // consistent with the empty state.
            navigationActivity.setMyProfile(null);

            // The list passed here may be null or empty, with a null name.
            myProfileEventAdapter.updateDataSet(null, personArrayList);
            personalInformationLayout.setVisibility(View.GONE);
            myProfileEventsRecyclerView.setVisibility(View.GONE);
            noPersonalInformationLayout.setVisibility(View.VISIBLE);
        }

        // Runs on both branches and ends the loading state started by retrievePeopleData.
        checkMyProfileLayout.setVisibility(View.GONE);
        myProfileLayout.setVisibility(View.VISIBLE);
    }

    /*
        Show Facebook and Manual event details screen
     */
    @Override
    public void showEvent(Person person, MyProfileEventAdapter.EventHolder eventHolder) {
        ActivityOptionsCompat options;
        // The profile is matched by name, not by identity, so any event whose name equals the
        // profile name animates from the header image instead of its row.
        if(navigationActivity.getMyProfile() != null && person.getName().equals(navigationActivity.getMyProfile().getName())) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(navigationActivity,
                    myProfileImageLayout,
                    getString(R.string.person_picture));
        }
        else {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(navigationActivity,
                    eventHolder.myProfileEventPictureLayout,
                    getString(R.string.person_picture));
        }
        Intent intent;
        // Any source other than SOURCE_MANUAL, including null, opens the Facebook details screen.
        if(Objects.equals(AppConstantsUtility.SOURCE_MANUAL, person.getSource())) {
            // Launches manual event details screen
            intent = new Intent(context, EventManualActivity.class);
        }
        else {
            // Launches Facebook event details screen
            intent = new Intent(context, EventFacebookActivity.class);
        }
        intent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
        // The same result handler as the header click, so edits made from a row also reload the
        // list.
        activityLauncher.launch(intent, result -> checkActivityResult(result), options);
    }
}
