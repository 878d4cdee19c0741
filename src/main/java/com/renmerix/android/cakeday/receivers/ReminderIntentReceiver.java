/*
 * Reacts to boot, package-update and time broadcasts by re-registering the reminder alarm, to the
 * reminder action by running reminder work, and to a notification-open action by starting an
 * activity. The reminder run happens only when at least one of four reminder-type flags in
 * SharedPreferencesUtility is set. It runs as WorkManager work from Android 12, as a foreground
 * service from Android 8, and as a plain service before that. The notification branch reads and
 * writes static flags on AppConstantsUtility, which other code shares.
 */
package com.renmerix.android.cakeday.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renmerix.android.cakeday.activities.MainActivity;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.services.ReminderService;
import com.renmerix.android.cakeday.utilities.AlarmUtility;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;
import com.renmerix.android.cakeday.workers.ReminderWorker;

public class ReminderIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "ReminderIntentReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "Intent action " + intent.getAction() + " received");
        // Branches are tested in order and at most one runs; an action that matches none is
        // ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED) ||
                intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            AlarmUtility.setupReminderServiceAlarm(context);
        } else if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            // Cancelling before setup rebuilds the alarm for the changed clock or time zone.
            AlarmUtility.cancelReminderServiceAlarm(context);
            AlarmUtility.setupReminderServiceAlarm(context);
        } else if((intent.getAction().equals(AppConstantsUtility.REMINDER_INTENT_ACTION)) && (isReminderSettingsEnabled(context))) {
            Intent reminderServiceIntent = new Intent(context, ReminderService.class);
            // S is tested before O because any S device also passes the O check.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                OneTimeWorkRequest reminderWorkerRequest = new OneTimeWorkRequest.Builder(ReminderWorker.class).addTag(AppConstantsUtility.REMINDER_WORKER_TAG).build();
                WorkManager.getInstance(context).enqueue(reminderWorkerRequest);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(reminderServiceIntent);
            } else {
                context.startService(reminderServiceIntent);
            }
        } else if(intent.getAction().equals(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION)) {
            Log.d(TAG, "App started: " + String.valueOf(AppConstantsUtility.APP_STARTED));
            Intent notificationIntent = new Intent();
            // The shared static flag is reset before the target activity starts.
            AppConstantsUtility.NOTIFICATION_OPENED = false;
            // APP_STARTED picks the target: NavigationActivity when it is set, MainActivity
            // otherwise; the class is addressed through this app's own package name.
            if(AppConstantsUtility.APP_STARTED){
                notificationIntent.setClassName(context.getApplicationContext().getPackageName(), NavigationActivity.class.getName());
            } else {
                notificationIntent.setClassName(context.getApplicationContext().getPackageName(), MainActivity.class.getName());
            }
            notificationIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
            // A receiver's context is not an activity, and starting an activity from such a
            // context needs a new task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The event type extra is copied through as a string under the same key, so the target
            // activity reads it with EVENT_TYPE_TAG.
            notificationIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, intent.getExtras().get(AppConstantsUtility.EVENT_TYPE_TAG).toString());
            context.startActivity(notificationIntent);
        }
    }

    /**
     * True when any of the four reminder-type flags is set; checking stops at the first flag that
     * is true.
     */
    private boolean isReminderSettingsEnabled(Context context) {
        return SharedPreferencesUtility.getInstance(context).readReminderType1Flag()
                || SharedPreferencesUtility.getInstance(context).readReminderType2Flag()
                || SharedPreferencesUtility.getInstance(context).readReminderType3Flag()
                || SharedPreferencesUtility.getInstance(context).readReminderType4Flag();
    }

}
