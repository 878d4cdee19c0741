/*
 * Abstract base for a screen that shows one person's event (a birthday, a wedding anniversary or a
 * custom event) and lets the user create, edit, favourite, re-picture or delete it. initialize
 * reads the shown record, the optional profile, the event type and an edit flag from the launching
 * intent, binds every view and prepares tempPerson as the working copy. The date picker, the event
 * selector and the picture bottom sheet write into tempPerson, and save hands it to
 * RepositoryUtility to create or update. The showUpdatedData, showDeletedData and loadImage
 * callbacks refresh the UI, and eventState becomes the result code when onBackPressed finishes the
 * screen.
 */
package com.renmerix.android.cakeday.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.BitmapUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;
import com.renmerix.android.cakeday.views.CustomEditText;
import com.renmerix.android.cakeday.views.CustomFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Subclasses supply the layout, which must contain every id looked up in initialize, because
 * several of the found views are dereferenced at once without a null check.
 */
public abstract class BaseEventActivity extends BaseActivity {

    /**
     * editFlag opens edit mode at start through checkEditFlag. editMode is true between
     * enterEditMode and exitEditMode. favouriteClicked tells showUpdatedData that the update came
     * from the favourite button. bottomSheetJustClosed makes onBackPressed do nothing after a tap
     * outside closed the sheet.
     */
    protected Boolean editFlag, editMode, favouriteClicked, bottomSheetJustClosed;
    protected InputMethodManager inputMethodManager;
    /**
     * Starts as EVENT_NOT_UPDATED and becomes EVENT_UPDATED in showUpdatedData or EVENT_DELETED in
     * showDeletedData; onBackPressed passes it to setResult as the result code.
     */
    protected Integer eventState;

    /**
     * person is the saved record on screen and is null when a new event is being added; tempPerson
     * collects the edits and is only written through save or the favourite button; myProfile comes
     * from the intent and may be null.
     */
    protected Person person, tempPerson, myProfile;
    protected String eventType;

    protected ImageView primaryPersonPicture, secondaryPersonPicture, favouriteImage, personPictureEditLogo, birthdayLogo,
            weddingAnniversaryLogo;
    protected TextView personName, personEvent, dateTitle, personDate, personSource, personDateEdit, personEventEdit, myProfileDeleteInfo;
    protected CustomEditText personNameEdit;
    protected EditText otherEventEdit;
    protected LinearLayout personAlteredLayout, deleteLayout, editLayout, normalLayout, datePicker, bottomSheet,
            eventSelector, openCamera, openGallery, removePicture, myProfileInfo;
    protected FrameLayout deleteButton, editButton, saveButton, cancelEditButton, cancelDeleteButton, confirmDeleteButton, visitProfileButton,
            backButtonLayout, favouriteButton, confirmDateButton, closeDatePicker, confirmEventButton, closeEventSelector;
    protected CustomFrameLayout personDateEditableFrame, personEventEditableFrame;
    protected FrameLayout personDateReadOnlyFrame, personEventReadOnlyFrame;
    protected CoordinatorLayout uselessFrame, datePickerLayout, eventSelectorLayout;

    protected NumberPicker monthPicker, dayPicker, eventPicker;

    protected CardView personPictureEdit;

    protected ProgressBar personPictureEditProgress;

    protected BitmapUtility bitmapUtility;

    protected BottomSheetBehavior<LinearLayout> bottomSheetBehavior;

    /**
     * Static, so every instance shares them and initialize resets their zone each time;
     * initializeDatePicker parses their output with Integer.parseInt, as a month from 1 to 12 and
     * a day of the month.
     */
    protected static final SimpleDateFormat SIMPLE_DATE_FORMAT_1 = new SimpleDateFormat(AppConstantsUtility.DATE_FORMAT_1, AppConstantsUtility.LOCALE);
    protected static final SimpleDateFormat SIMPLE_MONTH_FORMAT_1 = new SimpleDateFormat(AppConstantsUtility.MONTH_FORMAT_1, AppConstantsUtility.LOCALE);

    @Override
    protected abstract int getLayoutResource();

