// Stand-in for Firebase Realtime Database (not served): see FirebaseDatabase.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String childPath) {
        String joined = String.join("/", FirebaseDatabase.segments(path + "/" + childPath));
        return new DatabaseReference(database, joined);
    }

    /** A child with a new key; keys sort in the order they were made. */
    public DatabaseReference push() {
        long now;
        int count;
        synchronized (DatabaseReference.class) {
            now = Math.max(System.currentTimeMillis(), lastPushTime);
            count = now == lastPushTime ? ++pushCount : (pushCount = 0);
            lastPushTime = now;
        }
        // Keys here are a dash, the time as 13 digits and a 5-digit count, unlike the real
        // client's 20-character push ids.
        return child(String.format("-%013d%05d", now, count));
    }

    public void setValue(Object value) {
        database.write(path, value);
        database.changed(path);
    }

    public void updateChildren(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) database.write(path + "/" + e.getKey(), e.getValue());
        database.changed(path);
    }
}
