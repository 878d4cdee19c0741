/*
 * Schedules and cancels two repeating wake-up alarms that broadcast to BackupIntentReceiver and
 * ReminderIntentReceiver. Setup, cancel and the "is set" check each build the PendingIntent from
 * the same receiver class, action and request code, so all three refer to one system entry. Setup
 * first checks whether that entry exists and returns early if it does, so repeated calls do not
 * stack or restart alarms. Cancel removes both the alarm and the PendingIntent, so the next check
 * reports it missing. The first trigger times come from the two private time helpers.
 */
package com.renmerix.android.cakeday.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renmerix.android.cakeday.receivers.BackupIntentReceiver;
import com.renmerix.android.cakeday.receivers.ReminderIntentReceiver;

import java.util.Calendar;

public class AlarmUtility {

    private static final String TAG = "AlarmUtility";

    public static void setupBackupServiceAlarm(@NonNull Context context) {
        Log.d(TAG, "Trying to setup backup service alarm");

        // No need to setup backup service if not signed in to any google account
        if ((GoogleSignIn.getLastSignedInAccount(context.getApplicationContext()) == null) ||
                isBackupServiceAlarmSet(context)) return;

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), BackupIntentReceiver.class);
        intent.setAction(AppConstantsUtility.BACKUP_INTENT_ACTION);
        PendingIntent pendingIntent;
        // Apps targeting Android 12 (S) must declare a PendingIntent's mutability, so
        // FLAG_IMMUTABLE is passed there; older versions get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, 0);
        }
        // The first run is at the next 3-hour boundary, then every 5 hours (INTERVAL_HOUR * 5).
        // RTC_WAKEUP uses wall-clock time and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getBackupTriggerTime(), AlarmManager.INTERVAL_HOUR * 5, pendingIntent);

        Log.d(TAG, "Backup service alarm setup completed");
    }

    public static void cancelBackupServiceAlarm(@NonNull Context context) {
        Log.d(TAG, "Backup service alarm canceled");

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), BackupIntentReceiver.class);
        intent.setAction(AppConstantsUtility.BACKUP_INTENT_ACTION);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, 0);
        }
        // This PendingIntent matches the one from setup because component, action and request code
        // are equal, so the alarm manager finds and removes that alarm.
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself makes the FLAG_NO_CREATE lookup return null
        // afterwards, so a later setup call schedules the alarm again.
        pendingIntent.cancel();
    }

    private static boolean isBackupServiceAlarmSet(@NonNull Context context) {
        Intent intent = new Intent(context.getApplicationContext(), BackupIntentReceiver.class);
        intent.setAction(AppConstantsUtility.BACKUP_INTENT_ACTION);
        boolean isAlarmSet;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent
            // when none matches. A non-null result therefore means setup has run and cancel has
            // not run since.
            isAlarmSet = (PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
        } else {
            PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
            isAlarmSet = (PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.BACKUP_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE) != null);
        }

        Log.d(TAG, "Backup service alarm is " + ((isAlarmSet) ? "" : "not ") + "set already");
        return isAlarmSet;
    }

    private static long getBackupTriggerTime() {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Calendar calendar = Calendar.getInstance();

        // Minutes, seconds and milliseconds are zeroed so the trigger lands exactly on the hour.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Next 3-hour boundary of the day, or 3am of the next day
        int triggerInterval = (currentHour / 3);
        // Worked: at 14:20 currentHour is 14 and 14 / 3 = 4, so the trigger is 4 * 3 + 3 = 15:00
        // today. From 21:00 on, the quotient is 7 and 7 * 3 + 3 = 24 is not an hour of the day, so
        // 3:00 of the next day is used instead.
        if (triggerInterval < 7) {
            calendar.set(Calendar.HOUR_OF_DAY, (((triggerInterval) * 3) + 3));
        } else {
            // Adding the day through Calendar before setting the hour lets month and year ends
            // roll over correctly.
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 3);
        }

        long triggerTime = calendar.getTimeInMillis();
        Log.d(TAG, "Backup service will be triggered at " + DateUtility.getUserReadableTimestamp(triggerTime));
        return triggerTime;
    }

    public static void setupReminderServiceAlarm(@NonNull Context context) {
        Log.d(TAG, "Trying to setup reminder service alarm");

        // Reminders are scheduled regardless of the google account sign in state
        if (isReminderServiceAlarmSet(context)) return;

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), ReminderIntentReceiver.class);
        intent.setAction(AppConstantsUtility.REMINDER_INTENT_ACTION);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, 0);
        }
        // The first run is at the next 7:00 or 19:00, then every 12 hours (INTERVAL_HALF_DAY), so
        // it keeps firing near those two times.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getReminderTriggerTime(), AlarmManager.INTERVAL_HALF_DAY, pendingIntent);

        Log.d(TAG, "Reminder service alarm setup completed");
    }

    public static void cancelReminderServiceAlarm(@NonNull Context context) {
        Log.d(TAG, "Reminder service alarm canceled");

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), ReminderIntentReceiver.class);
        intent.setAction(AppConstantsUtility.REMINDER_INTENT_ACTION);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, 0);
        }
        // This matches the setup PendingIntent by component, action and request code, so the same
        // alarm is removed.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static boolean isReminderServiceAlarmSet(@NonNull Context context) {
        Intent intent = new Intent(context.getApplicationContext(), ReminderIntentReceiver.class);
        intent.setAction(AppConstantsUtility.REMINDER_INTENT_ACTION);
        boolean isAlarmSet;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            // A non-null result means a matching reminder PendingIntent still exists, i.e. setup
            // ran and was not cancelled.
            isAlarmSet = (PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
        } else {
            PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
            isAlarmSet = (PendingIntent.getBroadcast(context.getApplicationContext(), AppConstantsUtility.REMINDER_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE) != null);
        }

        Log.d(TAG, "Reminder service alarm is " + ((isAlarmSet) ? "" : "not ") + "set already");
        return isAlarmSet;
    }

    private static long getReminderTriggerTime() {
        // Next of 7am or 7pm, or 7am of the next day
        long triggerTime = System.currentTimeMillis();
        long currentTimeInMillis = System.currentTimeMillis();

        // Both calendars start from the current date, so only their hour fields differ.
        Calendar morningTrigger = Calendar.getInstance();
        morningTrigger.set(Calendar.HOUR_OF_DAY, 7);
        morningTrigger.set(Calendar.MINUTE, 0);
        morningTrigger.set(Calendar.SECOND, 0);
        morningTrigger.set(Calendar.MILLISECOND, 0);

        Calendar eveningTrigger = Calendar.getInstance();
        eveningTrigger.set(Calendar.HOUR_OF_DAY, 19);
        eveningTrigger.set(Calendar.MINUTE, 0);
        eveningTrigger.set(Calendar.SECOND, 0);
        eveningTrigger.set(Calendar.MILLISECOND, 0);

        // Worked: at 06:30 today's 07:00 is returned; at 12:00, today's 19:00; at 20:00 the
        // morning calendar moves one day ahead, giving 07:00 tomorrow.
        if (currentTimeInMillis < morningTrigger.getTimeInMillis()) {
            triggerTime = morningTrigger.getTimeInMillis();
        } else if (currentTimeInMillis > morningTrigger.getTimeInMillis() && currentTimeInMillis < eveningTrigger.getTimeInMillis()) {
            triggerTime = eveningTrigger.getTimeInMillis();
        } else if (currentTimeInMillis > eveningTrigger.getTimeInMillis()) {
            morningTrigger.add(Calendar.DATE, 1);
            triggerTime = morningTrigger.getTimeInMillis();
        }

        Log.d(TAG, "Reminder service will be triggered at " + DateUtility.getUserReadableTimestamp(triggerTime));
        return triggerTime;
    }
}
