/*
 * EnumMap-backed holder with one slot per TrackType. set overwrites, get may return null, and
 * require turns a missing value into an exception.
 */
package app.util;

import java.util.EnumMap;
import java.util.Map;

import app.track.TrackType;

/**
 * One value per TrackType.
 */
public class TrackValueMap<T> {
    /**
     * EnumMap rejects a null key, so set(null, value) throws NullPointerException; a stored null
     * value reads back as unset.
     */
    private final Map<TrackType, T> values = new EnumMap<>(TrackType.class);

    public void set(TrackType type, T value) {
        values.put(type, value);
    }

    /**
     * Null when no value is set for the type.
     */
    public T get(TrackType type) {
        return values.get(type);
    }

    /**
     * Like get, but a missing value throws IllegalStateException.
     */
    public T require(TrackType type) {
        T value = values.get(type);
        if (value == null) {
            throw new IllegalStateException("No value set for track " + type);
        }
        return value;
    }
}
