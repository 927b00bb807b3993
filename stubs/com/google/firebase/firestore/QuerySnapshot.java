// Stand-in for Firebase Firestore's QuerySnapshot (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

import java.util.List;

/**
 * The documents a query matched, in query order.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
