/*
 * Posts reminder notifications as a WorkManager worker: from the local hour and weekday it chooses
 * which profile and favourite event queries to send, then turns each result delivered back to it
 * into notifications. Before any query starts, checkEvents raises a static flag per favourite
 * query and sets a static counter of profile queries; each favourite callback lowers its flag and
 * each profile callback lowers or clears the counter. When all flags are down and the counter is
 * zero, checkRemindersAndStopService cancels the tagged work, which ends doWork's wait, and a
 * delayed task on a shared timer does the same if results are late.
 */
package com.renmerix.android.cakeday.workers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.receivers.ReminderIntentReceiver;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every field except TAG and autoStopService is static, so a second worker created in the same
 * process reads and overwrites the counters, flags and context left by the first. The show methods
 * at the end are overrides through which query results reach this object.
 */
public class ReminderWorker extends BaseWorker {
    
    private static final String TAG = "ReminderWorker";
    /**
     * One timer thread serves every run in the process, and each doWork schedules one delayed
     * AutoStopService on it. A TimerTask can be scheduled only once, so each worker holds its own
     * task rather than sharing one.
     */
    private static final Timer TIMER = new Timer();
    /**
     * This run's stop task, cancelled once the run has ended so that it cannot end a later run.
     */
    private final TimerTask autoStopService = new AutoStopService();
    
    /**
     * Number of profile query results still awaited: 2 on Saturday evenings, 1 otherwise.
     * showMyProfilePeopleData lowers it by one per result, or drops it to 0 when there is no
     * profile, and the run can stop only once it is 0.
     */
    private static int myProfilePendingReminder = 0;
    /**
     * Offset added to MY_PROFILE_REMINDER_NOTIFICATION_ID for each profile notification. It only
     * grows and is never reset here, so within one process every profile notification,
     * PendingIntent and channel gets a new number; a new process starts again from 0.
     */
    private static int myProfileReminderNotificationIndex = 0;
    
    /**
     * One flag per favourite query type, true while that query's result is still awaited.
     * checkEvents only raises them from preferences, and checkRemindersAndStopService only lowers
     * them, one per callback.
     */
    private static boolean reminderType1Flag = false, reminderType2Flag = false, reminderType3Flag = false, reminderType4Flag = false;
    
    /**
     * Weak so that the static field does not keep the Context alive; get() returns null once it
     * has been collected. All notification, preference, repository and WorkManager calls reach the
     * context through it.
     */
    private static WeakReference<Context> contextWeakReference = null;
    
    public ReminderWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        // Each new worker replaces the shared reference, so the static AutoStopService and any
        // later callback use the newest worker's context.
        contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Notifications are posted from the show callbacks whenever the repository delivers results to
     * this object. doWork waits until the run cancels its own work, after the last result or by
     * the timer, so the work stays running until then.
     */
    @Override
    public Result doWork() {
        // The timer starts before any query, so a run whose callbacks never all arrive is still
        // cancelled.
        startTimer();

        // checkEvents only sets the counters and starts the queries; the notifications and the
        // stop come from the show callbacks.
        checkEvents();

        waitUntilStopped();
        // Runs once the wait has returned, whether the last callback or the timer ended it;
        // cancelling a task that has already fired does nothing.
        autoStopService.cancel();
        // Success is reported in both endings, including when the timer cut the run short and some
        // results never arrived.
        return Result.success();
    }
    
    private void startTimer() {

        Log.d(TAG, "startTimer");
        
        // 5 * 60 * 1000 = 300000 ms, a one-shot stop five minutes after doWork starts. The timer
        // is static, so each run adds its own task, which doWork cancels once the run has ended.
        TIMER.schedule(autoStopService, AppConstantsUtility.SERVICE_AUTO_STOP_DELAY);
    }
    
    /**
     * Static so that it holds no reference to a worker; it reaches the context only through the
     * shared weak reference.
     */
    private static class AutoStopService extends TimerTask {

