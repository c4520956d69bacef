// Stand-in for Firebase Realtime Database (not served): see FirebaseDatabase. The in-memory tree never fails.
package com.google.firebase.database;

public class DatabaseError {
}
