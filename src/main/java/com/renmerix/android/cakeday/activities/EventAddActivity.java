/*
 * Event screen built on the base event activity: it supplies its own layout and runs the base
 * setup steps in a fixed order, starting in edit mode.
 */
package com.renmerix.android.cakeday.activities;

import android.os.Bundle;

import com.renmerix.android.cakeday.R;

public class EventAddActivity extends BaseEventActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds back the enter transition until the setup steps below have run, then releases it.
        supportPostponeEnterTransition();
        initialize();
        setListeners();
        enterEditMode();
        initializeDatePicker();
        initializeEventSelector();
        supportStartPostponedEnterTransition();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_event_add;
    }
}
