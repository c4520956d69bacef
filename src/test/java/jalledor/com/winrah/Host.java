package jalledor.com.winrah;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.FragmentActivity;

import com.firebase.ui.auth.SignInActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the Android host does around the app in the tests: a fresh process, the launcher, the main thread. */
public final class Host {
    private Host() {
    }

    /** A new process: an empty database, nobody signed in, and the location permissions granted. */
    public static void freshProcess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FirebaseDatabase.getInstance().reset();
        FirebaseAuth.getInstance().signOut();
    }

    /** Runs what is due on the main thread, and what other threads post to it for a while. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        idle();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The launcher starts MainActivity; the stand-in sign-in screen signs name in; the map screen opens. */
    public static ActivityController<MapsActivity> signInToMap(String name) {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        Intent signIn = nextStarted(main);
        if (signIn != null) {
            SignInActivity screen = start(SignInActivity.class, signIn).get();
            EditText field = findFirst(screen.getWindow().getDecorView(), EditText.class);
            field.setText(name);
            findFirst(screen.getWindow().getDecorView(), Button.class).performClick();
            shadowOf(main).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
            idle();
        }
        return start(MapsActivity.class, nextStarted(main));
    }

    static <V extends View> V findFirst(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findFirst(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main thread until condition holds, for at most five seconds (clustering runs on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idleFor(20);
    }

    /** The map that the activity's map fragment shows. */
    public static GoogleMap map(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /** The visible markers that are not stations: trains and groups of trains. */
    public static List<Marker> trains(GoogleMap map) {
        List<Marker> trains = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && !MapsActivity.gares.contains(marker.getPosition())) trains.add(marker);
        }
        return trains;
    }

    /** A GPS fix ten seconds after the last one, as the device's location provider would give it. */
    public static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    public static void fix(LatLng point) {
        fix(point.latitude, point.longitude);
    }
}