        @Override
        public void run() {

            Log.d(TAG, "StopService");

            // The catch keeps any exception from escaping run: an uncaught exception in a
            // TimerTask ends the Timer's thread, and the static TIMER would then reject every
            // later schedule call with IllegalStateException.
            try {

                // Cancels every work request with the reminder tag, not just this run, the same
                // call checkRemindersAndStopService makes when all results are in.
                WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.REMINDER_WORKER_TAG);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Chooses the run's queries from the local time: one of the three profile query branches
     * always runs, and favourite queries are sent only for reminder types switched on in
     * preferences.
     */
    private void checkEvents() {

        Log.d(TAG, "checkEvents");

        // Read once, so the hour and weekday used for the flags and for the queries below come
        // from the same instant.
        Calendar cal = Calendar.getInstance();

        // HOUR_OF_DAY runs from 0 to 23, so the hour > 18 tests below mean 19:00 to 23:59; at
        // 18:59 the run is still a daytime one.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_WEEK);

        // Evening runs look ahead (next week on Saturdays, tomorrow otherwise); daytime runs look at today.
        if ((hour > 18) && (day == Calendar.SATURDAY))
            myProfilePendingReminder = 2;
        else if (hour > 18)
            myProfilePendingReminder = 1;
        else
            myProfilePendingReminder = 1;

        // The preference flags are copied into the static flags before any query starts. If the
        // profile query's callback came back at once and dropped the counter to 0,
        // checkRemindersAndStopService would otherwise find every flag down and cancel the work
        // before the favourite queries below were sent.
        if (hour > 18) {

            // Type 1 is raised only on Saturday evenings when its preference is on, and the
            // assignment then stores true. A flag whose preference is off is not touched here.
            if (SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType1Flag() && day == Calendar.SATURDAY)
                reminderType1Flag = SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType1Flag();

            // Type 2, the tomorrow look-ahead, is raised on every evening, Saturday included, when
            // its preference is on.
            if (SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType2Flag())
                reminderType2Flag = SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType2Flag();

        }

        else {

            // Daytime runs, hour 0 to 18, consider only types 3 and 4; the preferences for types 1
            // and 2 are not read.
            if (SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType3Flag())
                reminderType3Flag = SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType3Flag();

            // Type 4 is the one answered from non-favourite events, queried below with
            // retrieveNonFavouriteFilteredEvents.
            if (SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType4Flag())
                reminderType4Flag = SharedPreferencesUtility.getInstance(contextWeakReference.get()).readReminderType4Flag();

        }

        // The profile queries are sent first, one per unit of myProfilePendingReminder: on
        // Saturday evenings two, next week under profile type 1 and tomorrow under profile type 2;
        // on other evenings one for tomorrow; in the daytime one for today under profile type 3.
        if ((hour > 18) && (day == Calendar.SATURDAY)) {
            
            myProfilePendingReminder = 2;

            RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1,
                    DateUtility.getNextWeekStartDate(), DateUtility.getNextWeekEndDate());
            
            // Saturday's second profile query, matching the counter of 2 set above; without it the
            // counter would stay at 1 and only the timer could end the run.
            RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2,
                    DateUtility.getTomorrowStartDate(), DateUtility.getTomorrowEndDate());
        }
        
        else if (hour > 18)

            RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, DateUtility.getTomorrowStartDate(), DateUtility.getTomorrowEndDate());

        else

            RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveMyProfileFilteredEvents(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_3, DateUtility.getTodayStartDate(), DateUtility.getTodayEndDate());

        // Favourite queries are sent only for raised flags, each under the reminder type that
        // checkRemindersAndStopService maps back to that flag, so its callback lowers it. Example:
        // a weekday at 20:00 with only type 2 on sends one profile query and one tomorrow
        // favourites query, and the run stops after both results.
        if (hour > 18) {

            // Next-week favourites are queried only on Saturday evenings, over the range from
            // getNextWeekStartDate to getNextWeekEndDate.
            if (reminderType1Flag && day == Calendar.SATURDAY)
                RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_1, DateUtility.getNextWeekStartDate(), DateUtility.getNextWeekEndDate());

