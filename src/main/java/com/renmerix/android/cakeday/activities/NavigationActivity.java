/*
 * Hosts the main screen: a bottom navigation bar whose three tabs swap fragments in one container,
 * plus three bottom sheets and three confirmation overlays laid over it. A tap on a sheet option
 * only sets a pending flag and calls onBackPressed, which collapses the expanded sheet. That
 * sheet's collapse callback then clears the flag and carries out the action, so each action starts
 * only after its sheet has closed. Other code reaches in through the public show methods, which
 * store the Person and CallbackUtility that the sheet and overlay buttons use later. Screens
 * started for a result all report back through checkActivityResult.
 */
package com.renmerix.android.cakeday.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.fragments.AboutFragment;
import com.renmerix.android.cakeday.fragments.BackupRestoreFragment;
import com.renmerix.android.cakeday.fragments.BrowserFragment;
import com.renmerix.android.cakeday.fragments.EventsFragment1;
import com.renmerix.android.cakeday.fragments.EventsFragment2;
import com.renmerix.android.cakeday.fragments.HomeFragment;
import com.renmerix.android.cakeday.fragments.MyProfileFragment;
import com.renmerix.android.cakeday.fragments.RemindersFragment;
import com.renmerix.android.cakeday.fragments.SearchFragment;
import com.renmerix.android.cakeday.fragments.SettingsFragment;
import com.renmerix.android.cakeday.fragments.YourDataFragment;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Relies on its base class for initialize, showToast and the activityLauncher used to start
 * screens for a result.
 */
public class NavigationActivity extends BaseActivity {

    private BottomNavigationView navView;
    private MotionLayout motionLayout;

    /**
     * Each behavior drives one sheet and is changed only through setState; the callbacks added in
     * setListeners react when a sheet reaches STATE_COLLAPSED.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetManageEventsBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetEventOptionsBehavior;
    private BottomSheetBehavior<LinearLayout> addDetailsBottomSheetBehaviour;

    private FrameLayout backButtonLayout;
    private FrameLayout comboButton;

    /**
     * Shown whenever any of the three sheets leaves the collapsed state, and hidden again when it
     * collapses or is closed by back.
     */
    private CoordinatorLayout uselessFrame;
    /**
     * Confirmation overlays for backup, restore and disconnect; the show methods make them visible
     * and onBackPressed hides them, which each of their buttons calls.
     */
    private CoordinatorLayout confirmBackupLayout;
    private CoordinatorLayout confirmRestoreLayout;
    private CoordinatorLayout confirmDisconnectLayout;

    private FrameLayout confirmDisconnectButton;
    private FrameLayout cancelDisconnectButton;
    private FrameLayout confirmBackupButton;
    private FrameLayout cancelBackupButton;
    private FrameLayout confirmRestoreButton;
    private FrameLayout cancelRestoreButton;

    /**
     * Set by showEventOptionsBottomSheet and the three showConfirm methods; the confirm buttons
     * and the event options collapse callback call whichever was stored last, so one of those
     * methods must run first.
     */
    private CallbackUtility callbackUtility;

    private ImageView appName;
    private ImageView appLogo;
    private TextView navigationTitle;

    private AnimationDrawable animationDrawable;

    /**
     * Used for every fragment swap and for the back-stack count that decides when back leaves the
     * app.
     */
    private final FragmentManager fragmentManager = getSupportFragmentManager();

    private Menu menu;

    private Context context;

    private LinearLayout bottomSheetManageEvents;
    private LinearLayout bottomSheetEventOptions;
    private LinearLayout addDetailsBottomSheet;

    private TextView facebookText;
    private TextView toggleFavouriteText;

    private LinearLayout addEvent;
    private LinearLayout syncEvents;
    private LinearLayout restoreEvents;

    private LinearLayout viewEvent;
    private LinearLayout editEvent;
    private LinearLayout toggleFavourite;
    private LinearLayout deleteEvent;

    private LinearLayout addManualEvent;
    private LinearLayout addExistingEvent;

