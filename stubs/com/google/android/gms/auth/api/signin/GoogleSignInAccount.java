/*
 * Stand-in for GoogleSignInAccount of Google sign-in (play-services-auth), which signs in only
 * through Google Play services: the account the sign-in result named, by its email.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
