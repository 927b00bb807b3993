// Stand-in for Firebase Auth's FirebaseUser (not served here): part of the plain local sign-in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
