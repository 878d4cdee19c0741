/*
 * Lists stored people and filters them as the user types a name, then opens the chosen person's
 * event screen. onCreateView binds the views, starts loading through RepositoryUtility and
 * attaches listeners, and results come back through the overridden callbacks. In those callbacks,
 * dataFound copies a list into searchList, EventUtility sorts it, and showSortedData hands
 * searchList to SearchAdapter. personList holds the full set and is the base for every search,
 * while searchList holds what is on screen. showEventOptions stores the person, holder and
 * position that showEvent(Boolean) later reuses, and eventPosition tells the adapter which row to
 * refresh after an edit or delete.
 */
package com.renmerix.android.cakeday.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.activities.EventFacebookActivity;
import com.renmerix.android.cakeday.activities.EventManualActivity;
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

/**
 * {@link SearchFragment} allows the user to search for an event by typing the
 * name of the person in the EditText field.
 */
public class SearchFragment extends BaseFragment {

    private View view;
    private ProgressBar searchProgress;
    private LinearLayout searchTextBox;
    private RelativeLayout closeSearchText;
    private EditText searchEditText;
    private LinearLayout searchStatusLayout;
    private ImageView searchStatusImage;
    private ProgressBar searchStatusProgress;
    private TextView searchStatusText;
    private FrameLayout searchLayout;
    private FrameLayout searchButton;
    private RecyclerView searchRecyclerView;
    private InputMethodManager inputMethodManager;
    /**
     * Tracks whether this fragment has shown the keyboard, because toggleSoftInput flips the
     * keyboard's state and calling it while the keyboard is already up would hide it instead.
     */
    private Boolean keyboardVisible;
    /**
     * Full list from the last retrieval; every search runs against it, and edit or delete results
     * update it in place.
     */
    private ArrayList<Person> personList;
    /**
     * Copy of the list being shown, sorted by EventUtility before showSortedData passes it to the
     * adapter.
     */
    private ArrayList<Person> searchList;
    private SearchAdapter searchAdapter;
    private EventUtility eventUtility;
    /**
     * Edit mode passed to the next event screen; showEvent(Boolean) sets it and it is reset to
     * false once an intent has been built.
     */
    private Boolean editFlag;
    /**
     * Adapter row of the last opened or optioned event, 0 until a row is chosen, used to tell the
     * adapter which row an update or delete affects.
     */
    private Integer eventPosition;
    /**
     * Person and holder saved by showEventOptions so that showEvent(Boolean) can open the same row
     * after the options sheet.
     */
    private Person person;
    private SearchAdapter.EventHolder eventHolder;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
        // initialize must run first because retrievePeopleData and setListeners use the views and
        // helpers it binds.
        initialize();
        retrievePeopleData();
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the keyboard that onPause hid, if the search box still has focus.
        if (!keyboardVisible && searchEditText.hasFocus()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            keyboardVisible = true;
        }
        // An EVENT_STATE extra on the activity's intent triggers a reload, and removing it first
        // means one extra causes one reload rather than one on every resume.
        if (!Objects.equals(null, navigationActivity.getIntent().getExtras())) {
            Bundle bundle = navigationActivity.getIntent().getExtras();
            if (!Objects.equals(null, bundle.get(AppConstantsUtility.EVENT_STATE))) {
                navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
                retrievePeopleData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving and marks it hidden, so that onResume can bring it back.
        if (searchEditText.hasFocus()) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            keyboardVisible = false;
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        navigationActivity.updateNavigationActivity(R.string.search, R.id.navigation_search);
        if (!Objects.equals(null, navigationActivity)) {
            inputMethodManager = (InputMethodManager) navigationActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        personList = new ArrayList<>();
        searchStatusLayout = view.findViewById(R.id.searchStatusLayout);
        searchStatusImage = view.findViewById(R.id.searchStatusImage);
        searchStatusProgress = view.findViewById(R.id.searchStatusProgress);
        searchStatusText = view.findViewById(R.id.searchStatusText);
        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        searchEditText = view.findViewById(R.id.searchEditText);
        searchLayout = view.findViewById(R.id.searchLayout);
        searchButton = view.findViewById(R.id.searchButton);
        searchTextBox = view.findViewById(R.id.searchTextBox);
        closeSearchText = view.findViewById(R.id.closeSearchText);
        searchAdapter = new SearchAdapter(this);
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.addItemDecoration(new DividerItemDecoration(searchRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no keyboard shown by this fragment and position 0 until a row is chosen.
        keyboardVisible = false;
        eventPosition = 0;
        eventUtility = EventUtility.getInstance(this);
        searchProgress = view.findViewById(R.id.searchProgress);
    }

    /**
     * Shows the retrieving state with the list hidden, then asks the repository for all events;
     * the list becomes visible again in showSortedData.
     */
    private void retrievePeopleData() {
        searchRecyclerView.setVisibility(View.INVISIBLE);
        searchStatusImage.setImageResource(R.drawable.ic_retrieving);
        searchStatusImage.setVisibility(View.VISIBLE);
        searchStatusProgress.setVisibility(View.VISIBLE);
        searchStatusText.setText(R.string.retrieving);
        searchStatusLayout.setVisibility(View.VISIBLE);
        RepositoryUtility.getInstance(context, this).retrieveAllEvents();
    }

    private void setListeners() {
        searchButton.setOnClickListener(v -> startSearch());
        // Close works in two steps: with text present it clears the text and keeps the keyboard
        // up; with the box already empty it hides both the box and the keyboard.
        closeSearchText.setOnClickListener(v -> {
            eventUtility.cancelAsyncTasks();
            searchProgress.setVisibility(View.INVISIBLE);
            if (searchEditText.getText().toString().length() > 0) {
                // Setting empty text fires afterTextChanged, which cancels searches and restores
                // the full list when people are loaded.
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
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only closes the keyboard, because the results already follow each
            // text change.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Nothing is searched until people are loaded. Each non-empty change starts an
                // EventUtility search over personList, and an empty box cancels searches and shows
                // all people again; for example, deleting the last letter of "a" restores the
                // whole list.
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
    }

    /**
     * Opens the search box empty and focused. Clearing the text resets the list through
     * afterTextChanged, and the keyboard is toggled only when this fragment has not already shown
     * it.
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

    private void dataFound(ArrayList<Person> list) {
        // Copied so that sorting works on its own list and personList keeps its order;
        // showSortedData then passes searchList to the adapter.
        searchList = new ArrayList<>(list);
        eventUtility.sortListByName(searchList);
    }

    private void checkActivityResult(ActivityResult result) {
        // An updated person replaces its matching entry and adapter row, and a deleted one is
        // removed from both. Finding the entry relies on Person.equals matching the returned
        // parcelled copy. Other result codes, or a result with no data intent, change nothing.
        if (result.getResultCode() == AppConstantsUtility.EVENT_UPDATED && !Objects.equals(null, result.getData())) {
            Person person = result.getData().getParcelableExtra(AppConstantsUtility.PERSON_EXTRA);
            personList.set(personList.indexOf(person), person);
            searchAdapter.updateDataSet(person, eventPosition);
        } else if (result.getResultCode() == AppConstantsUtility.EVENT_DELETED && !Objects.equals(null, result.getData())) {
            Person person = result.getData().getParcelableExtra(AppConstantsUtility.PERSON_EXTRA);
            personList.remove(person);
            searchAdapter.updateDataSet(eventPosition);
        }
    }

    @Override
    public void showPeopleData(ArrayList<Person> list) {
        // The list is stored before the check, so noDataFound sees its size and shows the no-data
        // state when the list is empty.
        this.personList = list;
        if (!Objects.equals(null, list) && !Objects.equals(0, list.size())) {
            dataFound(list);
        } else {
            noDataFound();
        }
    }

    @Override
    public void showUpdatedData(Person person) {
        // Dates are normalised to the years 1971-1973 relative to today's day in 1972
        Calendar todayCalendar = Calendar.getInstance();
        // The stored date's year is replaced. Example with today 10 March: 5 Jan becomes 1972
        // and 20 Apr becomes 1971. With today 10 Jan: 5 Jan becomes 1972 and 20 Apr becomes 1972,
        // while 2 Jan becomes 1973.
        todayCalendar.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(todayCalendar);
        // Read in the zone dates are kept in, with the stored year and time replaced.
        Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        dateCalendar.setTime(person.getDate());
        dateCalendar.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(dateCalendar);
        // In the zone dates are kept in, so a stored 29 February matches on any device.
        Calendar feb29 = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        feb29.set(Calendar.YEAR, 1972);
        feb29.set(Calendar.DATE, 29);
        feb29.set(Calendar.MONTH, Calendar.FEBRUARY);
        DateUtility.clearTime(feb29);
        // A date on 29 Feb keeps the year 1972. Calendar is lenient, so moving it to 1971 or 1973
        // would roll it to 1 March.
        if (dateCalendar.getTimeInMillis() != feb29.getTimeInMillis()) {
            // Today has been moved into 1972, where no February day exceeds 29, so this branch
            // covers all of January and February and the other months take the else branch.
            if ((todayCalendar.get(Calendar.DATE) <= 29 && todayCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY)
                    || todayCalendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                // With today 10 Jan, 20 Jan is on or after today and stays in 1972, while 5 Jan
                // falls before it and moves to 1973.
                if (dateCalendar.getTimeInMillis() >= todayCalendar.getTimeInMillis()) {
                    dateCalendar.set(Calendar.YEAR, 1972);
                } else {
                    dateCalendar.set(Calendar.YEAR, 1973);
                }
            } else {
                // With today 10 Oct, 20 Dec is on or after today and moves to 1971, while 5 Mar
                // falls before it and stays in 1972.
                if (dateCalendar.getTimeInMillis() >= todayCalendar.getTimeInMillis()) {
                    dateCalendar.set(Calendar.YEAR, 1971);
                } else {
                    dateCalendar.set(Calendar.YEAR, 1972);
                }
            }
        }
        person.setDate(dateCalendar.getTime());
        // A new Person built from the changed one replaces the entry matched through
        // Person.equals, and the adapter row at eventPosition is refreshed with it.
        Person updatedPerson = new Person(person);
        personList.set(personList.indexOf(updatedPerson), updatedPerson);
        searchAdapter.updateDataSet(updatedPerson, eventPosition);
    }

    @Override
    public void showDeletedData(Person person) {
        // Removes the person by equality and drops the adapter row at eventPosition.
        personList.remove(person);
        searchAdapter.updateDataSet(eventPosition);
    }

    @Override
    public void noDataFound() {
        // An empty full list means nothing is stored, so the status fills the screen and the
        // search bar is hidden. Otherwise a search matched nothing, so only the no-results text is
        // shown, without an image.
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

    @Override
    public void showEvent(Boolean editFlag) {
        // Reached after showEventOptions, and reuses the person, holder and position that it
        // stored.
        this.editFlag = editFlag;
        showEvent(person, eventHolder, eventPosition);
    }

    @Override
    public void showEvent(Person person, SearchAdapter.EventHolder eventHolder, int position) {
        eventPosition = position;
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(navigationActivity,
                eventHolder.personPictureLayout, getString(R.string.person_picture));
        Intent intent;
        // Manually added people open EventManualActivity, and any other source opens
        // EventFacebookActivity.
        if (Objects.equals(AppConstantsUtility.SOURCE_MANUAL, person.getSource())) {
            intent = new Intent(getActivity(), EventManualActivity.class);
        } else {
            intent = new Intent(getActivity(), EventFacebookActivity.class);
        }
        intent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
        intent.putExtra(AppConstantsUtility.EVENT_EDIT_TAG, editFlag);
        // Reset after use so that a later tap on a row opens the event with edit mode off.
        editFlag = false;
        // The holder's picture layout is the shared element of the transition, and the result is
        // handled by checkActivityResult.
        activityLauncher.launch(intent, this::checkActivityResult, activityOptionsCompat);
    }

    @Override
    public void showEventOptions(Person person, SearchAdapter.EventHolder eventHolder, int position) {
        // Saved for showEvent(Boolean), which needs them after the options sheet.
        this.person = person;
        this.eventHolder = eventHolder;
        eventPosition = position;
        navigationActivity.showEventOptionsBottomSheet(person, this);
    }

    @Override
    public void showFilterProgress() {
        searchProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFilteredData(ArrayList<Person> filteredList) {
        // A null or empty result goes to noDataFound, which shows "no results" because searches
        // only start when personList is not empty.
        if (!Objects.equals(null, filteredList) && filteredList.size() > 0) {
            dataFound(filteredList);
        } else {
            noDataFound();
        }
    }

    @Override
    public void showSortedData() {
        // Undoes the layout set by noDataFound: the status shrinks back to wrap content, and the
        // list and search bar are shown.
        searchAdapter.updateDataSet(searchList);
        searchProgress.setVisibility(View.INVISIBLE);
        searchStatusLayout.setVisibility(View.INVISIBLE);
        searchStatusLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        searchStatusLayout.requestLayout();
        searchStatusImage.setVisibility(View.GONE);
        searchStatusProgress.setVisibility(View.INVISIBLE);
        searchRecyclerView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        // A START_SEARCH_TAG extra equal to Integer 1 opens the search box once; it is then set to
        // 0 so that later sorts do not reopen the box.
        if (!Objects.equals(null, navigationActivity.getIntent().getExtras())) {
            Bundle bundle = navigationActivity.getIntent().getExtras();
            if (Objects.equals(1, bundle.get(AppConstantsUtility.START_SEARCH_TAG))) {
                navigationActivity.getIntent().putExtra(AppConstantsUtility.START_SEARCH_TAG, 0);
                startSearch();
            }
        }
    }
}
