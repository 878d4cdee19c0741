/*
 * Drives the Facebook import screen end to end under Robolectric, with a scripted page standing in
 * for the browser. ShadowPage records each URL load, reload and evaluated script. play drains
 * those records: it fires onPageFinished for pending loads and hands each queued script to
 * Page.answer, which tracks whether the birthdays page is open and how many rows it shows. setUp
 * starts a loopback HttpServer that serves one PNG under /pictures/ and collects error mail, and
 * points ERROR_MAIL_URL at it. tearDown puts that value back, clears APP_STARTED and stops the
 * server. Helpers read stored events and seed edited ones through RepositoryUtility, using a proxy
 * callback.
 */
package com.renmerix.android.cakeday;

import static com.renmerix.android.cakeday.StartAndNavigationTest.freshApp;
import static com.renmerix.android.cakeday.StartAndNavigationTest.idle;
import static com.renmerix.android.cakeday.StartAndNavigationTest.showsText;
import static com.renmerix.android.cakeday.StartAndNavigationTest.shown;
import static com.renmerix.android.cakeday.StartAndNavigationTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.cakeday.activities.FacebookWebActivity;
import com.renmerix.android.cakeday.activities.NavigationActivity;
import com.renmerix.android.cakeday.activities.ReviewActivity;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Import and sync from Facebook. No browser engine runs here, so each test plays the page: it
 * finishes every load the screen starts and answers every script it evaluates as the page
 * would. Pictures come from a server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookImportTest.ShadowPage.class, qualifiers = "h1000dp")
public class FacebookImportTest {

    /** Robolectric's WebView keeping every load and script in order, for the page to answer. */
    @Implements(WebView.class)
    public static class ShadowPage extends ShadowWebView {
        /**
         * Each entry pairs a script's text with its callback, in the order the screen asked; play
         * polls from the head, so answers return first in, first out.
         */
        final ArrayDeque<Object[]> scripts = new ArrayDeque<>();
        /**
         * Loads not yet finished; play lowers it once per onPageFinished it fires, and Page.answer
         * raises it when a script navigates.
         */
        int loads;

        @Implementation
        protected void loadUrl(String url) {
            // The super call keeps ShadowWebView's record of the last loaded URL, which play
            // passes to onPageFinished.
            super.loadUrl(url);
            loads++;
        }

        @Implementation
        protected void reload() {
            // A reload is counted like any loadUrl, so play finishes it the same way.
            super.reload();
            loads++;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            // Queued after the super call, so the base shadow's own bookkeeping still happens.
            scripts.add(new Object[]{script, callback});
        }
    }

    /** The birthdays page: it shows batch rows more on each scroll, going round its people. */
    static class Page {
        /**
         * Rows added per scroll, and also the row count right after navigating to birthdays.
         */
        final int batch;
        final String[][] people;
        /**
         * Set only by the navigate script, so the birthdays check answers "0" until that script
         * has run.
         */
        boolean onBirthdays;
        /**
         * Rows currently shown; per-row field scripts are matched only for indexes below this.
         */
        int rows;

        Page(int batch, String[]... people) {
            this.batch = batch;
            this.people = people;
        }

