/*
 * Tests of MyService, started when the map screen pauses during a ride. The start intent carries
 * the score, the direction and the station and line coordinates as extras, and resuming stops the
 * service again. While running, the service writes the latest position, a surChemin flag and the
 * score into Users/uid from location fixes. rideThenPause starts a ride and pauses, running fakes
 * ActivityManager's list of running services, and past picks a point far along a line.
 */
package jalledor.com.winrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    ActivityController<MapsActivity> controller;
    String uid;

    @Before
    public void setUp() {
        Host.freshProcess();
        controller = Host.signInToMap("Walid");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Starts a ride with the default spinner choice, which the service intent reports as "Vers
     * ALGER", then pauses. Returns the service intent that the pause started, or null if none.
     */
    Intent rideThenPause() {
        MapsActivity screen = controller.get();
        screen.findViewById(R.id.demarerTrain).performClick();
        screen.findViewById(R.id.ValiderTrain).performClick();
        controller.pause();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static void running(boolean running) {
        // Describes MyService as a running service. true installs it as the only entry and false
        // installs an empty list.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), MyService.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /** The first point of a line past the given share of its length, more than 400 m from every station. */
    static LatLng past(Polyline line, double share) {
        // Takes the tail of the line's points from index size × share, truncated. For example, 100
        // points with share 0.5 start at index 50, and the result is the first point there that is
        // 400 m clear of every station.
        List<LatLng> points = line.getPoints();
        Polyline rest = new Polyline(points.subList((int) (points.size() * share), points.size()));
        return MapsActivityTest.onLine(rest, 1).get(0);
    }

    @Test
    public void pausingWhileRidingStartsTheServiceWithTheLinesAndResumingStopsIt() {
        Intent service = rideThenPause();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        // The intent carries the score 0 and the same station and line points that MapsActivity
        // holds.
        assertEquals(0, service.getIntExtra("points", -1));
        assertEquals("Vers ALGER", service.getStringExtra("DirectionActuelle"));
        assertEquals(MapsActivity.gares, service.getParcelableArrayListExtra("gares"));
        assertEquals(MapsActivity.chemin.getPoints(), service.getParcelableArrayListExtra("chemin"));
        assertEquals(MapsActivity.cheminEst.getPoints(), service.getParcelableArrayListExtra("cheminEst"));

        // The service must be listed as running for resume to stop it.
        running(true);
        controller.resume();
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pausingWithoutARideStartsNothing() {
        controller.pause();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theServiceKeepsThePointsAndPositionOfTheRider() {
        // The score in the intent is replaced by 10 so each deduction is visible.
        Intent intent = rideThenPause().putExtra("points", 10);
        Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
        String user = "Users/" + uid + "/";

        Host.fix(MapsActivityTest.THENIA);                 // at a station, not riding: 3 points less
        assertEquals(7L, Db.value(user + "points"));
        assertEquals(MapsActivityTest.THENIA.latitude + "", Db.value(user + "Latitude"));
        LatLng onChemin = past(MapsActivity.chemin, 0.5);
        Host.fix(onChemin);                                 // on a line
        // A fix on a line sets surChemin to true.
        assertEquals(true, Db.value(user + "surChemin"));
        assertEquals(onChemin.longitude + "", Db.value(user + "Longitude"));
        Host.fix(36.9, 3.0);                                // away from both: one point less
        assertEquals(false, Db.value(user + "surChemin"));
        assertEquals(6L, Db.value(user + "points"));

        LatLng onEst = past(MapsActivity.cheminEst, 0.5);
        // Two well-spaced points from the start of cheminEst plus one halfway along give three
        // more on-line fixes, raising the score from 6 back to 10.
        List<LatLng> ride = new ArrayList<>(MapsActivityTest.onLine(MapsActivity.cheminEst, 2));
        ride.add(onEst);
        for (LatLng point : ride) Host.fix(point);
        assertEquals(true, Db.value(user + "surChemin"));
        assertEquals(10L, Db.value(user + "points"));     // the fourth fix on a line: 4 points more
        Host.fix(MapsActivityTest.THENIA);                 // riding now: a station is on the line
        assertEquals(10L, Db.value(user + "points"));
    }

    @Test
    public void aRepeatedStartListensOnceAndAStoppedServiceNoMore() {
        // startCommand runs twice, with ids 1 and 2. The single THENIA fix must still cost only 3
        // points, 10 down to 7, so the repeated start must not add a second listener.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, rideThenPause().putExtra("points", 10))
                .create().startCommand(0, 1).startCommand(0, 2);
        Host.fix(MapsActivityTest.THENIA);
        assertEquals(7L, Db.value("Users/" + uid + "/points"));
        // After destroy, an off-line fix that would cost a point leaves the score at 7.
        service.destroy();
        Host.fix(36.9, 3.0);
        assertEquals(7L, Db.value("Users/" + uid + "/points"));
    }

    @Test
    public void afterTheTaskIsSwipedAwayTheServiceRestartsWithItsLinesAndPoints() {
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, rideThenPause().putExtra("points", 10))
                .create().startCommand(0, 1);
        Host.fix(MapsActivityTest.THENIA);                 // 7 points
        // onTaskRemoved is expected to start a new copy of the service, and its intent is captured
        // to build a fresh instance after the old one is gone.
        service.get().onTaskRemoved(null);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.destroy();                                 // the process goes with the task
        Robolectric.buildService(MyService.class, restart).create().startCommand(0, 1);
        Host.fix(36.9, 3.0);                                // away from the lines: one point less
        // 6 shows that the restarted service carried on from the 7 points and still knew the
        // lines.
        assertEquals(6L, Db.value("Users/" + uid + "/points"));
    }

    @Test
    public void theServiceFindsTheRiderAlongTheWholeOfEachLine() {
        // No score override here, since only surChemin is checked.
        Robolectric.buildService(MyService.class, rideThenPause()).create().startCommand(0, 1);
        for (Polyline line : new Polyline[]{MapsActivity.chemin, MapsActivity.cheminEst}) {
            // Shares 0.1, 0.5 and 0.9 sample the start, middle and end of each line.
            for (double share : new double[]{0.1, 0.5, 0.9}) {
                LatLng point = past(line, share);
                Host.fix(point);
                assertEquals(point.toString(), true, Db.value("Users/" + uid + "/surChemin"));
                // An off-line fix between samples sets surChemin back to false, so each true
                // reading comes from the new point, and the longitude changes with the share.
                Host.fix(36.9, 3.0 + share);
            }
        }
    }
}
