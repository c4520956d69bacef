/*
 * Sends the typed text to every id in chatPersonsID as separate Chats entries and lists the
 * conversation. The listener reads all of Chats on start and on each change, keeping the user's
 * own messages once and the messages those persons sent to the user.
 */
package jalledor.com.winrah;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

// Messages entre l'utilisateur et les personnes de chatPersonsID
public class Messenger_activity extends AppCompatActivity {

    ListView messagesList;
    EditText messageEdt;
    /**
     * From the intent; must be non-null and non-empty, since sending loops over it and the filter
     * reads index 0.
     */
    ArrayList<String> chatPersonsID;
    FirebaseUser firebaseUser;
    DatabaseReference reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);

        messagesList = findViewById(R.id.messagesList);
        messageEdt = findViewById(R.id.messageEdt);
        Button envoyer = findViewById(R.id.envoyerBtn);
        chatPersonsID = getIntent().getStringArrayListExtra("chatPersonsID");
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The whole Chats node, so every message by anyone triggers a full re-read.
        reference = FirebaseDatabase.getInstance().getReference("Chats");

        envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEdt.getText().toString().trim();
                // Text is trimmed, so blank input sends nothing and keeps the field as is.
                if (message.isEmpty()) return;
                // One push per receiver: three persons give three entries with the same sender and
                // text under distinct keys.
                for (String receiver : chatPersonsID) {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("sender", firebaseUser.getUid());
                    values.put("receiver", receiver);
                    values.put("message", message);
                    reference.push().setValue(values);
                }
                // Cleared right after the writes are queued, without waiting for them to complete.
                messageEdt.setText("");
            }
        });

        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<String> messages = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String sender = snapshot.child("sender").getValue(String.class);
                    String receiver = snapshot.child("receiver").getValue(String.class);
                    String message = snapshot.child("message").getValue(String.class);
                    // un message envoye a toutes les personnes n'est affiche qu'une fois
                    if (firebaseUser.getUid().equals(sender) && chatPersonsID.get(0).equals(receiver)) {
                        messages.add("Vous : " + message);
                    } else if (chatPersonsID.contains(sender) && firebaseUser.getUid().equals(receiver)) {
                        messages.add(message);
                    }
                }
                // A new adapter on each change replaces the whole list; children come in key
                // order, and push keys follow sending order.
                messagesList.setAdapter(new ArrayAdapter<>(Messenger_activity.this,
                        android.R.layout.simple_list_item_1, messages));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