        /**
         * Returns the string the callback receives: quoted text for ids, names, dates and URLs,
         * bare numbers for checks and counts, and "null" for a scroll. A script it cannot match
         * throws AssertionError, failing the test.
         */
        String answer(String script, ShadowPage browser) {
            if (script.equals(AppConstantsUtility.FACEBOOK_CHECK_LOGIN_SCRIPT)) return "9";
            // Navigating opens the birthdays page with its first batch and counts as a load, so
            // play fires onPageFinished for it before answering the next queued script.
            if (script.equals(AppConstantsUtility.FACEBOOK_NAVIGATE_TO_BIRTHDAYS_SCRIPT)) {
                onBirthdays = true;
                rows = batch;
                browser.loads++;
                return "\"https://m.facebook.com/events/calendar/birthdays/\"";
            }
            if (script.equals(AppConstantsUtility.FACEBOOK_CHECK_BIRTHDAYS_SCRIPT)) return onBirthdays ? "1" : "0";
            if (script.equals(AppConstantsUtility.FACEBOOK_GET_FIRST_PERSON_ID_SCRIPT)) return "\"" + people[0][0] + "\"";
            if (script.equals(AppConstantsUtility.FACEBOOK_GET_BIRTHDAYS_COUNT_SCRIPT)) return String.valueOf(rows);
            // Each scroll shows one more batch; with batch 7, the count reads 7, then 14 after one
            // scroll, then 21 after two.
            if (script.equals(AppConstantsUtility.FACEBOOK_READ_NEXT_SET_SCRIPT)) {
                rows += batch;
                return "null";
            }
            // The template order matches each person array's columns: id, name, date, picture URL.
            String[] templates = {AppConstantsUtility.FACEBOOK_GET_UNIQUE_ID_SCRIPT, AppConstantsUtility.FACEBOOK_GET_NAME_SCRIPT,
                    AppConstantsUtility.FACEBOOK_GET_DATE_SCRIPT, AppConstantsUtility.FACEBOOK_GET_IMAGE_URL_SCRIPT};
            // Each template is formatted with the row index under the app's locale and compared
            // whole. Rows wrap round the people, so with three people row 5 answers as people[2],
            // since 5 % 3 = 2.
            for (int row = 0; row < rows; row++) {
                for (int field = 0; field < templates.length; field++) {
                    if (script.equals(String.format(AppConstantsUtility.LOCALE, templates[field], row))) {
                        return "\"" + people[row % people.length][field] + "\"";
                    }
                }
            }
            throw new AssertionError("The page has no answer to " + script);
        }
    }

    Context context;
    HttpServer server;
    String root;
    byte[] picture;
    /**
     * Holds up to four decoded mail bodies until a test polls them.
     */
    final BlockingQueue<String> mails = new ArrayBlockingQueue<>(4);
    /**
     * Captured when the test instance is built, so tearDown can restore the constant after setUp
     * redirects it.
     */
    final String errorMailUrl = AppConstantsUtility.ERROR_MAIL_URL;

