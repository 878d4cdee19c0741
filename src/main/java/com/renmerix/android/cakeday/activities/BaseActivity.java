/*
 * Base for the app's screens: it sets the layout a subclass names, builds a custom toast and an
 * activity-result launcher, and implements every CallbackUtility method. All of them except
 * showToast are no-ops, so a subclass overrides only the callbacks it handles, and a callback sent
 * to a screen that does not override it is dropped. initialize is not called here. A subclass
 * calls it after super.onCreate, as AllEventsActivity does, because it looks up views in the
 * layout set there.
 */
package com.renmerix.android.cakeday.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.adapters.EventAdapter;
import com.renmerix.android.cakeday.adapters.MyProfileEventAdapter;
import com.renmerix.android.cakeday.adapters.SearchAdapter;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.ActivityResultUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements CallbackUtility {
    protected Toast customToast;
    protected TextView customToastTextView;
    protected View customToastView;
    /**
     * Created in initialize, and null until initialize runs.
     */
    protected ActivityResultUtility<Intent, ActivityResult> activityLauncher;

    /**
     * Layout resource that onCreate sets as the content view.
     */
    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }

    /**
     * Must run after setContentView, because findViewById searches the current layout for the
     * toast root.
     */
    protected void initialize() {
        customToast = new Toast(this);
        customToastView = LayoutInflater.from(this).inflate(R.layout.layout_custom_toast, findViewById(R.id.toast_layout_root));
        customToastTextView = customToastView.findViewById(R.id.custom_toast_message);
        activityLauncher = ActivityResultUtility.registerActivityForResult(this);
    }

    @Override
    public void showToast(String message) {
        // Any exception while showing the toast is swallowed, for example a NullPointerException
        // if initialize has not run, so a toast that cannot be shown never interrupts the caller.
        try {
            customToastTextView.setText(message);
            customToast.setDuration(Toast.LENGTH_SHORT);
            customToast.setView(customToastView);
            customToast.show();
        } catch (Exception exception) {
            //Do nothing here.
        }
    }

    /**
     * Each method from here on is an empty default. A subclass overrides the ones it receives, as
     * AllEventsActivity does with showPeopleData, showFilteredData and showSortedData.
     */
    @Override
    public void loadImage(Bitmap bitmap) {
        //Do nothing here.
    }

    @Override
    public void noDataFound() {
        //Do nothing here.
    }

    @Override
    public void showPeopleData(ArrayList<Person> personList) {
        //Do nothing here.
    }

    @Override
    public void showUpdatedData(Person person) {
        //Do nothing here.
    }

    @Override
    public void showDeletedData(Person person) {
        //Do nothing here.
    }

    @Override
    public void showEvent(Person person, SearchAdapter.EventHolder eventHolder, int position) {
        //Do nothing here.
    }

    @Override
    public void showFilterProgress() {
        //Do nothing here.
    }

    @Override
    public void showFilteredData(ArrayList<Person> filteredList) {
        //Do nothing here.
    }

    @Override
    public void showSortedData() {
        //Do nothing here.
    }

    /**
     * The showEvent and showEventOptions overloads differ by holder type (SearchAdapter,
     * EventAdapter or MyProfileEventAdapter), so a screen overrides the one its adapter calls.
     */
    @Override
    public void showEvent(Person person, EventAdapter.EventHolder eventHolder, int position) {
        //Do nothing here.
    }

    @Override
    public void showEventOptions(Person person, EventAdapter.EventHolder eventHolder, int position) {
        //Do nothing here.
    }

    @Override
    public void showEventOptions(Person person, SearchAdapter.EventHolder eventHolder, int position) {
        //Do nothing here.
    }

    @Override
    public void showReminderPeopleData(String reminderType, ArrayList<Person> people) {
        //Do nothing here.
    }

    @Override
    public void showMyProfilePeopleData(String reminderType, ArrayList<Person> myProfilePeople, ArrayList<Person> people) {
        //Do nothing here.
    }

    @Override
    public void showEvent(Person person, MyProfileEventAdapter.EventHolder eventHolder) {
        //Do nothing here.
    }

    @Override
    public void updateTemp(Temp deletedTemp) {
        //Do nothing here.
    }

    @Override
    public void showAlteredData(ArrayList<Temp> tempList) {
        //Do nothing here.
    }

    @Override
    public void updateProgress(Boolean isStart, Boolean error, String message, Integer percentage) {
        //Do nothing here.
    }

    @Override
    public void showByteData(byte[] fileBytes) {
        //Do nothing here.
    }

    @Override
    public void backupAndRestoreOptions(boolean backupConfirmed, boolean restoreConfirmed, boolean disconnectConfirmed) {
        //Do nothing here.
    }

    @Override
    public void showResult(ArrayList<Event> events, Integer[] headerPosition) {
        //Do nothing here.
    }

    @Override
    public void showEvent(Boolean editFlag) {
        //Do nothing here.
    }

    @Override
    public void showAppData(int allEventsCount, int favouritesCount, int manuallyAddedCount, int facebookCount, int alteredCount,
                            int birthdaysCount, int weddingAnniversariesCount, int otherEventsCount) {
        //Do nothing here.
    }

    @Override
    public void showLastBackupTimeLocal(App app) {
        //Do nothing here.
    }

}
