/*
 * Binds four reminder switches to four reminder-type flags kept in SharedPreferencesUtility.
 * onCreateView finds the switches, attaches listeners that write each flag as soon as its switch
 * changes, and then sets each switch from its stored flag. No other state is kept, so the stored
 * flags alone decide what the switches show.
 */
package com.renmerix.android.cakeday.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.SharedPreferencesUtility;

import java.util.Objects;

/************************
 * RemindersFragment allows user to turn each of the reminder types on or off.
 ************************/
public class RemindersFragment extends BaseFragment {

    private View view;

    private SwitchMaterial reminderSwitch1, reminderSwitch2, reminderSwitch3, reminderSwitch4;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_reminders, viewGroup, false);
        initialize();
        setListeners();
        // Listeners are attached before this runs, so any switch that setChecked turns on fires
        // its listener and writes back the same value it just read.
        updateFragment();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The EVENT_STATE extra is removed without any reload, because the switches depend only on
        // stored flags.
        if (!Objects.equals(null, navigationActivity.getIntent().getExtras()) &&
                !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_STATE))) {
            navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        navigationActivity.updateNavigationActivity(R.string.reminders, R.id.navigation_settings);

        reminderSwitch1 = view.findViewById(R.id.reminderSwitch1);
        reminderSwitch2 = view.findViewById(R.id.reminderSwitch2);
        reminderSwitch3 = view.findViewById(R.id.reminderSwitch3);
        reminderSwitch4 = view.findViewById(R.id.reminderSwitch4);
    }

    /*
        Sets listeners on UI interactions
     */
    private void setListeners() {
        // Each switch writes only its own flag; switch N maps to updateReminderTypeNFlag.
        reminderSwitch1.setOnCheckedChangeListener((compoundButton, checked) -> {
            SharedPreferencesUtility.getInstance(navigationActivity).updateReminderType1Flag(checked);
        });
        reminderSwitch2.setOnCheckedChangeListener((compoundButton, checked) -> {
            SharedPreferencesUtility.getInstance(navigationActivity).updateReminderType2Flag(checked);
        });
        reminderSwitch3.setOnCheckedChangeListener((compoundButton, checked) -> {
            SharedPreferencesUtility.getInstance(navigationActivity).updateReminderType3Flag(checked);
        });
        reminderSwitch4.setOnCheckedChangeListener((compoundButton, checked) -> {
            SharedPreferencesUtility.getInstance(navigationActivity).updateReminderType4Flag(checked);
        });
    }

    /*
        Updates fragment with user specific settings chosen.
     */
    private void updateFragment() {
        // Each switch reads its own flag; one getInstance call is made per switch.
        reminderSwitch1.setChecked(SharedPreferencesUtility.getInstance(navigationActivity).readReminderType1Flag());
        reminderSwitch2.setChecked(SharedPreferencesUtility.getInstance(navigationActivity).readReminderType2Flag());
        reminderSwitch3.setChecked(SharedPreferencesUtility.getInstance(navigationActivity).readReminderType3Flag());
        reminderSwitch4.setChecked(SharedPreferencesUtility.getInstance(navigationActivity).readReminderType4Flag());
    }
}
