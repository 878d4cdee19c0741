/*
 * Shows every stored event except the user's own profile as a searchable list sorted by name, and
 * lets the user open an event or pick one through a bottom sheet. onCreate looks up views, asks
 * RepositoryUtility for the people and wires the listeners. Results come back through the callback
 * methods: dataFound makes a sorted copy in searchList, and showSortedData pushes it into
 * SearchAdapter. Typing runs EventUtility.searchPerson over personList, and clearing the text
 * brings back the full list. Tapping a row stores the person, holder and position and opens the
 * sheet, whose buttons set a flag and collapse it so the collapse callback runs the chosen action.
 */
package com.renmerix.android.cakeday.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.adapters.SearchAdapter;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

public class AllEventsActivity extends BaseActivity {
    /**
     * Tracks whether this code has raised the soft keyboard, because toggleSoftInput flips the
     * keyboard's state: toggling while it is already up would hide it instead of showing it.
     */
    private Boolean keyboardVisible;
    private FrameLayout backButtonLayout;
    private FrameLayout searchLayout;
    private FrameLayout searchButton;
    private RelativeLayout closeSearchText;
    private EditText searchEditText;
    private LinearLayout searchTextBox;
    private LinearLayout searchStatusLayout;
    private ImageView searchStatusImage;
    private ProgressBar searchStatusProgress;
    private TextView searchStatusText;
    private ProgressBar searchProgress;
    private EventUtility eventUtility;
    private InputMethodManager inputMethodManager;

    private RecyclerView searchRecyclerView;
    private SearchAdapter searchAdapter;
    /**
     * Full list from the repository. Searches and the empty-text reset both start from it, and it
     * is edited in place when an event is updated or deleted.
     */
    private ArrayList<Person> personList;
    /**
     * Adapter position of the row last chosen through showEvent, used to refresh that row after an
     * update or delete. It starts at 0 until a row is picked.
     */
    private Integer eventPosition;
    private Person myProfile;
    private Person person;
    private SearchAdapter.EventHolder eventHolder;
    private LinearLayout eventOptionsBottomSheet;
    private BottomSheetBehavior<LinearLayout> eventOptionsBottomSheetBehaviour;
    /**
     * Visible while the bottom sheet is in any state other than collapsed, and hidden again once
     * it collapses.
     */
    private CoordinatorLayout uselessFrame;
    private LinearLayout viewEvent;
    private LinearLayout selectEvent;
    /**
     * Deferred choices from the sheet: a button sets one, the sheet collapses, and onStateChanged
     * clears the flag and runs the matching action.
     */
    private Boolean viewEventFlag, selectEventFlag;
    /**
     * Set when a tap outside the expanded sheet collapses it, and while it is set onBackPressed
     * does nothing. The next touch event that reaches the end of dispatchTouchEvent clears it.
     */
    private Boolean bottomSheetJustClosed;
    /**
     * Sorted copy given to the adapter, kept apart from personList so that sorting a filtered or
     * full result never reorders the full list.
     */
    private ArrayList<Person> searchList;

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet, and only when the sheet is not expanded does the
        // activity close. The viewEvent and selectEvent buttons also come through here to collapse
        // the sheet.
        if (!bottomSheetJustClosed) {
            if (BottomSheetBehavior.STATE_EXPANDED == eventOptionsBottomSheetBehaviour.getState()) {
                eventOptionsBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                uselessFrame.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With the sheet expanded, a touch outside it is consumed instead of reaching the views
        // below: the down event is dropped, and the up event collapses the sheet. Because super is
        // not called, no list row under the finger sees the tap.
        if (event.getAction() == android.view.MotionEvent.ACTION_UP && eventOptionsBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            eventOptionsBottomSheet.getGlobalVisibleRect(outRect);

            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                eventOptionsBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetJustClosed = true;
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && eventOptionsBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            eventOptionsBottomSheet.getGlobalVisibleRect(outRect);

            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return false;
            }
        }
        // Cleared before super dispatches, so the flag lasts only until the next touch event, and
        // a tap on a sheet button finds it false by the time onBackPressed runs.
        bottomSheetJustClosed = false;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initialize finds the views that retrievePeopleData and setListeners
        // use.
        initialize();
        retrievePeopleData();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the keyboard back if the search box kept focus across onPause, which hid it.
        if (!keyboardVisible && searchEditText.hasFocus()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            keyboardVisible = true;
        }
        // An EVENT_STATE extra asks for a reload. Removing it first keeps every later resume from
        // reloading again.
        if (!Objects.equals(null, getIntent().getExtras())
                && !Objects.equals(null, getIntent().getExtras().get(AppConstantsUtility.EVENT_STATE))) {
            getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
            retrievePeopleData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchEditText.hasFocus()) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            keyboardVisible = false;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_events;
    }

