/*
 * Checks that the app's start reads an "extras" node from a local database file and copies its
 * values into AppConstantsUtility. It then checks that the About screen and the Facebook import
 * use those values. The file's path reaches the app through the "firebase.database.file" system
 * property. Because the constants are mutable statics shared by every test in the run, the fields
 * capture their values and tearDown writes them back.
 */
package com.renmerix.android.cakeday;

import static com.renmerix.android.cakeday.StartAndNavigationTest.freshApp;
import static com.renmerix.android.cakeday.StartAndNavigationTest.idle;
import static com.renmerix.android.cakeday.StartAndNavigationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerix.android.cakeday.activities.FacebookWebActivity;
import com.renmerix.android.cakeday.activities.MainActivity;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's start reads the database's "extras" node and applies it to the constants, which About
 * and the import then use.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilityTest {

    /**
     * Gives each test a new folder, deleted afterwards, to hold the JSON database file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so these fields hold the constants as they were
     * before that test's start changed them.
     */
    private final String serverStatus = AppConstantsUtility.SERVER_STATUS;
    private final String dateFormat = AppConstantsUtility.FACEBOOK_DATE_FORMAT;
    private final String workingDateFormat = AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT;
    private final String facebookUrl = AppConstantsUtility.FACEBOOK_URL;
    private final String checkLoginScript = AppConstantsUtility.FACEBOOK_CHECK_LOGIN_SCRIPT;

    /**
     * Restores the statics the start overwrote and clears the property and the started flag, so
     * the next test's start reads the database again.
     */
    @After
    public void tearDown() {
        System.clearProperty("firebase.database.file");
        AppConstantsUtility.SERVER_STATUS = serverStatus;
        AppConstantsUtility.FACEBOOK_DATE_FORMAT = dateFormat;
        AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT = workingDateFormat;
        AppConstantsUtility.FACEBOOK_URL = facebookUrl;
        AppConstantsUtility.FACEBOOK_CHECK_LOGIN_SCRIPT = checkLoginScript;
        AppConstantsUtility.APP_STARTED = false;
    }

    @Test
    public void appStartAppliesTheExtrasNode() throws Exception {
        // The JSON sets three of the node's keys to new values and leaves the contact text out, so
        // the test can check both a changed constant and one the node does not touch.
        File database = folder.newFile("database.json");
        Files.write(database.toPath(), ("{\"extras\": {\"cakedayServerStatus\": \"Down for upkeep\","
                + " \"facebookDateFormat\": \"d MMMM;MMMM d\", \"facebookUrl\": \"http://127.0.0.1:9/m\","
                + " \"facebookCheckLoginScript\": \"document.querySelectorAll('[data-me]').length;\"}}").getBytes(StandardCharsets.UTF_8));
        // Captured before the start runs so it can be compared with the About screen afterwards.
        String contactUs = AppConstantsUtility.CONTACT_US;
        freshApp();
        System.setProperty("firebase.database.file", database.getPath());

        // Nothing is asserted until the main looper has run what the start posted, so the database
        // result has been applied.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Down for upkeep", AppConstantsUtility.SERVER_STATUS);
        assertEquals("d MMMM;MMMM d", AppConstantsUtility.FACEBOOK_DATE_FORMAT);
        // The working format is the part of "d MMMM;MMMM d" before the semicolon.
        assertEquals("d MMMM", AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT);

        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
        // These pauses let the navigation screen and each screen opened by a click settle before
        // the next lookup.
        idle(1000);
        navigation.findViewById(R.id.navigation_settings).performClick();
        idle(500);
        navigation.findViewById(R.id.about).performClick();
        idle(500);
        assertEquals("Down for upkeep", ((TextView) navigation.findViewById(R.id.serverStatusText)).getText().toString());
        // A server status other than the usual one shows the "not ok" image, identified by the
        // resource it was created from.
        assertEquals(R.drawable.ic_server_status_not_ok,
                shadowOf(((ImageView) navigation.findViewById(R.id.serverStatusImage)).getDrawable()).getCreatedFromResId());
        // A key the node lacks keeps its constant.
        assertEquals(contactUs, ((TextView) navigation.findViewById(R.id.contactUsText)).getText().toString());

        // Only setup is run, not visible, because the test works through the web view's shadow.
        FacebookWebActivity facebook = Robolectric.buildActivity(FacebookWebActivity.class).setup().get();
        facebook.findViewById(R.id.startButton).performClick();
        ShadowWebView page = shadowOf((WebView) facebook.findViewById(R.id.webView));
        // The page load is awaited instead of read at once, so the assertion holds even if the
        // click starts the load asynchronously.
        waitFor(() -> page.getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:9/m", page.getLastLoadedUrl());
        // The mobile page loads, then its desktop form, whose login is checked with the node's script.
        page.getWebViewClient().onPageFinished(facebook.findViewById(R.id.webView), page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(facebook.findViewById(R.id.webView), page.getLastLoadedUrl());
        // Only the last script the web view evaluated is checked, and it must be the node's login
        // script.
        assertEquals("document.querySelectorAll('[data-me]').length;", page.getLastEvaluatedJavascript());
    }
}
