/*
 * Gives workers a blocking wait that lasts until WorkManager stops the work, plus no-op
 * implementations of the CallbackUtility methods, so a subclass overrides only the callbacks it
 * listens to. A subclass's doWork starts async work, calls waitUntilStopped and returns once
 * onStopped has released the latch. A stop that comes before the wait starts still lets it return
 * at once, because the latch stays open after its single count-down.
 */
package com.renmerix.android.cakeday.workers;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renmerix.android.cakeday.adapters.EventAdapter;
import com.renmerix.android.cakeday.adapters.MyProfileEventAdapter;
import com.renmerix.android.cakeday.adapters.SearchAdapter;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.CallbackUtility;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Implementing the callback interface lets a worker be handed to the repository and event
 * utilities as their callback, as BackupWorker does.
 */
public class BaseWorker extends Worker implements CallbackUtility {

    /*
     * Public constructor
     * */
    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Count of one: the first onStopped opens it for good, and later count-downs have no effect.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);

    /**
     * Blocks doWork until this work is stopped, as when its run cancels it by tag.
     */
    protected void waitUntilStopped() {
        try {
            // Holds the worker's background thread, so the work keeps running while doWork has not
            // returned; an interrupt also ends the wait.
            stopped.await();
        } catch (InterruptedException ignored) {
            /*Stopped as well*/
        }
    }

    @Override
    public void onStopped() {
        // Called by WorkManager when the work is cancelled, as by cancelAllWorkByTag, or otherwise
        // stopped; releasing the latch lets doWork return.
        stopped.countDown();
    }

    @NonNull
    @Override
    public Result doWork() {
        return null;
    }

    /**
     * Required implementations
     */

    @Override
    public void showToast(String message) {
        /*No-Op*/
    }

    /**
     * These screen-facing callbacks, from toasts to images, lists and progress, are ignored
     * because a worker has nothing to display; a callback that reaches a worker without an
     * override is dropped silently.
     */
    @Override
    public void noDataFound() {
        /*No-Op*/
    }

    @Override
    public void loadImage(Bitmap photo) {
        /*No-Op*/
    }

    @Override
    public void showEvent(Person eventPerson, EventAdapter.EventHolder holder, int position) {
        /*No-Op*/
    }

    @Override
    public void showEventOptions(Person eventPerson, EventAdapter.EventHolder holder, int position) {
        /*No-Op*/
    }

    @Override
    public void showEvent(Person eventPerson, SearchAdapter.EventHolder holder, int position) {
        /*No-Op*/
    }

    @Override
    public void showEventOptions(Person eventPerson, SearchAdapter.EventHolder holder, int position) {
        /*No-Op*/
    }

    @Override
    public void showEvent(Person person, MyProfileEventAdapter.EventHolder holder) {
        /*No-Op*/
    }

    @Override
    public void showResult(ArrayList<Event> events, Integer[] headerPosition) {
        /*No-Op*/
    }

    @Override
    public void showEvent(Boolean editFlag) {
        /*No-Op*/
    }

    @Override
    public void showFilterProgress() {
        /*No-Op*/
    }

    @Override
    public void showFilteredData(ArrayList<Person> people) {
        /*No-Op*/
    }

    @Override
    public void showSortedData() {
        /*No-Op*/
    }

    /**
     * BackupWorker overrides this one together with showPeopleData and showByteData to carry its
     * backup chain forward; here they do nothing, so a worker without those overrides never gets
     * past the local timestamp step.
     */
    @Override
    public void showLastBackupTimeLocal(App app) {
        /*No-Op*/
    }

    @Override
    public void showPeopleData(ArrayList<Person> people) {
        /*No-Op*/
    }

    @Override
    public void showByteData(byte[] array) {
        /*No-Op*/
    }

    @Override
    public void backupAndRestoreOptions(boolean backupConfirmed, boolean restoreConfirmed, boolean disconnectConfirmed) {
        /*No-Op*/
    }

    @Override
    public void showMyProfilePeopleData(String reminderType, ArrayList<Person> myProfilePeople, ArrayList<Person> people) {
        /*No-Op*/
    }

    @Override
    public void updateProgress(Boolean showProgress, Boolean isCancelable, String progressTitle, Integer percentage) {
        /*No-Op*/
    }

    @Override
    public void updateTemp(Temp temp) {
        /*No-Op*/
    }

    @Override
    public void showUpdatedData(Person updatedPerson) {
        /*No-Op*/
    }

    @Override
    public void showReminderPeopleData(String reminderType, ArrayList<Person> people) {
        /*No-Op*/
    }

    @Override
    public void showDeletedData(Person deletedPerson) {
        /*No-Op*/
    }

    @Override
    public void showAlteredData(ArrayList<Temp> tempArray) {
        /*No-Op*/
    }

    /**
     * Takes eight ints in a fixed order. An override must keep the same order, or it silently
     * reads the wrong count.
     */
    @Override
    public void showAppData(int allEventsCount, int favouritesCount, int manuallyAddedCount, int facebookCount, int alteredCount, int birthdaysCount, int weddingAnniversariesCount, int otherEventsCount) {
        /*No-Op*/
    }
}