    /**
     * Event the options sheet acts on, stored by showEventOptionsBottomSheet; the favourite and
     * delete actions read it after the sheet collapses.
     */
    private Person person;

    /**
     * Set from outside through setMyProfile; while it is still null, the create and choose screens
     * get a profile built from an empty Person.
     */
    private Person myProfile;

    /**
     * Pending-action flags: a sheet option sets one, and the collapse callback of its sheet clears
     * it and runs the action.
     */
    private Boolean createMyProfileEventFlag = false;
    private Boolean openAllEventsFlag = false;
    /**
     * Set at the end of startActivity; until then notification intents are ignored and
     * onPostResume does not re-show the combo button.
     */
    private Boolean inflatedFlag = false;
    private Boolean openAddEventFlag = false;
    private Boolean syncEventsFlag = false;
    private Boolean restoreEventsFlag = false;

    private Boolean viewEventFlag = false;
    private Boolean editEventFlag = false;
    private Boolean toggleFavoriteFlag = false;
    private Boolean deleteEventFlag = false;

    /**
     * Set when a tap outside an expanded sheet collapses it; while it is true, onBackPressed does
     * nothing, and the next touch that reaches normal dispatch clears it.
     */
    private Boolean bottomSheetJustClosed = false;
    /**
     * Becomes true the first time the combo button opens the manage sheet and is never reset here;
     * read through getManageButtonClicked.
     */
    private Boolean manageButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared-element enter transition is held back until the views are found, the
        // listeners are attached and the first screen is chosen, then released on the last line.
        supportPostponeEnterTransition();
        // initialize must run before setListeners, since every listener is attached to a view or
        // behavior that initialize looks up.
        initialize();
        setListeners();
        startActivity();
        supportStartPostponedEnterTransition();
    }

    public BottomNavigationView getNavView() {
        return navView;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The combo button is hidden before the add, sync and profile screens are launched;
        // returning here shows it again, but only once startActivity has finished.
        if (inflatedFlag) {
            comboButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets checkNotificationIntent and checkActivityResult work on
        // the newest intent instead of the launch one.
        setIntent(intent);
        checkNotificationIntent();
    }

    private void checkNotificationIntent() {
        // The null check guards the equals call. Nothing happens before startup has finished.
        // After handling, the action is rewritten, so the same intent does not match a second
        // time.
        if (!Objects.equals(null, getIntent().getAction()) && getIntent().getAction().equals(AppConstantsUtility.OPEN_NOTIFICATION_INTENT_ACTION) && inflatedFlag) {
            AppConstantsUtility.NOTIFICATION_OPENED = true;
            getIntent().setAction(AppConstantsUtility.NOTIFICATION_OPENED_INTENT_ACTION);
            getIntent().putExtra(AppConstantsUtility.REQUEST_FROM_TAG, AppConstantsUtility.HOME_FRAGMENT_TAG);
            // Shows the events title with the home tab selected, then opens the second events
            // fragment; the extra set above records home as the origin.
            updateNavigationActivity(R.string.events, R.id.navigation_home);
            beginFragmentTransaction(AppConstantsUtility.EVENTS_FRAGMENT_TAG_2);
        }
    }

    @Override
    protected void initialize() {
        super.initialize();

        context = this;

        BottomNavigationView.OnNavigationItemSelectedListener navListener = getOnNavigationItemSelectedListener();
        motionLayout = findViewById(R.id.motionLayout);

        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navListener);

        appName = findViewById(R.id.appName);
        appLogo = findViewById(R.id.appLogo);

        navigationTitle = findViewById(R.id.navigationTitle);

        facebookText = findViewById(R.id.facebookText);

        menu = navView.getMenu();
        // The motion layout's background must be an AnimationDrawable, or this cast throws;
        // animateBackground plays it later.
        animationDrawable = (AnimationDrawable) motionLayout.getBackground();
        bottomSheetManageEvents = findViewById(R.id.bottomSheetManageEvents);
        bottomSheetManageEventsBehavior = BottomSheetBehavior.from(bottomSheetManageEvents);
        bottomSheetEventOptions = findViewById(R.id.bottomSheetEventOptions);
        bottomSheetEventOptionsBehavior = BottomSheetBehavior.from(bottomSheetEventOptions);

        backButtonLayout = findViewById(R.id.backButtonLayout);
        comboButton = findViewById(R.id.comboButton);
        uselessFrame = findViewById(R.id.uselessFrame);

        // The option rows are looked up inside their own sheets, not in the whole activity.
        addEvent = bottomSheetManageEvents.findViewById(R.id.addEvent);
        syncEvents = bottomSheetManageEvents.findViewById(R.id.syncEvents);
        restoreEvents = bottomSheetManageEvents.findViewById(R.id.restoreEvents);

        viewEvent = bottomSheetEventOptions.findViewById(R.id.viewEvent);
        editEvent = bottomSheetEventOptions.findViewById(R.id.editEvent);
        toggleFavourite = bottomSheetEventOptions.findViewById(R.id.toggleFavourite);
        deleteEvent = bottomSheetEventOptions.findViewById(R.id.deleteEvent);

        toggleFavouriteText = bottomSheetEventOptions.findViewById(R.id.toggleFavouriteText);

        confirmBackupLayout = findViewById(R.id.confirmBackupLayout);
        confirmRestoreLayout = findViewById(R.id.confirmRestoreLayout);
        confirmDisconnectLayout = findViewById(R.id.confirmDisconnectLayout);

        confirmDisconnectButton = findViewById(R.id.confirmDisconnectButton);
        cancelDisconnectButton = findViewById(R.id.cancelDisconnectButton);

        confirmBackupButton = findViewById(R.id.confirmBackupButton);
        cancelBackupButton = findViewById(R.id.cancelBackupButton);

        confirmRestoreButton = findViewById(R.id.confirmRestoreButton);
        cancelRestoreButton = findViewById(R.id.cancelRestoreButton);

        addDetailsBottomSheet = findViewById(R.id.addDetailsBottomSheet);
        addDetailsBottomSheetBehaviour = BottomSheetBehavior.from(addDetailsBottomSheet);
        addManualEvent = addDetailsBottomSheet.findViewById(R.id.addManualEvent);
        addExistingEvent = addDetailsBottomSheet.findViewById(R.id.addExistingEvent);
    }

    @Override
    public void onBackPressed() {
        // While bottomSheetJustClosed is set, back is ignored entirely, so a back press right
        // after a tap-out collapse does not also act on the screen below.
        if (!bottomSheetJustClosed) {
            // Only the first match acts, in this order: an expanded sheet collapses, which lets
            // its callback run any pending action; a single back-stack entry ends the task; a
            // visible overlay is hidden; otherwise the default back pops a fragment. With exactly
            // one entry, the overlay checks are never reached.
            if (BottomSheetBehavior.STATE_EXPANDED == addDetailsBottomSheetBehaviour.getState()) {
                addDetailsBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                uselessFrame.setVisibility(View.INVISIBLE);
            } else if (BottomSheetBehavior.STATE_EXPANDED == bottomSheetManageEventsBehavior.getState()) {
                bottomSheetManageEventsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                uselessFrame.setVisibility(View.INVISIBLE);
            } else if (BottomSheetBehavior.STATE_EXPANDED == bottomSheetEventOptionsBehavior.getState()) {
                bottomSheetEventOptionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                uselessFrame.setVisibility(View.INVISIBLE);
            } else if (fragmentManager.getBackStackEntryCount() == 1) {
                // Clears APP_STARTED, which startActivity sets, before finishing every activity
                // with this task's affinity.
                AppConstantsUtility.APP_STARTED = false;
                finishAffinity();
            } else if (confirmBackupLayout.getVisibility() == View.VISIBLE) {
                confirmBackupLayout.setVisibility(View.INVISIBLE);
            } else if (confirmRestoreLayout.getVisibility() == View.VISIBLE) {
                confirmRestoreLayout.setVisibility(View.INVISIBLE);
            } else if (confirmDisconnectLayout.getVisibility() == View.VISIBLE) {
                confirmDisconnectLayout.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first matching branch is tested: the add-details sheet on lift and then on
        // press, the other two sheets on lift, then on press, then the three overlays. Returning
        // false drops the event, so views under an expanded sheet or outside an overlay never
        // receive it.
        if (ev.getAction() == MotionEvent.ACTION_UP && addDetailsBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // Raw coordinates and getGlobalVisibleRect are both in screen space, so they compare
            // directly. Example: for a sheet spanning y 1200 to 1920, a finger lifted at y 600
            // falls outside, so the sheet collapses and the lift is dropped.
            Rect outRect = new Rect();
            addDetailsBottomSheet.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                addDetailsBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetJustClosed = true;
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN && addDetailsBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            addDetailsBottomSheet.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP && bottomSheetManageEventsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            bottomSheetManageEvents.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                bottomSheetManageEventsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetJustClosed = true;
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP && bottomSheetEventOptionsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            bottomSheetEventOptions.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                bottomSheetEventOptionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetJustClosed = true;
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN && bottomSheetManageEventsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            bottomSheetManageEvents.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN && bottomSheetEventOptionsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            bottomSheetEventOptions.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        } else if (confirmBackupLayout.getVisibility() == View.VISIBLE) {
            Rect outRect = new Rect();
            confirmBackupLayout.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        } else if (confirmRestoreLayout.getVisibility() == View.VISIBLE) {
            Rect outRect = new Rect();
            confirmRestoreLayout.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        } else if (confirmDisconnectLayout.getVisibility() == View.VISIBLE) {
            Rect outRect = new Rect();
            confirmDisconnectLayout.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        // Any event that reaches normal dispatch clears the flag, so back works again after the
        // next touch.
        bottomSheetJustClosed = false;
        return super.dispatchTouchEvent(ev);
    }

    private void setListeners() {

        // Each confirm button first calls onBackPressed to hide its overlay, then tells the stored
        // callback which of backup, restore or disconnect was chosen by setting exactly one of the
        // three arguments to true.
        confirmDisconnectButton.setOnClickListener(v -> {
            onBackPressed();
            callbackUtility.backupAndRestoreOptions(false, false, true);
        });

        cancelDisconnectButton.setOnClickListener(v -> onBackPressed());

        confirmBackupButton.setOnClickListener(v -> {
            onBackPressed();
            callbackUtility.backupAndRestoreOptions(true, false, false);
        });

        cancelBackupButton.setOnClickListener(v -> onBackPressed());

        confirmRestoreButton.setOnClickListener(v -> {
            onBackPressed();
            callbackUtility.backupAndRestoreOptions(false, true, false);
        });

        cancelRestoreButton.setOnClickListener(v -> onBackPressed());

        backButtonLayout.setOnClickListener(v -> onBackPressed());

        // Opens the manage sheet; its options are carried out by the collapse callback below.
        comboButton.setOnClickListener(view -> {
            manageButtonClicked = true;
            bottomSheetManageEventsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        bottomSheetManageEventsBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // On collapse, the first set flag among add, sync and restore is cleared and acted
                // on; any other state, including dragging and settling, shows the uselessFrame.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    uselessFrame.setVisibility(View.INVISIBLE);
                    if (openAddEventFlag) {
                        openAddEventFlag = false;
                        showAddEventActivity();
                    } else if (syncEventsFlag) {
                        syncEventsFlag = false;
                        showFacebookWebActivity(false);
                    } else if (restoreEventsFlag) {
                        restoreEventsFlag = false;
                        // Backup and restore opens under the settings tab: its title moves the
                        // motion layout to the end state while the settings icon stays selected.
                        updateNavigationActivity(R.string.backup_and_restore, R.id.navigation_settings);
                        beginFragmentTransaction(AppConstantsUtility.BACKUP_RESTORE_FRAGMENT_TAG);
                    }
                } else {
                    uselessFrame.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });

        bottomSheetEventOptionsBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    uselessFrame.setVisibility(View.INVISIBLE);
                    // Needs the person and callbackUtility stored by showEventOptionsBottomSheet;
                    // view and edit differ only in the flag passed to showEvent.
                    if (viewEventFlag) {
                        viewEventFlag = false;
                        callbackUtility.showEvent(false);
                    } else if (editEventFlag) {
                        editEventFlag = false;
                        callbackUtility.showEvent(true);
                    } else if (toggleFavoriteFlag) {
                        toggleFavoriteFlag = false;
                        // temp is built from person and receives the normalized date and the
                        // flipped favourite; the code here does not change person itself.
                        Person temp = new Person(person);
                        // In the zone dates are kept in, so 1 January stays in 1972 on any device.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                        calendar.setTime(person.getDate());
                        // Only the year is replaced with DEFAULT_YEAR; month, day and time of day
                        // come from the original date, read in the same zone.
                        calendar.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                        temp.setDate(calendar.getTime());
                        temp.setFavourite(!temp.getFavourite());
                        RepositoryUtility.getInstance(context, callbackUtility).updateEvent(temp);
                    } else if (deleteEventFlag) {
                        deleteEventFlag = false;
                        // Delete sends the stored person as it is, without the year normalization
                        // that the favourite toggle applies.
                        RepositoryUtility.getInstance(context, callbackUtility).deleteEvent(person);
                    }
                } else {
                    uselessFrame.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });

        addDetailsBottomSheetBehaviour.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // On collapse, either the create-profile-event screen or the choose-event screen
                // starts, depending on which option set its flag.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    uselessFrame.setVisibility(View.INVISIBLE);
                    if (createMyProfileEventFlag) {
                        createMyProfileEventFlag = false;
                        showCreateMyProfileEventActivity();
                    } else if (openAllEventsFlag) {
                        openAllEventsFlag = false;
                        showChooseEventActivity();
                    }
                } else {
                    uselessFrame.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });

        // The add, sync and add-details options hide the combo button before their sheet
        // collapses, because each one ends by starting another screen; onPostResume shows it
        // again.
        addManualEvent.setOnClickListener(v -> {
            comboButton.setVisibility(View.INVISIBLE);
            createMyProfileEventFlag = true;
            onBackPressed();
        });

        addExistingEvent.setOnClickListener(v -> {
            comboButton.setVisibility(View.INVISIBLE);
            openAllEventsFlag = true;
            onBackPressed();
        });

        addEvent.setOnClickListener(view -> {
            comboButton.setVisibility(View.INVISIBLE);
            openAddEventFlag = true;
            onBackPressed();
        });

        // View, edit and favourite leave the combo button alone; they only set their flag and
        // collapse the event options sheet.
        viewEvent.setOnClickListener(view -> {
            viewEventFlag = true;
            onBackPressed();
        });

        editEvent.setOnClickListener(view -> {
            editEventFlag = true;
            onBackPressed();
        });

        toggleFavourite.setOnClickListener(view -> {
            toggleFavoriteFlag = true;
            onBackPressed();
        });

        // A short tap only shows a hint; deletion needs the long press below, which returns true
        // to consume the event.
        deleteEvent.setOnClickListener(view -> showToast(getString(R.string.long_press_to_continue)));

        deleteEvent.setOnLongClickListener(view -> {
            deleteEventFlag = true;
            onBackPressed();
            return true;
        });

        syncEvents.setOnClickListener(view -> {
            comboButton.setVisibility(View.INVISIBLE);
            syncEventsFlag = true;
            onBackPressed();
        });

        // Restore opens Backup and Restore in this activity, so the combo button stays shown.
        restoreEvents.setOnClickListener(view -> {
            restoreEventsFlag = true;
            onBackPressed();
        });

    }

    private void showAddEventActivity() {
        // Every launch here shares the app logo as the scene transition element and sends its
        // result to checkActivityResult.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, appLogo, getString(R.string.app_logo));
        activityLauncher.launch(new Intent(this, EventAddActivity.class), (ActivityResult result) -> checkActivityResult(result), options);
    }

    private void checkActivityResult(ActivityResult result) {
        // Only RESULT_FIRST_USER with a data intent counts; any other code, or a null data intent,
        // leaves the extras as they were. The mark is put on this activity's own intent, where
        // EVENT_STATE can be read later.
        if (result.getResultCode() == RESULT_FIRST_USER) {
            if (!Objects.equals(null, result.getData())) {
                getIntent().putExtra(AppConstantsUtility.EVENT_STATE, AppConstantsUtility.EVENT_CREATED);
            }
        }
    }

    public void showFacebookWebActivity(boolean undoSyncClicked) {
        comboButton.setVisibility(View.INVISIBLE);
        // When undoSyncClicked is true, the launch waits FACEBOOK_ACTIVITY_LAUNCH_DELAY on a
        // Handler bound to the calling thread's looper; otherwise it starts at once. The combo
        // button is hidden in both cases.
        if (undoSyncClicked) {
            new Handler().postDelayed(this::launchFacebookWebActivity, AppConstantsUtility.FACEBOOK_ACTIVITY_LAUNCH_DELAY);
        } else {
            launchFacebookWebActivity();
        }
    }

    private void launchFacebookWebActivity() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, appLogo, getString(R.string.app_logo));
        activityLauncher.launch(new Intent(this, FacebookWebActivity.class), (result) -> checkActivityResult(result), options);
    }

    public void showAddMyProfileEventBottomSheet() {
        // Opens the add-details sheet; each of its two options sets a flag and collapses it, and
        // the collapse callback then starts the chosen screen.
        addDetailsBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public Person getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(Person myProfile) {
        this.myProfile = myProfile;
    }

    private void showCreateMyProfileEventActivity() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, appLogo, getString(R.string.app_logo));
        Intent intent = new Intent(context, EventAddActivity.class);
        // A null profile is replaced by a new, empty Person before personForMyProfile builds the
        // extra.
        intent.putExtra(AppConstantsUtility.MY_PROFILE, EventUtility.getInstance().personForMyProfile((myProfile != null) ? myProfile : new Person()));
        activityLauncher.launch(intent, (result) -> checkActivityResult(result), options);
    }

    private void showChooseEventActivity() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, appLogo, getString(R.string.app_logo));
        Intent intent = new Intent(context, AllEventsActivity.class);
        // Sends the same MY_PROFILE extra as above, but to AllEventsActivity instead of
        // EventAddActivity.
        intent.putExtra(AppConstantsUtility.MY_PROFILE, EventUtility.getInstance().personForMyProfile((myProfile != null) ? myProfile : new Person()));
        activityLauncher.launch(intent, (result) -> checkActivityResult(result), options);
    }

    public void showConfirmBackupLayout(CallbackUtility callbackUtility) {
        // Stores the callback the confirm button will use, then shows the overlay with its
        // background alpha at 255, fully opaque on the 0 to 255 scale; the restore and disconnect
        // variants below work the same way.
        this.callbackUtility = callbackUtility;
        confirmBackupLayout.setVisibility(View.VISIBLE);
        confirmBackupLayout.getBackground().setAlpha(255);
    }

    public void showConfirmRestoreLayout(CallbackUtility callbackUtility) {
        this.callbackUtility = callbackUtility;
        confirmRestoreLayout.setVisibility(View.VISIBLE);
        confirmRestoreLayout.getBackground().setAlpha(255);
    }

    public void showConfirmDisconnectLayout(CallbackUtility callbackUtility) {
        this.callbackUtility = callbackUtility;
        confirmDisconnectLayout.setVisibility(View.VISIBLE);
        confirmDisconnectLayout.getBackground().setAlpha(255);
    }

    private void startActivity() {
        // Requests the app data, shows the home title and icon, schedules the background animation
        // and the home fragment after their delays, then marks startup done. inflatedFlag and
        // APP_STARTED are set at once, before either delayed task has run.
        checkAppData();
        updateNavigationActivity(R.string.home, R.id.navigation_home);
        animateBackground();
        startTransition();
        inflatedFlag = true;
        AppConstantsUtility.APP_STARTED = true;
    }

    private void animateBackground() {
        new Handler().postDelayed(() -> {
            animationDrawable.setEnterFadeDuration(AppConstantsUtility.BACKGROUND_ENTER_FADE_DURATION);
            // One-shot mode plays the frames once and stops on the last one.
            animationDrawable.setOneShot(true);
            animationDrawable.start();
        }, AppConstantsUtility.BACKGROUND_ANIMATION_DELAY);
    }

    private void startTransition() {
        // The first home fragment is added only after SHOW_HOME_FRAGMENT_DELAY; it becomes the
        // single back-stack entry that makes back leave the app.
        new Handler().postDelayed(() -> beginFragmentTransaction(AppConstantsUtility.HOME_FRAGMENT_TAG), AppConstantsUtility.SHOW_HOME_FRAGMENT_DELAY);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener getOnNavigationItemSelectedListener() {
        // Each tab updates the header and icons first and then switches fragments; true is
        // returned for every item, including an unmatched id, so the tapped item is shown as
        // selected.
        return item -> {
            if (Objects.equals(item.getItemId(), R.id.navigation_home)) {
                updateNavigationActivity(R.string.home, R.id.navigation_home);
                beginFragmentTransaction(AppConstantsUtility.HOME_FRAGMENT_TAG);
            } else if (Objects.equals(item.getItemId(), R.id.navigation_search)) {
                updateNavigationActivity(R.string.search, R.id.navigation_search);
                beginFragmentTransaction(AppConstantsUtility.SEARCH_FRAGMENT_TAG);
            } else if (Objects.equals(item.getItemId(), R.id.navigation_settings)) {
                updateNavigationActivity(R.string.settings, R.id.navigation_settings);
                beginFragmentTransaction(AppConstantsUtility.SETTINGS_FRAGMENT_TAG);
            }
            return true;
        };
    }

    private Fragment getFragment(String tag) {
        // Any tag not listed, including HOME_FRAGMENT_TAG, yields a new HomeFragment.
        switch (tag) {
            case AppConstantsUtility.SEARCH_FRAGMENT_TAG:
                return new SearchFragment();
            case AppConstantsUtility.SETTINGS_FRAGMENT_TAG:
                return new SettingsFragment();
            case AppConstantsUtility.REMINDERS_FRAGMENT_TAG:
                return new RemindersFragment();
            case AppConstantsUtility.BACKUP_RESTORE_FRAGMENT_TAG:
                return new BackupRestoreFragment();
            case AppConstantsUtility.EVENTS_FRAGMENT_TAG_2:
                return new EventsFragment2();
            case AppConstantsUtility.EVENTS_FRAGMENT_TAG_1:
                return new EventsFragment1();
            case AppConstantsUtility.YOUR_DATA_FRAGMENT_TAG:
                return new YourDataFragment();
            case AppConstantsUtility.BROWSER_FRAGMENT_TAG:
                return new BrowserFragment();
            case AppConstantsUtility.ABOUT_FRAGMENT_TAG:
                return new AboutFragment();
            case AppConstantsUtility.MY_PROFILE_FRAGMENT_TAG:
                return new MyProfileFragment();
            default:
                return new HomeFragment();
        }
    }

    public void beginFragmentTransaction(String tag) {
        try {
            // With flags 0, popBackStackImmediate pops the entries above the one named tag, keeps
            // that entry on top and returns true if it exists. A new fragment is added under the
            // same name only when no such entry exists and no fragment carries the tag. Example:
            // with home, search and settings stacked, choosing search pops settings, while
            // choosing reminders adds a fourth entry.
            if (!fragmentManager.popBackStackImmediate(tag, 0)) {
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.nav_host_fragment, getFragment(tag), tag);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.addToBackStack(tag);
                    fragmentTransaction.commit();
                }
            }
        } catch(Exception ignored) { }
    }

    public void updateNavigationActivity(int title, int navigation) {
        // The three tab titles move the motion layout to its start state; every other title moves
        // it to the end state.
        if (Objects.equals(title, R.string.home) || Objects.equals(title, R.string.search) || Objects.equals(title, R.string.settings)) {
            motionLayout.transitionToStart();
        } else {
            motionLayout.transitionToEnd();
        }
        if (Objects.equals(title, R.string.home)) {
            navigationTitle.setVisibility(View.INVISIBLE);
            navigationTitle.setText("");
            appName.setVisibility(View.VISIBLE);
        } else {
            appName.setVisibility(View.INVISIBLE);
            navigationTitle.setVisibility(View.INVISIBLE);
            navigationTitle.setText(title);
            navigationTitle.setVisibility(View.VISIBLE);
        }
        // All three icons are reset to outline first, so only the chosen one ends up in its
        // selected form, and an id outside the three selects home. Example:
        // R.id.navigation_settings leaves home and search outlined and checks settings.
        menu.findItem(R.id.navigation_home).setIcon(R.drawable.ic_outline_home_24dp);
        menu.findItem(R.id.navigation_search).setIcon(R.drawable.ic_outline_search_24dp);
        menu.findItem(R.id.navigation_settings).setIcon(R.drawable.ic_outline_settings_24dp);
        if (Objects.equals(navigation, R.id.navigation_home)) {
            menu.findItem(R.id.navigation_home).setIcon(R.drawable.ic_home_selected_24dp);
            menu.findItem(R.id.navigation_home).setChecked(true);
        } else if (Objects.equals(navigation, R.id.navigation_search)) {
            menu.findItem(R.id.navigation_search).setIcon(R.drawable.ic_search_selected_24dp);
            menu.findItem(R.id.navigation_search).setChecked(true);
        } else if (Objects.equals(navigation, R.id.navigation_settings)) {
            menu.findItem(R.id.navigation_settings).setIcon(R.drawable.ic_settings_selected_24dp);
            menu.findItem(R.id.navigation_settings).setChecked(true);
        } else {
            menu.findItem(R.id.navigation_home).setIcon(R.drawable.ic_home_selected_24dp);
            menu.findItem(R.id.navigation_home).setChecked(true);
        }
    }

    public void showEventOptionsBottomSheet(Person person, CallbackUtility callbackUtility) {
        // Stores the event and callback that the options sheet acts on, labels the favourite row
        // from the event's current state, then opens the sheet; person must not be null, because
        // its favourite state is read at once.
        this.person = person;
        this.callbackUtility = callbackUtility;
        if (person.getFavourite()) {
            toggleFavouriteText.setText(R.string.remove_from_favourites);
        } else {
            toggleFavouriteText.setText(R.string.add_to_favourites);
        }
        bottomSheetEventOptionsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public Boolean getManageButtonClicked() {
        return manageButtonClicked;
    }

    private void checkAppData() {
        // Passes this activity as both the context and the callback argument, unlike the sheet
        // actions, which pass the stored callbackUtility.
        RepositoryUtility.getInstance(this, this).retrieveAppData();
    }

    @Override
    public void showAppData(int allEventsCount, int favouritesCount, int manuallyAddedCount, int facebookCount, int alteredCount, int birthdaysCount, int weddingAnniversariesCount, int otherEventsCount) {
        // Any facebookCount above 0 offers sync; 0 or a negative count offers import.
        if (facebookCount > 0) {
            facebookText.setText(R.string.sync_with_facebook);
        } else {
            facebookText.setText(R.string.import_from_facebook);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_navigation;
    }

}
