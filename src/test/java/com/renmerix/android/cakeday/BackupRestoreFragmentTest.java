/*
 * Each test starts a fresh app, points the drive.root.url system property at a local Drive server,
 * and keeps its own DriveHelperUtility and raw Drive client on that server to seed backups and
 * read back what the app uploaded. Screens open through NavigationActivity; signIn and runUntil
 * answer started activities with EMAIL and poll until the progress bars are hidden. setUp and
 * tearDown both clear WorkManager's static instance, so the alarm test can initialize it itself.
 * The polling and storing helpers come from StartAndNavigationTest.
 */
package com.renmerix.android.cakeday;

import static com.renmerix.android.cakeday.StartAndNavigationTest.freshApp;
import static com.renmerix.android.cakeday.StartAndNavigationTest.idle;
import static com.renmerix.android.cakeday.StartAndNavigationTest.shown;
import static com.renmerix.android.cakeday.StartAndNavigationTest.showsText;
import static com.renmerix.android.cakeday.StartAndNavigationTest.startNavigation;
import static com.renmerix.android.cakeday.StartAndNavigationTest.store;
import static com.renmerix.android.cakeday.StartAndNavigationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.room.Room;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.drive.server.DriveServer;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.models.People;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.repositories.AppDatabase;
import com.renmerix.android.cakeday.utilities.AlarmUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.DriveHelperUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.ParcelableUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

