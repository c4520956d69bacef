/*
 * Reads Users ordered by points and shows one line per user, best score first. The listener fires
 * once on start and again on every change under Users, each time rebuilding the whole list and its
 * adapter.
 */
package jalledor.com.winrah;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import jalledor.com.winrah.Wrapper.User;

// Classement des utilisateurs par points, du plus fort au plus faible
public class ClassementActivity extends AppCompatActivity {

    ListView classementList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classement);
        classementList = findViewById(R.id.classementList);

        // orderByChild returns children in ascending points, which the loop below then reverses.
        FirebaseDatabase.getInstance().getReference("Users").orderByChild("points")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<String> lignes = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            User user = snapshot.getValue(User.class);
                            // les points croissent : chaque utilisateur passe devant les precedents
                            lignes.add(0, user.getNom() + " : " + user.getPoints() + " points");
                        }
                        classementList.setAdapter(new ArrayAdapter<>(ClassementActivity.this,
                                android.R.layout.simple_list_item_1, lignes));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }
}
