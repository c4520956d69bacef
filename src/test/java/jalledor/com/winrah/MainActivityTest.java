/*
 * Robolectric tests of the launcher screen. After a sign-in through Host, the map screen shows the
 * user's name and a score of 0, and the user record holds onLine and a default Chemin. A later
 * launch reads the stored points, forwards them to MapsActivity in the "points" extra and finishes
 * itself. Without a signed-in user, the launcher's next started intent targets the FirebaseUI
 * sign-in activity.
 */
package jalledor.com.winrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Called before every test so each case begins from the state Host.freshProcess prepares,
        // not the one the previous case left.
        Host.freshProcess();
    }

    @Test
    public void signInMakesTheUserOnceAndOpensTheMapWithHisPoints() {
        MapsActivity map = Host.signInToMap("Amine Kaci").get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Amine Kaci", ((TextView) map.findViewById(R.id.usernameTxt)).getText().toString());
        assertEquals("0", ((TextView) map.findViewById(R.id.pointsAquis)).getText().toString());
        assertEquals(true, Db.value("Users/" + uid + "/onLine"));
        assertEquals("AFFROUN-ALGER-AFFROUN", Db.value("Users/" + uid + "/Chemin"));

        HashMap<String, Object> points = new HashMap<>();
        points.put("points", 7);
        // Writes a score straight into the user record before the second launch, so the 7 must
        // come back both as the int extra and as 7L read from the database.
        FirebaseDatabase.getInstance().getReference("Users").child(uid).updateChildren(points);
        // A second launch with the same user already signed in, so its next intent is the map
        // rather than a sign-in.
        MainActivity again = Host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Intent toMap = Host.nextStarted(again);
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals(7, toMap.getIntExtra("points", -1));
        assertEquals(7L, Db.value("Users/" + uid + "/points"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutSignInTheLauncherAsksForIt() {
        // No sign-in is performed in this case, so the launcher has no current user to forward.
        MainActivity main = Host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Intent signIn = Host.nextStarted(main);
        assertNotNull(signIn);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
