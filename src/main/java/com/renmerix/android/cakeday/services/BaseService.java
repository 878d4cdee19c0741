/*
 * Gives services a do-nothing version of each CallbackUtility method listed here. A subclass such
 * as BackupService overrides only the results it handles, and every other result is dropped.
 * onBind returns null, so clients can start services built on this class but cannot bind to them.
 */
package com.renmerix.android.cakeday.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.renmerix.android.cakeday.adapters.EventAdapter;
import com.renmerix.android.cakeday.adapters.MyProfileEventAdapter;
import com.renmerix.android.cakeday.adapters.SearchAdapter;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.CallbackUtility;

import java.util.ArrayList;

public class BaseService extends Service implements CallbackUtility {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Empty, so the data is dropped here. A subclass that asks for a retrieval must override this
     * to go on, as BackupService does.
     */
    @Override
    public void showPeopleData(ArrayList<Person> events) {
    }

    /**
     * Left empty, so byte results are thrown away for services that never upload.
     */
    @Override
    public void showByteData(byte[] eventByteData) {

    }

    @Override
    public void loadImage(Bitmap bitmap) {

    }

    /**
     * The showEvent and showEventOptions overloads differ only in their adapter holder type. Each
     * does nothing here, so a subclass must override the exact overload its caller uses.
     */
    @Override
    public void showEvent(Person person, SearchAdapter.EventHolder eventHolder, int position) {

    }

    @Override
    public void updateTemp(Temp temp) {

    }

    @Override
    public void showAlteredData(ArrayList<Temp> tempList) {

    }

    @Override
    public void showDeletedData(Person person) {

    }

    /**
     * The counts arrive as eight separate values; they are ignored here.
     */
    @Override
    public void showAppData(int allEventsCount, int favouritesCount, int manuallyAddedCount, int facebookCount,
                            int alteredCount, int birthdaysCount, int weddingAnniversariesCount, int otherEventsCount) {

    }

    /**
     * The confirmation flags for backup, restore and disconnect are dropped here.
     */
    @Override
    public void backupAndRestoreOptions(boolean backupConfirmed, boolean restoreConfirmed, boolean disconnectConfirmed) {

    }

    @Override
    public void showResult(ArrayList<Event> events, Integer[] headerPosition) {

    }

    @Override
    public void showEvent(Person person, EventAdapter.EventHolder eventHolder, int position) {

    }

    @Override
    public void showUpdatedData(Person person) {

    }

    @Override
    public void showToast(String message) {

    }

    /**
     * A service has no progress view, so all four arguments are ignored.
     */
    @Override
    public void updateProgress(Boolean setMax, Boolean isIncrement, String message, Integer value) {

    }

    @Override
    public void showFilterProgress() {

    }

    @Override
    public void showMyProfilePeopleData(String reminderType, ArrayList<Person> myProfilePeople,
                                        ArrayList<Person> people) {

    }

    @Override
    public void showFilteredData(ArrayList<Person> peopleData) {

    }

    @Override
    public void showSortedData() {

    }

    @Override
    public void showEventOptions(Person person, EventAdapter.EventHolder eventHolder, int position) {

    }

    @Override
    public void showReminderPeopleData(String reminderType, ArrayList<Person> people) {

    }

    @Override
    public void showEvent(Boolean editFlag) {

    }

    /**
     * BackupService overrides this to read its local backup time. Other subclasses get nothing
     * from it.
     */
    @Override
    public void showLastBackupTimeLocal(App app) {

    }

    /**
     * An empty-result signal is ignored here. A subclass that waits on a lookup must override this
     * to learn that nothing was found.
     */
    @Override
    public void noDataFound() {

    }

    @Override
    public void showEventOptions(Person person, SearchAdapter.EventHolder eventHolder, int position) {

    }

    @Override
    public void showEvent(Person person, MyProfileEventAdapter.EventHolder eventHolder) {

    }
}
