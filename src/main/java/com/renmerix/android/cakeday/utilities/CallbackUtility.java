/*
 * Declares the callbacks through which background work and adapters hand results back to a screen,
 * from data counts and person lists to backup state and images. Here BitmapUtility is the caller:
 * it sends a message to showToast, and a resized bitmap, or null after a failed read, to
 * loadImage.
 */
package com.renmerix.android.cakeday.utilities;

import android.graphics.Bitmap;

import com.renmerix.android.cakeday.adapters.EventAdapter;
import com.renmerix.android.cakeday.adapters.MyProfileEventAdapter;
import com.renmerix.android.cakeday.adapters.SearchAdapter;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;

import java.util.ArrayList;

public interface CallbackUtility {
    void showAppData(int allEventsCount, int favouritesCount, int manuallyAddedCount, int facebookCount, int alteredCount,
                     int birthdaysCount, int weddingAnniversariesCount, int otherEventsCount);
    void showPeopleData(ArrayList<Person> arrayList);
    void showFilteredData(ArrayList<Person> arrayList);
    void showSortedData();
    /**
     * The three showEvent overloads differ by holder type and are resolved at compile time by the
     * argument's declared type.
     */
    void showEvent(Person person, EventAdapter.EventHolder eventHolder, int position);
    void showEvent(Person person, MyProfileEventAdapter.EventHolder eventHolder);
    void showEvent(Person person, SearchAdapter.EventHolder eventHolder, int position);
    void showReminderPeopleData(String reminderType, ArrayList<Person> people);
    void showEventOptions(Person person, EventAdapter.EventHolder eventHolder, int position);
    void showEventOptions(Person person, SearchAdapter.EventHolder eventHolder, int position);
    /**
     * The parameters are boxed types, so callers may pass null for any of them.
     */
    void updateProgress(Boolean isIndeterminate, Boolean show, String reason, Integer progress);
    void showEvent(Boolean editFlag);
    void showAlteredData(ArrayList<Temp> arrayList);
    void showUpdatedData(Person person);
    void showLastBackupTimeLocal(App app);
    void showFilterProgress();
    void noDataFound();
    void showDeletedData(Person person);
    void showByteData(byte[] array);
    void showToast(String message);
    void updateTemp(Temp temp);
    void backupAndRestoreOptions(boolean backupConfirmed, boolean restoreConfirmed, boolean disconnectConfirmed);
    /**
     * final on an interface parameter does not bind implementers.
     */
    void showResult(ArrayList<Event> events, final Integer[] headerPosition);
    void showMyProfilePeopleData(String reminderType, ArrayList<Person> myProfilePeople, ArrayList<Person> people);
    void loadImage(Bitmap bitmap);
}