    @Before
    public void setUp() throws Exception {
        context = freshApp();
        // A 4x4 opaque bitmap encoded as PNG; these bytes are what the server returns and what
        // stored pictures are compared against.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        picture = png.toByteArray();
        // Port 0 lets the system pick a free port, read back for root; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path under /pictures/ gets the same bytes. Paths outside any context, such as
        // /gone/, get the server's 404.
        server.createContext("/pictures/", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        server.createContext("/sendErrorMail", exchange -> {
            // The request body is URL-decoded as UTF-8 before queueing, so a form field reads as
            // plain "message=..." text.
            mails.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        // Redirects the static mail URL, so error mail from the app reaches this server instead.
        AppConstantsUtility.ERROR_MAIL_URL = root + "/sendErrorMail";
    }

    @After
    public void tearDown() {
        AppConstantsUtility.ERROR_MAIL_URL = errorMailUrl;
        // Static state is reset here because it outlives the test instance and would leak into the
        // next test.
        AppConstantsUtility.APP_STARTED = false;
        server.stop(0);
    }

    String[] person(String id, String name, String date) {
        // Columns follow Page.answer's template order. The id gets a leading slash, matching the
        // keys storedFacebookEvents returns, so "ann.lee" becomes "/ann.lee".
        return new String[]{"/" + id, name, date, root + "/pictures/" + id + ".png"};
    }

    /** Finishes each load and answers each script of the activity's page, in order, until done. */
    static void play(FacebookWebActivity activity, Page page, BooleanSupplier done) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webView);
        ShadowPage browser = Shadow.extract(webView);
        // Twenty-second cap; the failure message carries the screen's status text to show where
        // the flow stopped.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out at: " + text(activity, R.id.webFrameText));
            // A pending load is finished before any queued script is answered. Only one item is
            // handled per pass, then done is checked again.
            if (browser.loads > 0) {
                browser.loads--;
                browser.getWebViewClient().onPageFinished(webView, browser.getLastLoadedUrl());
            } else if (!browser.scripts.isEmpty()) {
                // Casting the callback is unchecked because the pair is stored as Object[];
                // ShadowPage puts only ValueCallback<String> there.
                Object[] script = browser.scripts.poll();
                @SuppressWarnings("unchecked") ValueCallback<String> callback = (ValueCallback<String>) script[1];
                callback.onReceiveValue(page.answer((String) script[0], browser));
            } else {
                // With nothing pending, waits briefly so background work can queue further loads
                // or scripts.
                idle(50);
                Thread.sleep(5);
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int attemptsLeft() {
        // Reads the attempts key straight from default preferences; 5 is returned when the key is
        // unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("facebook_attempt_count", 5);
    }

    /** The repository, reporting the first call of the named callback method to answer. */
    RepositoryUtility repository(String called, Consumer<Object[]> answer) {
        // The proxy implements each CallbackUtility method as a no-op returning null, except the
        // named one, whose arguments go to answer on every call.
        return RepositoryUtility.getInstance(context, (CallbackUtility) Proxy.newProxyInstance(CallbackUtility.class.getClassLoader(),
                new Class<?>[]{CallbackUtility.class}, (proxy, method, args) -> {
                    if (method.getName().equals(called)) answer.accept(args);
                    return null;
                }));
    }

    /** The Facebook events the database holds, by id. */
    @SuppressWarnings("unchecked")
    Map<String, Person> storedFacebookEvents() throws InterruptedException {
        Map<String, Person> events = new HashMap<>();
        // A one-element array lets the lambda set the flag that waitFor polls.
        boolean[] read = {false};
        repository("showPeopleData", args -> {
            // Keyed by unique id, so a repeated id keeps only the later person.
            for (Person person : (ArrayList<Person>) args[0]) events.put(person.getUniqueId(), person);
            read[0] = true;
        }).retrieveFacebookEvents();
        waitFor(() -> read[0]);
        return events;
    }

    static NavigationActivity home(ActivityController<NavigationActivity> controller) throws InterruptedException {
        // Sets up and shows the activity, then waits until HomeFragment is shown before any
        // clicks.
        NavigationActivity navigation = controller.setup().visible().get();
        idle(1000);
        waitFor(() -> shown(navigation, "HomeFragment"));
        idle(1000);
        return navigation;
    }

    @Test
    public void importFromTheManageSheetStoresThePeopleAndTheListsShowThem() throws InterruptedException {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class);
        NavigationActivity navigation = home(controller);
        navigation.findViewById(R.id.comboButton).performClick();
        idle(500);
        navigation.findViewById(R.id.syncEvents).performClick();
        idle(500);
        // The captured intent builds the Facebook screen and later carries its result back to the
        // navigation activity.
        Intent started = shadowOf(navigation).getNextStartedActivity();
        // Navigation is paused and stopped, as it would be behind the started screen.
        controller.pause().stop();
        FacebookWebActivity facebook = Robolectric.buildActivity(FacebookWebActivity.class, started).setup().get();
        // Before any start, the day's full five attempts remain.
        assertEquals("You can import from Facebook 5 times a day.", text(facebook, R.id.infoText));

        facebook.findViewById(R.id.startButton).performClick();
        // An image on the page fails to load; the page itself does not.
        WebView webView = facebook.findViewById(R.id.webView);
        SettingsScreensTest.failPagePart(shadowOf(webView).getWebViewClient(), webView);
        // Three friends, and the page's first seven rows already go round them twice. Cy's
        // picture is gone from the server.
        Page page = new Page(7, person("ann.lee", "Ann Lee", "Tuesday, 14 March"), person("bo.ng", "Bo Ng", "2 April"),
                new String[]{"/cy.day", "Cy Day", "Sunday, 30 December", root + "/gone/cy.day.png"});
        // Rows 0 to 6 answer as Ann, Bo, Cy, Ann, Bo, Cy, Ann, yet the count below is three, so
        // repeated ids add no events.
        play(facebook, page, () -> visible(facebook, R.id.closeButton1));
        assertEquals("3 events imported", text(facebook, R.id.webFrameText));
        assertEquals("Import completed", text(facebook, R.id.infoText));
        // One start spends one attempt: 5 becomes 4.
        assertEquals(4, attemptsLeft());
        assertTrue(SharedPreferencesUtility.getInstance(context).readFacebookConnectedFlag());
        facebook.findViewById(R.id.closeButton1).performClick();
        assertTrue(facebook.isFinishing());

        // The result is delivered before navigation resumes, as it would be on returning from the
        // screen.
        shadowOf(navigation).receiveResult(started, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        controller.start().resume();
        waitFor(() -> visible(navigation, R.id.homeScreenLayout));
        navigation.findViewById(R.id.allEventsButton).performClick();
        idle(500);
        // Each name is waited for separately, so a failure points to the missing one.
        for (String name : new String[]{"Ann Lee", "Bo Ng", "Cy Day"}) {
            waitFor(() -> showsText(navigation.getWindow().getDecorView(), name));
        }

        Map<String, Person> stored = storedFacebookEvents();
        assertEquals(3, stored.size());
        Person ann = stored.get("/ann.lee");
        assertEquals("Facebook", ann.getSource());
        assertEquals("Birthday", ann.getEvent());
        // The page gives no year, and the stored dates fall in 1972; they are formatted in the
        // Asia/Calcutta zone for the comparison.
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", AppConstantsUtility.LOCALE);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        assertEquals("14 Mar 1972", day.format(ann.getDate()));
        assertEquals("30 Dec 1972", day.format(stored.get("/cy.day").getDate()));
        assertArrayEquals(picture, ann.getPicture());
        // Cy's URL points under /gone/, which the server does not serve, so the stored picture is
        // an empty array.
        assertArrayEquals(new byte[0], stored.get("/cy.day").getPicture());
    }

    @Test
    public void aLeapDayBirthdayIsStoredOn29FebruaryInEitherOrder() throws InterruptedException {
        // Built with no intent, so the screen opens directly rather than from the manage sheet.
        FacebookWebActivity facebook = Robolectric.buildActivity(FacebookWebActivity.class).setup().get();
        facebook.findViewById(R.id.startButton).performClick();
        // Day-first and month-first forms of 29 February both land on the same day; 1972 is a leap
        // year, so that day exists.
        Page page = new Page(3, person("ann.lee", "Ann Lee", "Thursday, 29 February"),
                person("bo.ng", "Bo Ng", "February 29"), person("cy.day", "Cy Day", "March 1"));
        play(facebook, page, () -> visible(facebook, R.id.closeButton1));
        assertEquals("3 events imported", text(facebook, R.id.webFrameText));
        Map<String, Person> stored = storedFacebookEvents();
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", AppConstantsUtility.LOCALE);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        assertEquals("29 Feb 1972", day.format(stored.get("/ann.lee").getDate()));
        assertEquals("29 Feb 1972", day.format(stored.get("/bo.ng").getDate()));
        assertEquals("01 Mar 1972", day.format(stored.get("/cy.day").getDate()));
    }

    /** Stores an event as an earlier import left it, edited since when the name differs. */
    void storeImported(String id, String name, boolean edited) throws InterruptedException {
        boolean[] stored = {false};
        // Starts from the app's Facebook-birthday template, so source and event type match what an
        // import stores.
        Person person = EventUtility.getInstance().personForFacebookBirthday();
        person.setUniqueId("/" + id);
        person.setName(name);
        person.setDate(new Date(70000000000L));
        person.setAltered(edited);
        // Completion is signalled through showUpdatedData, which the repository proxy turns into
        // the flag awaited below.
        repository("showUpdatedData", args -> stored[0] = true).createEvent(person);
        waitFor(() -> stored[0]);
    }

    /**
     * Returns the sync checkbox of the row whose name matches, not the row itself. Only rows
     * currently laid out are searched.
     */
    static View reviewRow(ReviewActivity review, String name) {
        RecyclerView rows = review.findViewById(R.id.reviewRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.personName)).getText())) {
                return rows.getChildAt(i).findViewById(R.id.syncCheckBox);
            }
        }
        throw new AssertionError("No row for " + name);
    }

    @Test
    public void syncFromMyProfileReviewsTheEditedEventsAndAppliesTheChoices() throws InterruptedException {
        // Annie and Bobby carry edits, and their names differ from the page's; Cy matches and is
        // unedited.
        storeImported("ann.lee", "Annie", true);
        storeImported("bo.ng", "Bobby", true);
        storeImported("cy.day", "Cy Day", false);
        // The connected flag is set before the home screen opens.
        SharedPreferencesUtility.getInstance(context).updateFacebookConnectedFlag(true);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class);
        NavigationActivity navigation = home(controller);
        navigation.findViewById(R.id.navigation_settings).performClick();
        idle(500);
        navigation.findViewById(R.id.myProfile).performClick();
        idle(500);
        waitFor(() -> visible(navigation, R.id.syncEventsButton));
        navigation.findViewById(R.id.syncEventsButton).performClick();
        idle(300);
        ActivityController<FacebookWebActivity> screen = Robolectric.buildActivity(FacebookWebActivity.class,
                shadowOf(navigation).getNextStartedActivity()).setup();
        FacebookWebActivity facebook = screen.get();

        facebook.findViewById(R.id.startButton).performClick();
        // With edited events stored, the review frame appears before any import, and the review
        // button stays hidden.
        waitFor(() -> visible(facebook, R.id.reviewFrame));
        assertEquals(context.getString(R.string.altered_data), text(facebook, R.id.infoText));
        assertFalse(visible(facebook, R.id.reviewButton));
        // The switch marks every edited event to take Facebook's data and offers the review, or
        // unmarks them and takes the review away.
        facebook.findViewById(R.id.syncAlteredDataSwitch).performClick();
        facebook.findViewById(R.id.syncAlteredDataSwitch).performClick();
        waitFor(() -> facebook.findViewById(R.id.continueButton1).isEnabled());
        assertFalse(visible(facebook, R.id.reviewButton));
        // A third click leaves the switch on, so both edited events are marked and the review is
        // offered again.
        facebook.findViewById(R.id.syncAlteredDataSwitch).performClick();
        waitFor(() -> facebook.findViewById(R.id.reviewButton).isEnabled());
        assertEquals(context.getString(R.string.click_review_or_continue), text(facebook, R.id.infoText));
        facebook.findViewById(R.id.reviewButton).performClick();
        Intent reviewIntent = shadowOf(facebook).getNextStartedActivity();
        screen.pause().stop();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, reviewIntent).setup().visible().get();
        // Both edited events start out marked for replacement.
        waitFor(() -> text(review, R.id.countForSync).equals("2 of 2 changed events will be replaced"));
        waitFor(() -> ((RecyclerView) review.findViewById(R.id.reviewRecyclerView)).getChildCount() == 2);
        assertTrue(((CompoundButton) reviewRow(review, "Annie")).isChecked());

        review.findViewById(R.id.unSelectAllButton).performClick();
        waitFor(() -> text(review, R.id.countForSync).startsWith("0 of 2"));
        review.findViewById(R.id.selectAllButton).performClick();
        waitFor(() -> text(review, R.id.countForSync).startsWith("2 of 2"));
        waitFor(() -> ((CompoundButton) reviewRow(review, "Bobby")).isChecked());
        // Unmarking Bobby takes the count from 2 to 1.
        reviewRow(review, "Bobby").performClick();
        waitFor(() -> text(review, R.id.countForSync).startsWith("1 of 2"));
        // A scrolled row's view is bound to the other row, whose choice differs: neither changes.
        RecyclerView rows = review.findViewById(R.id.reviewRecyclerView);
        // A fresh holder is bound to row 0, then rebound to row 1, as a recycled view would be.
        RecyclerView.ViewHolder recycled = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(recycled, 0);
        rows.getAdapter().bindViewHolder(recycled, 1);
        idle(500);
        assertTrue(text(review, R.id.countForSync).startsWith("1 of 2"));
        // Going back returns the choices as the review's result, which is delivered before the
        // screen restarts.
        review.onBackPressed();
        shadowOf(facebook).receiveResult(reviewIntent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        screen.restart().start().resume();
        // The switch stays on after the round trip, with Bobby still unmarked.
        assertTrue(((CompoundButton) facebook.findViewById(R.id.syncAlteredDataSwitch)).isChecked());

        facebook.findViewById(R.id.continueButton1).performClick();
        Page page = new Page(2, person("ann.lee", "Ann Lee", "14 March"),
                person("bo.ng", "Bo Ng", "2 April"), person("cy.day", "Cy Day", "30 December"));
        play(facebook, page, () -> visible(facebook, R.id.closeButton1));
        // Bobby keeps its edit, so of the three only two take Facebook's data.
        assertEquals("2 events imported", text(facebook, R.id.webFrameText));
        Map<String, Person> stored = storedFacebookEvents();
        assertEquals("Ann Lee", stored.get("/ann.lee").getName());
        assertFalse(stored.get("/ann.lee").getAltered());
        assertArrayEquals(picture, stored.get("/ann.lee").getPicture());
        assertEquals("Bobby", stored.get("/bo.ng").getName());
        assertTrue(stored.get("/bo.ng").getAltered());
    }

    @Test
    public void anUnreadableDateMailsTheErrorAndEndsTheImportInItsErrorState() throws InterruptedException {
        FacebookWebActivity facebook = Robolectric.buildActivity(FacebookWebActivity.class).setup().get();
        facebook.findViewById(R.id.startButton).performClick();
        Page page = new Page(5, person("ann.lee", "Ann Lee", "Tuesday, 14 March"), person("bo.ng", "Bo Ng", "Friday, 31/03"));
        play(facebook, page, () -> visible(facebook, R.id.closeButton1));
        // poll waits up to ten seconds and yields null if no mail arrives, which fails the
        // comparison. The body holds the unreadable date as it came from the page.
        assertEquals("message=A Facebook date could not be read: 31/03", mails.poll(10, TimeUnit.SECONDS));
        // Read after the pictures' tasks, which run before it, so the screen has had them too.
        assertTrue(storedFacebookEvents().isEmpty());
        assertEquals("We ran into an issue", text(facebook, R.id.webFrameText));
        assertEquals(context.getString(R.string.issue_will_be_fixed_soon), text(facebook, R.id.infoText));
        facebook.findViewById(R.id.closeButton1).performClick();
        // 0 is Activity.RESULT_CANCELED, so the caller gets no success result from a failed
        // import.
        assertEquals(0, shadowOf(facebook).getResultCode());
    }

    @Test
    public void startIsRefusedOnceTheDaysImportsAreSpentAndAllowedAgainTheNextDay() throws InterruptedException {
        SharedPreferencesUtility preferences = SharedPreferencesUtility.getInstance(context);
        // Five updates record the day's limit as spent.
        for (int i = 0; i < 5; i++) preferences.updateAttemptCount();
        FacebookWebActivity facebook = Robolectric.buildActivity(FacebookWebActivity.class).setup().get();
        facebook.findViewById(R.id.startButton).performClick();
        // The refusal appears in a toast with a custom view, so its text is read from that view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message);
        assertEquals(context.getString(R.string.exhausted_all_attempts), toast.getText().toString());
        assertFalse(visible(facebook, R.id.preparingToImportText));

        // The attempts were spent yesterday.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy", AppConstantsUtility.LOCALE).format(new Date(System.currentTimeMillis() - 86400000L));
        // commit writes synchronously, so the next click sees the older date.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("facebook_attempt_date", yesterday).commit();
        facebook.findViewById(R.id.startButton).performClick();
        assertTrue(visible(facebook, R.id.preparingToImportText));
        // On a new day the count starts over at 5.
        assertEquals(5, attemptsLeft());
        waitFor(() -> visible(facebook, R.id.webFrame));
    }
}
