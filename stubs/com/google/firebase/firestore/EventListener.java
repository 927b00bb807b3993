// Stand-in for Firebase Firestore's EventListener (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
