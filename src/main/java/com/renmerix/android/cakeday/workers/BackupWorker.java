/*
 * Runs one Drive backup pass as a WorkManager worker, uploading the events only when the local
 * last-backup time is newer than the one stored on Drive. doWork arms a stop timer, then starts a
 * chain that moves through async Drive task listeners and through repository and event callbacks
 * on this worker: network check, Drive sign-in and client setup, Drive timestamp, local timestamp,
 * comparison, event fetch, byte preparation and upload. The branches that end the run cancel all
 * work with the backup tag, which releases the wait in doWork, and the timer does the same if the
 * chain stalls.
 */
package com.renmerix.android.cakeday.workers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AlarmUtility;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.DriveHelperUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class BackupWorker extends BaseWorker {

    private static final String TAG = "BackupWorker";

    /**
     * Static so that AutoStopService, which holds no worker reference, can reach a context; each
     * new worker overwrites it, and get() returns null once the context has been collected.
     */
    private static WeakReference<Context> contextWeakReference = null;

    /**
     * One Timer thread shared by every run; an exception escaping a task would end this thread for
     * all later runs, which is why AutoStopService catches everything.
     */
    private static final Timer TIMER = new Timer();

    /**
     * This run's stop task, cancelled once the run has ended so that it cannot end a later run.
     */
    private final TimerTask autoStopService = new AutoStopService();

    /**
     * Built in checkAccess and used later by the Drive timestamp query and the upload, so it is
     * only non-null once a signed-in account was found.
     */
    private DriveHelperUtility driveHelperUtility;

    /**
     * Filled by the Drive query and the repository callback; either one stays null when its source
     * gives nothing, and checkBackupTime then skips the upload.
     */
    private Long lastBackupTimeLocal, lastBackupTimeGoogle;

    /*
     * Public constructor
     * */
    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        contextWeakReference = new WeakReference<>(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The checks go on through async callbacks, and every path that ends the run cancels the
        // tagged work, which stops this worker. The timer does so after five minutes whether or
        // not they finish. Until then doWork waits, so the work stays running.
        startTimer();
        // Check Network And Drive Sign In availability
        checkResources();
        // Holds the worker thread until onStopped fires; the stop task is cancelled only after
        // that, so a stalled run is still ended by the timer.
        waitUntilStopped();
        autoStopService.cancel();
        // Success is returned once stopped, whether or not a backup was uploaded.
        return Result.success();
    }

    /*
     * Start Timer
     * */
    private void startTimer() {
        // A TimerTask can be scheduled only once, which is why each worker owns its own
        // autoStopService instead of sharing one.
        TIMER.schedule(autoStopService, AppConstantsUtility.SERVICE_AUTO_STOP_DELAY);
    }

    /*
     * Check Network and Drive Sign in Availability
     * */
    private void checkResources() {
        Log.d(TAG, "checkResources");
        ConnectivityManager connectivityManager = (ConnectivityManager) contextWeakReference.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all; a connecting network counts as
        // connected, so later Drive calls may still fail and take their own cancel branch.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        if (isConnected)
            checkAccess();
        else
            WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.BACKUP_WORKER_TAG);
    }

    /*
     * Check Access to Google Drive
     * */
    private void checkAccess() {
        Log.d(TAG, "checkAccess");
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(contextWeakReference.get());
        if (googleSignInAccount != null) {
            // The drive.appdata scope limits access to the app's hidden application data folder on
            // Drive.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    contextWeakReference.get(), Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
            credential.setSelectedAccount(googleSignInAccount.getAccount());
            Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                    .setApplicationName(contextWeakReference.get().getString(R.string.app_name))
                    .build();
            driveHelperUtility = new DriveHelperUtility(googleDriveService);

            checkLastBackupTimeGoogle();
        } else {
            // With no signed-in account the backup alarm is cancelled as well, so that alarm stops
            // triggering backups.
            AlarmUtility.cancelBackupServiceAlarm(contextWeakReference.get());
            WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.BACKUP_WORKER_TAG);
        }
    }

    /*
     * Check Last Backup Time to local
     * */
    private void checkLastBackupTimeLocal() {
        Log.d(TAG, "checkLastBackupTimeLocal");
        // This worker is passed as callback, so the stored time can come back through
        // showLastBackupTimeLocal.
        RepositoryUtility repositoryUtility = RepositoryUtility.getInstance(contextWeakReference.get(), this);
        repositoryUtility.checkLastBackupTimeLocal();
    }

    /*
     * Check Last Backup Time to Google Drive
     * */
    private void checkLastBackupTimeGoogle() {
        Log.d(TAG, "checkLastBackupTimeGoogle");

        driveHelperUtility.getLatestBackupTimestamp().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                // The result must be a decimal number string for parseLong; the local time is
                // fetched only after the Drive time is known, since checkBackupTime needs both.
                lastBackupTimeGoogle = Long.parseLong(task.getResult());
                checkLastBackupTimeLocal();
            } else
                WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.BACKUP_WORKER_TAG);
        });
    }

    /*
     * Check Which backup time is the recent
     * */
    private void checkBackupTime() {
        Log.d(TAG, "checkBackupTime");
        // Backup happens only when the local time is strictly newer: local 5000 and Drive 4000
        // gives compareTo 1 and uploads, while equal values or a null on either side cancel the
        // run.
        if (lastBackupTimeLocal != null && lastBackupTimeGoogle != null && lastBackupTimeLocal.compareTo(lastBackupTimeGoogle) > 0) {
            RepositoryUtility repositoryUtility = RepositoryUtility.getInstance(contextWeakReference.get(), this);
            repositoryUtility.retrieveAllEvents();
        } else
            WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.BACKUP_WORKER_TAG);
    }

    @Override
    public void showLastBackupTimeLocal(App app) {
        Log.d(TAG, "showLastBackupTimeLocal");
        // A missing row or value leaves lastBackupTimeLocal null, which checkBackupTime treats as
        // nothing to back up.
        if (app != null && app.getValue() != null)
            this.lastBackupTimeLocal = Long.parseLong(app.getValue());
        checkBackupTime();
    }

    @Override
    public void showPeopleData(ArrayList<Person> people) {
        Log.d(TAG, "showPeopleData");
        // EventUtility gets this worker as callback, so its byte result can arrive through
        // showByteData.
        EventUtility.getInstance(this).prepareEventByteDataForBackup(people);
    }

    @Override
    public void showByteData(byte[] eventsData) {
        Log.d(TAG, "showByteData");
        driveHelperUtility.backup(eventsData).addOnCompleteListener(task -> {
            if (task.isSuccessful())
                Log.d(TAG, "Backup completed");
            // Cancels whether or not the upload succeeded, so a failed upload still ends the run
            // instead of waiting for the timer.
            WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.BACKUP_WORKER_TAG);
        });
    }

    private static class AutoStopService extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "StopService");
            try {
                // Cancelling by tag makes WorkManager call onStopped, freeing doWork; any
                // exception here, such as from a collected context, is swallowed to keep the
                // shared Timer thread alive.
                WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.BACKUP_WORKER_TAG);
            } catch (Exception e) {
                /* No-Op */
            }
        }
    }
}