            // Tomorrow's favourites, queried on every evening whose type 2 flag is up.
            if (reminderType2Flag)
                RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_2, DateUtility.getTomorrowStartDate(), DateUtility.getTomorrowEndDate());

        }

        else {

            // Today's favourites under type 3.
            if (reminderType3Flag)
                RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_3, DateUtility.getTodayStartDate(), DateUtility.getTodayEndDate());

            // Type 4 covers today's events of people who are not favourites; its notification is
            // the quiet one built in createReminder4.
            if (reminderType4Flag)
                RepositoryUtility.getInstance(contextWeakReference.get(), this).retrieveNonFavouriteFilteredEvents(AppConstantsUtility.REMINDER_TYPE_4, DateUtility.getTodayStartDate(), DateUtility.getTodayEndDate());

        }
    }
    
    /**
     * Posts the next-week favourites notification for a non-empty list, then reports type 1 as
     * handled. createReminder2 to 4 follow the same steps and differ only in notification id,
     * channel, title and, for type 4, loudness.
     */
    private void createReminder1(String reminderType, ArrayList<Person> people) {

        Log.d(TAG, "createReminder1");

        NotificationManager notificationManager = (NotificationManager) contextWeakReference.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Broadcast to ReminderIntentReceiver when the notification is clicked.

        Intent startIntent = new Intent(contextWeakReference.get(), ReminderIntentReceiver.class);
        // The action and EventType extra are what ReminderIntentReceiver gets on a tap;
        // getIntentExtraForNotification maps type 1 to UPCOMING.
        startIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        startIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminderType));

        // Android 12 (S) and later require a mutability flag, so FLAG_IMMUTABLE is added there.
        // The notification id is the request code, so each reminder keeps its own PendingIntent
        // and a tap delivers its own EventType extra.
        PendingIntent startPendingIntent = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) ? PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_1_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_1_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from Android 8 (O). Creating the channel on every post does not make
        // a second channel, since the id stays the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_1;
            NotificationChannel channel = new NotificationChannel(channelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_1, NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }

        // getMessage picks birthday, anniversary or mixed wording from the list and, for this
        // type, the type 1 string family.
        String notificationMessage = getMessage(reminderType, people);

        // The builder's channel id must match the channel created above. Before Android 8 there is
        // no channel, and setPriority and setDefaults decide how prominently the notification is
        // shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(contextWeakReference.get(), AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_1)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Favourites - Next Week")
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle("Favourites - Next Week")
                .setContentText(notificationMessage)
                .setContentIntent(startPendingIntent);

        // A fixed id per type, so a newer type 1 notification replaces one still showing from an
        // earlier run rather than appearing beside it.
        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_1_NOTIFICATION_ID, builder.build());

        // Called after posting so the stop check runs only once this result has been handled; if
        // it was the last one awaited, all reminder work is cancelled here.
        checkRemindersAndStopService(reminderType);
    }
    
    /**
     * Same steps as createReminder1 for tomorrow's favourites, with its own id, channel, title and
     * a TOMORROW extra.
     */
    private void createReminder2(String reminderType, ArrayList<Person> people) {

        Log.d(TAG, "createReminder2");

        NotificationManager notificationManager = (NotificationManager) contextWeakReference.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Broadcast to ReminderIntentReceiver when the notification is clicked.

        Intent startIntent = new Intent(contextWeakReference.get(), ReminderIntentReceiver.class);
        startIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        startIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminderType));

        // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with the same
        // request code, so a tap always carries the extra set in this run.
        PendingIntent startPendingIntent = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) ? PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_2_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_2_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_2;
            NotificationChannel channel = new NotificationChannel(channelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_2, NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }

        String notificationMessage = getMessage(reminderType, people);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(contextWeakReference.get(), AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_2)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Favourites - Tomorrow")
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle("Favourites - Tomorrow")
                .setContentText(notificationMessage)
                .setContentIntent(startPendingIntent);

        // Fixed id, so this replaces any tomorrow notification still showing.
        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_2_NOTIFICATION_ID, builder.build());

        // Lowers the type 2 flag and stops the run if nothing else is awaited.
        checkRemindersAndStopService(reminderType);
    }
    
    /**
     * Today's favourites version of createReminder1; getIntentExtraForNotification gives TODAY for
     * type 3, and getTemplate uses the shared 3_4 strings.
     */
    private void createReminder3(String reminderType, ArrayList<Person> people) {

        Log.d(TAG, "createReminder3");

        NotificationManager notificationManager = (NotificationManager) contextWeakReference.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Broadcast to ReminderIntentReceiver when the notification is clicked.

        Intent startIntent = new Intent(contextWeakReference.get(), ReminderIntentReceiver.class);
        startIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        startIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminderType));

        PendingIntent startPendingIntent = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) ? PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_3_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_3_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_3;
            NotificationChannel channel = new NotificationChannel(channelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_3, NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }

        String notificationMessage = getMessage(reminderType, people);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(contextWeakReference.get(), AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_3)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Favourites - Today")
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle("Favourites - Today")
                .setContentText(notificationMessage)
                .setContentIntent(startPendingIntent);

        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_3_NOTIFICATION_ID, builder.build());

        checkRemindersAndStopService(reminderType);
    }
    
    /**
     * Today's non-favourite events, posted quietly: the channel is IMPORTANCE_LOW, the builder is
     * marked silent and its priority is low, so unlike types 1 to 3 it is not meant to make sound
     * or vibration.
     */
    private void createReminder4(String reminderType, ArrayList<Person> people) {

        Log.d(TAG, "createReminder4");

        NotificationManager notificationManager = (NotificationManager) contextWeakReference.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Broadcast to ReminderIntentReceiver when the notification is clicked.

        Intent startIntent = new Intent(contextWeakReference.get(), ReminderIntentReceiver.class);
        startIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        startIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminderType));

        PendingIntent startPendingIntent = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) ? PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_4_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getBroadcast(contextWeakReference.get(), AppConstantsUtility.REMINDER_TYPE_4_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_4;
            // Low importance applies on Android 8 and later, where the channel rather than the
            // builder's priority decides how the notification interrupts.
            NotificationChannel channel = new NotificationChannel(channelId, AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_NAME_4, NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }

        String notificationMessage = getMessage(reminderType, people);

        // setSilent overrides the sound and vibration that setDefaults(DEFAULT_ALL) would
        // otherwise add.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(contextWeakReference.get(), AppConstantsUtility.REMINDER_NOTIFICATION_CHANNEL_ID_4)
                .setAutoCancel(true)
                .setSilent(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker("Others Events - Today")
                .setPriority(Notification.PRIORITY_LOW)
                .setContentTitle("Others Events - Today")
                .setContentText(notificationMessage)
                .setContentIntent(startPendingIntent);

        // Fixed id, so a newer type 4 notification replaces the earlier one.
        notificationManager.notify(AppConstantsUtility.REMINDER_TYPE_4_NOTIFICATION_ID, builder.build());

        checkRemindersAndStopService(reminderType);
    }
    
    /**
     * Posts one notification per profile event, each with its own id, PendingIntent and channel.
     * Unlike createReminder1 to 4 it does not run the stop check; showMyProfilePeopleData does
     * that once after its loop.
     */
    private void createMyProfileReminder(String reminderType, Person myProfilePerson, Person person) {

        Log.d(TAG, "createMyProfileReminder");

        // Raised before use, so the first profile notification in a process uses offset 1, id
        // MY_PROFILE_REMINDER_NOTIFICATION_ID + 1 and channel "My Profile Reminder 1"; the next
        // one gets + 2.
        myProfileReminderNotificationIndex++;

        NotificationManager notificationManager = (NotificationManager) contextWeakReference.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Broadcast to ReminderIntentReceiver when the notification is clicked.

        Intent startIntent = new Intent(contextWeakReference.get(), ReminderIntentReceiver.class);
        startIntent.setAction(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION);
        startIntent.putExtra(AppConstantsUtility.EVENT_TYPE_TAG, getIntentExtraForNotification(reminderType));

        // The same number serves as request code and notification id, so each event's
        // PendingIntent is kept apart from the others and its extra is not overwritten by the next
        // one.
        PendingIntent startPendingIntent = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) ? PendingIntent.getBroadcast(contextWeakReference.get(), myProfileReminderNotificationIndex + AppConstantsUtility.MY_PROFILE_REMINDER_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getBroadcast(contextWeakReference.get(), myProfileReminderNotificationIndex + AppConstantsUtility.MY_PROFILE_REMINDER_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A new channel is created for each notification, named after the index, and the
            // builder below must use the same text as its channel id.
            String channelId = "My Profile Reminder "+ myProfileReminderNotificationIndex;
            String channelName = "My Profile Reminder "+ myProfileReminderNotificationIndex;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }

        // Body and title are chosen by reminder type, event kind and whether the person's name
        // equals the profile's name; the title carries the name, the body does not.
        String notificationMessageInfo = getMyProfileMessageText(reminderType, myProfilePerson, person);
        String notificationMessageTitle = getMyProfileMessageTitle(reminderType, myProfilePerson, person);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(contextWeakReference.get(), "My Profile Reminder "+ myProfileReminderNotificationIndex)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessageInfo))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker(notificationMessageTitle)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(notificationMessageTitle)
                .setContentText(notificationMessageInfo)
                .setContentIntent(startPendingIntent);

        Notification myNotification = builder.build();

        // Distinct ids mean several profile events from one result show as separate notifications
        // instead of replacing each other.
        notificationManager.notify((myProfileReminderNotificationIndex + AppConstantsUtility.MY_PROFILE_REMINDER_NOTIFICATION_ID), myNotification);
    }
    
    /**
     * Gives the EventType extra for a tap: type 1 and profile type 1 map to UPCOMING, type 2 and
     * profile type 2 to TOMORROW, and every other value, null included, to TODAY, which covers
     * types 3 and 4 and profile type 3.
     */
    private String getIntentExtraForNotification(String reminderType) {

        if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1, reminderType) || Objects.equals(AppConstantsUtility.REMINDER_TYPE_1, reminderType))
            return AppConstantsUtility.UPCOMING;
        else if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, reminderType) || Objects.equals(AppConstantsUtility.REMINDER_TYPE_2, reminderType))
            return AppConstantsUtility.TOMORROW;
        else return AppConstantsUtility.TODAY;
    }
    
    /**
     * The reminder type picks the 1, 2 or 3 string family; any value other than
     * MyProfileReminderType1 or 2 falls to family 3. Whether the event is the profile owner's own
     * is decided by name equality. Anyone whose name equals the profile's name gets the "your"
     * wording.
     */
    private String getMyProfileMessageTitle(String reminderType, Person myProfilePerson, Person person) {

        Log.d(TAG, "getMyProfileMessageTitle");

        // Birthday and wedding strings take the name only; any other event uses the other string,
        // with the name and the event text as its two arguments.
        if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1, reminderType))
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent()))
                return (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_1_your_birthday_reminder_title, person.getName()):
                        contextWeakReference.get().getString(R.string.my_profile_1_birthday_reminder_title, person.getName());
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent()))
                return (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_1_your_wedding_reminder_title, person.getName()):
                        contextWeakReference.get().getString(R.string.my_profile_1_wedding_reminder_title, person.getName());
            else return (myProfilePerson.getName().equals(person.getName()))?
                    contextWeakReference.get().getString(R.string.my_profile_1_your_other_reminder_title, person.getName(), person.getEvent()):
                    contextWeakReference.get().getString(R.string.my_profile_1_other_reminder_title, person.getName(), person.getEvent());
        
        else if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, reminderType))
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent()))
                return (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_2_your_birthday_reminder_title, person.getName()):
                        contextWeakReference.get().getString(R.string.my_profile_2_birthday_reminder_title, person.getName());
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent()))
                return (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_2_your_wedding_reminder_title, person.getName()):
                        contextWeakReference.get().getString(R.string.my_profile_2_wedding_reminder_title, person.getName());
            else return (myProfilePerson.getName().equals(person.getName()))?
                    contextWeakReference.get().getString(R.string.my_profile_2_your_other_reminder_title, person.getName(), person.getEvent()):
                    contextWeakReference.get().getString(R.string.my_profile_2_other_reminder_title, person.getName(), person.getEvent());
        else
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent()))
                return (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_3_your_birthday_reminder_title, person.getName()):
                        contextWeakReference.get().getString(R.string.my_profile_3_birthday_reminder_title, person.getName());
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent()))
                return (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_3_your_wedding_reminder_title, person.getName()):
                        contextWeakReference.get().getString(R.string.my_profile_3_wedding_reminder_title, person.getName());
            else return (myProfilePerson.getName().equals(person.getName()))?
                    contextWeakReference.get().getString(R.string.my_profile_3_your_other_reminder_title, person.getName(), person.getEvent()):
                    contextWeakReference.get().getString(R.string.my_profile_3_other_reminder_title, person.getName(), person.getEvent());
    }

    /**
     * Body text for createMyProfileReminder, chosen by the same three tests as
     * getMyProfileMessageTitle but from info strings that take no arguments, so the person's name
     * and event text appear only in the title.
     */
    private String getMyProfileMessageText(String reminderType, Person myProfilePerson, Person person) {

        Log.d(TAG, "getMyProfileMessageText");

        String message;

        if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_1, reminderType))
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent()))
                message = (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_1_your_birthday_reminder_info):
                        contextWeakReference.get().getString(R.string.my_profile_1_birthday_reminder_info);
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent()))
                message = (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_1_your_wedding_reminder_info):
                        contextWeakReference.get().getString(R.string.my_profile_1_wedding_reminder_info);
            else message = (myProfilePerson.getName().equals(person.getName()))?
                    contextWeakReference.get().getString(R.string.my_profile_1_your_other_reminder_info):
                    contextWeakReference.get().getString(R.string.my_profile_1_other_reminder_info);
        
        else if (Objects.equals(AppConstantsUtility.MY_PROFILE_REMINDER_TYPE_2, reminderType))
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent()))
                message = (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_2_your_birthday_reminder_info):
                        contextWeakReference.get().getString(R.string.my_profile_2_birthday_reminder_info);
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent()))
                message = (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_2_your_wedding_reminder_info):
                        contextWeakReference.get().getString(R.string.my_profile_2_wedding_reminder_info);
            else message = (myProfilePerson.getName().equals(person.getName()))?
                    contextWeakReference.get().getString(R.string.my_profile_2_your_other_reminder_info):
                    contextWeakReference.get().getString(R.string.my_profile_2_other_reminder_info);
        else
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent()))
                message = (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_3_your_birthday_reminder_info):
                        contextWeakReference.get().getString(R.string.my_profile_3_birthday_reminder_info);
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent()))
                message = (myProfilePerson.getName().equals(person.getName()))?
                        contextWeakReference.get().getString(R.string.my_profile_3_your_wedding_reminder_info):
                        contextWeakReference.get().getString(R.string.my_profile_3_wedding_reminder_info);
            else message = (myProfilePerson.getName().equals(person.getName()))?
                    contextWeakReference.get().getString(R.string.my_profile_3_your_other_reminder_info):
                    contextWeakReference.get().getString(R.string.my_profile_3_other_reminder_info);

        return message;
    }

    /**
     * Builds the body of a favourite reminder. A list made only of birthdays or only of wedding
     * anniversaries gets that event's wording; any mix, or any other event, uses the other wording
     * with the whole list, not just the other events. Example: two birthdays and one anniversary
     * give the three-person other string listing all three names.
     */
    private String getMessage(String reminderType, ArrayList<Person> people) {

        Log.d(TAG, "getMessage");

        ArrayList<Person> birthdayPeople = new ArrayList<>();
        ArrayList<Person> anniversaryPeople = new ArrayList<>();
        ArrayList<Person> otherPeople = new ArrayList<>();

        // The split lists keep the input order, so the names appear in the order the list was
        // delivered.
        for (Person person: people) {
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent()))
                birthdayPeople.add(person);
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent()))
                anniversaryPeople.add(person);
            else otherPeople.add(person);
        }

        String template;

        // The size() > 0 test keeps an empty list from counting as all birthdays; an empty list
        // ends in the other branch, where getTemplate returns the empty string.
        if (otherPeople.isEmpty() && anniversaryPeople.isEmpty() && (birthdayPeople.size() > 0)) {

            template = getTemplate(reminderType, AppConstantsUtility.EVENT_BIRTHDAY, birthdayPeople);
        }
        else if (otherPeople.isEmpty() && birthdayPeople.isEmpty() && (anniversaryPeople.size() > 0)) {

            template = getTemplate(reminderType, AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, anniversaryPeople);
        }
        else {

            template = getTemplate(reminderType, AppConstantsUtility.EVENT_OTHER, people);
        }

        return template;
    }
    
    /**
     * Picks a string by reminder type, event kind and count: types 1 and 2 have their own
     * families, and every other type shares the 3_4 family. Counts 1 to 3 name each person; above
     * 3 only the first name and the number of others are passed, so 5 people give the first name
     * and 4. A count of 0 matches no branch and reaches the final empty return.
     */
    private String getTemplate(String reminderType, String eventType, ArrayList<Person> people) {

        Log.d(TAG, "getTemplate");

        int peopleCount = people.size();
        
        if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_1, reminderType)) {

            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, eventType)) {

                // The person named first is people.get(0), so with more than three people the name
                // shown depends on the order of the list.
                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_birthday_count_1, people.get(0).getName());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_birthday_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_birthday_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_birthday_count_4, people.get(0).getName(), (peopleCount-1));
            }
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, eventType)) {

                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_wedding_count_1, people.get(0).getName());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_wedding_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_wedding_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_wedding_count_4, people.get(0).getName(), (peopleCount-1));
            }
            else {

                // Only the single-person other string gets the event text, since one person has
                // one event; from two people on the events may differ, and only names are passed.
                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_other_count_1, people.get(0).getName(), people.get(0).getEvent());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_other_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_other_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_1_other_count_4, people.get(0).getName(), (peopleCount-1));
            }
        }
        
        else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_2, reminderType)) {

            // Tomorrow strings, with the same count rules as type 1.
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, eventType)) {

                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_birthday_count_1, people.get(0).getName());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_birthday_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_birthday_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_birthday_count_4, people.get(0).getName(), (peopleCount-1));
            }
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, eventType)) {

                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_wedding_count_1, people.get(0).getName());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_wedding_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_wedding_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_wedding_count_4, people.get(0).getName(), (peopleCount-1));
            }
            else {

                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_other_count_1, people.get(0).getName(), people.get(0).getEvent());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_other_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_other_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_2_other_count_4, people.get(0).getName(), (peopleCount-1));
            }
        }
        
        else {
            
            // Reached for type 3, type 4 and any other value, so today's favourites and today's
            // non-favourite events share their wording; only the notification title tells them
            // apart.
            if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, eventType)) {

                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_birthday_count_1, people.get(0).getName());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_birthday_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_birthday_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_birthday_count_4, people.get(0).getName(), (peopleCount-1));
            }
            else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, eventType)) {

                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_wedding_count_1, people.get(0).getName());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_wedding_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_wedding_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_wedding_count_4, people.get(0).getName(), (peopleCount-1));
            }
            else {

                if (peopleCount == 1)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_other_count_1, people.get(0).getName(), people.get(0).getEvent());
                else if (peopleCount == 2)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_other_count_2, people.get(0).getName(), people.get(1).getName());
                else if (peopleCount == 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_other_count_3, people.get(0).getName(), people.get(1).getName(), people.get(2).getName());
                else if (peopleCount > 3)
                    return contextWeakReference.get().getString(R.string.reminder_type_3_4_other_count_4, people.get(0).getName(), (peopleCount-1));
            }
        }
        
        // Reached only when the count is 0; createReminder1 to 4 never get here, because
        // showReminderPeopleData returns before calling them on an empty list and getMessage
        // passes only non-empty lists.
        return "";
    }
    
    /**
     * Marks one result as handled and ends the run when nothing more is awaited. A type equal to
     * none of the four constants lowers no flag and only re-checks.
     */
    private void checkRemindersAndStopService(String reminderType) {

        Log.d(TAG, "checkRemindersAndStopService");

        if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_1, reminderType))
            reminderType1Flag = false;
        else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_2, reminderType))
            reminderType2Flag = false;
        else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_3, reminderType))
            reminderType3Flag = false;
        else if (Objects.equals(AppConstantsUtility.REMINDER_TYPE_4, reminderType))
            reminderType4Flag = false;

        Log.d(TAG, "reminderType1Flag:"+reminderType1Flag+"; reminderType2Flag:"+reminderType2Flag+"; reminderType3Flag:"+reminderType3Flag+"; reminderType4Flag:"+reminderType4Flag+"; myProfilePendingReminder:"+myProfilePendingReminder);
        
        // All four flags down and no profile result pending. Trace for a Saturday at 20:00 with
        // types 1 and 2 on: counter 2, flags 1 and 2 up; two profile results take the counter to
        // 0, and the run ends on whichever of the four results comes last.
        if (!reminderType1Flag && !reminderType2Flag && !reminderType3Flag && !reminderType4Flag && myProfilePendingReminder == 0) {

            Log.d(TAG, "stopSelf");

            // Cancelling by tag stops this worker too, which lets doWork's wait return; it also
            // cancels any other work queued under the same tag.
            WorkManager.getInstance(contextWeakReference.get()).cancelAllWorkByTag(AppConstantsUtility.REMINDER_WORKER_TAG);
        }
    }

    /**
     * Callback for a favourite query. An empty or null list still reports its type as handled, so
     * a query that found no events does not hold the run open until the timer.
     */
    @Override
    public void showReminderPeopleData(String reminderType, ArrayList<Person> people) {

        Log.d(TAG, "showReminderPeopleData");

        if (null == people || Objects.equals(0, people.size())) {

            checkRemindersAndStopService(reminderType);

            return;
        }

        // A String switch throws NullPointerException on a null type; a type outside the four
        // cases posts nothing and, as checkRemindersAndStopService is not reached, leaves the
        // flags as they were.
        switch (reminderType) {
            
            case AppConstantsUtility.REMINDER_TYPE_1 -> createReminder1(reminderType, people);
            case AppConstantsUtility.REMINDER_TYPE_2 -> createReminder2(reminderType, people);
            case AppConstantsUtility.REMINDER_TYPE_3 -> createReminder3(reminderType, people);
            case AppConstantsUtility.REMINDER_TYPE_4 -> createReminder4(reminderType, people);
        }
    }
    
    /**
     * Callback for a profile query: the first entry of myProfilePeopleData is the person whose
     * name earns the "your" wording, and myProfilePeopleEvents holds the events found for the
     * queried range.
     */
    @Override
    public void showMyProfilePeopleData(String reminderType, ArrayList<Person> myProfilePeopleData, ArrayList<Person> myProfilePeopleEvents) {

        Log.d(TAG, "showMyProfilePeopleData");

        // No profile data means no profile reminders at all, so the counter is cleared outright
        // rather than lowered; a Saturday run can then stop without waiting for its second profile
        // result.
        if (null == myProfilePeopleData || Objects.equals(0, myProfilePeopleData.size()))
            myProfilePendingReminder = 0;
        else {
            // Events are optional: with a profile but no events nothing is posted, yet the counter
            // below still drops by one.
            if (null != myProfilePeopleEvents && !Objects.equals(0, myProfilePeopleEvents.size())) {
                Person myProfilePerson = myProfilePeopleData.get(0);
                
                for (Person person: myProfilePeopleEvents) {
                    createMyProfileReminder(reminderType, myProfilePerson, person);
                }
            }
            
            // One decrement per profile result. Example: a Saturday evening starts at 2, the first
            // result brings it to 1 and the second to 0.
            myProfilePendingReminder = myProfilePendingReminder - 1;
        }
        
        // Runs even after notifications were posted, since the favourite flags may already be down
        // and this profile result may be the last one awaited.
        checkRemindersAndStopService(reminderType);
    }
    
}
