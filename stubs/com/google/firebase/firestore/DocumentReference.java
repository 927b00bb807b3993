// Stand-in for Firebase Firestore's DocumentReference (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes one document path of the in-memory database; writes finish at once.
 */
public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /**
     * Replaces the document with the fields of a map or POJO.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        firestore.write(path, (Map<String, Object>) FirebaseFirestore.normalize(data));
        // The task is already complete on return, unlike Firestore, whose set task completes when
        // the server acknowledges the write.
        return Tasks.forResult(null);
    }

    /**
     * Merges the given fields into the existing document; fails with NOT_FOUND when there is none.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> existing = firestore.read(path);
            if (existing == null) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            Map<String, Object> merged = new LinkedHashMap<>(existing);
            merged.putAll((Map<String, Object>) FirebaseFirestore.normalize(data));
            firestore.write(path, merged);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.snapshot(path));
    }

    /**
     * Fires once with the current state, then after every change of the document.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
                                                    EventListener<DocumentSnapshot> listener) {
        // metadataChanges is ignored here, so metadata-only events never fire, unlike in
        // Firestore.
        return firestore.listen(path, listener);
    }
}