    @Override
    protected void initialize() {
        super.initialize();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        personList = new ArrayList<>();
        // Null if the starting intent carries no MY_PROFILE extra. selectEvent reads its type.
        myProfile = getIntent().getParcelableExtra(AppConstantsUtility.MY_PROFILE);
        searchStatusLayout = findViewById(R.id.searchStatusLayout);
        searchStatusImage = findViewById(R.id.searchStatusImage);
        searchStatusProgress = findViewById(R.id.searchStatusProgress);
        searchStatusText = findViewById(R.id.searchStatusText);
        searchRecyclerView = findViewById(R.id.searchRecyclerView);
        searchEditText = findViewById(R.id.searchEditText);
        searchLayout = findViewById(R.id.searchLayout);
        searchButton = findViewById(R.id.searchButton);
        searchTextBox = findViewById(R.id.searchTextBox);
        closeSearchText = findViewById(R.id.closeSearchText);
        searchAdapter = new SearchAdapter(this);
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.addItemDecoration(
                new DividerItemDecoration(searchRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        keyboardVisible = false;
        eventPosition = 0;
        eventUtility = EventUtility.getInstance(this);
        searchProgress = findViewById(R.id.searchProgress);
        backButtonLayout = findViewById(R.id.backButtonLayout);
        eventOptionsBottomSheet = findViewById(R.id.eventOptionsBottomSheet);
        eventOptionsBottomSheetBehaviour = BottomSheetBehavior.from(eventOptionsBottomSheet);
        uselessFrame = findViewById(R.id.uselessFrame);
        viewEvent = eventOptionsBottomSheet.findViewById(R.id.viewEvent);
        selectEvent = eventOptionsBottomSheet.findViewById(R.id.selectEvent);
        // All flags start false, so back, touch and collapse handling begin with no pending
        // action.
        viewEventFlag = false;
        selectEventFlag = false;
        bottomSheetJustClosed = false;
    }

    private void retrievePeopleData() {
        // Hides the list and shows the retrieving status until a later callback, such as
        // showSortedData or noDataFound, replaces it.
        searchRecyclerView.setVisibility(View.INVISIBLE);
        searchStatusImage.setImageResource(R.drawable.ic_retrieving);
        searchStatusImage.setVisibility(View.VISIBLE);
        searchStatusProgress.setVisibility(View.VISIBLE);
        searchStatusText.setText(R.string.retrieving);
        searchStatusLayout.setVisibility(View.VISIBLE);
        RepositoryUtility.getInstance(this, this)
                .retrieveAllEventsExceptMyProfile();
    }

    private void setListeners() {
        backButtonLayout.setOnClickListener(view -> onBackPressed());

        searchButton.setOnClickListener(view -> startSearch());

        // The close works in two steps: with text present it only clears the text and keeps the
        // keyboard, and with the box already empty it hides the box. Either way setText("") fires
        // afterTextChanged, which restores the full list when personList is not empty.
        closeSearchText.setOnClickListener(view -> {
            eventUtility.cancelAsyncTasks();
            searchProgress.setVisibility(View.INVISIBLE);
            if (searchEditText.getText().toString().length() > 0) {
                searchEditText.setText("");
                searchEditText.requestFocus();
                keyboardVisible = true;
                inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                searchTextBox.setVisibility(View.INVISIBLE);
                searchEditText.setText("");
                searchEditText.clearFocus();
                keyboardVisible = false;
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        });

        // The search key only hides the keyboard, because filtering already follows each edit
        // through the text watcher. Returning true marks the action as handled.
        searchEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchEditText.clearFocus();
                keyboardVisible = false;
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                //Do nothing here.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //Do nothing here.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // There is nothing to filter before people are loaded. Non-empty text searches
                // personList, and empty text cancels pending searches and shows the whole list
                // sorted again.
                if (personList.size() > 0) {
                    if (editable.toString().length() > 0) {
                        eventUtility.searchPerson(personList, editable.toString());
                    } else {
                        eventUtility.cancelAsyncTasks();
                        dataFound(personList);
                    }
                }
            }
        });

        eventOptionsBottomSheetBehaviour.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A pending action waits for the collapsed state, and at most one runs, with
                // viewEvent checked first.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    uselessFrame.setVisibility(View.INVISIBLE);
                    if (viewEventFlag) {
                        viewEventFlag = false;
                        viewEvent();
                    } else if (selectEventFlag) {
                        selectEventFlag = false;
                        selectEvent();
                    }
                } else {
                    uselessFrame.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                //Do nothing here.
            }
        });

        // The flag must be set before onBackPressed, because the collapse it causes reads the flag
        // in onStateChanged.
        viewEvent.setOnClickListener(view -> {
            viewEventFlag = true;
            onBackPressed();
        });

        selectEvent.setOnClickListener(view -> {
            selectEventFlag = true;
            onBackPressed();
        });
    }

    /**
     * Clearing the old query also resets the list through the text watcher. The method then opens
     * the box and raises the keyboard only if this code has not already done so.
     */
    private void startSearch() {
        searchProgress.setVisibility(View.INVISIBLE);
        searchEditText.setText("");
        searchTextBox.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        if (!keyboardVisible && searchEditText.hasFocus()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            keyboardVisible = true;
        }
    }

    /**
     * Copies the list so that sorting leaves the caller's list, often personList, in its own
     * order. The sorted result is shown by showSortedData.
     */
    private void dataFound(ArrayList<Person> newSearchList) {
        searchList = new ArrayList<>(newSearchList);
        eventUtility.sortListByName(searchList);
    }

    /**
     * Animates the row's picture into the next screen. Manual entries open EventManualActivity and
     * every other source opens EventFacebookActivity, and the result comes back to
     * checkActivityResult.
     */
    private void viewEvent() {
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, eventHolder.personPictureLayout
                        , getString(R.string.person_picture));
        Intent intent;
        if (Objects.equals(AppConstantsUtility.SOURCE_MANUAL, person.getSource())) {
            intent = new Intent(this, EventManualActivity.class);
        } else {
            intent = new Intent(this, EventFacebookActivity.class);
        }
        intent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
        activityLauncher.launch(intent, this::checkActivityResult, options);
    }

    /**
     * Gives the chosen person the profile's type, saves a copy whose date carries DEFAULT_YEAR,
     * and returns the original person to the caller with EVENT_UPDATED. super.onBackPressed is
     * called directly, skipping this class's sheet check.
     */
    private void selectEvent() {
        person.setType(myProfile.getType());
        Person clonedPerson = new Person(person);
        // In the zone dates are kept in, so 1 January stays in 1972 on any device.
        Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        tempDate.setTime(person.getDate());
        tempDate.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        clonedPerson.setDate(tempDate.getTime());
        RepositoryUtility.getInstance(this, this).updateEvent(clonedPerson);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
        setResult(AppConstantsUtility.EVENT_UPDATED, resultIntent);
        super.onBackPressed();
    }

    /**
     * Mirrors a change made in the opened event screen. The returned person must equal an entry of
     * personList, since indexOf finds its slot, and the adapter row at eventPosition is then
     * refreshed through updateDataSet.
     */
    private void checkActivityResult(ActivityResult result) {
        if (result.getResultCode() == AppConstantsUtility.EVENT_UPDATED && !Objects.equals(null, result.getData())) {
            Person updatedPerson = result.getData().getParcelableExtra(AppConstantsUtility.PERSON_EXTRA);
            personList.set(personList.indexOf(updatedPerson), updatedPerson);
            searchAdapter.updateDataSet(updatedPerson, eventPosition);
        } else if (result.getResultCode() == AppConstantsUtility.EVENT_DELETED && !Objects.equals(null, result.getData())) {
            Person deletedPerson = result.getData().getParcelableExtra(AppConstantsUtility.PERSON_EXTRA);
            personList.remove(deletedPerson);
            searchAdapter.updateDataSet(eventPosition);
        }
    }

    @Override
    public void showPeopleData(ArrayList<Person> newPersonList) {
        personList = newPersonList;
        if (Objects.equals(null, newPersonList) || Objects.equals(0, newPersonList.size())) {
            noDataFound();
        } else {
            dataFound(newPersonList);
        }
    }

    @Override
    public void showUpdatedData(Person person) {
        // Today's day and month in the device zone, moved to 1972 at midnight so they can be
        // compared with the person's date.
        Calendar todayWithoutTime = Calendar.getInstance();
        todayWithoutTime.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(todayWithoutTime);
        // Read in the zone dates are kept in, with the stored year and time replaced.
        Calendar personDate = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        personDate.setTime(person.getDate());
        personDate.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(personDate);
        // February 29 1972 at midnight. A person on that day keeps the year 1972.
        // In the zone dates are kept in, so a stored 29 February matches on any device.
        Calendar leapDayDate = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        leapDayDate.set(Calendar.YEAR, 1972);
        leapDayDate.set(Calendar.DAY_OF_MONTH, 29);
        leapDayDate.set(Calendar.MONTH, Calendar.FEBRUARY);
        DateUtility.clearTime(leapDayDate);
        // Gives the person's day a year relative to today. Example: if today is 10 March, 5
        // December is on or after it and becomes 1971, while 3 January is before it and becomes
        // 1972. If today is 15 January, 5 December becomes 1972 and 3 January becomes 1973.
        if (personDate.getTimeInMillis() != leapDayDate.getTimeInMillis()) {
            if ((todayWithoutTime.get(Calendar.DAY_OF_MONTH) <= 29 && todayWithoutTime.get(Calendar.MONTH) == Calendar.FEBRUARY) || todayWithoutTime.get(Calendar.MONTH) == Calendar.JANUARY) {
                if (personDate.getTimeInMillis() >= todayWithoutTime.getTimeInMillis()) {
                    personDate.set(Calendar.YEAR, 1972);
                } else {
                    personDate.set(Calendar.YEAR, 1973);
                }
            } else {
                if (personDate.getTimeInMillis() >= todayWithoutTime.getTimeInMillis()) {
                    personDate.set(Calendar.YEAR, 1971);
                } else {
                    personDate.set(Calendar.YEAR, 1972);
                }
            }
        }
        person.setDate(personDate.getTime());
        Person updatedPerson = new Person(person);
        // The rebuilt person must equal an entry of personList, since indexOf gives the slot to
        // replace.
        personList.set(personList.indexOf(updatedPerson), updatedPerson);
        searchAdapter.updateDataSet(updatedPerson, eventPosition);
    }

    @Override
    public void showDeletedData(Person person) {
        // Finds the entry by Person equality. The adapter row at eventPosition is updated
        // separately.
        personList.remove(person);
        searchAdapter.updateDataSet(eventPosition);
    }

    @Override
    public void noDataFound() {
        // An empty full list means nothing is stored, so the status fills the screen and the
        // search bar is hidden. A non-empty list means only the current search matched nothing, so
        // a no-results message is shown without an image.
        if (Objects.equals(0, personList.size())) {
            searchStatusLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            searchStatusLayout.requestLayout();
            searchStatusImage.setImageResource(R.drawable.ic_no_data);
            searchStatusImage.setVisibility(View.VISIBLE);
            searchStatusText.setText(R.string.no_data_found);
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            searchStatusImage.setVisibility(View.GONE);
            searchStatusText.setText(R.string.no_results_found);
        }
        searchProgress.setVisibility(View.INVISIBLE);
        searchRecyclerView.setVisibility(View.INVISIBLE);
        searchStatusProgress.setVisibility(View.INVISIBLE);
        searchStatusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only records the choice and expands the sheet. Nothing opens until a sheet button collapses
     * it.
     */
    @Override
    public void showEvent(Person person, SearchAdapter.EventHolder eventHolder, int position) {
        eventPosition = position;
        this.person = person;
        this.eventHolder = eventHolder;
        eventOptionsBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    @Override
    public void showFilterProgress() {
        searchProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFilteredData(ArrayList<Person> filteredList) {
        // A null or empty result shows the no-results state. Otherwise the result is sorted like
        // the full list.
        if (Objects.equals(null, filteredList) || filteredList.size() <= 0) {
            noDataFound();
        } else {
            dataFound(filteredList);
        }
    }

    @Override
    public void showSortedData() {
        // Undoes what noDataFound set: the status layout returns to wrap_content height, and the
        // list and search bar become visible.
        searchAdapter.updateDataSet(searchList);
        searchProgress.setVisibility(View.INVISIBLE);
        searchStatusLayout.setVisibility(View.INVISIBLE);
        searchStatusLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        searchStatusLayout.requestLayout();
        searchStatusImage.setVisibility(View.GONE);
        searchStatusProgress.setVisibility(View.INVISIBLE);
        searchRecyclerView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
    }
}
