/*
 * Stand-in for GoogleAccountCredential (google-api-client-android), whose OAuth tokens come only
 * through Google Play services. It fetches no token. The Drive client runs it on every request;
 * when the system property drive.root.url is set (for example to the loopback DriveServer in
 * stubs/), each request goes to that URL's scheme, host and port, keeping its path and query.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer, HttpExecuteInterceptor {

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    /** No token is asked for, so the account is not needed. */
    public GoogleAccountCredential setSelectedAccount(Account account) {
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest request) {
        String rootUrl = System.getProperty("drive.root.url");
        if (rootUrl == null) return;
        GenericUrl root = new GenericUrl(rootUrl);
        request.getUrl().setScheme(root.getScheme());
        request.getUrl().setHost(root.getHost());
        request.getUrl().setPort(root.getPort());
    }
}
