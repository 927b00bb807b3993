// Stand-in for Firebase Firestore's FirebaseFirestoreException (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public enum Code {
        NOT_FOUND
    }

    /**
     * The code is ignored and there is no getCode(), unlike Firestore's exception.
     */
    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
    }
}