/**
 * Backup & restore as its user goes through it: the account chooser is answered with one account
 * each time the screen shows it, Drive is the loopback DriveServer, and the backup alarm is fired
 * as the device would fire it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreFragmentTest {

    private static final String EMAIL = "ann.user@example.com";
    /**
     * Matched against the action of each scheduled alarm's PendingIntent to find the backup alarm.
     */
    private static final String BACKUP_ACTION = "android.intent.action.cakeday.BACKUP_INTENT_ACTION";

    private Context context;
    private DriveServer driveServer;
    /** The test's own client of the Drive server, to see and seed what is there. */
    private DriveHelperUtility drive;
    /**
     * Raw client for queries the helper does not offer, such as listing every backup file rather
     * than only the newest.
     */
    private Drive driveService;
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        context = freshApp();
        driveServer = new DriveServer(0);
        // Cleared in tearDown so the address does not carry over to later tests in the same JVM.
        System.setProperty("drive.root.url", driveServer.getRootUrl());
        // No HttpRequestInitializer is given, so requests go out without credentials.
        driveService = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), null)
                .setRootUrl(driveServer.getRootUrl()).setApplicationName("test").build();
        drive = new DriveHelperUtility(driveService);
        // WorkManager.initialize throws once an instance exists, so each test begins with none.
        forgetWorkManager();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("drive.root.url");
        driveServer.stop();
        forgetWorkManager();
    }

    /** WorkManager keeps its instance in static fields; each test's app starts without one. */
    private static void forgetWorkManager() throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // getDeclaredField throws NoSuchFieldException if WorkManagerImpl lacks either name,
            // which would fail setUp for every test.
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            // Static fields take a null target object.
            field.set(null, null);
        }
    }

    @Test
    public void signedOutTheScreenFromSettingsAndFromTheRestoreRowShowsSignIn() throws Exception {
        activity = startNavigation(null);
        activity.findViewById(R.id.navigation_settings).performClick();
        idle(500);
        activity.findViewById(R.id.backupAndRestore).performClick();
        idle(500);
        assertSignInShown();
        // Two back presses leave the backup screen and then settings, returning to the screen with
        // comboButton.
        activity.onBackPressed();
        activity.onBackPressed();
        idle(500);
        activity.findViewById(R.id.comboButton).performClick();
        idle(500);
        activity.findViewById(R.id.restoreEvents).performClick();
        idle(500);
        // The restore row opens the same fragment, found by its tag.
        assertTrue(shown(activity, "BackupRestoreFragment"));
        assertSignInShown();
    }

    @Test
    public void signInShowsTheAccountBothBackupTimesAndSetsTheAlarm() throws Exception {
        store(context, "Ann", "Birthday", 3, false);
        openBackupAndRestore();
        // No backup alarm exists before sign-in.
        assertNull(backupAlarm());

        signIn();

        assertEquals(EMAIL, text(R.id.googleAccountText));
        // With an empty app-data folder the Drive time shows the no-backup text.
        assertEquals(activity.getString(R.string.no_backup_file_found), text(R.id.lastBackupGoogleText));
        // Opens the app's database file directly; Room rejects main-thread queries unless they are
        // allowed.
        AppDatabase appDatabase = Room.databaseBuilder(context, AppDatabase.class, "app").allowMainThreadQueries().build();
        String lastChange = appDatabase.daoAccess().checkLastBackupTimeLocal().getValue();
        appDatabase.close();
        // The stored value is epoch milliseconds as decimal text, shown through the same
        // DateUtility format.
        assertEquals(DateUtility.getUserReadableTimestamp(Long.parseLong(lastChange)), text(R.id.lastBackupLocalText));
        // Five hours: 5 × 3,600,000 = 18,000,000 ms.
        assertEquals(AlarmManager.INTERVAL_HOUR * 5, backupAlarm().interval);
    }

    @Test
    public void backupAfterTheConfirmationUploadsEveryEventAndShowsTheNewDriveTime() throws Exception {
        store(context, "Ann", "Birthday", 3, false);
        store(context, "Bea", "Birthday", 4, true);
        openBackupAndRestore();
        signIn();

        // The first tap only reveals the confirmation.
        activity.findViewById(R.id.backupButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmBackupLayout).getVisibility());
        activity.findViewById(R.id.confirmBackupButton).performClick();
        // Confirming hides the confirmation at once, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.confirmBackupLayout).getVisibility());
        // The screen signs in again after the upload and shows the backup's time.
        runUntil(() -> !busy() && text(R.id.lastBackupGoogleText).matches(".*\\d.*"));

        // No page size or order is set, so every file in appDataFolder is listed; exactly one
        // proves a single upload.
        List<File> files = driveService.files().list().setSpaces("appDataFolder")
                                       .setFields("files(id, modifiedTime)").execute().getFiles();
        assertEquals(1, files.size());
        // The Drive time shown is the uploaded file's own modifiedTime.
        assertEquals(DateUtility.getUserReadableTimestamp(files.get(0).getModifiedTime().getValue()),
                     text(R.id.lastBackupGoogleText));
        // Both events are uploaded, whichever boolean they were stored with.
        assertEquals(List.of("Ann", "Bea"), namesOnDrive());
    }

    @Test
    public void withNoEventsOrNoDriveBackupBackupAndRestoreSaySoInsteadOfAsking() throws Exception {
        openBackupAndRestore();
        signIn();

        activity.findViewById(R.id.backupButton).performClick();
        // No confirmation opens; the custom toast carries the reason.
        assertEquals(activity.getString(R.string.no_events_saved), toast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.confirmBackupLayout).getVisibility());

        activity.findViewById(R.id.restoreButton).performClick();
        assertEquals(activity.getString(R.string.no_backup_file_found), toast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.confirmRestoreLayout).getVisibility());
    }

    @Test
    public void restoreAfterTheConfirmationReplacesTheNonFavouriteEvents() throws Exception {
        // Drive holds a backup of only Cy before the app starts.
        backUpToDrive(person("Cy"));
        store(context, "Dan", "Birthday", 3, false);
        // Fay, stored with true, is expected to survive the restore, and Dan, stored with false,
        // to vanish.
        store(context, "Fay", "Birthday", 4, true);
        openBackupAndRestore();
        signIn();

        activity.findViewById(R.id.restoreButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmRestoreLayout).getVisibility());
        activity.findViewById(R.id.confirmRestoreButton).performClick();
        // Restore is over when both progress bars are hidden and the main layout shows again.
        runUntil(() -> !busy() && activity.findViewById(R.id.backupAndRestoreLayout).getVisibility() == View.VISIBLE);

        activity.onBackPressed();
        idle(1000);
        activity.findViewById(R.id.allEventsButton).performClick();
        View screen = activity.getWindow().getDecorView();
        // The list fills asynchronously, so the test polls for Cy before checking the rest.
        waitFor(() -> showsText(screen, "Cy"));
        assertTrue(showsText(screen, "Fay"));
        assertFalse(showsText(screen, "Dan"));
    }

    @Test
    public void disconnectForgetsTheAccountCancelsTheAlarmAndShowsSignInAgain() throws Exception {
        openBackupAndRestore();
        signIn();

        activity.findViewById(R.id.disconnectFromDriveButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmDisconnectLayout).getVisibility());
        activity.findViewById(R.id.confirmDisconnectButton).performClick();
        idle(500);

        // GoogleSignIn keeps no account after the confirmation.
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertNull(backupAlarm());
        assertSignInShown();
    }

    @Test
    public void theAlarmUploadsOnlyWhatChangedSinceTheDriveBackupAndSystemEventsSetItAgain() throws Exception {
        // As the device's start-up does.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                                                                   .setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        store(context, "Ann", "Birthday", 3, false);
        openBackupAndRestore();
        signIn();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // Nothing changed on the phone since the Drive backup: nothing is uploaded.
        backUpToDrive(person("Old"));
        // Delivers the alarm's PendingIntent as the device would.
        alarmManager.fireAlarm(backupAlarm());
        // Waits until BackupWorker has logged that it reached its time check.
        waitFor(() -> ShadowLog.getLogsForTag("BackupWorker").stream().anyMatch(log -> log.msg.equals("checkBackupTime")));
        // A further second lets any upload that would follow the check land, so Drive still
        // holding only Old means none was made.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // Ann was stored before Old was uploaded, so the Drive backup is newer than the last
        // change on the phone.
        assertEquals(List.of("Old"), namesOnDrive());

        // Bea is stored after Old's upload, making the phone newer than Drive.
        store(context, "Bea", "Birthday", 4, false);
        alarmManager.fireAlarm(backupAlarm());
        waitFor(() -> namesOnDrive().size() == 2);
        // The upload carries the phone's whole list, so Old is absent from the newest backup.
        assertEquals(List.of("Ann", "Bea"), namesOnDrive());
        // Each run kept its work running until it ended it itself, after the check and after the
        // upload, not only until doWork had started them.
        waitFor(() -> backupWork().stream().allMatch(work -> work.getState().isFinished()));
        // Two runs, one per fired alarm, and both end CANCELLED.
        assertEquals(List.of(WorkInfo.State.CANCELLED, WorkInfo.State.CANCELLED),
                backupWork().stream().map(WorkInfo::getState).collect(Collectors.toList()));

        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_TIME_CHANGED}) {
            // Cancelling first means an alarm present afterwards was set by this broadcast.
            AlarmUtility.cancelBackupServiceAlarm(context);
            context.sendBroadcast(new Intent(action));
            // Gives the receiver time to run before the check.
            idle(100);
            assertNotNull(action, backupAlarm());
        }
    }

    private List<WorkInfo> backupWork() {
        // Work is looked up under the name Backup Worker through ReminderJobsTest's helper.
        return ReminderJobsTest.work(context, "Backup Worker");
    }

    /**
     * The signed-out state: only the login layout is visible, and the other two are GONE, not
     * merely invisible.
     */
    private void assertSignInShown() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.checkSignInLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.backupAndRestoreLayout).getVisibility());
    }

    private void openBackupAndRestore() throws InterruptedException {
        activity = startNavigation(null);
        // Opens the fragment by tag directly, skipping the settings path.
        activity.beginFragmentTransaction("BackupRestoreFragment");
        idle(500);
    }

    private void signIn() throws InterruptedException {
        activity.findViewById(R.id.signInWithGoogleButton).performClick();
        // Uses runUntil so the account chooser started by the button is answered.
        runUntil(() -> !busy() && activity.findViewById(R.id.backupAndRestoreLayout).getVisibility() == View.VISIBLE);
    }

    /** Lets the app run, picking EMAIL whenever the account chooser is started. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // getNextStartedActivityForResult removes the intent it returns, so each started
            // activity is answered once; any activity started for result gets EMAIL, not only the
            // chooser.
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            if (chooser != null) {
                // The result reaches the activity as if the user had picked EMAIL in the chooser.
                shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                                                 new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
            }
            // The condition is checked on every poll, after any pending chooser has been answered.
            return condition.getAsBoolean();
        });
    }

    private boolean busy() {
        // Either progress bar being visible counts as busy.
        return activity.findViewById(R.id.backupProgress).getVisibility() == View.VISIBLE
               || activity.findViewById(R.id.restoreProgress).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String toast() {
        // Reads the newest toast's message from the custom toast layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm backupAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matched by the action of the intent saved in the alarm's PendingIntent; null is
            // returned below when no alarm carries it.
            if (BACKUP_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    private static Person person(String name) {
        // Starts from the person the app builds for manual addition, then fixes the name, event
        // and date so the content is the same on each run.
        Person person = EventUtility.getInstance().personForManualAddition();
        person.setName(name);
        person.setEvent("Birthday");
        person.setDate(new Date(0));
        return person;
    }

    private void backUpToDrive(Person... people) throws InterruptedException {
        // Packed the way ParcelableUtility packs a People list, then uploaded as a new, newest
        // backup file; the wait checks only completion, not success.
        Task<Void> task = drive.backup(ParcelableUtility.marshall(new People(new ArrayList<>(List.of(people)))));
        waitFor(task::isComplete);
    }

    /** The names in the newest backup on Drive. */
    private List<String> namesOnDrive() {
        // restore reads only the newest backup file.
        Task<byte[]> task = drive.restore();
        try {
            waitFor(task::isComplete);
        } catch (InterruptedException e) {
            // Rethrown unchecked because namesOnDrive runs inside waitFor lambdas, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
        List<String> names = new ArrayList<>();
        for (Person person : ParcelableUtility.unMarshall(task.getResult(), People.CREATOR).getPeople()) {
            names.add(person.getName());
        }
        // Sorted in natural order so assertions ignore the order inside the backup; for example
        // Bea, Ann becomes Ann, Bea.
        names.sort(null);
        return names;
    }
}
