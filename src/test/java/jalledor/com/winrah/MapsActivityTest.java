/*
 * Robolectric tests of the map screen: the line and station geometry, train markers built from
 * Positions records, the report-a-train flow, and ride detection. In ride detection, location
 * fixes export the rider's position and award points. position writes a Positions record whose
 * timestamp is set back by a number of minutes. onLine picks fix points along a line away from the
 * stations, and Host.fix feeds the fixes in. Each test then reads back views, map markers, toasts
 * and database values.
 */
package jalledor.com.winrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * Coordinates shared with MapsFragmentTest and MyServiceTest. AGHA is the expected camera
     * target, the named stations are line ends checked by enGare, and the TRAIN_ points serve as
     * reported train positions.
     */
    static final LatLng AGHA = new LatLng(36.7683549, 3.0570694);
    static final LatLng THENIA = new LatLng(36.7253181, 3.5529752);
    static final LatLng ZERALDA = new LatLng(36.7021646, 2.8489215);
    static final LatLng EL_AFFROUN = new LatLng(36.4734699, 2.6227605);
    static final LatLng TRAIN_A = new LatLng(36.5751507, 2.9243182);
    static final LatLng TRAIN_B = new LatLng(36.7442795, 3.2925956);
    static final LatLng TRAIN_C = new LatLng(36.6407717, 3.0197625);

    @Before
    public void setUp() {
        Host.freshProcess();
    }

    static void position(String key, LatLng at, String direction, long minutesAgo) {
        // Latitude and Longitude are stored as strings built with + "", which is why assertions
        // compare against that same string form. temps is now minus minutesAgo × 60000 ms, so
        // minutesAgo 14 puts the record 840000 ms in the past. setValue replaces any earlier
        // record under the same key.
        HashMap<String, Object> values = new HashMap<>();
        values.put("Latitude", at.latitude + "");
        values.put("Longitude", at.longitude + "");
        values.put("Chemin", direction);
        values.put("temps", System.currentTimeMillis() - minutesAgo * 60000);
        FirebaseDatabase.getInstance().getReference("Positions").child(key).setValue(values);
    }

    static String text(MapsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Points of a line, more than 400 m from every station and at least 300 m apart. */
    static List<LatLng> onLine(Polyline line, int count) {
        // Walks the line's points in order and keeps a point only if it is at least 400 m from
        // every entry in MapsActivity.gares and at least 300 m from the last kept point. It can
        // return fewer than count points if the line runs out, and callers then fail on get(i).
        List<LatLng> points = new ArrayList<>();
        // distanceBetween writes its result into d[0], so one array serves every measurement.
        float[] d = new float[1];
        for (LatLng p : line.getPoints()) {
            boolean fits = true;
            for (LatLng station : MapsActivity.gares) {
                Location.distanceBetween(p.latitude, p.longitude, station.latitude, station.longitude, d);
                // A single station closer than 400 m rejects the point, and later stations cannot
                // set fits back to true.
                if (d[0] < 400) fits = false;
            }
            if (!points.isEmpty()) {
                LatLng last = points.get(points.size() - 1);
                Location.distanceBetween(p.latitude, p.longitude, last.latitude, last.longitude, d);
                if (d[0] < 300) fits = false;
            }
            if (fits) points.add(p);
            // Stops once count points are kept, so only the start of the line is used.
            if (points.size() == count) break;
        }
        return points;
    }

    @Test
    public void anInterruptedPermissionRequestLeavesTheLocationOff() {
        // Both location permissions are denied, so the screen cannot get a location. The empty
        // result arrays that follow must then leave it showing no toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity screen = Host.signInToMap("Lina").get();
        screen.onRequestPermissionsResult(1234, new String[0], new int[0]);   // the dialog was dismissed
        Host.idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theMapShowsTheFourLinesAndThirtyStationsOverAlgiers() {
        // One polyline per line and one marker per station, so 4 and 30, with the camera and zoom
        // bounds checked right after start.
        GoogleMap map = Host.map(Host.signInToMap("Lina").get());
        assertEquals(4, map.getPolylines().size());
        assertEquals(30, map.getMarkers().size());
        assertEquals(30, MapsActivity.gares.size());
        assertEquals(AGHA, map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);
        assertEquals(9f, map.getMinZoomLevel(), 0);
        assertEquals(15f, map.getMaxZoomLevel(), 0);
    }

    @Test
    public void trainsOfTheLastFifteenMinutesAreShownAndOlderOnesAreNot() {
        // Ages 3, 14 and 16 minutes straddle the fifteen-minute window: the first two fall inside
        // it and the third does not, so exactly two train markers are expected.
        position("1", TRAIN_A, "Vers ALGER", 3);
        position("2", TRAIN_B, "Vers THENIA", 14);
        position("3", TRAIN_C, "Vers EL AFFROUN", 16);
        MapsActivity screen = Host.signInToMap("Lina").get();
        final GoogleMap map = Host.map(screen);
        // Positions arrive asynchronously, so the test polls with Host.waitFor until two trains
        // appear before asserting.
        Host.waitFor(() -> Host.trains(map).size() == 2);
        assertEquals(2, Host.trains(map).size());
        assertEquals(View.GONE, screen.findViewById(R.id.NonTrainLayout).getVisibility());
    }

    @Test
    public void withoutTrainsTheNoticeShowsAndItsButtonHidesIt() {
        // A single 40-minute-old record is outside the window, so the screen has no train to show
        // and must display the notice.
        position("old", TRAIN_A, "Vers ALGER", 40);
        MapsActivity screen = Host.signInToMap("Lina").get();
        // Waits a fixed time instead of for a condition, because the expected state is the absence
        // of markers.
        Host.idleFor(300);
        assertEquals(0, Host.trains(Host.map(screen)).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.NonTrainLayout).getVisibility());
        screen.findViewById(R.id.comprisBtn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.NonTrainLayout).getVisibility());
    }

    @Test
    public void tappingATrainShowsItsTimeDirectionAndOnePerson() {
        // TRAIN_A lies south of latitude 36.6 and TRAIN_B north of it, which is how the loop below
        // tells which marker it tapped. Age 0 must read "Maintenant" and age 6 "il y a 6 minutes".
        position("1", TRAIN_A, "Vers ZERALDA", 0);
        position("2", TRAIN_B, "Vers THENIA", 6);
        MapsActivity screen = Host.signInToMap("Lina").get();
        final GoogleMap map = Host.map(screen);
        Host.waitFor(() -> Host.trains(map).size() == 2);
        assertEquals(2, Host.trains(map).size());
        for (Marker train : Host.trains(map)) {
            map.clickMarker(train);
            boolean now = train.getPosition().latitude < 36.6;
            assertEquals(View.VISIBLE, screen.findViewById(R.id.infoTrainLayout).getVisibility());
            assertEquals(now ? "Maintenant" : "il y a 6 minutes", text(screen, R.id.tempsTrain));
            assertEquals(now ? "Vers ZERALDA" : "Vers THENIA", text(screen, R.id.TrainVers));
            assertEquals("une personne connectée dans ce train", text(screen, R.id.nombrePersonnes));
        }
        // The chat button is expected to answer only with a toast.
        screen.findViewById(R.id.chatBtn).performClick();
        Host.idle();
        assertEquals("le chat est desactivé à cause des politiques internes !", ShadowToast.getTextOfLatestToast());
        // A tap on empty map closes the train panel.
        map.clickMap(AGHA);
        assertEquals(View.GONE, screen.findViewById(R.id.infoTrainLayout).getVisibility());
    }

    @Test
    public void tappingAGroupShowsTheMajorityDirectionTheNewestTimeAndTheCount() {
        // Five positions 0.0002° apart in latitude form one group. ALGER appears three times and
        // THENIA twice, so ALGER is the majority. Ages are 12 − 2i, that is 12, 10, 8, 6 and 4
        // minutes, so the newest is 4, matching "il y a 4 minutes".
        String[] directions = {"Vers THENIA", "Vers ALGER", "Vers ALGER", "Vers THENIA", "Vers ALGER"};
        for (int i = 0; i < directions.length; i++) {
            position("p" + i, new LatLng(TRAIN_B.latitude + i * 0.0002, TRAIN_B.longitude), directions[i], 12 - i * 2);
        }
        MapsActivity screen = Host.signInToMap("Lina").get();
        final GoogleMap map = Host.map(screen);
        // All five records must collapse into a single train marker.
        Host.waitFor(() -> Host.trains(map).size() == 1);
        map.clickMarker(Host.trains(map).get(0));
        assertEquals("Vers ALGER", text(screen, R.id.TrainVers));
        assertEquals("il y a 4 minutes", text(screen, R.id.tempsTrain));
        assertEquals("5 personnes connectées dans ce train", text(screen, R.id.nombrePersonnes));
    }

    @Test
    public void reportingASeenTrainAddsAPositionWithItsDirectionAndTwoPoints() {
        MapsActivity screen = Host.signInToMap("Lina").get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        GoogleMap map = Host.map(screen);
        // Markers are counted before the report so the new one is found at index before, the end
        // of the list.
        int before = map.getMarkers().size();
        screen.findViewById(R.id.AjouterTrainFloat).performClick();
        Marker added = map.getMarkers().get(before);
        // The new marker starts at AGHA and is dragged to the seen point before it is validated.
        assertEquals(AGHA, added.getPosition());
        LatLng seen = new LatLng(36.7563153, 3.0656);
        map.dragMarker(added, seen);
        screen.findViewById(R.id.validerMarker).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.DirectionTrainLayout).getVisibility());
        ((Spinner) screen.findViewById(R.id.choixCheminSpinner)).setSelection(3);
        // With spinner index 3 chosen above, validating stores Chemin "Vers THENIA" together with
        // the dragged coordinates and the user's id.
        screen.findViewById(R.id.ValiderTrain).performClick();
        Host.idle();

        // Positions is expected to hold only this report, so its first child is the one checked.
        DataSnapshot positions = Db.snapshot("Positions");
        DataSnapshot reported = positions.getChildren().iterator().next();
        assertEquals("Vers THENIA", reported.child("Chemin").getValue(String.class));
        assertEquals(seen.latitude + "", reported.child("Latitude").getValue(String.class));
        assertEquals(seen.longitude + "", reported.child("Longitude").getValue(String.class));
        assertEquals(uid, reported.child("id").getValue(String.class));
        // Reporting a train adds 2 points to a user who starts at 0, and the temporary marker and
        // direction panel go away.
        assertEquals(2L, Db.value("Users/" + uid + "/points"));
        assertFalse(map.getMarkers().contains(added));
        assertEquals(View.GONE, screen.findViewById(R.id.DirectionTrainLayout).getVisibility());
    }

    @Test
    public void cancellingOrSayingNoRemovesTheReportedMarker() {
        MapsActivity screen = Host.signInToMap("Lina").get();
        GoogleMap map = Host.map(screen);
        int before = map.getMarkers().size();
        screen.findViewById(R.id.AjouterTrainFloat).performClick();
        // First path: cancel before validating, which must remove the marker and hide the validate
        // button.
        screen.findViewById(R.id.annulerMarker).performClick();
        assertEquals(before, map.getMarkers().size());
        assertEquals(View.GONE, screen.findViewById(R.id.validerMarker).getVisibility());

        screen.findViewById(R.id.AjouterTrainFloat).performClick();
        // Second path: validate the position, then answer Refuser. In neither path is anything
        // written to Positions, as the final null check shows.
        screen.findViewById(R.id.validerMarker).performClick();
        screen.findViewById(R.id.Refuser).performClick();
        assertEquals(before, map.getMarkers().size());
        assertEquals(View.GONE, screen.findViewById(R.id.DirectionTrainLayout).getVisibility());
        assertEquals(null, Db.value("Positions"));
    }

    @Test
    public void aRideOnALineIsConfirmedExportedAndPaidThenEndsOffTheLines() {
        MapsActivity screen = Host.signInToMap("Lina").get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FloatingActionButton button = screen.findViewById(R.id.demarerTrain);
        button.performClick();
        assertEquals("J'ai quitté le train", button.getLabelText());
        ((Spinner) screen.findViewById(R.id.choixCheminSpinner)).setSelection(1);
        // Spinner index 1 selects the direction that later shows up as "Vers EL AFFROUN" in the
        // exported record.
        screen.findViewById(R.id.ValiderTrain).performClick();

        Host.fix(AGHA);   // at a station before the ride: ignored
        // Eight well-spaced points of chemin, each at least 400 m from every station.
        List<LatLng> line = onLine(MapsActivity.chemin, 8);
        // The first three fixes on the line do not confirm the ride. The fourth shows the progress
        // bar and is the first to be exported to Positions/uid.
        for (int i = 0; i < 3; i++) Host.fix(line.get(i));
        assertEquals(View.GONE, screen.findViewById(R.id.train_progress).getVisibility());
        assertNotNull(line.get(3));
        Host.fix(line.get(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.train_progress).getVisibility());
        assertEquals("Vers EL AFFROUN", Db.value("Positions/" + uid + "/Chemin"));
        assertEquals(line.get(3).latitude + "", Db.value("Positions/" + uid + "/Latitude"));
        // Fixes five to seven still leave the score at 0.
        for (int i = 4; i < 7; i++) Host.fix(line.get(i));
        assertEquals(0L, Db.value("Users/" + uid + "/points"));
        Host.fix(line.get(7));                                         // the eighth fix on the line: 1 point
        assertEquals(1L, Db.value("Users/" + uid + "/points"));

        for (int i = 0; i < 6; i++) Host.fix(36.9 + i * 0.01, 3.0);   // at sea: still exported for a while
        // The last of the six off-line fixes, latitude 36.95, is still the exported value.
        assertEquals((36.9 + 5 * 0.01) + "", Db.value("Positions/" + uid + "/Latitude"));
        Host.fix(36.97, 3.0);                                          // then the ride ends
        // Once the ride has ended, even a fix back on the line leaves the exported latitude at
        // 36.95.
        Host.fix(line.get(0));
        assertEquals((36.9 + 5 * 0.01) + "", Db.value("Positions/" + uid + "/Latitude"));

        button.performClick();
        assertEquals("Je suis en train", button.getLabelText());
    }

    @Test
    public void leavingTheTrainStopsTheDetectionAndEachRideListensOnce() {
        // Keeps the controller so the activity can be destroyed mid-ride at the end.
        ActivityController<MapsActivity> controller = Host.signInToMap("Lina");
        MapsActivity screen = controller.get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        FloatingActionButton button = screen.findViewById(R.id.demarerTrain);
        List<LatLng> line = onLine(MapsActivity.chemin, 5);
        button.performClick();
        screen.findViewById(R.id.Refuser).performClick();   // "Non": no ride yet
        // The listener count after a refused start is the baseline. Confirming a ride must not
        // change the number of registered location listeners.
        int listeners = shadowOf(manager).getLocationUpdateListeners().size();
        button.performClick();
        screen.findViewById(R.id.ValiderTrain).performClick();
        assertEquals(listeners, shadowOf(manager).getLocationUpdateListeners().size());
        // Four fixes confirm the ride and export line.get(3).
        for (int i = 0; i < 4; i++) Host.fix(line.get(i));
        assertEquals(line.get(3).latitude + "", Db.value("Positions/" + uid + "/Latitude"));
        button.performClick();                    // "J'ai quitté le train"
        // After leaving the train, a fifth fix is not exported, so the latitude stays at
        // line.get(3).
        Host.fix(line.get(4));
        assertEquals(line.get(3).latitude + "", Db.value("Positions/" + uid + "/Latitude"));
        button.performClick();
        screen.findViewById(R.id.ValiderTrain).performClick();
        controller.pause().stop().destroy();              // riding when the screen goes
        // Destroying the screen during a ride must leave no location listener registered.
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void enGareKnowsEveryEndStation() {
        MapsActivity screen = Host.signInToMap("Lina").get();
        // A ride is started with the default spinner choice before the fixes. enGare must then be
        // true at each end station and false at 36.9, 3.0.
        screen.findViewById(R.id.demarerTrain).performClick();
        screen.findViewById(R.id.ValiderTrain).performClick();
        for (LatLng station : new LatLng[]{EL_AFFROUN, THENIA, ZERALDA}) {
            Host.fix(station);
            assertTrue(station.toString(), screen.enGare());
        }
        Host.fix(36.9, 3.0);
        assertFalse(screen.enGare());
    }
}