    @Override
    protected void initialize() {
        super.initialize();

        Intent intent = getIntent();

        // Both formatters must be in the zone that dates are kept in before initializeDatePicker
        // formats with them.
        SIMPLE_DATE_FORMAT_1.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        SIMPLE_MONTH_FORMAT_1.setTimeZone(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // A missing extra leaves person null, which every handler below treats as adding a new
        // event.
        person = intent.getParcelableExtra(AppConstantsUtility.PERSON_EXTRA);
        myProfile = intent.getParcelableExtra(AppConstantsUtility.MY_PROFILE);
        eventType = intent.getStringExtra(AppConstantsUtility.EVENT_TYPE_TAG);
        // Defaults to false when the extra is absent, so the screen opens read-only.
        editFlag = intent.getBooleanExtra(AppConstantsUtility.EVENT_EDIT_TAG, false);

        primaryPersonPicture = findViewById(R.id.primaryPersonPicture);
        secondaryPersonPicture = findViewById(R.id.secondaryPersonPicture);
        personName = findViewById(R.id.personName);
        personEvent = findViewById(R.id.personEvent);
        dateTitle = findViewById(R.id.dateTitle);
        personDate = findViewById(R.id.personDate);
        personSource = findViewById(R.id.personSource);
        personAlteredLayout = findViewById(R.id.personAlteredLayout);
        visitProfileButton = findViewById(R.id.visitProfileButton);
        backButtonLayout = findViewById(R.id.backButtonLayout);
        favouriteButton = findViewById(R.id.favouriteButton);
        editButton = findViewById(R.id.editButton);
        deleteButton = findViewById(R.id.deleteButton);
        cancelDeleteButton = findViewById(R.id.cancelDeleteButton);
        saveButton = findViewById(R.id.saveButton);
        cancelEditButton = findViewById(R.id.cancelEditButton);
        confirmDeleteButton = findViewById(R.id.confirmDeleteButton);
        normalLayout = findViewById(R.id.normalLayout);
        editLayout = findViewById(R.id.editLayout);
        deleteLayout = findViewById(R.id.deleteLayout);
        favouriteImage = findViewById(R.id.favouriteImage);
        // Reset on each initialize, so a result reports only what happened during this screen's
        // life.
        eventState = AppConstantsUtility.EVENT_NOT_UPDATED;

        personNameEdit = findViewById(R.id.personNameEdit);
        // Done action plus person-name, cap-words input type; setRawInputType changes the
        // keyboard's hints without replacing the view's key listener.
        personNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        personNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        personDateReadOnlyFrame = findViewById(R.id.personDateReadOnlyFrame);
        personDateEditableFrame = findViewById(R.id.personDateEditableFrame);
        personDateEdit = findViewById(R.id.personDateEdit);
        personEventReadOnlyFrame = findViewById(R.id.personEventReadOnlyFrame);
        personEventEditableFrame = findViewById(R.id.personEventEditableFrame);
        personEventEdit = findViewById(R.id.personEventEdit);
        personPictureEdit = findViewById(R.id.personPictureEdit);

        datePickerLayout = findViewById(R.id.datePickerLayout);
        // Picker widgets are looked up inside their overlay layouts, which are shown and hidden as
        // a whole.
        datePicker = datePickerLayout.findViewById(R.id.datePicker);
        monthPicker = datePickerLayout.findViewById(R.id.monthPicker);
        dayPicker = datePickerLayout.findViewById(R.id.dayPicker);
        confirmDateButton = datePickerLayout.findViewById(R.id.confirmDateButton);
        closeDatePicker = datePickerLayout.findViewById(R.id.closeDatePicker);

        eventSelectorLayout = findViewById(R.id.eventSelectorLayout);
        eventSelector = eventSelectorLayout.findViewById(R.id.eventSelector);
        eventPicker = eventSelectorLayout.findViewById(R.id.eventPicker);
        confirmEventButton = eventSelectorLayout.findViewById(R.id.confirmEventButton);
        closeEventSelector = eventSelectorLayout.findViewById(R.id.closeEventSelector);
        birthdayLogo = eventSelectorLayout.findViewById(R.id.birthdayLogo);
        weddingAnniversaryLogo = eventSelectorLayout.findViewById(R.id.weddingAnniversaryLogo);

        otherEventEdit = eventSelectorLayout.findViewById(R.id.otherEventEdit);
        otherEventEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        otherEventEdit.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        bottomSheet = findViewById(R.id.bottomSheet);
        // BottomSheetBehavior.from requires bottomSheet to be a direct child of a
        // CoordinatorLayout that carries a bottom-sheet behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Shown while the picture sheet is expanded and hidden again by the sheet callback when it
        // collapses.
        uselessFrame = findViewById(R.id.uselessFrame);
        openCamera = bottomSheet.findViewById(R.id.openCamera);
        openGallery = bottomSheet.findViewById(R.id.openGallery);
        removePicture = bottomSheet.findViewById(R.id.removePicture);

        personPictureEditLogo = findViewById(R.id.personPictureEditLogo);
        personPictureEditProgress = findViewById(R.id.personPictureEditProgress);

        myProfileInfo = findViewById(R.id.myProfileInfo);
        myProfileDeleteInfo = findViewById(R.id.myProfileDeleteInfo);

        // loadImage undoes the busy state that checkPickPhotoResult and checkImageCaptorResult set
        // before calling processImage.
        bitmapUtility = new BitmapUtility(this, this);
        // Must follow the read of myProfile, because getTempPerson branches on it.
        tempPerson = getTempPerson();

        editMode = false;
        favouriteClicked = false;
        bottomSheetJustClosed = false;
    }

    /**
     * Returns myProfile itself, not a copy, so edits to tempPerson change myProfile until
     * editButton replaces tempPerson with a copy of person; with no profile it starts from
     * EventUtility's blank manual entry.
     */
    private Person getTempPerson(){

        Person tempProfile;

        if(myProfile != null){
            tempProfile = myProfile;
        } else {
            tempProfile = EventUtility.getInstance().personForManualAddition();
        }

        return tempProfile;

    }

    /**
     * Dereferences the views bound in initialize, so it must run after initialize.
     */
    protected void setListeners() {

        // Routed through onBackPressed so the back arrow closes the sheet, the pickers and the
        // edit state in the same layered order as the system back key.
        backButtonLayout.setOnClickListener(view -> onBackPressed());

        // For a saved person, a copy with the favourite toggled goes through updatePerson, and the
        // button stays disabled until showUpdatedData or checkPerson enables it again; for a new
        // event only tempPerson changes, and it is saved later by the save button.
        favouriteButton.setOnClickListener(view -> {
            if (person != null) {
                favouriteClicked = true;
                favouriteButton.setEnabled(false);
                // A copy, so person keeps its old values until the repository reports back through
                // showUpdatedData.
                Person updatedPerson = new Person(person);
                Calendar takeYearFromDate = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
                takeYearFromDate.setTime(person.getDate());
                // showUpdatedData moves the stored year to 1971, 1972 or 1973 for ordering, so it
                // is reset to 1972, in the zone dates are kept in, before writing back.
                takeYearFromDate.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
                updatedPerson.setDate(takeYearFromDate.getTime());
                updatedPerson.setFavourite(!updatedPerson.getFavourite());
                updatePerson(updatedPerson);
            } else {
                tempPerson.setFavourite(!tempPerson.getFavourite());
                favouriteImage.setImageResource(getFavouriteResource(tempPerson));
            }
        });

        deleteButton.setOnClickListener(view -> {
            // The type picks the warning: DEFAULT_TYPE shows none, PRIMARY_TYPE shows info 1 and
            // SECONDARY_TYPE shows info 2. These are the same types deletePerson uses to choose
            // between unlinking and deleting.
            if(person.getType() == AppConstantsUtility.DEFAULT_TYPE){
                myProfileDeleteInfo.setVisibility(View.INVISIBLE);
            } else if(person.getType() == AppConstantsUtility.PRIMARY_TYPE){
                myProfileDeleteInfo.setText(R.string.my_profile_delete_info_1);
                myProfileDeleteInfo.setVisibility(View.VISIBLE);
            } else if(person.getType() == AppConstantsUtility.SECONDARY_TYPE){
                myProfileDeleteInfo.setText(R.string.my_profile_delete_info_2);
                myProfileDeleteInfo.setVisibility(View.VISIBLE);
            }
            editLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
        });

        editButton.setOnClickListener(view -> {
            // Edits work on a fresh copy of person, so cancelling can discard them by redrawing
            // from person.
            tempPerson = new Person(person);
            deleteLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            enterEditMode();
        });

        cancelEditButton.setOnClickListener(view -> {
            // For a saved event, cancel redraws from person; for a new one, onBackPressed sees the
            // edit layout open with person null and finishes with the current eventState.
            if (person != null) {
                hideEditDeleteLayout();
                exitEditMode();
                checkPerson();
            } else
                onBackPressed();
        });

        cancelDeleteButton.setOnClickListener(view -> hideEditDeleteLayout());

        // Acts on person, the saved record, not on tempPerson.
        confirmDeleteButton.setOnClickListener(view -> deletePerson(person));

        saveButton.setOnClickListener(view -> {
            // On a failure validatePerson marks the field itself. On a pass, save and the picture
            // button stay disabled until checkPerson, called from showUpdatedData, enables them
            // again.
            if(validatePerson()){
                saveButton.setEnabled(false);
                personPictureEdit.setEnabled(false);
                updatePerson(getNewPerson());
            }
        });

        personDateEditableFrame.setOnClickListener(view -> showDatePicker());

        personEventEditableFrame.setOnClickListener(view -> showEventSelector());

        personPictureEdit.setOnClickListener(view -> {
            // uselessFrame is shown here but hidden only by the collapse callback below.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            uselessFrame.setVisibility(View.VISIBLE);
        });

        // Hides the backdrop on every collapse, including the one started by a tap outside in
        // dispatchTouchEvent, which does not hide it itself.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    uselessFrame.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        openCamera.setOnClickListener(view -> {
            // When the sheet is expanded, onBackPressed only collapses it before the camera
            // launches; while bottomSheetJustClosed is true it does nothing.
            onBackPressed();
            showImageCaptor();
        });

