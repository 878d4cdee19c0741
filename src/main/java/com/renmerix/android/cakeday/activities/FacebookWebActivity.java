/*
 * Runs an import of birthdays from the page at FACEBOOK_URL inside a WebView, driving the page
 * with JavaScript snippets from AppConstantsUtility and handing the scraped people to
 * RepositoryUtility. The start button spends an import attempt check and asks the repository to
 * prepare, and its answer in updateProgress leads either to a review screen or straight to
 * startLoading. After each page load, onPageFinished switches the WebView to a desktop user agent
 * and then enters loadSuccess. loadSuccess is a state machine over Boolean flags: login,
 * navigation, a counting phase and a data phase, each step's script callback calling back into it.
 * The exit result code is eventState.
 */
package com.renmerix.android.cakeday.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.BackendUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Relies on BaseActivity for the layout hook, showToast, activityLauncher and the
 * RepositoryUtility progress callback, updateProgress.
 */
public class FacebookWebActivity extends BaseActivity {

    //COMPONENTS
    private Context context;
    private WebView webView;
    private String url;
    /**
     * Set by loadFailed and cleared when a load starts; onPageFinished reads it so that a page
     * finishing after an error keeps the failure screen.
     */
    private Boolean errorOccurred;
    /**
     * loggedIn, navigated, retrievedCount and retrievedData are the stages of loadSuccess, checked
     * in that order, and are only ever set forward during one import.
     */
    private Boolean loggedIn;
    private Boolean navigated;
    private Boolean retrievedCount;
    private Boolean retrievedData;
    private Boolean importStarted;
    private Boolean insertProcessStarted;
    private Boolean completed;
    /**
     * Makes sure the import attempt is charged once, even though the counting branch of
     * loadSuccess is re-entered for every batch.
     */
    private Boolean attemptUpdated;
    /**
     * Counts the hidden login checks that loadSuccess makes before showing the page; checkLogin
     * jumps it to DESKTOP_MODE_ATTEMPT once logged in, so those checks stop.
     */
    private Integer desktopModeAttempt;
    /**
     * oldCount and newCount are the previous and latest results of the count script; the indexes
     * from oldCount up to newCount - 1 are the new entries to check.
     */
    private Integer oldCount;
    private Integer newCount;
    /**
     * Kept as the raw script result, quotes included, because checkPerson(int) compares it with
     * other raw results.
     */
    private String firstPersonId;
    /**
     * Number of distinct people found in the counting phase; getPeopleData reads indexes 0 to
     * peopleCount - 1, and the insert fires when the list reaches it.
     */
    private Integer peopleCount;
    /**
     * Returned as the activity's result code: 1 after a completed import or an empty list, 0 (the
     * value of RESULT_CANCELED) otherwise.
     */
    private Integer eventState;

