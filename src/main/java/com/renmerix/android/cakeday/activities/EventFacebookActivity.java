package com.renmerix.android.cakeday.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;

/**
 * Detail screen for events imported from Facebook. BaseEventActivity tells the sources apart, so
 * this screen is EventManualActivity with the profile visit added.
 */
public class EventFacebookActivity extends EventManualActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visitProfileButton.setOnClickListener(view -> visitProfile());
    }

    /**
     * The unique id is the profile's link path, such as "/some.name". The Facebook app opens it
     * when installed, else a browser does.
     */
    private void visitProfile() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstantsUtility.FACEBOOK_INTENT_URL_1 + person.getUniqueId())));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstantsUtility.FACEBOOK_INTENT_URL_2 + person.getUniqueId())));
            } catch (Exception exception) {
                showToast(getString(R.string.no_browser_found));
            }
        }
    }
}
