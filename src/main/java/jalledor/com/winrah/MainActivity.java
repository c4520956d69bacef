/*
 * If nobody is signed in, FirebaseUI's sign-in screen is started for a result, and a successful
 * result leads to the same step as an existing session. That step reads Users/<uid> once, writes a
 * default record on the first connection, marks the user online, then opens MapsActivity with the
 * user's points and finishes. The activity sets no layout of its own.
 */
package jalledor.com.winrah;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import jalledor.com.winrah.Wrapper.User;

// Lanceur : connecte l'utilisateur, crée son compte la première fois et ouvre la carte
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that ties the sign-in result back to this activity.
     */
    private static final int SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), SIGN_IN);
        } else {
            ouvrirCarte();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in opens nothing and leaves this empty activity on screen.
        if (requestCode == SIGN_IN && resultCode == RESULT_OK) {
            ouvrirCarte();
        }
    }

    private void ouvrirCarte() {
        // Precondition: a user is signed in, which both callers ensure first.
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Removing the listener on the first callback makes this a one-shot read;
                // otherwise the setValue and updateChildren below would fire it again and start
                // MapsActivity repeatedly.
                reference.removeEventListener(this);
                int points = 0;
                // points stays 0 for a new account and is sent as such.
                if (!dataSnapshot.exists()) {
                    // premiere connexion : creation du compte
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("id", firebaseUser.getUid());
                    values.put("Nom", firebaseUser.getDisplayName());
                    values.put("Genre", "Masculin");
                    values.put("Chemin", "AFFROUN-ALGER-AFFROUN");
                    values.put("imageUrl", "default");
                    values.put("points", 0);
                    reference.setValue(values);
                } else {
                    // For an existing account the stored points are read through User's field
                    // mapping.
                    points = dataSnapshot.getValue(User.class).getPoints();
                }
                HashMap<String, Object> onLine = new HashMap<>();
                onLine.put("onLine", true);
                // updateChildren adds onLine beside the other keys instead of replacing the
                // record, for new and existing users alike.
                reference.updateChildren(onLine);

                Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                intent.putExtra("points", points);
                startActivity(intent);
                // finish keeps Back from returning to this empty activity.
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
