// Stand-in for Firebase Firestore's ListenerRegistration (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
