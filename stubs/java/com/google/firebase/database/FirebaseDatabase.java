// Stand-in for Firebase Realtime Database (not served): one in-memory tree per process, with the members the app
// calls. Listeners are called on the main thread, as the real client does: once with the current value, then
// after each change at, above or under their path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Empties the tree and forgets the listeners: a new process, for the host and the tests. */
    public synchronized void reset() {
        root.clear();
        registrations.clear();
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Stores value at path (null deletes) without telling the listeners. */
    synchronized void write(String path, Object value) {
        List<String> keys = segments(path);
        value = normalize(value);
        if (keys.isEmpty()) {
            root.clear();
            // A value that is not a map only empties the root in this stub, while the real
            // database stores a plain value at the root.
            if (value instanceof Map) root.putAll(asTree(value));
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = asTree(child);
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) node.remove(last);
        else node.put(last, value);
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {   // no empty nodes are kept
            parents.get(i).remove(keys.get(i));
            node = parents.get(i);
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void stopListening(ValueEventListener listener) {
        // This stub drops the listener from every query it was added to, while the real client
        // removes it only from the query it is called on.
        registrations.removeIf(r -> r.listener == listener);
    }

    /** Tells every listener at, above or under path that its value may have changed. */
    synchronized void changed(String path) {
        for (Registration registration : registrations) {
            String other = registration.query.path;
            // This stub delivers after every write that touches the path, even one that left the
            // value the same, while the real client raises an event only on a change.
            if (isUnder(path, other) || isUnder(other, path)) deliver(registration);
        }
    }

    private void deliver(final Registration registration) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) return;
                }
                registration.listener.onDataChange(registration.query.snapshot());
            }
        });
    }

    private static boolean isUnder(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asTree(Object map) {
        return (Map<String, Object>) map;
    }

    /** Integers become Longs, maps become trees, the server timestamp becomes the write time. */
    private static Object normalize(Object value) {
        if (value == ServerValue.TIMESTAMP) return System.currentTimeMillis();
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> tree = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null && !(child instanceof Map && ((Map<?, ?>) child).isEmpty())) tree.put(String.valueOf(e.getKey()), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        // Any other object is stored as it is here, unlike the real client, which turns a custom
        // class into a map of its fields.
        return value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) tree.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return tree;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
