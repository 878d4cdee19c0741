/*
 * Runs as a short-lived foreground service. On each start it reads the hour and weekday, asks
 * RepositoryUtility for matching events, and posts reminder notifications when the results come
 * back through the CallbackUtility methods. Before 19:00 it asks for today's events. From 19:00 it
 * asks for tomorrow's, and on Saturday evenings for next week's as well. Static flags for the four
 * favourite reminder types and a counter of awaited my-profile replies track what is outstanding;
 * each callback clears its share, and the service stops itself once nothing remains or when a
 * shared timer fires.
 */
package com.renmerix.android.cakeday.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.receivers.ReminderIntentReceiver;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own repository callback: every retrieve call in checkEvents passes this instance, so
 * results arrive in showReminderPeopleData or showMyProfilePeopleData, and each of those ends in
 * checkRemindersAndStopService.
 */
public class ReminderService extends BaseService implements CallbackUtility {

    private static final String TAG = "ReminderService";

    /**
     * Shared by every instance and start. Each onStartCommand schedules its instance's stop task
     * on it; the timer itself is never cancelled.
     */
    private static final Timer TIMER = new Timer();
    /**
     * Number of my-profile replies still awaited: 2 on Saturday evenings and 1 otherwise. Each
     * non-empty reply lowers it by one, and an empty profile sets it straight to 0. The service
     * can stop on its own only when this is 0.
     */
    private static int myProfilePendingReminder = 0;
    /**
     * Target of AutoStopService: the running instance, cleared when it is destroyed.
     */
    private static ReminderService reminderService;
    /**
     * This instance's stop task, cancelled when the service is destroyed so that it cannot stop a
     * later start.
     */
    private TimerTask autoStopService;
    /**
     * Grows by one for every my-profile notification and is never reset while the process lives.
     * Each notification therefore gets a fresh id, request code and channel, and earlier ones are
     * not replaced.
     */
    private static int myProfileReminderNotificationIndex = 0;

    /**
     * Each of these four flags is true while a favourites reply of that reminder type is still
     * expected. They are static, so they keep their values across service starts within the same
     * process.
     */
    private static boolean reminderType1Flag = false;
    private static boolean reminderType2Flag = false;
    private static boolean reminderType3Flag = false;
    private static boolean reminderType4Flag = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Called before any other work so the service is promoted to the foreground right away
        // with the "service is running" notification.
        startForeground(AppConstantsUtility.REMINDER_SERVICE_NOTIFICATION_ID, createServiceNotification());
        // Arms the auto-stop before any request is made, so the service ends after the fixed delay
        // even if some reply never comes back.
        startTimer();
        // Issues the repository requests; the notifications and the eventual stopSelf happen later
        // in the callbacks.
        checkEvents();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startTimer() {
        Log.d(TAG, "startTimer");
        // Publishes this instance for AutoStopService, which has no other way to reach the running
        // service.
        reminderService = this;
        // A repeated start on the same instance cancels its pending task first. Each start
        // therefore restarts the full delay, and only one stop task per instance is ever queued.
        if (autoStopService != null) autoStopService.cancel();
        autoStopService = new AutoStopService();
        TIMER.schedule(autoStopService, AppConstantsUtility.SERVICE_AUTO_STOP_DELAY);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cancelling here keeps a task scheduled by this instance from firing after it is gone and
        // stopping a later start of the service.
        if (autoStopService != null) autoStopService.cancel();
        reminderService = null;
        super.onDestroy();
    }

