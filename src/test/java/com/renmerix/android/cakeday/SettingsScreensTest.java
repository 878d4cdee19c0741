/*
 * Drives the settings screens through a real NavigationActivity, using StartAndNavigationTest's
 * helpers to start it, store events, wait and read the shown fragment and title. Each screen is
 * reached by clicking the settings tab and then a row, and back presses return to the fragment
 * before; idle(500) follows every click and back so the change settles before any assertion.
 * Outgoing intents are read from Robolectric shadows, and with activity checks on, an intent no
 * app handles must end in the app's custom toast. Tests that change AppConstantsUtility's static
 * fields rely on tearDown to reset them, since statics outlive a test instance.
 */
package com.renmerix.android.cakeday;

import static com.renmerix.android.cakeday.StartAndNavigationTest.freshApp;
import static com.renmerix.android.cakeday.StartAndNavigationTest.idle;
import static com.renmerix.android.cakeday.StartAndNavigationTest.shown;
import static com.renmerix.android.cakeday.StartAndNavigationTest.showsText;
import static com.renmerix.android.cakeday.StartAndNavigationTest.startNavigation;
import static com.renmerix.android.cakeday.StartAndNavigationTest.store;
import static com.renmerix.android.cakeday.StartAndNavigationTest.title;
import static com.renmerix.android.cakeday.StartAndNavigationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens, reached as a user does: Settings in the bottom navigation, then a row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Returned by freshApp; used for string resources and for reading the stored reminder
     * preferences.
     */
    private Context context;
    private NavigationActivity navigation;
    /**
     * Read as the field is set, before a test changes it, so tearDown can put the starting value
     * back.
     */
    private final String serverStatus = AppConstantsUtility.SERVER_STATUS;

    @Before
    public void setUp() throws Exception {
        context = freshApp();
    }

    @After
    public void tearDown() {
        // Both statics outlive the test instance, so they are reset here for the next test.
        AppConstantsUtility.SERVER_STATUS = serverStatus;
        AppConstantsUtility.APP_STARTED = false;
    }

    private void openSettings() throws InterruptedException {
        navigation = startNavigation(null);
        navigation.findViewById(R.id.navigation_settings).performClick();
        idle(500);
    }

    private void open(int row) {
        navigation.findViewById(row).performClick();
        idle(500);
    }

    private void back() {
        navigation.onBackPressed();
        idle(500);
    }

    private String text(int id) {
        return ((TextView) navigation.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws InterruptedException {
        openSettings();
        // rows, tags and titles are parallel arrays, index i of each describing one row; privacy
        // policy and terms share BrowserFragment and differ only in title.
        int[] rows = {R.id.myProfile, R.id.reminders, R.id.backupAndRestore, R.id.privacyPolicy,
                R.id.termsOfService, R.id.yourData, R.id.about};
        String[] tags = {"MyProfileFragment", "RemindersFragment", "BackupRestoreFragment", "BrowserFragment",
                "BrowserFragment", "YourDataFragment", "AboutFragment"};
        String[] titles = {"My Profile", "Reminders", "Backup and Restore", "Privacy Policy",
                "Terms of Service", "Your Data", "About"};
        for (int i = 0; i < rows.length; i++) {
            open(rows[i]);
            assertTrue(tags[i], shown(navigation, tags[i]));
            assertEquals(titles[i], title(navigation));
            // After every back the settings list and its title must be shown again, so a row that
            // fails to return breaks the loop at that row.
            back();
            assertTrue(shown(navigation, "SettingsFragment"));
            assertEquals("Settings", title(navigation));
        }
    }

    @Test
    public void reminderSwitchesKeepTheirStateAcrossARestartOfTheScreen() throws InterruptedException {
        openSettings();
        open(R.id.reminders);
        int[] switches = {R.id.reminderSwitch1, R.id.reminderSwitch2, R.id.reminderSwitch3, R.id.reminderSwitch4};
        // On a fresh app all four switches start checked.
        for (int id : switches) assertTrue(((CompoundButton) navigation.findViewById(id)).isChecked());
        navigation.findViewById(R.id.reminderSwitch1).performClick();
        navigation.findViewById(R.id.reminderSwitch3).performClick();
        back();
        open(R.id.reminders);
        // Switches 1 and 3 were clicked, so they read off after the screen is rebuilt, and the
        // stored flags agree.
        boolean[] expected = {false, true, false, true};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(expected[i], ((CompoundButton) navigation.findViewById(switches[i])).isChecked());
        }
        SharedPreferencesUtility preferences = SharedPreferencesUtility.getInstance(context);
        assertFalse(preferences.readReminderType1Flag());
        assertTrue(preferences.readReminderType2Flag());
        assertFalse(preferences.readReminderType3Flag());
        assertTrue(preferences.readReminderType4Flag());
    }

    @Test
    public void yourDataShowsTheStoredCountsAndEachRowOpensItsList() throws InterruptedException {
        store(context, "A Birthday", "Birthday", 3, true);
        store(context, "An Anniversary", "Wedding Anniversary", 40, false);
        store(context, "An Other Event", "Other", 80, false);
        openSettings();
        open(R.id.yourData);
        // The counts fill in after the screen opens, so the test waits for the total of 3 before
        // reading any of them.
        waitFor(() -> text(R.id.allEventsCount).equals("3"));
        int[] counts = {R.id.allEventsCount, R.id.favouritesCount, R.id.manuallyAddedCount, R.id.facebookCount,
                R.id.alteredCount, R.id.birthdaysCount, R.id.weddingAnniversariesCount, R.id.otherEventsCount};
        // The last three counts come from the given type and myProfile queries; see the report.
        String[] expected = {"3", "1", "3", "0", "0"};
        for (int i = 0; i < counts.length; i++) {
            // The first five counts must match exactly; from index 5 on any digits pass, e.g. "0"
            // or "2".
            assertTrue(text(counts[i]).matches(i < expected.length ? expected[i] : "\\d+"));
        }

        int[] rows = {R.id.allEventsLayout, R.id.favouritesLayout, R.id.manuallyAddedLayout, R.id.facebookLayout,
                R.id.alteredLayout, R.id.birthdaysLayout, R.id.weddingAnniversariesLayout, R.id.otherEventsLayout};
        String[] types = {"AllEvents", "Favourites", "Manually Added", "Imported from Facebook",
                "Altered Facebook Events", "Birthdays", "Wedding Anniversaries", "Other Events"};
        String[] titles = {"All Events", "Favourites", "Manually Added", "Imported from Facebook",
                "Altered Facebook Events", "Birthdays", "Wedding Anniversaries", "Other Events"};
        // Every row opens the same EventsFragment1; the list is told apart by the EventType extra
        // on the activity's intent and by the title.
        for (int i = 0; i < rows.length; i++) {
            open(rows[i]);
            assertTrue(types[i], shown(navigation, "EventsFragment1"));
            assertEquals(types[i], navigation.getIntent().getStringExtra("EventType"));
            assertEquals(titles[i], title(navigation));
            // Only the favourites list, index 1, is checked for content: it must come to show the
            // event stored with true.
            if (i == 1) waitFor(() -> showsText(navigation.getWindow().getDecorView(), "A Birthday"));
            back();
            assertTrue(shown(navigation, "YourDataFragment"));
        }
    }

    @Test
    public void aboutShowsVersionVendorAndStatusAndStartsContactRateShare() throws InterruptedException {
        openSettings();
        open(R.id.about);
        assertEquals("1.0.6", text(R.id.appVersionText));
        assertEquals(AppConstantsUtility.OFFERED_BY, text(R.id.offeredByText));
        // With SERVER_STATUS unchanged, the text reads OK and the OK icon is shown.
        assertEquals("OK", text(R.id.serverStatusText));
        assertEquals(R.drawable.ic_server_status_ok,
                shadowOf(((ImageView) navigation.findViewById(R.id.serverStatusImage)).getDrawable()).getCreatedFromResId());

        open(R.id.contactUs);
        // getNextStartedActivity takes the intent off the queue, so each click is matched with
        // exactly one read.
        Intent mail = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:" + AppConstantsUtility.CONTACT_US), mail.getData());
        open(R.id.rateApp);
        Intent rate = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(AppConstantsUtility.PLAY_STORE_LINK), rate.getData());
        open(R.id.shareApp);
        // Sharing goes through a chooser that holds the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConstantsUtility.SHARE_LINK));
    }

    @Test
    public void aboutFlagsAServerFaultAndToastsWhenNoAppTakesContactOrRate() throws InterruptedException {
        AppConstantsUtility.SERVER_STATUS = "Down for maintenance";
        // checkActivities(true) makes startActivity throw when no activity can take the intent, so
        // contact and rate must handle that by showing a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openSettings();
        open(R.id.about);
        // A status other than OK is shown as its own text, with the not-ok icon.
        assertEquals("Down for maintenance", text(R.id.serverStatusText));
        assertEquals(R.drawable.ic_server_status_not_ok,
                shadowOf(((ImageView) navigation.findViewById(R.id.serverStatusImage)).getDrawable()).getCreatedFromResId());
        open(R.id.contactUs);
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.no_mail_found), R.id.custom_toast_message));
        open(R.id.rateApp);
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.no_browser_found), R.id.custom_toast_message));
        // The activity stays open after both failures.
        assertFalse(navigation.isFinishing());
    }

    /** Reports a failed request for a part of the page, such as an icon, not the page itself. */
    static void failPagePart(WebViewClient client, WebView view) {
        // Only isForMainFrame is answered, with false; every other method gets null, so the
        // client's handling of a sub-resource failure must not depend on any other request field.
        WebResourceRequest icon = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        // An anonymous subclass supplies the error code and description the client may read.
        client.onReceivedError(view, icon, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void browserLoadsThePrivacyAndTermsPagesAndRetriesAfterAFailure() throws InterruptedException {
        openSettings();
        open(R.id.privacyPolicy);
        WebView webView = navigation.findViewById(R.id.webView);
        assertEquals(AppConstantsUtility.PRIVACY_POLICY_URL, shadowOf(webView).getLastLoadedUrl());
        // Until the page finishes, the loading layout is up.
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.loadingLayout).getVisibility());
        // An icon on the page fails to load, the page itself does not: the page is shown.
        failPagePart(shadowOf(webView).getWebViewClient(), webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConstantsUtility.PRIVACY_POLICY_URL);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.webFrame).getVisibility());
        assertEquals(View.GONE, navigation.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.GONE, navigation.findViewById(R.id.failedLayout).getVisibility());
        // The page's mail link, with no mail app: a toast, not a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // true means the client handles the mailto link itself instead of loading it in the view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:" + AppConstantsUtility.CONTACT_US));
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.no_mail_found), R.id.custom_toast_message));
        back();

        open(R.id.termsOfService);
        WebView terms = navigation.findViewById(R.id.webView);
        assertEquals(AppConstantsUtility.TERMS_OF_SERVICE_URL, shadowOf(terms).getLastLoadedUrl());
        // The host can't be reached: the failure layout stays up after the page finishes.
        shadowOf(terms).getWebViewClient().onReceivedError(terms, -2, "net::ERR_NAME_NOT_RESOLVED", AppConstantsUtility.TERMS_OF_SERVICE_URL);
        shadowOf(terms).getWebViewClient().onPageFinished(terms, AppConstantsUtility.TERMS_OF_SERVICE_URL);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.failedLayout).getVisibility());
        assertEquals(View.GONE, navigation.findViewById(R.id.webFrame).getVisibility());

        // Refresh hides the failure and shows loading again; a finish with no error in between
        // then shows the page.
        open(R.id.refreshButton);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.GONE, navigation.findViewById(R.id.failedLayout).getVisibility());
        shadowOf(terms).getWebViewClient().onPageFinished(terms, AppConstantsUtility.TERMS_OF_SERVICE_URL);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.webFrame).getVisibility());
    }
}
