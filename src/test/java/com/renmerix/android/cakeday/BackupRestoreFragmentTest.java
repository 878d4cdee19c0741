package com.renmerix.android.cakeday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.drive.server.DriveServer;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Backup & restore as its user goes through it: the account chooser is answered with one account
 * each time the screen shows it, and Drive is the loopback DriveServer.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreFragmentTest {

    private static final String EMAIL = "ann.user@example.com";

    private DriveServer driveServer;
    private NavigationActivity activity;
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The repository keeps its databases in static fields; each test starts afresh.
        for (String name : new String[]{"repositoryUtility", "allPeople"}) {
            Field field = RepositoryUtility.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        driveServer = new DriveServer(0);
        System.setProperty("drive.root.url", driveServer.getRootUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("drive.root.url");
        driveServer.stop();
    }

    @Test
    public void signInShowsTheAccount() throws Exception {
        openBackupAndRestore();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());

        activity.findViewById(R.id.signInWithGoogleButton).performClick();
        runUntil(() -> !busy() && activity.findViewById(R.id.backupAndRestoreLayout).getVisibility() == View.VISIBLE);

        assertEquals(EMAIL, text(R.id.googleAccountText));
        assertEquals(activity.getString(R.string.no_backup_file_found), text(R.id.lastBackupGoogleText));
    }

    @Test
    public void backupThenRestoreBringsTheEventsBack() throws Exception {
        save(person("a"), person("b"));
        openBackupAndRestore();
        activity.findViewById(R.id.signInWithGoogleButton).performClick();
        runUntil(() -> !busy() && EMAIL.equals(text(R.id.googleAccountText)));

        activity.findViewById(R.id.backupButton).performClick();
        activity.findViewById(R.id.confirmBackupButton).performClick();
        // The screen signs in again after the upload and shows the backup's time.
        runUntil(() -> !busy() && text(R.id.lastBackupGoogleText).matches(".*\\d.*"));

        save(person("c"));
        activity.findViewById(R.id.restoreButton).performClick();
        activity.findViewById(R.id.confirmRestoreButton).performClick();
        runUntil(() -> !busy());

        assertEquals(List.of("a", "b"), storedIds());
    }

    private void openBackupAndRestore() {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.beginFragmentTransaction("BackupRestoreFragment");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run, picking EMAIL whenever the account chooser is started. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            if (chooser != null) {
                shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                                                 new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (condition.getAsBoolean()) return;
        } while (System.currentTimeMillis() < end);
        fail("The screen did not settle");
    }

    private boolean busy() {
        return activity.findViewById(R.id.backupProgress).getVisibility() == View.VISIBLE
               || activity.findViewById(R.id.restoreProgress).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Person person(String id) {
        Person person = EventUtility.getInstance().personForManualAddition();
        person.setUniqueId(id);
        person.setName("Name " + id);
        person.setEvent("Birthday");
        person.setSource("Manual");
        person.setDate(new Date(0));
        return person;
    }

    private CallbackUtility recorder() {
        return (CallbackUtility) Proxy.newProxyInstance(CallbackUtility.class.getClassLoader(),
                new Class<?>[]{CallbackUtility.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("updateProgress") || Boolean.TRUE.equals(args[1])) {
                        calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    }
                    return null;
                });
    }

    private Object await(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] call : calls) {
                if (call[0].equals(method)) {
                    calls.clear();
                    return call[1];
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("No " + method + " callback");
    }

    private void save(Person... people) throws InterruptedException {
        ArrayList<Person> list = new ArrayList<>(List.of(people));
        RepositoryUtility.getInstance(RuntimeEnvironment.getApplication(), recorder()).insertTask(list);
        await("updateProgress");
    }

    @SuppressWarnings("unchecked")
    private List<String> storedIds() throws InterruptedException {
        RepositoryUtility.getInstance(RuntimeEnvironment.getApplication(), recorder()).retrieveAllEvents();
        List<String> ids = new ArrayList<>();
        for (Person person : (List<Person>) await("showPeopleData")) ids.add(person.getUniqueId());
        return ids;
    }
}
