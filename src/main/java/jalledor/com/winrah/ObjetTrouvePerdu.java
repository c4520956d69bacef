/*
 * Shows the 25 most recent entries under Objets in a RecyclerView. A progress dialog is shown in
 * onCreate, and loadObjects is called after it, reading the entries once. The loaded list is
 * wrapped in a new ObjetAdapter, and the dialog is hidden when the read finishes or is cancelled.
 * Snapshots that fail to convert to Objet are passed to SaveException and left out of the list.
 */
package jalledor.com.winrah;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jalledor.com.winrah.Adapter.ObjetAdapter;
import jalledor.com.winrah.Wrapper.Objet;
import jalledor.com.winrah.Wrapper.SaveException;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ObjetTrouvePerdu extends AppCompatActivity {

    RecyclerView recyclerView;
    ObjetAdapter objectAdapter;
    List<Objet> mObjects;
    ImageView itemImage;
    TextView itemLabel;
    AwesomeProgressDialog progressDialog;
    DatabaseReference reference;
    SaveException saveException;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objet_trouve_perdu);

        saveException = new SaveException();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // With reverse layout, position 0 sits at the bottom. Because the query returns entries in
        // ascending time order, the newest entry appears at the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        itemImage = findViewById(R.id.itemImage);
        itemLabel = findViewById(R.id.itemLabel);

        reference = FirebaseDatabase.getInstance().getReference("Points");

        progressDialog = new AwesomeProgressDialog(this)
                .setMessage("Telechargement des données")
                .setTitle("الأمانة");
        progressDialog.show();

        loadObjects();
    }

    public void loadObjects(){
        mObjects = new ArrayList<>();
        final DatabaseReference referenceObjets = FirebaseDatabase.getInstance().getReference("Objets");
        // Orders by the time child and keeps only the last 25, which are the entries with the
        // largest time values.
        referenceObjets.orderByChild("time").limitToLast(25).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mObjects.clear();

                // Removing the listener on the first callback makes this a one-time read, so later
                // database changes do not rebuild the list.
                referenceObjets.removeEventListener(this);

                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        Objet objet = snapshot.getValue(Objet.class);

                        mObjects.add(objet);
                    }catch (Exception e){
                        // A failed conversion skips only that snapshot, and the rest still load.
                        saveException.save(e);
                    }
                }

                // A new adapter is built from mObjects each time data arrives, instead of
                // notifying an existing one.
                objectAdapter = new ObjetAdapter(getApplicationContext(), mObjects);
                recyclerView.setAdapter(objectAdapter);

                progressDialog.hide();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Hides the dialog when the read is cancelled too, so the screen does not stay
                // blocked; the list is then left empty.
                progressDialog.hide();
            }
        });
    }
}
