/*
 * Serves as the abstract base for the app's fragments. It implements CallbackUtility with empty
 * bodies, so each subclass overrides only the callbacks it receives. initialize stores the host
 * activity and registers the activity-result launcher. Subclasses call it before using
 * navigationActivity or context. onResume sends the user to the events screen when the activity
 * was opened from a notification, then changes the intent action so this happens once.
 */
package com.renmerix.android.cakeday.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.adapters.EventAdapter;
import com.renmerix.android.cakeday.adapters.MyProfileEventAdapter;
import com.renmerix.android.cakeday.adapters.SearchAdapter;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.ActivityResultUtility;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;

import java.util.ArrayList;
import java.util.Objects;

public abstract class BaseFragment extends Fragment implements CallbackUtility {
    
    /**
     * context and navigationActivity hold the same activity object and stay null until initialize
     * runs.
     */
    protected Context context;
    protected NavigationActivity navigationActivity;
    
    /**
     * Subclasses launch an intent with a result handler through this, as BackupRestoreFragment
     * does for Google sign-in.
     */
    protected ActivityResultUtility<Intent, ActivityResult> activityLauncher;
    
    @SuppressWarnings("SameReturnValue")
    @Override
    public abstract View onCreateView (LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState);
    
    protected void initialize () {
        context = getActivity ();
        // The cast assumes the fragment is hosted by NavigationActivity; any other host throws
        // ClassCastException.
        navigationActivity = (NavigationActivity) getActivity ();
        activityLauncher = ActivityResultUtility.registerActivityForResult (this);
    }
    
    @Override
    public void onResume () {
        super.onResume ();
        // getAction can return null, so it is checked before the comparison.
        if (!Objects.equals (null, navigationActivity.getIntent ().getAction ())) {
            if (navigationActivity.getIntent ()
                                  .getAction ()
                                  .equals (AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION)) {
                // A static flag records that a notification was opened, where other code can read
                // it.
                AppConstantsUtility.NOTIFICATION_OPENED = true;
                // Replacing the action keeps later onResume calls from redirecting again.
                navigationActivity.getIntent ()
                                  .setAction (AppConstantsUtility.NOTIFICATION_OPENED_INTENT_ACTION);
                navigationActivity.getIntent ()
                                  .putExtra (AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
                navigationActivity.updateNavigationActivity (R.string.events, R.id.navigation_home);
                navigationActivity.beginFragmentTransaction (AppConstantsUtility.EVENTS_FRAGMENT_TAG_2);
            }
        }
    }
    
    /**
     * Empty bodies let subclasses ignore callbacks they do not use; the ones they receive are
     * overridden, as BackupRestoreFragment does.
     */
    @Override
    public void showReminderPeopleData (String reminderType, ArrayList<Person> people) {}
    
    @Override
    public void showByteData (byte[] byteData) {}
    
    @Override
    public void showToast (final String toastText) {
        // Toasts go through the activity, and subclasses call super.showToast to reach this
        // method.
        navigationActivity.showToast (toastText);
    }
    
    @Override
    public void showPeopleData (ArrayList<Person> personList) {}
    
    @Override
    public void showFilteredData (ArrayList<Person> personList) {}
    
    @Override
    public void showFilterProgress () {}
    
    @Override
    public void showSortedData () {}
    
    @Override
    public void showResult (ArrayList<Event> eventData, Integer[] headerPosition) {}
    
    @Override
    public void noDataFound () {}
    
    @Override
    public void showLastBackupTimeLocal (App lastBackupTime) {}
    
    @Override
    public void showDeletedData (Person person) {}
    
    /**
     * BackupRestoreFragment overrides this to finish a restore.
     */
    @Override
    public void updateProgress (Boolean operationFound, Boolean operationCompleted, String operationName,
                                Integer operationStatusCode) {}
    
    @Override
    public void updateTemp (Temp tempData) {}
    
    @Override
    public void showAlteredData (ArrayList<Temp> tempDataList) {}
    
    /**
     * The confirmation flow calls this with at most the confirmed action set; the default does
     * nothing.
     */
    @Override
    public void backupAndRestoreOptions (boolean backupConfirmed, boolean restoreConfirmed,
                                         boolean disconnectConfirmed) {}
    
    @Override
    public void showUpdatedData (Person updatedData) {}
    
    @Override
    public void showMyProfilePeopleData (String reminderType, ArrayList<Person> myProfilePeople,
                                         ArrayList<Person> people) {}
    
    @Override
    public void showAppData (int allEventsCount, int favouritesCount, int manuallyAddedCount, int facebookCount, int alteredCount, int birthdaysCount, int weddingAnniversariesCount, int otherEventsCount) {}
    
    @Override
    public void showEvent (Person person, EventAdapter.EventHolder holder, int position) {}
    
    @Override
    public void showEventOptions (Person person, EventAdapter.EventHolder holder, int position) {}
    
    @Override
    public void showEvent (Person person, SearchAdapter.EventHolder holder, int position) {}
    
    @Override
    public void showEventOptions (Person person, SearchAdapter.EventHolder holder, int position) {}
    
    @Override
    public void showEvent (Person person, MyProfileEventAdapter.EventHolder holder) {}
    
    @Override
    public void showEvent (Boolean editFlag) {}
    
    /**
     * A subclass that shows an image overrides this to receive the Bitmap.
     */
    @Override
    public void loadImage (Bitmap bitmap) {}
}
