// Stand-in for Firebase Firestore (not served here): a small in-memory replacement with the real API names.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One process-wide database: documents by path ("col/doc/sub/doc") in memory, snapshot listeners
 * per document, delivered on the main looper.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        // The path is not checked here; Firestore throws IllegalArgumentException for a path with
        // an even number of segments.
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Drops every document and every listener (the reset between tests).
     */
    public Task<Void> clearPersistence() {
        // Unlike Firestore, where clearPersistence only clears the local cache, fails while the
        // instance is in use and keeps listeners, this always succeeds and drops all stored data
        // and every registration.
        synchronized (this) {
            documents.clear();
            for (Registration registration : registrations) {
                registration.removed = true;
            }
            registrations.clear();
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : (Map<String, Object>) normalize(data));
    }

    /**
     * Snapshots of the existing documents directly under a collection path.
     */
    synchronized List<DocumentSnapshot> documentsOf(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (String path : documents.keySet()) {
            if (path.lastIndexOf('/') == collectionPath.length() && path.startsWith(collectionPath + "/")) {
                result.add(snapshot(path));
            }
        }
        return result;
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    /**
     * Stores (or with null deletes) a document and tells its listeners when it changed.
     */
    synchronized void write(String path, Map<String, Object> data) {
        Map<String, Object> old = data == null ? documents.remove(path) : documents.put(path, data);
        if (Objects.equals(old, data)) {
            return;
        }
        DocumentSnapshot snapshot = snapshot(path);
        for (Registration registration : registrations) {
            if (registration.path.equals(path)) {
                registration.deliver(snapshot);
            }
        }
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        registration.deliver(snapshot(path));
        return registration;
    }

    private class Registration implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean removed;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliver(final DocumentSnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        // The error argument is always null here, so a listener never receives a
                        // failure as it can from Firestore.
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }

    /**
     * A stored copy of a written value: Integer/Short/Byte become Long, Float becomes Double, maps
     * and lists are copied, any other object (a POJO) becomes a map of its fields.
     */
    static Object normalize(Object value) {
        // A Date is stored and read back as a Date here, while Firestore stores it as a timestamp
        // whose get() value is a Timestamp.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Other numbers such as BigDecimal, and maps with non-string keys below, are converted
        // here, whereas Firestore rejects them with IllegalArgumentException.
        if (value instanceof Number) {
            return fromJson(new JsonPrimitive((Number) value));
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(normalize(item));
            }
            return list;
        }
        return fromJson(new Gson().toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            return text.matches("-?\\d+") ? (Object) primitive.getAsLong() : (Object) primitive.getAsDouble();
        }
        return primitive.getAsString();
    }

    /**
     * Firestore's value order: null, booleans, numbers (by value, Long against Double too), dates,
     * strings, lists, maps.
     */
    static int compare(Object a, Object b) {
        int rank = Integer.compare(typeRank(a), typeRank(b));
        if (rank != 0) {
            return rank;
        }
        if (a == null) {
            return 0;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            // NaN compares equal to every number here, whereas Firestore orders NaN before all
            // other numbers.
            double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
            return x < y ? -1 : x > y ? 1 : 0;
        }
        if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int c = compare(x.get(i), y.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(x.size(), y.size());
        }
        // Maps are ordered by toString here, not entry by entry as in Firestore.
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }

    static int typeRank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }
}
