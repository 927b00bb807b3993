// Stand-in for Firebase Firestore's CollectionReference (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

/**
 * A collection path; as a Query it yields every document directly under it.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        // No path validation here, unlike Firestore, which throws for an invalid document path.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