    //create notification for notification bar for service
    private Notification createServiceNotification() {
        // Builds the foreground notification. The channel id doubles as the channel's visible
        // name, and the low importance, low priority and setSilent keep it quiet in the status
        // bar.
        Log.d(TAG, "createServiceNotification");
        NotificationCompat.Builder builder;
        String notificationChannelId = AppConstantsUtility.REMINDER_SERVICE_NOTIFICATION_CHANNEL_ID;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8 (O). Creating a channel that already
            // exists is harmless, so this can run on every start.
            notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(this, notificationChannelId);
        return builder.setAutoCancel(true)
                .setStyle((new NotificationCompat.BigTextStyle()).bigText(getString(R.string.reminder_service_is_running)))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.reminder_service_is_running)).setSilent(true).build();
    }

    /**
     * Decides from the local hour and weekday which periods to query, then fires the requests.
     * Example: Saturday at 20:00 gives hour 20 > 18 and SATURDAY, so the pending my-profile count
     * is 2 and the requests cover next week and tomorrow. Tuesday at 10:00 gives count 1 and
     * requests for today only.
     */
    private void checkEvents() {
        Log.d(TAG, "checkEvents");
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_WEEK);

        // The pending count must be set before any request goes out, so a reply handled by
        // checkRemindersAndStopService cannot see 0 and stop the service early. The two lower
        // branches both give 1 because only one my-profile request follows in those cases.
        if (hour > 18 && day == Calendar.SATURDAY) {
            myProfilePendingReminder = 2;
        } else if (hour > 18) {
            myProfilePendingReminder = 1;
        } else {
            myProfilePendingReminder = 1;
        }
        // hour > 18 means 19:00 or later. Each flag is copied from preferences only when the
        // preference is true, so a preference that is false leaves that static flag at its current
        // value.
        if (hour > 18) {
            if (SharedPreferencesUtility.getInstance(this).readReminderType1Flag()) {
                // Type 1 (favourites next week) is armed only on Saturday evenings, which matches
                // the single place its request is made further down.
                if (day == Calendar.SATURDAY)
                    reminderType1Flag = SharedPreferencesUtility.getInstance(this).readReminderType1Flag();
            }
            if (SharedPreferencesUtility.getInstance(this).readReminderType2Flag()) {
                reminderType2Flag = SharedPreferencesUtility.getInstance(this).readReminderType2Flag();
            }
        } else {
            if (SharedPreferencesUtility.getInstance(this).readReminderType3Flag()) {
                reminderType3Flag = SharedPreferencesUtility.getInstance(this).readReminderType3Flag();
            }
            if (SharedPreferencesUtility.getInstance(this).readReminderType4Flag()) {
                reminderType4Flag = SharedPreferencesUtility.getInstance(this).readReminderType4Flag();
            }
        }
        // Issues one my-profile request per expected reply. The number of calls in each branch
        // must stay equal to the count set above, or the service will either never stop on its own
        // or stop before a reply is handled.
        if (hour > 18 && day == Calendar.SATURDAY) {
            myProfilePendingReminder = 2;
            // On Saturday evening this asks for both next week's and tomorrow's own-profile
            // events, which is why the count is 2.
            RepositoryUtility.getInstance(this, this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1, DateUtility.getNextWeekStartDate(), DateUtility.getNextWeekEndDate());
            RepositoryUtility.getInstance(this, this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, DateUtility.getTomorrowStartDate(), DateUtility.getTomorrowEndDate());
        } else if (hour > 18) {
            RepositoryUtility.getInstance(this, this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, DateUtility.getTomorrowStartDate(), DateUtility.getTomorrowEndDate());
        } else {
            RepositoryUtility.getInstance(this, this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_3, DateUtility.getTodayStartDate(), DateUtility.getTodayEndDate());
        }
        // Favourites requests are made only for types whose flag is set, so each flag still set
        // corresponds to one request whose reply will later clear it.
        if (hour > 18) {
            if (reminderType1Flag) {
                if (day == Calendar.SATURDAY) {
                    // Same Saturday-evening rule that arms the type 1 flag, so the flag and the
                    // request stay in step.
                    RepositoryUtility.getInstance(this, this).retrieveFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_1, DateUtility.getNextWeekStartDate(), DateUtility.getNextWeekEndDate());
                }
            }
            if (reminderType2Flag) {
                RepositoryUtility.getInstance(this, this).retrieveFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_2, DateUtility.getTomorrowStartDate(), DateUtility.getTomorrowEndDate());
            }
        } else {
            if (reminderType3Flag) {
                RepositoryUtility.getInstance(this, this).retrieveFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_3, DateUtility.getTodayStartDate(), DateUtility.getTodayEndDate());
            }
            if (reminderType4Flag) {
                // Type 4 is the only request for non-favourite people; it covers today, like type
                // 3.
                RepositoryUtility.getInstance(this, this).retrieveNonFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_4, DateUtility.getTodayStartDate(), DateUtility.getTodayEndDate());
            }
        }
    }

    /**
     * Posts the "favourites next week" notification under a fixed id, so a new one replaces the
     * previous one of the same type. It then clears the type 1 flag and may stop the service.
     * createReminder2 to createReminder4 follow the same steps with their own channel, id, text
     * and importance.
     */
    private void createReminder1(String reminder, ArrayList<Person> people) {
        Log.d(TAG, "createReminder1");
        PendingIntent notifyPendingIntent;
        NotificationCompat.Builder builder;
        String notificationChannelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_1;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ReminderIntentReceiver.class);
        notifyIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        // The extra tells the receiver which period the tap refers to; for type 1 it maps to
        // UPCOMING through getIntentExtraForNotification.
        notifyIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminder));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The notification id is the request code, so each reminder keeps its own
            // PendingIntent and a tap delivers its own EventType extra. From Android 12 (S) a
            // mutability flag is required, so FLAG_IMMUTABLE is added there.
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_1_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_1_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance, together with PRIORITY_HIGH below, lets the notification alert the
            // user on both newer and older Android versions.
            notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_1, NotificationManager.IMPORTANCE_HIGH));
        }
        // getMessage chooses a wording from the event mix and the number of people in the list.
        String message = getMessage(reminder, people);
        builder = new NotificationCompat.Builder(this, notificationChannelId);
        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_1_NOTIFICATION_ID, builder.setAutoCancel(true)
                .setStyle((new NotificationCompat.BigTextStyle()).bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Favourites - Next Week")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("Favourites - Next Week")
                .setContentText(message)
                .setContentIntent(notifyPendingIntent).build());
        // Must run after notify, because it may call stopSelf and end the service.
        checkRemindersAndStopService(reminder);
    }

    /**
     * Tomorrow's favourites, posted under the type 2 id and channel. The receiver gets TOMORROW as
     * its extra.
     */
    private void createReminder2(String reminder, ArrayList<Person> people) {
        Log.d(TAG, "createReminder2");
        PendingIntent notifyPendingIntent;
        NotificationCompat.Builder builder;
        String notificationChannelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_2;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ReminderIntentReceiver.class);
        notifyIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        notifyIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminder));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_2_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_2_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_2, NotificationManager.IMPORTANCE_HIGH));
        }
        String message = getMessage(reminder, people);
        builder = new NotificationCompat.Builder(this, notificationChannelId);
        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_2_NOTIFICATION_ID, builder.setAutoCancel(true)
                .setStyle((new NotificationCompat.BigTextStyle()).bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Favourites - Tomorrow")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("Favourites - Tomorrow")
                .setContentText(message)
                .setContentIntent(notifyPendingIntent).build());

        checkRemindersAndStopService(reminder);
    }

    /**
     * Today's favourites, posted under the type 3 id and channel. The receiver gets TODAY as its
     * extra.
     */
    private void createReminder3(String reminder, ArrayList<Person> people) {
        Log.d(TAG, "createReminder3");
        PendingIntent notifyPendingIntent;
        NotificationCompat.Builder builder;
        String notificationChannelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_3;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ReminderIntentReceiver.class);
        notifyIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        notifyIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminder));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_3_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_3_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_3, NotificationManager.IMPORTANCE_HIGH));
        }
        String message = getMessage(reminder, people);
        builder = new NotificationCompat.Builder(this, notificationChannelId);
        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_3_NOTIFICATION_ID, builder.setAutoCancel(true)
                .setStyle((new NotificationCompat.BigTextStyle()).bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Favourites - Today")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("Favourites - Today")
                .setContentText(message)
                .setContentIntent(notifyPendingIntent).build());

        checkRemindersAndStopService(reminder);
    }

    /**
     * Today's non-favourite events. This one uses a low-importance channel, low priority and
     * setSilent, so it appears without sound or heads-up display.
     */
    private void createReminder4(String reminder, ArrayList<Person> people) {
        Log.d(TAG, "createReminder4");
        PendingIntent notifyPendingIntent;
        NotificationCompat.Builder builder;
        String notificationChannelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_4;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ReminderIntentReceiver.class);
        notifyIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        notifyIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminder));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_4_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getBroadcast(this, AppConstantsUtility.REMINDER_TYPE_4_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel is created with low importance, unlike the three favourites channels.
            notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_4, NotificationManager.IMPORTANCE_LOW));
        }
        String message = getMessage(reminder, people);
        builder = new NotificationCompat.Builder(this, notificationChannelId);
        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_4_NOTIFICATION_ID, builder.setAutoCancel(true)
                .setStyle((new NotificationCompat.BigTextStyle()).bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Others Events - Today")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle("Others Events - Today")
                .setSilent(true)
                .setContentText(message)
                .setContentIntent(notifyPendingIntent).build());
        checkRemindersAndStopService(reminder);
    }

    /**
     * Posts one notification for a single person's event relative to the profile owner. Unlike the
     * favourites reminders it does not call checkRemindersAndStopService, because
     * showMyProfilePeopleData does that once after its whole loop.
     */
    private void createMyProfileReminder(String reminder, Person myProfilePerson, Person person) {
        Log.d(TAG, "createMyProfileReminder");
        PendingIntent notifyPendingIntent;
        NotificationCompat.Builder builder;
        Notification myNotification;

        // Incremented before use, so the first notification gets index 1, giving id and request
        // code MY_PROFILE_REMINDER_NOTIFICATION_ID + 1 and the channel "My Profile Reminder 1".
        myProfileReminderNotificationIndex++;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ReminderIntentReceiver.class);
        notifyIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        notifyIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminder));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code changes with each notification, so every notification keeps its own
            // PendingIntent and its own extra instead of updating a shared one.
            notifyPendingIntent = PendingIntent.getBroadcast(this, myProfileReminderNotificationIndex + AppConstantsUtility.MY_PROFILE_REMINDER_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getBroadcast(this, myProfileReminderNotificationIndex + AppConstantsUtility.MY_PROFILE_REMINDER_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A new channel is created for every my-profile notification, named after the same
            // index used for the id.
            notificationManager.createNotificationChannel(new NotificationChannel("My Profile Reminder " + myProfileReminderNotificationIndex, "My Profile Reminder " + myProfileReminderNotificationIndex, NotificationManager.IMPORTANCE_HIGH));
        }
        String messageText = getMyProfileMessageText(reminder, myProfilePerson, person);
        String messageTitle = getMyProfileMessageTitle(reminder, myProfilePerson, person);
        builder = new NotificationCompat.Builder(this, "My Profile Reminder " + myProfileReminderNotificationIndex);
        myNotification = builder.setAutoCancel(true)
                .setStyle((new NotificationCompat.BigTextStyle()).bigText(messageText))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker(messageTitle)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(messageTitle)
                .setContentText(messageText)
                .setContentIntent(notifyPendingIntent).build();

        // Posted under the same index-based id as the request code, so notifications from one
        // reply are listed side by side rather than replacing one another.
        notificationManager.notify(myProfileReminderNotificationIndex + AppConstantsUtility.MY_PROFILE_REMINDER_NOTIFICATION_ID, myNotification);
    }

    /**
     * Types 1 (own and favourites) map to UPCOMING and types 2 to TOMORROW. Every other value,
     * including types 3, 4 and null, maps to TODAY.
     */
    private String getIntentExtraForNotification(String reminder) {
        if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1, reminder) || Objects.equals(AppConstantsUtility.REMINDER_TYPE_1, reminder)) {
            return AppConstantsUtility.UPCOMING;
        } else if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, reminder) || Objects.equals(AppConstantsUtility.REMINDER_TYPE_2, reminder)) {
            return AppConstantsUtility.TOMORROW;
        } else {
            return AppConstantsUtility.TODAY;
        }
    }

    /**
     * myProfilePerson is the profile owner and person is the one whose event is reported. Equal
     * names choose the "your" wording. getName() must not be null on myProfilePerson. A null or
     * unknown event falls through to the "other" wording, which also shows the event name. Any
     * reminder other than types 1 and 2 uses the type 3 strings.
     */
    private String getMyProfileMessageTitle(String reminder, Person myProfilePerson, Person person) {
        // Titles for types 1 and 2 take the person's name; the "other" titles also take
        // person.getEvent() as a second argument.
        Log.d(TAG, "getMyProfileMessageTitle");
        if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1, reminder)) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    return getString(R.string.my_profile_1_your_birthday_reminder_title, person.getName());
                } else {
                    return getString(R.string.my_profile_1_birthday_reminder_title, person.getName());
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    return getString(R.string.my_profile_1_your_wedding_reminder_title, person.getName());
                } else {
                    return getString(R.string.my_profile_1_wedding_reminder_title, person.getName());
                }
            } else if (myProfilePerson.getName().equals(person.getName())) {
                return getString(R.string.my_profile_1_your_other_reminder_title, person.getName(), person.getEvent());
            } else {
                return getString(R.string.my_profile_1_other_reminder_title, person.getName(), person.getEvent());
            }
        } else if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, reminder)) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    return getString(R.string.my_profile_2_your_birthday_reminder_title, person.getName());
                } else {
                    return getString(R.string.my_profile_2_birthday_reminder_title, person.getName());
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    return getString(R.string.my_profile_2_your_wedding_reminder_title, person.getName());
                } else {
                    return getString(R.string.my_profile_2_wedding_reminder_title, person.getName());
                }
            } else if (myProfilePerson.getName().equals(person.getName())) {
                return getString(R.string.my_profile_2_your_other_reminder_title, person.getName(), person.getEvent());
            } else {
                return getString(R.string.my_profile_2_other_reminder_title, person.getName(), person.getEvent());
            }
        } else {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    return getString(R.string.my_profile_3_your_birthday_reminder_title, person.getName());
                } else {
                    return getString(R.string.my_profile_3_birthday_reminder_title, person.getName());
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    return getString(R.string.my_profile_3_your_wedding_reminder_title, person.getName());
                } else {
                    return getString(R.string.my_profile_3_wedding_reminder_title, person.getName());
                }
            } else {
                if (myProfilePerson.getName().equals(person.getName())) {
                    return getString(R.string.my_profile_3_your_other_reminder_title, person.getName(), person.getEvent());
                } else {
                    return getString(R.string.my_profile_3_other_reminder_title, person.getName(), person.getEvent());
                }
            }
        }
    }

    /**
     * Chooses the body text with the same branching as getMyProfileMessageTitle, but these strings
     * take no format arguments.
     */
    private String getMyProfileMessageText(String reminder, Person myProfilePerson, Person person) {
        // Each branch assigns msg, so the empty starting value is never returned.
        String msg = "";
        Log.d(TAG, "getMyProfileMessageText");
        if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1, reminder)) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_1_your_birthday_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_1_birthday_reminder_info);
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_1_your_wedding_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_1_wedding_reminder_info);
                }
            } else {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_1_your_other_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_1_other_reminder_info);
                }
            }
        } else if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, reminder)) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_2_your_birthday_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_2_birthday_reminder_info);
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_2_your_wedding_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_2_wedding_reminder_info);
                }
            } else {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_2_your_other_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_2_other_reminder_info);
                }
            }
        } else {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_3_your_birthday_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_3_birthday_reminder_info);
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_3_your_wedding_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_3_wedding_reminder_info);
                }
            } else {
                if (myProfilePerson.getName().equals(person.getName())) {
                    msg = getString(R.string.my_profile_3_your_other_reminder_info);
                } else {
                    msg = getString(R.string.my_profile_3_other_reminder_info);
                }
            }
        }
        return msg;
    }

    /**
     * Splits the people by event. Example: two birthdays give the birthday wording with both
     * names, while one birthday plus one anniversary is a mix and uses the "other" wording over
     * the full list.
     */
    private String getMessage(String reminder, ArrayList<Person> people) {
        Log.d(TAG, "getMessage");
        ArrayList<Person> birthdayPeople = new ArrayList<>();
        ArrayList<Person> anniversaryPeople = new ArrayList<>();
        ArrayList<Person> otherPeople = new ArrayList<>();
        // A null event on a person goes to otherPeople, because Objects.equals is false for null
        // against either constant.
        for (Person person : people) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
                birthdayPeople.add(person);
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
                anniversaryPeople.add(person);
            } else {
                otherPeople.add(person);
            }
        }
        // The birthday wording is used only when birthdays are the sole kind present. An empty
        // list fails both checks and reaches the last branch.
        if (otherPeople.isEmpty() && anniversaryPeople.isEmpty() && birthdayPeople.size() > 0) {
            return getTemplate(reminder, AppConstantsUtility.EVENT_BIRTHDAY, birthdayPeople);
        } else if (otherPeople.isEmpty() && birthdayPeople.isEmpty() && anniversaryPeople.size() > 0) {
            return getTemplate(reminder, AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, anniversaryPeople);
        } else {
            // Passes the original list, not otherPeople, so a mix of kinds is counted and named in
            // full.
            return getTemplate(reminder, AppConstantsUtility.EVENT_OTHER, people);
        }
    }

    /**
     * Picks a string by reminder type, event kind and count: 1, 2 and 3 people are named
     * individually, and more than 3 name the first and report the rest as a count. Types 3, 4 and
     * any unknown reminder share the reminder_type_3_4 strings.
     */
    private String getTemplate(String reminder, String eventType, ArrayList<Person> people) {
        Log.d(TAG, "getTemplate");
        // With count 0 no branch matches, and the method falls through to return "".
        int count = people.size();
        if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_1, reminder)) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, eventType)) {
                if (count == 1) {
                    return getString(R.string.reminder_type_1_birthday_count_1, people.get(0).getName());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_1_birthday_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_1_birthday_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    // Example: with 5 people this passes the first name and 5 - 1 = 4 as the count
                    // of others.
                    return getString(R.string.reminder_type_1_birthday_count_4, people.get(0).getName(), count - 1);
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, eventType)) {
                if (count == 1) {
                    return getString(R.string.reminder_type_1_wedding_count_1, people.get(0).getName());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_1_wedding_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_1_wedding_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_1_wedding_count_4, people.get(0).getName(), count - 1);
                }
            } else {
                if (count == 1) {
                    // Only the single-person "other" text includes the event, since it is that one
                    // person's own event.
                    return getString(R.string.reminder_type_1_other_count_1, people.get(0).getName(), people.get(0).getEvent());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_1_other_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_1_other_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_1_other_count_4, people.get(0).getName(), count - 1);
                }
            }
        } else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_2, reminder)) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, eventType)) {
                if (count == 1) {
                    return getString(R.string.reminder_type_2_birthday_count_1, people.get(0).getName());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_2_birthday_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_2_birthday_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_2_birthday_count_4, people.get(0).getName(), count - 1);
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, eventType)) {
                if (count == 1) {
                    return getString(R.string.reminder_type_2_wedding_count_1, people.get(0).getName());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_2_wedding_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_2_wedding_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_2_wedding_count_4, people.get(0).getName(), count - 1);
                }
            } else {
                if (count == 1) {
                    return getString(R.string.reminder_type_2_other_count_1, people.get(0).getName(), people.get(0).getEvent());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_2_other_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_2_other_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_2_other_count_4, people.get(0).getName(), count - 1);
                }
            }
        } else {
            // Types 3 and 4 reach this branch and are told apart only by the notification that
            // uses the text.
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, eventType)) {
                if (count == 1) {
                    return getString(R.string.reminder_type_3_4_birthday_count_1, people.get(0).getName());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_3_4_birthday_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_3_4_birthday_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_3_4_birthday_count_4, people.get(0).getName(), count - 1);
                }
            } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, eventType)) {
                if (count == 1) {
                    return getString(R.string.reminder_type_3_4_wedding_count_1, people.get(0).getName());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_3_4_wedding_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_3_4_wedding_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_3_4_wedding_count_4, people.get(0).getName(), count - 1);
                }
            } else {
                if (count == 1) {
                    return getString(R.string.reminder_type_3_4_other_count_1, people.get(0).getName(), people.get(0).getEvent());
                } else if (count == 2) {
                    return getString(R.string.reminder_type_3_4_other_count_2, people.get(0).getName(), people.get(1).getName());
                } else if (count == 3) {
                    return getString(R.string.reminder_type_3_4_other_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                } else if (count > 3) {
                    return getString(R.string.reminder_type_3_4_other_count_4, people.get(0).getName(), count - 1);
                }
            }
        }

        // Reached only when count is 0, as every positive count returns above.
        return "";
    }

    /**
     * Clears the flag of the reminder type just handled, if it names one of the four favourites
     * types, and stops the service once no flag is set and no my-profile reply is pending. Any
     * other value clears nothing but still runs the stop check.
     */
    private void checkRemindersAndStopService(String reminder) {
        Log.d(TAG, "checkRemindersAndStopService");
        if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_1, reminder)) {
            reminderType1Flag = false;
        } else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_2, reminder)) {
            reminderType2Flag = false;
        } else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_3, reminder)) {
            reminderType3Flag = false;
        } else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_4, reminder)) {
            reminderType4Flag = false;
        }

        Log.d(TAG, "reminderType1Flag:" + reminderType1Flag + "; reminderType2Flag:" + reminderType2Flag + "; reminderType3Flag:" + reminderType3Flag + "; reminderType4Flag:" + reminderType4Flag + "; myProfilePendingReminder:" + myProfilePendingReminder);

        // All five conditions must hold, so the service stays alive until the last outstanding
        // reply has been handled, whatever the order in which replies arrive.
        if (!reminderType1Flag && !reminderType2Flag && !reminderType3Flag && !reminderType4Flag && myProfilePendingReminder == 0) {
            Log.d(TAG, "stopSelf");
            stopSelf();
        }
    }

    /**
     * Favourites callback. An empty or null list still counts as a handled reply, so its flag is
     * cleared and the service can stop.
     */
    @Override
    public void showReminderPeopleData(String reminder, ArrayList<Person> people) {
        Log.d(TAG, "showReminderPeopleData");
        // Objects.equals(0, people.size()) compares boxed Integers, so it is true only when the
        // size is exactly 0.
        if (!Objects.equals(null, people) && !Objects.equals(0, people.size())) {
            // Reaching this switch with a null reminder throws NullPointerException. A value
            // matching none of the cases creates nothing and leaves every flag unchanged.
            switch (reminder) {
                case AppConstantsUtility.REMINDER_TYPE_1:
                    createReminder1(reminder, people);
                    break;
                case AppConstantsUtility.REMINDER_TYPE_2:
                    createReminder2(reminder, people);
                    break;
                case AppConstantsUtility.REMINDER_TYPE_3:
                    createReminder3(reminder, people);
                    break;
                case AppConstantsUtility.REMINDER_TYPE_4:
                    createReminder4(reminder, people);
                    break;
            }
        } else {
            // Handles the empty case directly, because no createReminder method runs to clear the
            // flag.
            checkRemindersAndStopService(reminder);
        }
    }

    /**
     * My-profile callback. myProfilePeople holds the profile owner and people holds the events
     * found for the requested period.
     */
    @Override
    public void showMyProfilePeopleData(String reminder, ArrayList<Person> myProfilePeople, ArrayList<Person> people) {
        Log.d(TAG, "showMyProfilePeopleData");
        // With no profile stored, nothing can be reported, so the counter goes straight to 0
        // instead of waiting for the remaining replies.
        if (Objects.equals(null, myProfilePeople) || Objects.equals(0, myProfilePeople.size())) {
            myProfilePendingReminder = 0;
        } else {
            // A profile with no matching events posts nothing, but the reply still lowers the
            // counter below.
            if (!Objects.equals(null, people) && !Objects.equals(0, people.size())) {
                // Only the first entry is used as the owner; later entries are ignored.
                Person myProfilePerson = myProfilePeople.get(0);
                for (Person person : people) {
                    createMyProfileReminder(reminder, myProfilePerson, person);
                }
            }
            // One decrement per reply. On a Saturday evening the counter goes from 2 to 1 to 0 as
            // the two replies arrive.
            myProfilePendingReminder = myProfilePendingReminder - 1;
        }
        // The reminder here is one of the my-profile types, so this call serves only to run the
        // stop check.
        checkRemindersAndStopService(reminder);
    }

    /**
     * Timer task that stops whichever instance reminderService points to when the delay expires.
     */
    private static class AutoStopService extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG, "StopService");
            // If no instance is running, reminderService is null, and the resulting exception is
            // caught and ignored.
            try {
                reminderService.stopSelf();
            } catch (Exception ignore) {
            }
        }
    }
}
