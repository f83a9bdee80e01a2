// Stand-in for Google Sign-In's GoogleSignInAccount: the local account; its id token is its
// e-mail, which the FirebaseAuth stand-in signs in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getIdToken() {
        return email;
    }
}
