// Stand-in for Firebase Auth's AuthResult: the outcome of a sign-in (opaque here).
package com.google.firebase.auth;

public interface AuthResult {
}
