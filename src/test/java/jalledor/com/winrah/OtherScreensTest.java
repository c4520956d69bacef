/*
 * Drives the screens reached from the map screen under Robolectric, the ranking, the contact
 * messenger and the schedule. Each test begins on MapsActivity with a user signed in, clicks one
 * of its buttons and takes the intent that click started. Most tests then start the target
 * activity with that intent and check its views or the database. Results that arrive through
 * database listeners are read only after Host.idle. rows flattens a ListView's adapter so a whole
 * list can be compared in one assertion.
 */
package jalledor.com.winrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    MapsActivity screen;

    @Before
    public void setUp() {
        // A fresh process comes first, so the signed-in user and the database state from an
        // earlier test do not carry over.
        Host.freshProcess();
        screen = Host.signInToMap("Nadia").get();
    }

    /**
     * Reads the adapter's items through toString, in adapter order, so the result shows the
     * displayed text rather than the item objects.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    /**
     * Writes the whole record under Users/uid with setValue, which replaces any record already
     * there, holding only the name and points keys the ranking reads.
     */
    static void user(String uid, String name, int points) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("Nom", name);
        values.put("points", points);
        FirebaseDatabase.getInstance().getReference("Users").child(uid).setValue(values);
    }

    @Test
    public void theRankingListsTheUsersByPointsHighestFirst() {
        // Clearing Users also removes the signed-in user's own record, so the ranking has exactly
        // these three rows.
        FirebaseDatabase.getInstance().getReference("Users").setValue(null);
        // The insertion order (12, 40, 3) differs from the expected order (40, 12, 3), so the
        // assertion checks a real sort by points, highest first.
        user("a", "Amel", 12);
        user("b", "Bilal", 40);
        user("c", "Chakib", 3);
        screen.findViewById(R.id.btnAvoirPlus).performClick();
        Intent ranking = Host.nextStarted(screen);
        assertEquals(ClassementActivity.class.getName(), ranking.getComponent().getClassName());
        ClassementActivity classement = Host.start(ClassementActivity.class, ranking).get();
        assertEquals(Arrays.asList("Bilal : 40 points", "Amel : 12 points", "Chakib : 3 points"),
                rows((ListView) classement.findViewById(R.id.classementList)));
    }

    @Test
    public void contactSendsEachMessageToEverySupportPerson() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        screen.findViewById(R.id.btncontactUs).performClick();
        Intent contact = Host.nextStarted(screen);
        List<String> support = contact.getStringArrayListExtra("chatPersonsID");
        // The contact intent carries exactly two support IDs, and every message below is expected
        // once per ID.
        assertEquals(2, support.size());
        Messenger_activity messenger = Host.start(Messenger_activity.class, contact).get();
        EditText field = messenger.findViewById(R.id.messageEdt);
        // A message of only spaces is refused, so nothing is created under Chats at all.
        field.setText("   ");
        messenger.findViewById(R.id.envoyerBtn).performClick();
        assertNull(Db.value("Chats"));

        for (String message : new String[]{"Bonjour", "Le train de 7h est en retard"}) {
            field.setText(message);
            messenger.findViewById(R.id.envoyerBtn).performClick();
        }
        // Sends are followed by one idle so the listeners can update the list before anything is
        // read.
        Host.idle();
        assertEquals("", field.getText().toString());
        assertEquals(Arrays.asList("Vous : Bonjour", "Vous : Le train de 7h est en retard"),
                rows((ListView) messenger.findViewById(R.id.messagesList)));
        // Each record must come from the signed-in user; the expected order is message by message,
        // each to support 0 and then support 1, which gives 2 × 2 = 4 records.
        List<String> written = new ArrayList<>();
        for (DataSnapshot chat : Db.snapshot("Chats").getChildren()) {
            assertEquals(uid, chat.child("sender").getValue(String.class));
            written.add(chat.child("receiver").getValue(String.class) + " " + chat.child("message").getValue(String.class));
        }
        assertEquals(Arrays.asList(support.get(0) + " Bonjour", support.get(1) + " Bonjour",
                support.get(0) + " Le train de 7h est en retard", support.get(1) + " Le train de 7h est en retard"), written);

        // An answer written straight to the database, from support to this user, must reach the
        // open messenger's list through its listener; it becomes the third row, after the two
        // "Vous :" rows.
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("sender", support.get(1));
        answer.put("receiver", uid);
        answer.put("message", "Merci, nous regardons");
        FirebaseDatabase.getInstance().getReference("Chats").push().setValue(answer);
        Host.idle();
        assertEquals("Merci, nous regardons", rows((ListView) messenger.findViewById(R.id.messagesList)).get(2));
    }

    @Test
    public void theScheduleButtonOpensTheNotAvailableScreen() {
        screen.findViewById(R.id.btnHoraires).performClick();
        Intent schedule = Host.nextStarted(screen);
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        ScheduleActivity activity = Host.start(ScheduleActivity.class, schedule).get();
        // The first TextView in the decor view is taken as the screen's message, so the check
        // depends on that view coming first in the layout.
        TextView text = Host.findFirst(activity.getWindow().getDecorView(), TextView.class);
        assertEquals("Les horaires ne sont pas disponibles pour le moment", text.getText().toString());
    }
}
