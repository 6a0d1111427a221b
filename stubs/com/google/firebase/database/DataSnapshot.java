// Stand-in for com.google.firebase.database.DataSnapshot of the Firebase Realtime Database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable copy of the data at a location (or of a query's selected children) at the time of
 * an event.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;
    private final LinkedHashMap<String, Object> children;

    DataSnapshot(DatabaseReference ref, Object value, LinkedHashMap<String, Object> children) {
        this.ref = ref;
        this.value = value;
        this.children = children;
    }

    private LinkedHashMap<String, Object> orderedChildren() {
        if (children != null) {
            return children;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return map;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return value != null;
    }

    /** The data as String, Long, Double, Boolean or a Map of these; null when there is none. */
    public Object getValue() {
        return Repo.copy(value);
    }

    /** The data converted to a String, Boolean, Long, Integer, Double or Map. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == Long.class && value instanceof Number) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (valueType == Integer.class && value instanceof Number) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (valueType == Double.class && value instanceof Number) {
            return (T) Double.valueOf(((Number) value).doubleValue());
        }
        if (valueType == String.class && !(value instanceof Map)) {
            return (T) String.valueOf(value);
        }
        if (valueType.isInstance(value)) {
            return (T) Repo.copy(value);
        }
        throw new DatabaseException("Can't convert " + value.getClass().getSimpleName() + " to " + valueType.getSimpleName());
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String s : Repo.segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return new DataSnapshot(ref.child(path), node, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return !orderedChildren().isEmpty();
    }

    public long getChildrenCount() {
        return orderedChildren().size();
    }

    /** The direct children, in the order of the query that made this snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : orderedChildren().entrySet()) {
            list.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
        }
        return list;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
