/*
 * Shows the app's About screen and hooks its three tappable rows to outside apps. On view creation
 * it finds the widgets, sets the click handlers and fills the texts once. The version comes from
 * the installed package and falls back to a constant if that lookup throws. The server-status icon
 * is picked by comparing a constant string with "OK". On resume it removes the event-state extra
 * from the host activity's intent without acting on it.
 */
package com.renmerix.android.cakeday.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;

import java.util.Objects;

@SuppressWarnings("FieldCanBeLocal")
public class AboutFragment extends BaseFragment {
    
    private View view;
    
    private TextView appVersionText;
    private TextView offeredByText;
    private TextView serverStatusText;
    private ImageView serverStatusImage;
    private LinearLayout contactUs;
    private TextView contactUsText;
    private LinearLayout rateApp;
    private LinearLayout shareApp;
    
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        view = inflater.inflate (R.layout.fragment_about, container, false);
        // initialize must run first because setListeners and updateFragment use the widget fields
        // and navigationActivity that it assigns.
        initialize ();
        setListeners ();
        updateFragment ();
        return view;
    }
    
    @Override
    public void onResume () {
        super.onResume ();
        // Objects.equals(null, x) is a null check; the extras bundle is checked before reading a
        // key from it.
        if (!Objects.equals (null, navigationActivity.getIntent ().getExtras ())
            && !Objects.equals (null, navigationActivity.getIntent ().getExtras ().get (AppConstantsUtility.EVENT_STATE))) {
            navigationActivity.getIntent ().removeExtra (AppConstantsUtility.EVENT_STATE);
        }
    }
    
    @Override
    protected void initialize () {
        // super.initialize assigns navigationActivity, which the next line uses.
        super.initialize ();
        
        navigationActivity.updateNavigationActivity (R.string.about, R.id.navigation_settings);
        
        appVersionText = view.findViewById (R.id.appVersionText);
        offeredByText = view.findViewById (R.id.offeredByText);
        serverStatusText = view.findViewById (R.id.serverStatusText);
        serverStatusImage = view.findViewById (R.id.serverStatusImage);
        contactUs = view.findViewById (R.id.contactUs);
        contactUsText = view.findViewById (R.id.contactUsText);
        rateApp = view.findViewById (R.id.rateApp);
        shareApp = view.findViewById (R.id.shareApp);
    }
    
    private void updateFragment () {
        
        try {
            // Flags of 0 request no extra package details, because only versionName is read.
            final PackageInfo packageInfo = navigationActivity.getPackageManager ()
                                                              .getPackageInfo (
                                                                      navigationActivity
                                                                              .getPackageName (), 0);
            appVersionText.setText (packageInfo.versionName);
        } catch (final Exception e) {
            // Any failure of the lookup shows the constant version instead of leaving the text
            // empty.
            appVersionText.setText (AppConstantsUtility.APP_VERSION);
        }
        
        offeredByText.setText (AppConstantsUtility.OFFERED_BY);
        serverStatusText.setText (AppConstantsUtility.SERVER_STATUS);
        // The comparison ignores case, so "ok" or "OK" shows the ok icon and any other value shows
        // the not-ok icon.
        serverStatusImage.setImageResource (
                (AppConstantsUtility.SERVER_STATUS.equalsIgnoreCase ("OK"))
                ? R.drawable.ic_server_status_ok
                : R.drawable.ic_server_status_not_ok);
        contactUsText.setText (AppConstantsUtility.CONTACT_US);
    }
    
    private void setListeners () {
        // The lambda parameter hides the view field and is not used.
        contactUs.setOnClickListener (view -> openMail ());
        rateApp.setOnClickListener (view -> openBrowser ());
        shareApp.setOnClickListener (view -> shareApp ());
    }
    
    private void shareApp () {
        final Intent shareIntent = new Intent (Intent.ACTION_SEND);
        shareIntent.setType (AppConstantsUtility.TEXT_PLAIN);
        shareIntent.putExtra (Intent.EXTRA_SUBJECT, getString (R.string.share));
        // The link is joined straight onto the share text; no separator is added here.
        shareIntent.putExtra (Intent.EXTRA_TEXT,
                              getString (R.string.share_text) + AppConstantsUtility.SHARE_LINK);
        
        // Wrapping the intent in a chooser shows the app picker every time, using the share_via
        // string as its title.
        startActivity (Intent.createChooser (shareIntent, getString (R.string.share_via)));
    }
    
    private void openBrowser () {
        // If no app can handle the link, startActivity throws and a toast is shown instead.
        try {
            startActivity (
                    new Intent (Intent.ACTION_VIEW, Uri.parse (AppConstantsUtility.PLAY_STORE_LINK)));
        } catch (final Exception e) {
            super.showToast (getString (R.string.no_browser_found));
        }
    }
    
    private void openMail () {
        try {
            // The mailto URI is built by joining the scheme constant and the contact address, so
            // the mail app opens with that recipient.
            startActivity (new Intent (Intent.ACTION_VIEW,
                                       Uri.parse (
                                               AppConstantsUtility.MAILTO + AppConstantsUtility.CONTACT_US)));
        } catch (final Exception e) {
            super.showToast (getString (R.string.no_mail_found));
        }
    }
}
