// Stand-in for Firebase Firestore's MetadataChanges (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE,
    INCLUDE
}
