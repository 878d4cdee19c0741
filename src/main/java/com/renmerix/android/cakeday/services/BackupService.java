/*
 * Runs as a foreground service that uploads a backup to the Drive app-data folder, but only when
 * the local last-backup time is later than the one stored on Drive. Each start posts a
 * notification, arms a five-minute stop task and checks for a network. Control then moves through
 * asynchronous steps: sign-in check, Drive timestamp, local timestamp from RepositoryUtility,
 * event retrieval, packing by EventUtility, and upload. Results come back through CallbackUtility
 * methods, which store the two timestamps in fields and start the next step. Each failed or
 * negative check calls stopSelf.
 */
package com.renmerix.android.cakeday.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AlarmUtility;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.DriveHelperUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class BackupService extends BaseService implements CallbackUtility {

    private static final String TAG = "BackupService";
    /**
     * Static so the AutoStopService task, which holds no instance reference, can reach the running
     * service. startTimer sets it and onDestroy clears it.
     */
    private static BackupService backupService;
    /**
     * This instance's stop task, cancelled when the service is destroyed so that it cannot stop a
     * later start.
     */
    private TimerTask autoStopService;
    private DriveHelperUtility driveHelperUtility;
    /**
     * Both times are parsed with Long.parseLong. checkBackupTime stops the service if either one
     * is still null.
     */
    private Long lastBackupTimeLocal, lastBackupTimeGoogle;
    /**
     * Five minutes in milliseconds: 5*60*1000 = 300000, the delay before the stop task fires.
     */
    private static final int AUTO_STOP_SERVICE_TIME = 5*60*1000;
    /**
     * Shared by all instances; each onStartCommand schedules its instance's stop task on it.
     */
    private static final Timer TIMER = new Timer();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // The service goes to the foreground before any work starts, so it stays visible for the
        // whole run. Every start reuses the same notification id.
        startForeground(AppConstantsUtility.BACKUP_SERVICE_NOTIFICATION_ID, createServiceNotification());
        // Called on every start, so repeated starts keep moving the five-minute limit forward.
        startTimer();
        checkResources();
        // Returns the restart mode from Service's default, since BaseService does not override
        // onStartCommand.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (autoStopService != null) autoStopService.cancel();
        backupService = null;
        super.onDestroy();
    }

    private void startTimer() {
        backupService = this;
        // A Timer will not schedule a TimerTask a second time, so the old task is cancelled and a
        // new one is made on each start.
        if (autoStopService != null) autoStopService.cancel();
        autoStopService = new AutoStopService();
        TIMER.schedule(autoStopService, AUTO_STOP_SERVICE_TIME);
    }

    private Notification createServiceNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService
                        (Context.NOTIFICATION_SERVICE);
        String notificationChannelId = AppConstantsUtility.BACKUP_SERVICE_NOTIFICATION_CHANNEL_ID;
        // The user-visible name of the channel.
        CharSequence name = AppConstantsUtility.BACKUP_SERVICE_NOTIFICATION_CHANNEL_NAME;
        int importance;
        // Notification channels exist only from Android O on. Below that, the builder gets a
        // channel id but no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel =
                    new NotificationChannel(notificationChannelId, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, notificationChannelId);
        // setSilent(true) suppresses the sound and vibration that DEFAULT_ALL would otherwise add
        // to this ongoing notification.
        builder.setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.backup_service_is_running)))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker(getString(R.string.app_name))
                .setPriority(Notification.PRIORITY_LOW)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.backup_service_is_running))
                .setSilent(true);
        return builder.build();
    }

    private void checkResources() {
        Log.d(TAG, "checkResources");

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts. With no active network at all, the
        // service stops at once.
        boolean isInternet = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isInternet) {
            checkAccess();
        } else {
            stopSelf();
        }
    }

    private void checkAccess() {
        Log.d(TAG, "checkAccess");

        GoogleSignInAccount signInAccount = GoogleSignIn
                .getLastSignedInAccount(this);
        if (signInAccount != null) {
            // The credential is limited to the drive.appdata scope, so the Drive client built from
            // it can reach only the app's own data folder.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this,
                    Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
            credential.setSelectedAccount(signInAccount.getAccount());
            Drive googleDriveService = new Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            driveHelperUtility = new DriveHelperUtility(googleDriveService);
            checkLastBackupTimeGoogle();
        } else {
            AlarmUtility.cancelBackupServiceAlarm(this);
            stopSelf();
        }
    }

    private void checkLastBackupTimeLocal() {
        Log.d(TAG, "checkLastBackupTimeLocal");

        RepositoryUtility.getInstance(this, this).checkLastBackupTimeLocal();
    }

    private void checkLastBackupTimeGoogle() {
        Log.d(TAG, "checkLastBackupTimeGoogle");

        // The Drive time is fetched before the local one. A failed task or a null result stops the
        // service without reading any local data.
        Task<String> task = driveHelperUtility.getLatestBackupTimestamp();
        task.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful() && task1.getResult() != null) {
                lastBackupTimeGoogle = Long.parseLong(task1.getResult());
                checkLastBackupTimeLocal();
            } else {
                stopSelf();
            }
        });
    }

    private void checkBackupTime() {
        Log.d(TAG, "checkBackupTime");

        if (lastBackupTimeLocal != null && lastBackupTimeGoogle != null) {
            // Backs up only when the local time is strictly later. For example, local 200 against
            // Drive 100 retrieves events for upload, while 100 against 100 stops the service.
            if (lastBackupTimeLocal.compareTo(lastBackupTimeGoogle) > 0) {
                // The repository answers through showPeopleData, which carries the chain on.
                RepositoryUtility.getInstance(this, this).retrieveAllEvents();
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void showLastBackupTimeLocal(App app) {
        Log.d(TAG, "showLastBackupTimeLocal");

        // A missing row or value skips the parse. checkBackupTime still runs and stops the service
        // if the field was never set.
        if (app != null && app.getValue() != null) {
            lastBackupTimeLocal = Long.parseLong(app.getValue());
        }
        checkBackupTime();
    }

    @Override
    public void showPeopleData(ArrayList<Person> events) {
        Log.d(TAG, "showPeopleData");

        // Passes the people list to EventUtility to pack into bytes. This method never stops the
        // service, so if no bytes come back, the five-minute stop task ends the run.
        EventUtility.getInstance(this)
                .prepareEventByteDataForBackup(events);
    }

    @Override
    public void showByteData(byte[] eventByteData) {
        Log.d(TAG, "showByteData");

        Task<Void> task = driveHelperUtility.backup(eventByteData);
        // The service stops whether or not the upload succeeded; only a success is logged.
        task.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                Log.d(TAG, "Backup completed");
            }
            stopSelf();
        });
    }

    /**
     * A static nested task that reaches the service only through the static backupService field.
     * Any exception from the stop call is caught, because an exception escaping a TimerTask would
     * end the shared Timer's thread.
     */
    private static class AutoStopService extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "StopService");
            try {
                backupService.stopSelf();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
}