    //VIEWS
    private FrameLayout reviewFrame;
    private TextView alteredDataText;
    private SwitchMaterial syncAlteredDataSwitch;
    private TextView turnOnText;
    private FrameLayout reviewButton;
    private FrameLayout continueButton1;
    private FrameLayout startFrame;
    private FrameLayout webFrame;
    private ConstraintLayout webFrameLayout;
    private FrameLayout closeFrame;
    private TextView webFrameText;
    private ProgressBar webFrameProgress;
    private TextView infoText;
    private FrameLayout backButtonLayout;
    private FrameLayout startButton;
    private FrameLayout refreshButton;
    private FrameLayout continueButton;
    private FrameLayout closeButton1;
    private FrameLayout closeButton2;
    private FrameLayout closeButton3;
    private TextView yourDataInformationText;
    private ProgressBar preparingProgress;
    private ImageView appLogo;
    private TextView preparingToImportText;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_facebook_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition waits until the views are found and wired, so the shared appLogo
        // animates into a ready layout.
        super.supportPostponeEnterTransition();
        initialize();
        setListeners();
        super.supportStartPostponedEnterTransition();
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Runs before any person is added, as checkPerson measures the import's progress by the
        // size of the EventUtility list.
        EventUtility.resetInstance();
        context = this;
        url = AppConstantsUtility.FACEBOOK_URL;
        eventState = 0;
        //VIEWS
        appLogo = findViewById(R.id.appLogo);
        webFrame = findViewById(R.id.webFrame);
        webView = findViewById(R.id.webView);
        // The inner WebViewClient, not the platform one, so that page finish and error events feed
        // the import state machine.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettingsWebView = webView.getSettings();
        // Every step of the import uses evaluateJavascript, which needs JavaScript on.
        webSettingsWebView.setJavaScriptEnabled(true);
        errorOccurred = false;
        loggedIn = false;
        navigated = false;
        retrievedCount = false;
        retrievedData = false;
        firstPersonId = null;
        desktopModeAttempt = 0;
        oldCount = 0;
        newCount = 0;
        peopleCount = 0;
        startFrame = findViewById(R.id.startFrame);
        closeFrame = findViewById(R.id.closeFrame);
        webFrameText = findViewById(R.id.webFrameText);
        webFrameProgress = findViewById(R.id.webFrameProgress);
        infoText = findViewById(R.id.infoText);
        webFrameLayout = findViewById(R.id.webFrameLayout);
        backButtonLayout = findViewById(R.id.backButtonLayout);
        startButton = findViewById(R.id.startButton);
        refreshButton = findViewById(R.id.refreshButton);
        continueButton = findViewById(R.id.continueButton);
        closeButton1 = findViewById(R.id.closeButton1);
        closeButton2 = findViewById(R.id.closeButton2);
        closeButton3 = findViewById(R.id.closeButton3);
        completed = false;
        insertProcessStarted = false;
        attemptUpdated = false;
        infoText.setText(getString(R.string.you_can_import_only_few_times, 5));
        preparingToImportText = findViewById(R.id.preparingToImportText);
        preparingProgress = findViewById(R.id.preparingProgress);
        yourDataInformationText = findViewById(R.id.yourDataInformationText);
        importStarted = false;
        reviewFrame = findViewById(R.id.reviewFrame);
        alteredDataText = findViewById(R.id.alteredDataText);
        syncAlteredDataSwitch = findViewById(R.id.syncAlteredDataSwitch);
        turnOnText = findViewById(R.id.turnOnText);
        reviewButton = findViewById(R.id.reviewButton);
        continueButton1 = findViewById(R.id.continueButton1);
    }

    @Override
    public void onBackPressed() {
        // The activity leaves when finished, while still on the start screen,
        // or when the close button shows. Otherwise Back toggles the close confirmation over the
        // current frame.
        if (completed || Objects.equals(View.VISIBLE, startFrame.getVisibility()) || Objects.equals(View.VISIBLE, closeButton1.getVisibility())) {
            // Calls the superclass directly, so eventState is returned before the activity closes.
            setResult(eventState, new Intent());
            super.onBackPressed();
            return;
        }
        // importStarted, set by startLoading, decides whether the close confirmation swaps with
        // the web frame or with the review frame.
        if (importStarted) {
            if (Objects.equals(View.INVISIBLE, closeFrame.getVisibility())) {
                webFrame.setVisibility(View.INVISIBLE);
                closeFrame.setVisibility(View.VISIBLE);
            } else {
                closeFrame.setVisibility(View.INVISIBLE);
                webFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (Objects.equals(View.INVISIBLE, closeFrame.getVisibility())) {
                reviewFrame.setVisibility(View.INVISIBLE);
                closeFrame.setVisibility(View.VISIBLE);
            } else {
                closeFrame.setVisibility(View.INVISIBLE);
                reviewFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A cancelled review turns the switch off, and its listener then runs showReviewOffLayout,
     * which unmarks all items.
     */
    private void checkActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            syncAlteredDataSwitch.setChecked(false);
        }
    }

    private void setListeners() {
        backButtonLayout.setOnClickListener(view -> onBackPressed());
        startButton.setOnClickListener(view -> {
            SharedPreferencesUtility sharedPreferencesUtility = SharedPreferencesUtility.getInstance(context);
            // The boolean result gates the import; false means no attempts are left and only a
            // toast is shown.
            if (sharedPreferencesUtility.readAttemptCount()) {
                prepareForImport();
            } else {
                super.showToast(getString(R.string.exhausted_all_attempts));
            }
        });
        // Starts the load from FACEBOOK_URL again but keeps the stage flags, so a reload after
        // login resumes at the stage already reached.
        refreshButton.setOnClickListener(view -> startLoading());
        continueButton.setOnClickListener(view -> onBackPressed());
        // closeButton1 to closeButton3 all return eventState and close through the superclass,
        // skipping the frame toggling in onBackPressed.
        closeButton1.setOnClickListener(view -> {
            setResult(eventState, new Intent());
            super.onBackPressed();
        });
        closeButton2.setOnClickListener(view -> {
            setResult(eventState, new Intent());
            super.onBackPressed();
        });
        closeButton3.setOnClickListener(view -> {
            setResult(eventState, new Intent());
            super.onBackPressed();
        });
        continueButton1.setOnClickListener(view -> startLoading());
        // Either branch disables continueButton1 until the repository reports back through
        // updateProgress with finished and success.
        syncAlteredDataSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                showReviewOnLayout();
            } else {
                showReviewOffLayout();
            }
        });
        reviewButton.setOnClickListener(view -> showReviewActivity());
    }

    /**
     * Opens ReviewActivity with appLogo as the shared element under the app_logo transition name;
     * its result goes to checkActivityResult.
     */
    private void showReviewActivity() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(FacebookWebActivity.this, appLogo, getString(R.string.app_logo));
        activityLauncher.launch(new Intent(FacebookWebActivity.this, ReviewActivity.class), this::checkActivityResult, options);
    }

    /**
     * Hides the start controls and shows the preparing progress while the repository works; the
     * outcome arrives in updateProgress with finished true.
     */
    private void prepareForImport() {
        startButton.setVisibility(View.INVISIBLE);
        closeButton3.setVisibility(View.INVISIBLE);
        yourDataInformationText.setVisibility(View.INVISIBLE);
        preparingToImportText.setVisibility(View.VISIBLE);
        preparingProgress.setVisibility(View.VISIBLE);
        RepositoryUtility.getInstance(context, this).prepareTask();
    }

    /**
     * Used when preparation reports a count above 0: the switch is off, the review button stays
     * hidden and the user may continue at once.
     */
    private void showReviewLayout() {
        infoText.setText(R.string.altered_data);
        startFrame.setVisibility(View.INVISIBLE);
        reviewFrame.setVisibility(View.VISIBLE);
        alteredDataText.setVisibility(View.VISIBLE);
        turnOnText.setVisibility(View.VISIBLE);
        reviewButton.setVisibility(View.GONE);
        continueButton1.setEnabled(true);
    }

    /**
     * Both buttons stay disabled until the marking finishes and updateProgress enables them again.
     */
    private void showReviewOnLayout() {
        infoText.setText(R.string.please_wait);
        startFrame.setVisibility(View.INVISIBLE);
        reviewFrame.setVisibility(View.VISIBLE);
        alteredDataText.setVisibility(View.GONE);
        turnOnText.setVisibility(View.GONE);
        reviewButton.setVisibility(View.VISIBLE);
        reviewButton.setEnabled(false);
        continueButton1.setEnabled(false);
        RepositoryUtility.getInstance(context, this).markAllItemsForReplace();
    }

    /**
     * The reverse of showReviewOnLayout: the review button is hidden and continue waits for the
     * unmarking to report back.
     */
    private void showReviewOffLayout() {
        infoText.setText(R.string.please_wait);
        startFrame.setVisibility(View.INVISIBLE);
        reviewFrame.setVisibility(View.VISIBLE);
        alteredDataText.setVisibility(View.VISIBLE);
        turnOnText.setVisibility(View.VISIBLE);
        reviewButton.setVisibility(View.GONE);
        continueButton1.setEnabled(false);
        RepositoryUtility.getInstance(context, this).unMarkAllItemsForReplace();
    }

    /**
     * The WebView stays hidden behind the loading layout; loadSuccess reveals it only once the
     * hidden login checks have run out without a login.
     */
    private void startLoading() {

        startFrame.setVisibility(View.INVISIBLE);
        reviewFrame.setVisibility(View.INVISIBLE);
        // From here on, Back swaps the close confirmation with the web frame instead of the review
        // frame.
        importStarted = true;
        webFrame.setVisibility(View.VISIBLE);
        webFrameText.setText(R.string.loading);
        infoText.setText(R.string.please_wait);
        refreshButton.setVisibility(View.INVISIBLE);
        closeButton1.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
        webFrameText.setVisibility(View.VISIBLE);
        webFrameProgress.setVisibility(View.VISIBLE);
        webFrameLayout.setVisibility(View.VISIBLE);
        errorOccurred = false;
        // Completion or failure comes back through onPageFinished and onReceivedError in the inner
        // WebViewClient.
        webView.loadUrl(url);

    }

    /**
     * Making closeButton1 visible also lets Back leave the activity, through the first check in
     * onBackPressed.
     */
    private void loadFailed() {
        errorOccurred = true;
        infoText.setText(R.string.problem_loading_page);
        webView.setVisibility(View.INVISIBLE);
        webFrameText.setVisibility(View.INVISIBLE);
        webFrameProgress.setVisibility(View.INVISIBLE);
        webFrameLayout.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        closeButton1.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the first stage whose flag is still false. Each step's script callback calls back into
     * this method, directly or through getFirstPersonId and readNextSet, so the flag a step sets
     * must be set before that re-entry.
     */
    private void loadSuccess() {

        errorOccurred = false;

        // With a limit of 2, the first two calls check the login with the page hidden; the third
        // call, if still logged out, shows the page and asks for a login.
        if (desktopModeAttempt < AppConstantsUtility.DESKTOP_MODE_ATTEMPT) {
            infoText.setText(R.string.loading);
            desktopModeAttempt += 1;
            checkLogin();
        } else if (!loggedIn) {
            webFrameLayout.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            infoText.setText(R.string.login_to_continue);
            checkLogin();
        } else if (!navigated) {
            webView.setVisibility(View.INVISIBLE);
            webFrameText.setText(R.string.trying_to_import);
            webFrameLayout.setVisibility(View.VISIBLE);
            infoText.setText(R.string.close_if_hindered);
            checkBirthdays();
        } else if (!retrievedCount) {
            // Charged on the first entry into counting, after a birthdays page with at least one
            // person has been confirmed.
            if (!attemptUpdated) {
                SharedPreferencesUtility sharedPreferencesUtility = SharedPreferencesUtility.getInstance(context);
                sharedPreferencesUtility.updateAttemptCount();
                attemptUpdated = true;
            }
            getBirthdayCount();
        } else if (!retrievedData) {
            getPeopleData();
        }

    }

    /**
     * The script result is compared with the expected condition as the JSON-encoded text
     * evaluateJavascript returns.
     */
    private void checkLogin() {
        webView.evaluateJavascript(AppConstantsUtility.FACEBOOK_CHECK_LOGIN_SCRIPT, s -> {
            if (Objects.equals(s, AppConstantsUtility.FACEBOOK_CHECK_LOGIN_CONDITION)) {
                // Jumping to the limit makes later loadSuccess calls skip the hidden-check branch.
                desktopModeAttempt = AppConstantsUtility.DESKTOP_MODE_ATTEMPT;
                loggedIn = true;
                SharedPreferencesUtility sharedPreferencesUtility = SharedPreferencesUtility.getInstance(context);
                sharedPreferencesUtility.updateFacebookConnectedFlag(true);
                navigateToBirthdays();
            } else {
                if (desktopModeAttempt < AppConstantsUtility.DESKTOP_MODE_ATTEMPT) {
                    loadSuccess();
                } else {
                    loggedIn = false;
                    loadSuccess();
                }
            }
        });
    }

    /**
     * The result is ignored; the next step starts from onPageFinished once the navigation finishes
     * loading.
     */
    private void navigateToBirthdays() {
        webView.evaluateJavascript(AppConstantsUtility.FACEBOOK_NAVIGATE_TO_BIRTHDAYS_SCRIPT, s -> {
        });
    }

    /**
     * With no match nothing happens, and the check runs again on the next page finish.
     */
    private void checkBirthdays() {
        webView.evaluateJavascript(AppConstantsUtility.FACEBOOK_CHECK_BIRTHDAYS_SCRIPT, s -> {
            if (Objects.equals(s, AppConstantsUtility.FACEBOOK_CHECK_BIRTHDAYS_CONDITION)) {
                navigated = true;
                getFirstPersonId();
            }
        });
    }

    /**
     * evaluateJavascript gives the text null for a null or undefined value, which is why three
     * forms of "no id" are tested.
     */
    private void getFirstPersonId() {
        webView.evaluateJavascript(AppConstantsUtility.FACEBOOK_GET_FIRST_PERSON_ID_SCRIPT, id -> {
            if (Objects.equals(null, id) || Objects.equals("", id) || Objects.equals("null", id)) {
                Log.d("FACEBOOK", "No events present");
                noEventsFound();
                return;
            }
            firstPersonId = id;
            // Through loadSuccess, so the attempt is charged even when one batch holds everyone.
            loadSuccess();
        });
    }

    /**
     * Counts as a finished run: completed lets Back leave and makes late checkPerson(Person)
     * callbacks return at once.
     */
    private void noEventsFound() {
        eventState = 1;
        closeFrame.setVisibility(View.INVISIBLE);
        webFrame.setVisibility(View.VISIBLE);
        webFrameProgress.setVisibility(View.INVISIBLE);
        webFrameText.setText(R.string.no_events_found);
        completed = true;
        infoText.setText(R.string.no_events_found_try_again);
        closeButton1.setVisibility(View.VISIBLE);
    }

    /**
     * count is the script's JSON result and must be plain integer text for parseInt.
     */
    private void getBirthdayCount() {
        webView.evaluateJavascript(AppConstantsUtility.FACEBOOK_GET_BIRTHDAYS_COUNT_SCRIPT, count -> {
            oldCount = newCount;
            newCount = Integer.parseInt(count);
            // An unchanged count means the next batch has not loaded yet, so the script runs again
            // straight away until the number grows.
            if (Objects.equals(oldCount, newCount)) {
                //RETRY CASE
                getBirthdayCount();
                return;
            }
            // For counts 0 then 10, indexes 1 to 9 are checked; for 10 then 20, indexes 10 to 19.
            for (int index = oldCount; index < newCount; index++) {
                // Index 0 holds the first person, whose id would match firstPersonId and give a
                // peopleCount of 0.
                if (!Objects.equals(0, index)) {
                    checkPerson(index);
                }
            }
        });
    }

    /**
     * Formats the person script with LOCALE so the index is written the same way on every device.
     */
    private void checkPerson(int index) {
        if (!retrievedCount) {
            webFrameText.setText(getString(R.string.found_events, index));
        }
        webView.evaluateJavascript(String.format(AppConstantsUtility.LOCALE, AppConstantsUtility.FACEBOOK_CHECK_PERSON_SCRIPT, index), id -> {
            // Meeting the first person's id again means the list has wrapped round, so the first
            // such index is the number of distinct people.
            if (!retrievedCount && Objects.equals(id, firstPersonId)) {
                peopleCount = index;
                retrievedCount = true;
            }
            // Only the callback for the batch's last index, newCount - 1, asks for the next set.
            if (Objects.equals(index + 1, newCount)) {
                readNextSet();
            }
        });
    }

    /**
     * Once the next set is requested, loadSuccess picks the stage: another count round while no
     * wrap has been found, otherwise the data phase.
     */
    private void readNextSet() {
        webView.evaluateJavascript(AppConstantsUtility.FACEBOOK_READ_NEXT_SET_SCRIPT, s -> loadSuccess());
    }

    /**
     * For each index one Person is made and four scripts plus an image download fill it; every
     * callback calls checkPerson(Person), which adds the person only when name, date and picture
     * are all set.
     */
    private void getPeopleData() {
        Log.d("FACEBOOK", getString(R.string.importing_events));
        webFrameText.setText(R.string.importing_events);
        // Shared by all date callbacks of this call; after the first unreadable date, later date
        // callbacks do nothing, so only one error mail is sent.
        AtomicBoolean dateError = new AtomicBoolean(false);
        for (int index = 0; index < peopleCount; index++) {
            final Person person = EventUtility.getInstance().personForFacebookBirthday();
            webView.evaluateJavascript(String.format(AppConstantsUtility.LOCALE, AppConstantsUtility.FACEBOOK_GET_UNIQUE_ID_SCRIPT, index), id -> {
                // Script results come JSON-encoded, so the surrounding quotes are stripped before
                // storing.
                person.setUniqueId(id.replace("\"", ""));
                checkPerson(person);
            });
            webView.evaluateJavascript(String.format(AppConstantsUtility.LOCALE, AppConstantsUtility.FACEBOOK_GET_NAME_SCRIPT, index), name -> {
                person.setName(name.replace("\"", ""));
                checkPerson(person);
            });
            webView.evaluateJavascript(String.format(AppConstantsUtility.LOCALE, AppConstantsUtility.FACEBOOK_GET_IMAGE_URL_SCRIPT, index), imageUrl -> {
                // This local shadows the url field, which keeps the page address.
                String url = imageUrl.replace("\"", "");
                new LoadImageTask(person, url, context).execute();
            });
            webView.evaluateJavascript(String.format(AppConstantsUtility.LOCALE, AppConstantsUtility.FACEBOOK_GET_DATE_SCRIPT, index), date -> {
                if (!dateError.get()) {
                    try {
                        person.setDate(DateUtility.getFacebookDate(date));
                        checkPerson(person);
                    } catch (Exception exception) {
                        // The part after the first comma is sent, trimmed: "A, B" becomes B; with
                        // no comma, indexOf gives -1 and the whole text is kept.
                        String errorDate = date.replace("\"", "");
                        errorDate = errorDate.substring(errorDate.indexOf(",") + 1).trim();
                        dateError.set(true);
                        BackendUtility.sendErrorMail(getString(R.string.facebook_date_error_mail_template, errorDate), context);
                        parseErrorOccurred();
                    }
                }
            });
        }
    }

    private void parseErrorOccurred() {
        eventState = 0;
        closeFrame.setVisibility(View.INVISIBLE);
        webFrame.setVisibility(View.VISIBLE);
        webFrameProgress.setVisibility(View.INVISIBLE);
        webFrameText.setText(R.string.we_rain_into_an_issue);
        completed = true;
        infoText.setText(R.string.issue_will_be_fixed_soon);
        closeButton1.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a person once all three fields are present. The size and insertProcessStarted checks
     * make the insert run exactly once, when the list reaches peopleCount; later callbacks return
     * early, and so do those arriving once the screen has ended, as after a date error.
     */
    private void checkPerson(Person person) {

        // The unique id is not among the required fields, so a person may be added before its id
        // script answers.
        if (Objects.equals(null, person.getName()) || Objects.equals(null, person.getDate()) || Objects.equals(null, person.getPicture())
                || EventUtility.getInstance().getListSize() > peopleCount || insertProcessStarted || completed) {
            return;
        }
        // An empty list means this is the first person added in this import.
        if (Objects.equals(EventUtility.getInstance().getListSize(), 0)) {
            infoText.setText(R.string.do_not_close);
            Log.d("FACEBOOK", "First person name: " + person.getName());
            Log.d("FACEBOOK", "First person dob: " + person.getDate().toString());
        }
        EventUtility.getInstance().addPerson(person);
        webFrameText.setText(getString(R.string.importing_events_count, EventUtility.getInstance().getListSize(), peopleCount));
        // Reached once, when the list size equals peopleCount; insertProcessStarted then blocks
        // any further add.
        if (Objects.equals(EventUtility.getInstance().getListSize(), peopleCount)) {
            insertProcessStarted = true;
            Log.d("FACEBOOK", "Last person name: " + person.getName());
            Log.d("FACEBOOK", "Last person dob: " + person.getDate().toString());
            retrievedData = true;
            Log.d("FACEBOOK", EventUtility.getInstance().getListSize() + " records found from your account");
            // Insert progress and the final result come back through updateProgress.
            RepositoryUtility.getInstance(context, this).insertTask(EventUtility.getInstance().getPersonList());
        }

    }

    /**
     * The finished and success flags select one of four cases: marking done, preparation done,
     * insert done, or an insert progress message.
     */
    @Override
    public void updateProgress(Boolean finished, Boolean success, String message, Integer count) {
        // Marking or unmarking has finished; a visible review button means the switch is on.
        if (finished && success) {
            if (reviewButton.getVisibility() == View.VISIBLE) {
                infoText.setText(R.string.click_review_or_continue);
            } else {
                infoText.setText(R.string.altered_data);
            }
            continueButton1.setEnabled(true);
            reviewButton.setEnabled(true);
        } else if (finished) {
            if (count != null && count > 0) {
                showReviewLayout();
            } else {
                startLoading();
            }
        } else if (success) {
            eventState = 1;
            closeFrame.setVisibility(View.INVISIBLE);
            webFrame.setVisibility(View.VISIBLE);
            webFrameProgress.setVisibility(View.INVISIBLE);
            webFrameText.setText(getString(R.string.import_success, Math.max(peopleCount - count, 0)));
            completed = true;
            infoText.setText(R.string.import_completed);
            closeButton1.setVisibility(View.VISIBLE);
        } else {
            webFrameText.setText(message);
            infoText.setText(R.string.please_wait);
        }
    }

    /**
     * Downloads one profile picture off the main thread and hands it to checkPerson once the
     * download finishes.
     */
    private static class LoadImageTask extends AsyncTask<Void, Void, byte[]> {

        private final Person person;
        private final String url;
        /**
         * A weak reference so that a running download does not keep a closed activity alive.
         */
        private final WeakReference<FacebookWebActivity> browserActivity;

        public LoadImageTask(Person person, String url, Context context) {
            this.person = person;
            this.url = url;
            // The cast requires the context passed in to be this activity.
            this.browserActivity = new WeakReference<>((FacebookWebActivity) context);
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL profile = new URL(url);
                connection = (HttpURLConnection) profile.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                // Reads 1024 bytes at a time until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while (true) {
                    bytesRead = inputStream.read(buffer);
                    if (-1 == bytesRead) break;
                    byteOutputStream.write(buffer, 0, bytesRead);
                }
                return byteOutputStream.toByteArray();
            } catch (Exception exception) {
                exception.printStackTrace();
                // An empty picture, so that checkPerson still adds this person and the import
                // goes on.
                return new byte[0];
            } finally {
                // Closes the stream along with the connection.
                if (connection != null) connection.disconnect();
            }
        }

        /**
         * Runs on the main thread, so checkPerson and the views it touches are used from there.
         */
        @Override
        protected void onPostExecute(byte[] imageBytes) {
            super.onPostExecute(imageBytes);
            person.setPicture(imageBytes);
            // The picture is always stored, but the person reaches checkPerson only while the
            // activity is still referenced.
            FacebookWebActivity activity = browserActivity.get();
            if (activity != null) {
                activity.checkPerson(person);
            }
        }

    }

    /**
     * Routes page events into the import: errors to loadFailed and finished pages to the desktop
     * switch, the login check or loadSuccess.
     */
    private class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d("FACEBOOK", "onReceivedError");
            // This overload's description is read only on API 23 and up; the int overload below
            // serves older versions. Errors mentioning CSP are ignored, and so are those of an
            // image, script or other part of the page; all others fail the load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (request.isForMainFrame() && !error.getDescription().toString().contains("CSP")) {
                    loadFailed();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("FACEBOOK", "onReceivedError");
            if (!description.contains("CSP")) {
                loadFailed();
            }
        }

        /**
         * A finished page goes through the desktop switch, then the login check, then loadSuccess
         * once logged in.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // The page may still report finished after an error; returning here keeps
            // errorOccurred set.
            if (errorOccurred) {
                Log.d("FACEBOOK", "onPageFinished-1");
                loadFailed();
                return;
            } else if (isDesktopMode() && !loggedIn) {
                Log.d("FACEBOOK", "onPageFinished-2");
                checkLogin();
            } else if (isDesktopMode()) {
                Log.d("FACEBOOK", "onPageFinished-3");
                loadSuccess();
            } else {
                Log.d("FACEBOOK", "onPageFinished-4");
                enableDesktopMode();
            }
            // Cleared so that the next load starts without a stale error.
            errorOccurred = false;
        }

    }

    /**
     * Changes the user agent and reloads; the reload's onPageFinished then sees isDesktopMode
     * true.
     */
    private void enableDesktopMode() {
        // Starts as the current agent, so if the parentheses can't be found the agent is set back
        // unchanged.
        String newUserAgent = webView.getSettings().getUserAgentString();
        try {
            String ua = webView.getSettings().getUserAgentString();
            // Swap the platform part in parentheses for a desktop one so the page serves its desktop layout
            String androidOSString = webView.getSettings().getUserAgentString().substring(ua.indexOf("("), ua.indexOf(")") + 1);
            newUserAgent = webView.getSettings().getUserAgentString().replace(androidOSString, "(X11; Linux x86_64)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For an agent such as "Mozilla/5.0 (Linux; Android ...) ...", the first parenthesised
        // part becomes (X11; Linux x86_64).
        webView.getSettings().setUserAgentString(newUserAgent);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport with overview mode fits the desktop-width page to the screen.
        webView.reload();
    }

    /**
     * Detects desktop mode by the exact text enableDesktopMode inserts, so the two must stay the
     * same.
     */
    private boolean isDesktopMode() {
        String userAgent = webView.getSettings().getUserAgentString();
        return userAgent.contains("(X11; Linux x86_64)");
    }

}
