/*
 * Handles system time, boot and package-update broadcasts, plus the app's own backup action, and
 * passes each to AlarmUtility or to a backup run. A clock or time-zone change cancels and then
 * re-registers the backup alarm. Boot and package replacement only register it. The backup action
 * picks how to run the backup by API level: a WorkManager job from Android 12 (S), a foreground
 * service from Android 8 (O), and a plain service below that.
 */
package com.renmerix.android.cakeday.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renmerix.android.cakeday.services.BackupService;
import com.renmerix.android.cakeday.utilities.AlarmUtility;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.workers.BackupWorker;

public class BackupIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "BackupIntentReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "Intent action " + intent.getAction() + " received");
        // Actions that match no case are ignored.
        switch (intent.getAction()) {
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
                // Cancelling first means the next trigger is worked out again for the new clock or
                // zone, not left at its old time.
                AlarmUtility.cancelBackupServiceAlarm(context);
                AlarmUtility.setupBackupServiceAlarm(context);
                break;
            case Intent.ACTION_MY_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_REPLACED:
                AlarmUtility.setupBackupServiceAlarm(context);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                AlarmUtility.setupBackupServiceAlarm(context);
                break;
            case AppConstantsUtility.BACKUP_INTENT_ACTION:
                Intent backupServiceIntent = new Intent(context, BackupService.class);
                // S is checked first because any S device also passes the O test.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    OneTimeWorkRequest backupWorkerRequest = new OneTimeWorkRequest.Builder(BackupWorker.class).addTag(AppConstantsUtility.BACKUP_WORKER_TAG).build();
                    WorkManager.getInstance(context).enqueue(backupWorkerRequest);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O on, a service started from the background must be started with
                    // startForegroundService.
                    context.startForegroundService(backupServiceIntent);
                } else {
                    context.startService(backupServiceIntent);
                }
                break;
        }
    }

}
