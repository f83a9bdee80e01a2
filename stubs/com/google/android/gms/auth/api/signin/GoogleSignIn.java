// Stand-in for Google Sign-In's GoogleSignIn: one local account, whose e-mail is the system
// property cobranzadigital.signin.email (default user@localhost). The sign-in intent is answered
// by whoever started it: any result data signs that account in; null data means cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String EMAIL_PROPERTY = "cobranzadigital.signin.email";
    static final String DEFAULT_EMAIL = "user@localhost";

    private GoogleSignIn() {
    }

    static String localEmail() {
        return System.getProperty(EMAIL_PROPERTY, DEFAULT_EMAIL);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(localEmail()));
    }
}
