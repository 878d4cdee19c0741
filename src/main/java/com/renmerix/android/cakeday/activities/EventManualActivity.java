/*
 * Event screen on the base event activity that supplies its own layout and runs the base setup,
 * including the person check, before releasing the enter transition.
 */
package com.renmerix.android.cakeday.activities;

import android.os.Bundle;

import com.renmerix.android.cakeday.R;

public class EventManualActivity extends BaseEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        initialize();
        checkPerson();
        setListeners();
        supportStartPostponedEnterTransition();
        // The edit flag is checked only after the enter transition has been released.
        checkEditFlag();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_event_manual;
    }
}
