/*
 * Stand-in for GoogleSignIn of Google sign-in (play-services-auth), which signs in only through
 * Google Play services. The sign-in screen is Android's account chooser; the result it sends back
 * names the account's email in AccountManager.KEY_ACCOUNT_NAME. That account is kept in the app's
 * shared preferences until GoogleSignInClient.signOut or revokeAccess.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String PREFERENCES = "GoogleSignIn", EMAIL = "email";

    /** The application context of the last client, where a sign-in result is kept. */
    private static Context context;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        GoogleSignIn.context = context.getApplicationContext();
        return new GoogleSignInClient(GoogleSignIn.context);
    }

    @Nullable
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = preferences(context).getString(EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /**
     * Fails with a cancelled status when the result names no account, as when the chooser was
     * left without a choice.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        preferences(context).edit().putString(EMAIL, email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    static void forget(Context context) {
        preferences(context).edit().remove(EMAIL).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
