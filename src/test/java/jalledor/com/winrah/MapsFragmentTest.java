/*
 * Tests of the trains screen, a fragment hosted by MapsFragmentActivity and opened from the map
 * screen's btnTrainsFragment button. open stores a score, clicks through and starts the activity
 * with the forwarded intent, and map retrieves the fragment's GoogleMap. Showing trains costs 4
 * points and covers only the last ten minutes, and the score decides whether an error or a warning
 * dialog appears. The screen also detects rides from location fixes, and it must stop listening
 * once destroyed.
 */
package jalledor.com.winrah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {
    /**
     * Set in setUp: the signed-in map screen the trains screen is opened from, and the user's uid.
     * host holds the trains activity started by the latest open call and is replaced on each call.
     */
    MapsActivity mapScreen;
    ActivityController<MapsFragmentActivity> host;
    String uid;

    @Before
    public void setUp() {
        Host.freshProcess();
        mapScreen = Host.signInToMap("Karim").get();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The main panel's button opens the trains screen with the user's points. */
    View open(int points) {
        // Writes the score into Users/uid and idles before the click. The click forwards the score
        // in the "points" extra, and the assert checks that the value arrived.
        HashMap<String, Object> values = new HashMap<>();
        values.put("points", points);
        FirebaseDatabase.getInstance().getReference("Users").child(uid).updateChildren(values);
        Host.idle();
        mapScreen.findViewById(R.id.btnTrainsFragment).performClick();
        Intent intent = Host.nextStarted(mapScreen);
        assertEquals(points, intent.getIntExtra("points", -1));
        host = Host.start(MapsFragmentActivity.class, intent);
        // Returns the view of the first fragment in the started activity, where every later lookup
        // happens.
        return host.get().getSupportFragmentManager().getFragments().get(0).getView();
    }

    static GoogleMap map(View fragment) {
        // A one-element array lets the anonymous callback hand the map back. It is filled only
        // when Host.idle runs the callback, and stays null otherwise.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) fragment.findViewById(R.id.mapFragment)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        Host.idle();
        return map[0];
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void theTrainsButtonShowsTheLastTenMinutesForFourPoints() {
        // At 5 and 12 minutes, only the first falls inside this screen's ten-minute window,
        // although both would pass the map screen's fifteen minutes.
        MapsActivityTest.position("1", MapsActivityTest.TRAIN_A, "Vers ALGER", 5);
        MapsActivityTest.position("2", MapsActivityTest.TRAIN_B, "Vers THENIA", 12);
        View fragment = open(10);
        View button = fragment.findViewById(R.id.afficherTrainsBtnFragment);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        final GoogleMap map = map(fragment);
        Host.waitFor(() -> Host.trains(map).size() == 1);
        assertEquals(1, Host.trains(map).size());
        assertEquals(MapsActivityTest.TRAIN_A, Host.trains(map).get(0).getPosition());
        assertEquals(View.GONE, button.getVisibility());
        // Showing trains cost 4 of the 10 points, leaving 6, and the button is hidden afterwards.
        assertEquals(6L, Db.value("Users/" + uid + "/points"));
    }

    @Test
    public void underFourPointsTheErrorDialogAndNoButtonFromFourToEightTheWarning() {
        // With 3 points the error dialog appears and the trains button stays hidden.
        View fragment = open(3);
        assertEquals("Manque de points", title((AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, fragment.findViewById(R.id.afficherTrainsBtnFragment).getVisibility());
        open(8);
        assertEquals("il vous reste 8 points", title((AlertDialog) ShadowDialog.getLatestDialog()));
        // With 9 points no new warning is expected, so the latest dialog is still the one from the
        // open(8) call.
        open(9);
        assertEquals("il vous reste 8 points", title((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void withoutTrainsTheNoticeGivesTheFourPointsBack() {
        View fragment = open(6);
        // Clicking takes 6 down to 2. With no trains the notice appears, and its button gives the
        // 4 points back, returning the score to 6, and shows the trains button again.
        fragment.findViewById(R.id.afficherTrainsBtnFragment).performClick();
        Host.idle();
        assertEquals(2L, Db.value("Users/" + uid + "/points"));
        View notice = fragment.findViewById(R.id.NonTrainLayoutFragment);
        assertEquals(View.VISIBLE, notice.getVisibility());
        fragment.findViewById(R.id.comprisBtnFragment).performClick();
        Host.idle();
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(6L, Db.value("Users/" + uid + "/points"));
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.afficherTrainsBtnFragment).getVisibility());
    }

    void tapGroup(String[] directions, String expected) {
        // Clears Positions so each call sees only its own five records. Ages 7 − i run from 7 down
        // to 3 minutes, so the newest reads "il y a 3 minutes", and latitudes 0.0002° apart form
        // one group.
        FirebaseDatabase.getInstance().getReference("Positions").setValue(null);
        for (int i = 0; i < directions.length; i++) {
            MapsActivityTest.position("p" + i, new LatLng(36.7 + i * 0.0002, 3.1), directions[i], 7 - i);
        }
        View fragment = open(20);
        fragment.findViewById(R.id.afficherTrainsBtnFragment).performClick();
        final GoogleMap map = map(fragment);
        Host.waitFor(() -> Host.trains(map).size() == 1);
        map.clickMarker(Host.trains(map).get(0));
        assertEquals(expected, ((TextView) fragment.findViewById(R.id.TrainVersFragment)).getText().toString());
        assertEquals("il y a 3 minutes", ((TextView) fragment.findViewById(R.id.tempsTrainFragment)).getText().toString());
        assertEquals("5 personnes connectées dans ce train", ((TextView) fragment.findViewById(R.id.nombrePersonnesFragment)).getText().toString());
    }

    @Test
    public void tappingAGroupShowsItsMajorityDirectionOrNoneWhenNoMarkerNamesOne() {
        // ZERALDA names three of the five markers, so it is the majority despite the two other
        // directions.
        tapGroup(new String[]{"Vers ZERALDA", "Vers ALGER", "Vers ZERALDA", "Vers OUED AISSI", "Vers ZERALDA"}, "Vers ZERALDA");
        // These values are full line names rather than "Vers …" directions, so no marker names a
        // direction and the panel shows "Info non disponible", even though one value repeats three
        // times.
        tapGroup(new String[]{"ZERALDA-ALGER-ZERALDA", "THENIA-ALGER-THENIA", "ZERALDA-ALGER-ZERALDA", "ZERALDA-ALGER-ZERALDA",
                "AFFROUN-ALGER-AFFROUN"}, "Info non disponible");
    }

    @Test
    public void aRideOnALineIsConfirmedAfterSevenFixesAndPaid() {
        // Here the ride needs seven fixes on the line, with progress showing on the seventh, and
        // the eighth pays 1 point, turning 20 into 21.
        View fragment = open(20);
        List<LatLng> line = MapsActivityTest.onLine(MapsActivity.chemin, 8);
        Host.fix(MapsActivityTest.ZERALDA);   // at a station before the ride: ignored
        for (int i = 0; i < 6; i++) Host.fix(line.get(i));
        View progress = fragment.findViewById(R.id.train_progressFragment);
        assertEquals(View.GONE, progress.getVisibility());
        Host.fix(line.get(6));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // While riding, the trains button is hidden.
        assertEquals(View.GONE, fragment.findViewById(R.id.afficherTrainsBtnFragment).getVisibility());
        Host.fix(line.get(7));
        assertEquals(21L, Db.value("Users/" + uid + "/points"));
        // Every Positions record must belong to this user and carry the line name as Chemin, and
        // there must be exactly two after the eight fixes.
        int exported = 0;
        for (DataSnapshot position : Db.snapshot("Positions").getChildren()) {
            assertEquals(uid, position.child("id").getValue(String.class));
            assertEquals("AFFROUN-ALGER-AFFROUN", position.child("Chemin").getValue(String.class));
            exported++;
        }
        assertEquals(2, exported);
    }

    @Test
    public void aFixBeforeTheMapIsReadyIsLeftAside() {
        final LatLng onLine = MapsActivityTest.onLine(MapsActivity.chemin, 1).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsFragmentActivity.class).putExtra("points", 20);
        // Builds the activity by hand so a lifecycle callback can be registered before setup. As
        // soon as the fragment's view exists, every registered location listener receives a fix on
        // the line, before the map is ready.
        ActivityController<MapsFragmentActivity> controller = Robolectric.buildActivity(MapsFragmentActivity.class, intent);
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                Location location = new Location(LocationManager.GPS_PROVIDER);   // the provider answers at once
                location.setLatitude(onLine.latitude);
                location.setLongitude(onLine.longitude);
                LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                for (LocationListener listener : shadowOf(locations).getLocationUpdateListeners()) listener.onLocationChanged(location);
            }
        }, false);
        controller.setup();
        Host.idle();
        // That early fix must not be exported.
        assertEquals(null, Db.value("Positions"));
    }

    @Test
    public void leavingTheTrainsScreenStopsItsLocationAndPositionListeners() {
        // 10 points minus the 4 for showing trains leaves 6, and with no trains the notice is
        // shown.
        View fragment = open(10);
        fragment.findViewById(R.id.afficherTrainsBtnFragment).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.NonTrainLayoutFragment).getVisibility());
        host.pause().stop().destroy();
        // After the host is destroyed, neither a fix on the line nor an old Positions record may
        // change the score, which must stay at 6.
        Host.fix(MapsActivityTest.onLine(MapsActivity.chemin, 1).get(0));
        MapsActivityTest.position("old", MapsActivityTest.TRAIN_A, "Vers ALGER", 40);
        Host.idle();
        assertEquals(6L, Db.value("Users/" + uid + "/points"));
    }
}
