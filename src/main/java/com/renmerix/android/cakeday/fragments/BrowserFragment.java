package com.renmerix.android.cakeday.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;

import java.util.Objects;

/**
 * Shows one url in a WebView; exactly one of the loading, failed and web layouts is visible at a
 * time.
 */
public class BrowserFragment extends BaseFragment
{
    private String url;
    private FrameLayout refreshButton;
    private LinearLayout loadingLayout;
    private LinearLayout failedLayout;
    private FrameLayout webFrame;
    private WebView webView;
    private Boolean errorOccurred;
    private View view;

    // Overridden Methods
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view must be inflated first because initialize looks up every child through it.
        view = inflater.inflate(R.layout.fragment_browser, container, false);
        initialize();
        startLoading();
        setListeners();
        return view;
    }

    // Override Parent Class Methods
    @Override protected void initialize()
    {
        super.initialize();
        // If url and title are passed through intent extras
        if(!Objects.equals(null, navigationActivity.getIntent().getExtras()))
        {
            // Extras without a url, such as RequestFrom alone, show the privacy policy as below.
            url = navigationActivity.getIntent().getExtras().getString(AppConstantsUtility.BROWSER_URL, AppConstantsUtility.PRIVACY_POLICY_URL);
            navigationActivity.updateNavigationActivity(navigationActivity.getIntent().getExtras().getInt(AppConstantsUtility.BROWSER_TEXT, R.string.privacy_policy), R.id.navigation_settings);
        }
        // Otherwise show the privacy policy
        else
        {
            url = AppConstantsUtility.PRIVACY_POLICY_URL;
            navigationActivity.updateNavigationActivity(R.string.privacy_policy, R.id.navigation_settings);
        }
        refreshButton = view.findViewById(R.id.refreshButton);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        failedLayout = view.findViewById(R.id.failedLayout);
        webFrame = view.findViewById(R.id.webFrame);
        webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        errorOccurred = false;
    }
    @Override public void onResume()
    {
        super.onResume();
        // Drops the EventState extra so it is not seen again; this screen does not reload on it.
        if(!Objects.equals(null, navigationActivity.getIntent().getExtras()) && !Objects.equals(null, navigationActivity.getIntent().getExtras().get(AppConstantsUtility.EVENT_STATE)))
        {
            // Remove event state intent extra
            navigationActivity.getIntent().removeExtra(AppConstantsUtility.EVENT_STATE);
        }
    }

    // Utility Methods
    private void setListeners()
    {
        // Refresh Button OnClick
        refreshButton.setOnClickListener(v ->
        {
            // Update view flags and layouts
            startLoading();
        });
    }
    /**
     * Clearing the flag before loadUrl stops an earlier failure from hiding the page when the
     * retry succeeds.
     */
    private void startLoading()
    {
        // Update view flags and layouts
        errorOccurred = false;
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        webFrame.setVisibility(View.GONE);
        // Load url
        webView.loadUrl(url);
    }
    private void loadFailed()
    {
        // Update flag and layout visibility
        errorOccurred = true;
        failedLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        webFrame.setVisibility(View.GONE);

    }
    private void loadSuccess()
    {
        // Update layout visibility
        errorOccurred = false;
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        webFrame.setVisibility(View.VISIBLE);
    }

    // Inner class
    public class WebViewClient extends android.webkit.WebViewClient
    {
        /**
         * Returning true in both branches means the WebView never navigates on its own. Mailto
         * links go to an external activity and every other link is reloaded into this same view.
         * The check matches "mailto:" anywhere in the url.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // If this is a mailto link
            if (url.contains(AppConstantsUtility.MAILTO))
            {
                // Start an external activity; with no mail app a toast says so instead of a crash
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException exception) {
                    showToast(getString(R.string.no_mail_found));
                }
            }
            else
            {
                // Start loading immediately
                view.loadUrl(url);
            }
            // True if the host application wants to handle the URL, false otherwise
            return true;
        }
        /**
         * Only a failure of the page itself fails the load; a failed image, script or icon on it
         * does not.
         */
        @Override public void onReceivedError(WebView view, @NonNull WebResourceRequest request, WebResourceError error)
        {
            if (request.isForMainFrame()) loadFailed();
        }
        /**
         * Deprecated overload for older platform levels; both overloads route to loadFailed.
         */
        @SuppressWarnings("deprecation")
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            loadFailed();
        }
        /**
         * onPageFinished also fires after a failed load, so the flag set by loadFailed is what
         * keeps the failed layout from being replaced by the blank page.
         */
        @Override public void onPageFinished(WebView view, String url)
        {
            // Show the page only if onReceivedError did not flag a failure
            if(!errorOccurred) loadSuccess();
            // Reset flag for the next load
            errorOccurred = false;
        }
    }
}
