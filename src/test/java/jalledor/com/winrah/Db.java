/*
 * Lets tests read the database as the app does: a listener is registered, Host.idle runs the main
 * looper so the event is delivered, the listener is removed, and the captured snapshot is
 * returned. If no event arrives during that idle, the result is null.
 */
package jalledor.com.winrah;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Reads the database stand-in as the app would, through a listener. */
public final class Db {
    private Db() {
    }

    public static Object value(String path) {
        // A missing node gives null, which tests use to check that nothing was written.
        return snapshot(path).getValue(Object.class);
    }

    public static DataSnapshot snapshot(String path) {
        // One-element array, since the anonymous listener cannot assign a local variable.
        final DataSnapshot[] seen = new DataSnapshot[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(listener);
        Host.idle();
        FirebaseDatabase.getInstance().getReference(path).removeEventListener(listener);
        return seen[0];
    }
}
