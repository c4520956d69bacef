// Stand-in for Firebase Realtime Database (not served): see FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderByChild;
    private final int limitToLast;

    Query(FirebaseDatabase database, String path, String orderByChild, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, limitToLast);
    }

    /**
     * A limit of zero or less means no limit in this stub, while the real client throws
     * IllegalArgumentException.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderByChild, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(listener);
    }

    /** The value at the path, its children sorted (without the key first, then by value, ties by key) and cut. */
    DataSnapshot snapshot() {
        List<String> keys = FirebaseDatabase.segments(path);
        String key = keys.isEmpty() ? null : keys.get(keys.size() - 1);
        Object value = database.read(path);
        if (!(value instanceof Map) || (orderByChild == null && limitToLast == 0)) return new DataSnapshot(key, value);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        // Ties, and children with no ordering, keep plain string key order here, while the real
        // client puts keys that are 32-bit integers first, in numeric order.
        if (orderByChild != null) children.sort(Comparator.comparing(this::orderValue, Query::compareValues));
        if (limitToLast > 0 && children.size() > limitToLast) children = children.subList(children.size() - limitToLast, children.size());
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) ordered.put(child.getKey(), child.getValue());
        return new DataSnapshot(key, ordered);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderByChild) : null;
    }

    /** Firebase's order: no value, then booleans, numbers, strings, then objects. The sort is stable: ties keep key order. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