        openGallery.setOnClickListener(view -> {
            onBackPressed();
            showImagePicker();
        });

        removePicture.setOnClickListener(view -> {
            onBackPressed();
            // Only tempPerson loses its picture, so the removal is kept only when the user saves;
            // for a Facebook-sourced event it also sets the altered mark.
            tempPerson.setPicture(null);

            if(tempPerson.getSource().equals(AppConstantsUtility.SOURCE_FACEBOOK)){
                tempPerson.setAltered(true);
            }

            primaryPersonPicture.setImageResource(R.drawable.ic_person);
            secondaryPersonPicture.setImageResource(R.drawable.ic_person);
        });
    }

    /**
     * Redraws the read-only and edit views from person, enables the favourite, save and picture
     * buttons again, and rebuilds both pickers; person must be non-null.
     */
    protected void checkPerson() {

        if (person.getPicture() != null) {
            // The stored picture bytes are decoded once, and the same bitmap goes to both image
            // views.
            Bitmap bitmap = BitmapFactory.decodeByteArray(person.getPicture(), 0, person.getPicture().length);
            primaryPersonPicture.setImageBitmap(bitmap);
            secondaryPersonPicture.setImageBitmap(bitmap);
        } else {
            primaryPersonPicture.setImageResource(R.drawable.ic_person);
            secondaryPersonPicture.setImageResource(R.drawable.ic_person);
        }

        personName.setText(person.getName());
        personNameEdit.setText(person.getName());
        personEvent.setText(person.getEvent());
        personEventEdit.setText(person.getEvent());

        // The title depends on both the stored date and the eventType extra.
        dateTitle.setText(getString(DateUtility.getDateTitle(person.getDate(), eventType)));

        Log.d("EVENT-ACTIVITY", "Person Date: " + person.getDate().toString() + " Event Type: " + getString(DateUtility.getDateTitle(person.getDate(), eventType)));

        personDate.setText(DateUtility.getUserReadableDate(person.getDate()));
        personDateEdit.setText(DateUtility.getUserReadableDate(person.getDate()));

        // Objects.equals allows a null source, and a source that is neither Facebook nor manual
        // leaves personSource unchanged.
        if (Objects.equals(AppConstantsUtility.SOURCE_FACEBOOK, person.getSource())) {
            personSource.setText(getString(R.string.imported_from_facebook));
            visitProfileButton.setVisibility(View.VISIBLE);

            if (person.getAltered())
                personAlteredLayout.setVisibility(View.VISIBLE);
            else
                personAlteredLayout.setVisibility(View.GONE);
        } else if (Objects.equals(AppConstantsUtility.SOURCE_MANUAL, person.getSource())) {
            personSource.setText(getString(R.string.you_have_added_this_event_manually));
        }

        favouriteImage.setImageResource(getFavouriteResource(person));
        favouriteButton.setEnabled(true);
        saveButton.setEnabled(true);
        personPictureEdit.setEnabled(true);

        // Any type other than DEFAULT_TYPE shows the profile note.
        if(person.getType() == AppConstantsUtility.DEFAULT_TYPE){
            myProfileInfo.setVisibility(View.GONE);
        }else {
            myProfileInfo.setVisibility(View.VISIBLE);
        }

        // Rebuilding from person each time means that reopening a picker after a cancel starts
        // from the saved values, and the listeners are replaced rather than stacked.
        initializeDatePicker();

        initializeEventSelector();
    }

    /**
     * Runs the edit listener through callOnClick, so it has effect only after setListeners and
     * needs a non-null person for that listener's copy.
     */
    protected void checkEditFlag(){

        if(editFlag)
            editButton.callOnClick();

    }

    /**
     * Sets the month and day pickers from person's date, or from today when person is null, and
     * wires the confirm and close buttons.
     */
    protected void initializeDatePicker() {

        // Day limits are taken from this calendar in DEFAULT_YEAR, not from the year stored on the
        // person.
        Calendar leapYearMonth = Calendar.getInstance();
        leapYearMonth.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        // Avoid rolling into the next month when today's day exceeds the target month's length
        leapYearMonth.set(Calendar.DAY_OF_MONTH, 1);

        Calendar pickerDate = Calendar.getInstance();

        if (person != null) {
            pickerDate.setTime(person.getDate());
            // Setting DST_OFFSET makes the calendar recompute the instant from its local fields
            // with no daylight-saving shift, so in a zone observing DST the time formatted below
            // can move by that shift.
            pickerDate.set(Calendar.DST_OFFSET, 0);

        }

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        // The month number comes from the formatter in the zone dates are kept in, and MONTH_ARRAY
        // needs at least twelve entries to cover the range 1 to 12.
        monthPicker.setValue(Integer.parseInt(SIMPLE_MONTH_FORMAT_1.format(pickerDate.getTime())));
        monthPicker.setDisplayedValues(AppConstantsUtility.MONTH_ARRAY);

        dayPicker.setMinValue(1);
        // Calendar months are 0-based, so the selected month is copied as a field and not as the
        // picker's 1-based value.
        leapYearMonth.set(Calendar.MONTH, pickerDate.get(Calendar.MONTH));
        dayPicker.setMaxValue(leapYearMonth.getActualMaximum(Calendar.DATE));

        // NumberPicker clamps a value outside min and max to the nearest bound.
        dayPicker.setValue(Integer.parseInt(SIMPLE_DATE_FORMAT_1.format(pickerDate.getTime())));

        // Each month's day limit is fixed, and February always allows 29. Lowering the maximum
        // clamps the current day, so a day of 31 becomes 30 when April is chosen.
        monthPicker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {
            switch (newVal) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    dayPicker.setMaxValue(31);
                    break;

                case 2:
                    dayPicker.setMaxValue(29);
                    break;

                case 4:
                case 6:
                case 9:
                case 11:
                    dayPicker.setMaxValue(30);
                    break;
            }
        });

        // Builds the chosen day in DEFAULT_YEAR with the time cleared; the month is the picker
        // value minus one, so a picker value of 3 gives Calendar.MARCH.
        confirmDateButton.setOnClickListener(view -> {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
            cal.set(Calendar.MONTH, monthPicker.getValue() - 1);
            cal.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
            DateUtility.clearTime(cal);
            // Clears the error mark that validatePerson may have set on the date frame.
            personDateEditableFrame.setError(false);
            tempPerson.setDate(DateUtility.getModifiedDate(cal.getTime()));
            personDateEdit.setText(DateUtility.getUserReadableDate(tempPerson.getDate()));
            datePickerLayout.setVisibility(View.INVISIBLE);
        });

        // Closing discards the selection and leaves tempPerson unchanged.
        closeDatePicker.setOnClickListener(view -> datePickerLayout.setVisibility(View.INVISIBLE));
    }

    /**
     * Picker value 1 is birthday, 2 is wedding anniversary and 3 is another event with free text,
     * and each value shows its own logo or the text field.
     */
    protected void initializeEventSelector() {

        eventPicker.setMinValue(1);
        eventPicker.setMaxValue(3);

        // A null person or a birthday selects 1 and an anniversary selects 2. Any other event
        // selects 3 and fills the text field with it, unless it is the EVENT_OTHER placeholder.
        if (person != null && !AppConstantsUtility.EVENT_BIRTHDAY.equals(person.getEvent())) {
            if (AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY.equals(person.getEvent())) {
                eventPicker.setValue(2);
                birthdayLogo.setVisibility(View.GONE);
                otherEventEdit.setVisibility(View.GONE);
                weddingAnniversaryLogo.setVisibility(View.VISIBLE);
            } else {
                eventPicker.setValue(3);
                birthdayLogo.setVisibility(View.GONE);
                weddingAnniversaryLogo.setVisibility(View.GONE);
                otherEventEdit.setVisibility(View.VISIBLE);
                if(!Objects.equals(person.getEvent(), AppConstantsUtility.EVENT_OTHER))
                    otherEventEdit.setText(person.getEvent());
            }
        } else {
            eventPicker.setValue(1);
            weddingAnniversaryLogo.setVisibility(View.GONE);
            otherEventEdit.setVisibility(View.GONE);
            birthdayLogo.setVisibility(View.VISIBLE);
        }

        // Set after the value; EVENT_ARRAY needs at least three entries for the range 1 to 3.
        eventPicker.setDisplayedValues(AppConstantsUtility.EVENT_ARRAY);

        // Only swaps which of the three widgets is visible; tempPerson changes only on confirm.
        eventPicker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {
            switch (newVal) {
                case 1:
                    weddingAnniversaryLogo.setVisibility(View.GONE);
                    otherEventEdit.setVisibility(View.GONE);
                    birthdayLogo.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    birthdayLogo.setVisibility(View.GONE);
                    otherEventEdit.setVisibility(View.GONE);
                    weddingAnniversaryLogo.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    birthdayLogo.setVisibility(View.GONE);
                    weddingAnniversaryLogo.setVisibility(View.GONE);
                    otherEventEdit.setVisibility(View.VISIBLE);
                    break;
            }
        });


        confirmEventButton.setOnClickListener(view -> {
            personEventEditableFrame.setError(false);
            if (eventPicker.getValue() == 1) {
                tempPerson.setEvent(AppConstantsUtility.EVENT_BIRTHDAY);
            } else if (eventPicker.getValue() == 2){
                tempPerson.setEvent(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY);
            } else {
                // The text is trimmed, so "  Graduation " is stored as "Graduation"; blank text
                // clears the field and stores the EVENT_OTHER placeholder instead.
                if(otherEventEdit.getText().toString().trim().length() != 0){
                    tempPerson.setEvent(otherEventEdit.getText().toString().trim());
                }else {
                    otherEventEdit.setText("");
                    tempPerson.setEvent(AppConstantsUtility.EVENT_OTHER);
                }
            }
            personEventEdit.setText(tempPerson.getEvent());
            eventSelectorLayout.setVisibility(View.INVISIBLE);
        });

        closeEventSelector.setOnClickListener(view -> eventSelectorLayout.setVisibility(View.INVISIBLE));
    }

    /**
     * The backdrop is made fully opaque each time it is shown, which requires the layout to have a
     * background drawable.
     */
    protected void showDatePicker() {
        datePickerLayout.setVisibility(View.VISIBLE);
        datePickerLayout.getBackground().setAlpha(255);
    }

    protected void showEventSelector() {
        eventSelectorLayout.setVisibility(View.VISIBLE);
        eventSelectorLayout.getBackground().setAlpha(255);
    }

    /**
     * Launches the system picker for images through BaseActivity's activityLauncher; any exception
     * while starting it shows a toast instead.
     */
    protected void showImagePicker() {

        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AppConstantsUtility.IMAGE_FORMAT);
            activityLauncher.launch(intent, BaseEventActivity.this::checkPickPhotoResult);
        }catch (Exception exception){
            super.showToast(getString(R.string.no_gallery_found));
        }

    }

    /**
     * A cancelled or empty result changes nothing. On success, save and the picture button are
     * disabled and a spinner is shown while the chosen URI is processed into tempPerson.
     */
    private void checkPickPhotoResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {

            saveButton.setEnabled(false);
            personPictureEdit.setEnabled(false);

            personPictureEditLogo.setVisibility(View.INVISIBLE);
            personPictureEditProgress.setVisibility(View.VISIBLE);
            bitmapUtility.processImage(result.getData().getData(), tempPerson, null);
        }
    }

    /**
     * A capture with no output URI returns a bitmap in the extras, so the URI argument is null and
     * that bitmap is passed instead.
     */
    private void checkImageCaptorResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {

            saveButton.setEnabled(false);
            personPictureEdit.setEnabled(false);

            personPictureEditLogo.setVisibility(View.INVISIBLE);
            personPictureEditProgress.setVisibility(View.VISIBLE);
            bitmapUtility.processImage(null, tempPerson, (Bitmap) result.getData().getExtras().get(AppConstantsUtility.IMAGE_DATA));
        }
    }

    /**
     * Any exception while starting the camera activity shows a toast instead.
     */
    protected void showImageCaptor() {
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activityLauncher.launch(intent, BaseEventActivity.this::checkImageCaptorResult);
        }catch (Exception exception){
            super.showToast(getString(R.string.no_camera_found));
        }
    }

    protected int getFavouriteResource(Person person) {
        if (person.getFavourite())
            return R.drawable.ic_favourite_selected;
        return R.drawable.ic_favourite_unselected;
    }

    /**
     * Writes the trimmed name and sets the date's year to DEFAULT_YEAR in the zone dates are kept
     * in, then returns the same tempPerson object, not a copy.
     */
    protected Person getNewPerson() {
        tempPerson.setName(personNameEdit.getText().toString().trim());
        // In the zone dates are kept in, so 1 January stays in 1972 on a device west of India.
        Calendar takeYearFromDate = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        takeYearFromDate.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        takeYearFromDate.setTime(tempPerson.getDate());
        takeYearFromDate.set(Calendar.YEAR, AppConstantsUtility.DEFAULT_YEAR);
        tempPerson.setDate(takeYearFromDate.getTime());
        return tempPerson;
    }

    /**
     * Checks the name, then the date, then the event, and stops at the first failure: an empty
     * name together with a null date marks and toasts only the name.
     */
    protected boolean validatePerson() {
        if (personNameEdit.getText().toString().trim().length() == 0) {
            personNameEdit.setError(true);
            super.showToast(getString(R.string.name_empty));
            return false;
        } else if (tempPerson.getDate() == null) {
            personDateEditableFrame.setError(true);
            super.showToast(getString(R.string.date_empty));
            return false;
        } else if (tempPerson.getEvent() == null) {
            personEventEditableFrame.setError(true);
            super.showToast(getString(R.string.event_empty));
            return false;
        } else {
            return true;
        }
    }

    /**
     * A saved person is updated and a new one is created. For a Facebook-sourced event, a
     * different name, event, month or day sets the altered mark; the year is not compared, and an
     * existing altered mark is never cleared here.
     */
    protected void updatePerson(Person newPerson) {
        if (person != null) {

            Calendar newPersonDate = Calendar.getInstance();
            newPersonDate.setTime(newPerson.getDate());

            Calendar personDate = Calendar.getInstance();
            personDate.setTime(person.getDate());

            // Example: a stored 14 March whose year showUpdatedData moved to 1971, saved again as
            // 14 March with the default year, matches on month and day, so the date alone does not
            // set the altered mark.
            if (Objects.equals(person.getSource(), AppConstantsUtility.SOURCE_FACEBOOK) && (!Objects.equals(person.getName(), newPerson.getName()) ||
                    !Objects.equals(person.getEvent(), newPerson.getEvent()) ||
                    !Objects.equals(newPersonDate.get(Calendar.MONTH), personDate.get(Calendar.MONTH)) ||
                    !Objects.equals(newPersonDate.get(Calendar.DATE), personDate.get(Calendar.DATE))))
                newPerson.setAltered(true);
            RepositoryUtility.getInstance(this, this).updateEvent(newPerson);
        } else {
            RepositoryUtility.getInstance(this, this).createEvent(newPerson);
        }
    }

    /**
     * PRIMARY_TYPE unlinks every event from the profile and SECONDARY_TYPE unlinks only this one;
     * every other type is deleted outright.
     */
    protected void deletePerson(Person person){
        if(person.getType() == AppConstantsUtility.PRIMARY_TYPE){
            RepositoryUtility.getInstance(this, this).unlinkAllEventsFromMyProfile(person);
        } else if(person.getType() == AppConstantsUtility.SECONDARY_TYPE){
            RepositoryUtility.getInstance(this, this).unlinkThisEventFromMyProfile(person);
        } else {
            RepositoryUtility.getInstance(this, this).deleteEvent(person);
        }
    }

    /**
     * Returns to the read-only bar and hides the delete warning so that it does not reappear next
     * time.
     */
    protected void hideEditDeleteLayout() {
        myProfileDeleteInfo.setVisibility(View.INVISIBLE);
        deleteLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
    }

    /**
     * For a SECONDARY_TYPE working copy that has a name, its picture and name are drawn first. The
     * edit widgets then replace the read-only ones, and the picture spinner is reset.
     */
    protected void enterEditMode() {

        editMode = true;

        if(tempPerson != null && tempPerson.getName() != null && (tempPerson.getType() == AppConstantsUtility.SECONDARY_TYPE)){

            if (tempPerson.getPicture() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(tempPerson.getPicture(), 0, tempPerson.getPicture().length);
                primaryPersonPicture.setImageBitmap(bitmap);
                secondaryPersonPicture.setImageBitmap(bitmap);
            }

            personName.setText(tempPerson.getName());
            personNameEdit.setText(tempPerson.getName());

        }

        personPictureEditLogo.setVisibility(View.VISIBLE);
        personPictureEditProgress.setVisibility(View.INVISIBLE);

        personPictureEdit.setVisibility(View.VISIBLE);
        personNameEdit.setVisibility(View.VISIBLE);
        personDateEditableFrame.setVisibility(View.VISIBLE);
        personEventEditableFrame.setVisibility(View.VISIBLE);

        personName.setVisibility(View.INVISIBLE);
        personDateReadOnlyFrame.setVisibility(View.INVISIBLE);
        personEventReadOnlyFrame.setVisibility(View.INVISIBLE);

        personPictureEdit.setEnabled(true);
        saveButton.setEnabled(true);
    }

    /**
     * Stops any picture still being processed and swaps the widgets back; it does not restore
     * content, so callers follow it with checkPerson.
     */
    protected void exitEditMode() {
        editMode = false;
        bitmapUtility.cancelImageProcessing();
        personPictureEdit.setVisibility(View.INVISIBLE);
        personName.setVisibility(View.VISIBLE);
        personDateReadOnlyFrame.setVisibility(View.VISIBLE);
        personEventReadOnlyFrame.setVisibility(View.VISIBLE);
        personNameEdit.setVisibility(View.INVISIBLE);
        personDateEditableFrame.setVisibility(View.INVISIBLE);
        personEventEditableFrame.setVisibility(View.INVISIBLE);
    }

    @Override
    public void noDataFound() {

    }

    /**
     * Marks the event updated, moves its year relative to today, keeps a copy in person, and then
     * either syncs only the favourite state or leaves edit mode and redraws.
     */
    @Override
    public void showUpdatedData(Person person) {

        eventState = AppConstantsUtility.EVENT_UPDATED;

        // Today's day and month with the time cleared in the device zone, placed in the same year
        // that dates are stored with.
        Calendar todayWithoutTime = Calendar.getInstance();
        todayWithoutTime.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(todayWithoutTime);

        // setTime below replaces the year and time set here with the stored instant.
        Calendar newPersonDate = Calendar.getInstance();
        newPersonDate.set(Calendar.YEAR, 1972);
        DateUtility.clearTime(newPersonDate);
        newPersonDate.setTime(person.getDate());

        Log.d("EVENT-ACTIVITY", "Today Date: " + todayWithoutTime.getTime().toString() + " NewPersonDate: " + newPersonDate.getTime().toString());

        // In the zone dates are kept in, so a stored 29 February matches on any device.
        Calendar leapYearDay = Calendar.getInstance(TimeZone.getTimeZone(AppConstantsUtility.DEFAULT_TIME_ZONE));
        leapYearDay.set(Calendar.YEAR, 1972);
        leapYearDay.set(Calendar.DATE, 29);
        leapYearDay.set(Calendar.MONTH, Calendar.FEBRUARY);
        DateUtility.clearTime(leapYearDay);

        if (newPersonDate.getTimeInMillis() != leapYearDay.getTimeInMillis()) {
            // Upcoming dates always get the earlier year. With today on 10 March, a stored 5 May
            // is on or after today and gets 1971, while a stored 2 January gets 1972. In January
            // and up to 29 February the pair shifts: with today on 15 January, 20 January gets
            // 1972 and 3 January gets 1973.
            if ((todayWithoutTime.get(Calendar.DATE) <= 29 && todayWithoutTime.get(Calendar.MONTH) == Calendar.FEBRUARY) || todayWithoutTime.get(Calendar.MONTH) == Calendar.JANUARY) {
                if (newPersonDate.getTimeInMillis() >= todayWithoutTime.getTimeInMillis())
                    newPersonDate.set(Calendar.YEAR, 1972);
                else
                    newPersonDate.set(Calendar.YEAR, 1973);

            } else {
                if (newPersonDate.getTimeInMillis() >= todayWithoutTime.getTimeInMillis())
                    newPersonDate.set(Calendar.YEAR, 1971);
                else
                    newPersonDate.set(Calendar.YEAR, 1972);
            }
        }

        person.setDate(newPersonDate.getTime());
        // Stored as a copy, so later edits to tempPerson cannot reach it; the argument's date has
        // already been changed in place.
        this.person = new Person(person);

        // A favourite toggled during editing copies only the favourite into tempPerson, so the
        // other unsaved edits survive.
        if (favouriteClicked && editMode) {
            tempPerson.setFavourite(this.person.getFavourite());
            favouriteImage.setImageResource(getFavouriteResource(this.person));
            favouriteButton.setEnabled(true);
        } else {
            hideEditDeleteLayout();
            exitEditMode();
            checkPerson();
        }

        favouriteClicked = false;
    }

    /**
     * eventState must be set before onBackPressed, so that onBackPressed skips the edit branches
     * and finishes with EVENT_DELETED as the result.
     */
    @Override
    public void showDeletedData(Person person) {

        eventState = AppConstantsUtility.EVENT_DELETED;
        onBackPressed();

    }

    /**
     * Shows the processed picture and reverses the busy state set when the image was picked or
     * captured.
     */
    @Override
    public void loadImage(Bitmap bitmap) {

        primaryPersonPicture.setImageBitmap(bitmap);
        secondaryPersonPicture.setImageBitmap(bitmap);

        personPictureEditProgress.setVisibility(View.INVISIBLE);
        personPictureEditLogo.setVisibility(View.VISIBLE);

        saveButton.setEnabled(true);
        personPictureEdit.setEnabled(true);

    }

    /**
     * Each press undoes one layer: the expanded sheet, then open pickers, then the edit or delete
     * layout of a saved event. Only then does it finish with eventState and person, which is null
     * for a new event. It does nothing right after a tap outside closed the sheet.
     */
    @Override
    public void onBackPressed() {
        if(!bottomSheetJustClosed){
            if(BottomSheetBehavior.STATE_EXPANDED == bottomSheetBehavior.getState()){
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                uselessFrame.setVisibility(View.INVISIBLE);
            } else {
                //Person is already added and user is in edit/delete mode
                if(person != null && eventState != AppConstantsUtility.EVENT_DELETED && (deleteLayout.getVisibility() == View.VISIBLE || editLayout.getVisibility() == View.VISIBLE)){
                    if(datePickerLayout.getVisibility() == View.VISIBLE || eventSelectorLayout.getVisibility() == View.VISIBLE){
                        datePickerLayout.setVisibility(View.INVISIBLE);
                        eventSelectorLayout.setVisibility(View.INVISIBLE);
                    } else {
                        exitEditMode();
                        hideEditDeleteLayout();
                        checkPerson();
                    }
                } //Person is new and user is in edit/delete mode
                else if(person == null && eventState != AppConstantsUtility.EVENT_DELETED && (deleteLayout.getVisibility() == View.VISIBLE || editLayout.getVisibility() == View.VISIBLE)){
                    if(datePickerLayout.getVisibility() == View.VISIBLE || eventSelectorLayout.getVisibility() == View.VISIBLE){
                        datePickerLayout.setVisibility(View.INVISIBLE);
                        eventSelectorLayout.setVisibility(View.INVISIBLE);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
                        // The result code is eventState, not RESULT_OK, so the caller learns
                        // whether the event was updated, deleted or left unchanged.
                        setResult(eventState, intent);
                        super.onBackPressed();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(AppConstantsUtility.PERSON_EXTRA, person);
                    setResult(eventState, intent);
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Only the first matching branch runs. A lift outside the expanded sheet collapses it, sets
     * bottomSheetJustClosed and returns false so that the views underneath get nothing. A lift
     * elsewhere clears the name field's focus and hides the keyboard. Lifts outside an open
     * picker, and presses outside the expanded sheet, are also swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect bottomSheetRect = new Rect();
            bottomSheet.getGlobalVisibleRect(bottomSheetRect);
            if (!bottomSheetRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetJustClosed = true;
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && personNameEdit.hasFocus()) {
            Rect personNameEditRect = new Rect();
            personNameEdit.getGlobalVisibleRect(personNameEditRect);
            if (!personNameEditRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                personNameEdit.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(personNameEdit.getWindowToken(), 0);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && datePickerLayout.getVisibility() == View.VISIBLE) {
            Rect datePickerRect = new Rect();
            datePicker.getGlobalVisibleRect(datePickerRect);
            if (!datePickerRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && eventSelectorLayout.getVisibility() == View.VISIBLE) {
            Rect eventSelectorRect = new Rect();
            eventSelector.getGlobalVisibleRect(eventSelectorRect);
            if (!eventSelectorRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect bottomSheetRect = new Rect();
            bottomSheet.getGlobalVisibleRect(bottomSheetRect);
            if (!bottomSheetRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                return false;
            }
        }
        // Cleared on every event that is dispatched normally, so only back presses before the next
        // such touch are ignored.
        bottomSheetJustClosed = false;
        return super.dispatchTouchEvent(event);
    }
}
