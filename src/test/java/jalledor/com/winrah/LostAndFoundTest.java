/*
 * Robolectric tests of the lost-and-found flow through the map screen and the list screen. Each
 * test signs in from a fresh process, drives the publishing panel or writes Objets entries
 * directly, then checks the database through Db and the screens through their views.
 */
package jalledor.com.winrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class LostAndFoundTest {

    @Before
    public void setUp() {
        // Each test starts with an empty database and nobody signed in, so pushes and the uid are
        // its own.
        Host.freshProcess();
    }

    /**
     * Opens the panel, fills it and publishes; line is a spinner position (1 is
     * ZERALDA-ALGER-ZERALDA, 2 THENIA-ALGER-THENIA, as asserted below) and foundOrLost 0 means
     * found, 1 lost.
     */
    static void publish(MapsActivity screen, String name, int line, int foundOrLost, String words) {
        screen.findViewById(R.id.btnFoundWaste).performClick();
        ((EditText) screen.findViewById(R.id.nomObjetEdt)).setText(name);
        ((Spinner) screen.findViewById(R.id.ligneObjetSpinner)).setSelection(line);
        ((Spinner) screen.findViewById(R.id.trouvePerduSpinner)).setSelection(foundOrLost);
        ((EditText) screen.findViewById(R.id.motsObjetEdt)).setText(words);
        screen.findViewById(R.id.publierObjetBtn).performClick();
        // Idling delivers the writes and the toast before the caller checks them.
        Host.idle();
    }

    @Test
    public void publishedObjectsAreWrittenWhereTheListReadsThem() {
        MapsActivity screen = Host.signInToMap("Sara").get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        publish(screen, "Portable", 1, 0, "noir ; samsung");
        assertEquals("Objet publié avec succès ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.MainSlidePanel).getVisibility());
        publish(screen, "Sac", 2, 1, "bleu");

        // Push keys follow write order, so the first child is the first object published.
        Iterator<DataSnapshot> objects = Db.snapshot("Objets").getChildren().iterator();
        DataSnapshot found = objects.next(), lost = objects.next();
        assertEquals("Portable", found.child("nom").getValue(String.class));
        assertEquals("noir ; samsung", found.child("description").getValue(String.class));
        assertEquals("ZERALDA-ALGER-ZERALDA", found.child("ligne").getValue(String.class));
        assertEquals("default", found.child("photo").getValue(String.class));
        // A found object records the publisher under trouve only; a lost one, under perds only.
        assertEquals(uid, found.child("trouve").getValue(String.class));
        assertFalse(found.child("perds").exists());
        assertEquals("THENIA-ALGER-THENIA", lost.child("ligne").getValue(String.class));
        assertEquals(uid, lost.child("perds").getValue(String.class));
        assertFalse(lost.child("trouve").exists());
        // A successful publish clears the name field.
        assertEquals("", ((EditText) screen.findViewById(R.id.nomObjetEdt)).getText().toString());

        screen.findViewById(R.id.voirObjetsBtn).performClick();
        // The list screen is only checked as the next started activity, not run.
        assertEquals(ObjetTrouvePerdu.class.getName(), Host.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void anEmptyNameOrEmptyWordsTurnRedAndWriteNothing() {
        MapsActivity screen = Host.signInToMap("Sara").get();
        int red = ContextCompat.getColor(screen, R.color.red);
        // The empty name should be flagged alone: words are given, so their background must stay
        // uncoloured.
        publish(screen, "", 0, 0, "rouge");
        EditText name = screen.findViewById(R.id.nomObjetEdt), words = screen.findViewById(R.id.motsObjetEdt);
        assertEquals(red, ((ColorDrawable) name.getBackground()).getColor());
        assertEquals("veuillez introduire un nom pour l'objet ", name.getHint().toString());
        assertFalse(words.getBackground() instanceof ColorDrawable);

        publish(screen, "Clés", 0, 0, "");
        assertEquals(red, ((ColorDrawable) words.getBackground()).getColor());
        assertEquals(" veuillez insérer des mots décrivant l'objet ", words.getHint().toString());
        // Neither invalid attempt may write, so Objets is still absent.
        assertNull(Db.value("Objets"));
        // The panel stays open for correction.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.objetTrouvéPerduPanel).getVisibility());
    }

    @Test
    public void theListShowsTheLastTwentyFiveObjectsNewestFirst() {
        // All thirty entries exist before the list starts, so its first load sees them.
        for (int i = 1; i <= 30; i++) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("nom", "Objet " + i);
            values.put("description", "mots " + i);
            values.put("ligne", "THENIA-ALGER-THENIA");
            values.put("photo", "default");
            FirebaseDatabase.getInstance().getReference("Objets").push().setValue(values);
        }
        ObjetTrouvePerdu list = Host.start(ObjetTrouvePerdu.class, new Intent()).get();
        // The loading dialog must be closed once data has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Only the last twenty-five of thirty are listed.
        assertEquals(25, recycler.getAdapter().getItemCount());
        View top = null;
        // The row with the smallest top is the one shown first, whatever the child order.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (top == null || recycler.getChildAt(i).getTop() < top.getTop()) top = recycler.getChildAt(i);
        }
        // Newest first: entry 30, written last, is on top.
        assertEquals("Objet 30\nmots 30\nTHENIA-ALGER-THENIA", ((TextView) top.findViewById(R.id.itemLabel)).getText().toString());
        ImageView image = top.findViewById(R.id.itemImage);
        // A "default" photo shows the launcher icon, not a loaded image.
        assertEquals(R.mipmap.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
