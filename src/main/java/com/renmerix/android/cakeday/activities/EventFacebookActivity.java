package com.renmerix.android.cakeday.activities;

import android.os.Bundle;

import com.renmerix.android.cakeday.R;

/**
 * Detail screen for events imported from Facebook. BaseEventActivity tells the sources apart, so
 * this screen is built like EventManualActivity and shares its layout.
 */
public class EventFacebookActivity extends BaseEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        initialize();
        checkPerson();
        setListeners();
        supportStartPostponedEnterTransition();
        checkEditFlag();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_event_manual;
    }
}
