// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent names the local account
// (see GoogleSignIn); sign-out and revoke have nothing to clear and complete at once.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.LOCAL_SIGN_IN";

    private final Activity activity;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .setPackage(activity.getPackageName())
                .putExtra("authAccount", GoogleSignIn.localEmail());
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
