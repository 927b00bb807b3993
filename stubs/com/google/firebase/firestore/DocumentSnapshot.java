// Stand-in for Firebase Firestore's DocumentSnapshot (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A document's fields as they were when the snapshot was taken; null data means it did not exist.
 */
public class DocumentSnapshot {
    final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) FirebaseFirestore.normalize(data);
    }

    public Object get(String field) {
        return data == null ? null : FirebaseFirestore.normalize(data.get(field));
    }

    /**
     * Object (or a Map type) gives the field map; any other class is filled by field name.
     */
    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        if (valueType.isAssignableFrom(HashMap.class)) {
            return (T) getData();
        }
        // Gson fills fields by name and ignores @PropertyName, @DocumentId and setters, so results
        // can differ from Firestore's own mapper.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(data), valueType);
    }
}
