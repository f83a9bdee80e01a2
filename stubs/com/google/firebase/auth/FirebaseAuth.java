// Stand-in for Firebase Auth's FirebaseAuth: signs in the local account that the Google Sign-In
// stand-in hands over (its id token is its e-mail); the user is kept for the process until
// signOut clears it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = credential.getIdToken();
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Credencial sin cuenta"));
        }
        // The same e-mail always gets the same uid.
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid, email);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
