/*
 * Runs a background service that follows the device location and keeps a points score for the
 * signed-in user in Firebase. onStartCommand reads the station list, two path lists and the
 * counters from the starting Intent, then onChangeDoing registers one LocationListener. On each
 * fix, the listener uses enGare and isSurLesFers to decide whether the user is near a station,
 * near a path or elsewhere. It then adjusts points, CalculerKm, pasChangementLocation and
 * surchemin, and writes the changed values and the coordinates under Users/<uid>. The listener is
 * removed in onDestroy, and onTaskRemoved starts a fresh copy of the service.
 */
package jalledor.com.winrah;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class MyService extends Service {

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    ArrayList<LatLng> gares;
    Location currentLocation;
    ArrayList<LatLng> chemin;
    ArrayList<LatLng> cheminEst;
    /**
     * points is the score mirrored to Firebase. CalculerKm counts on-path fixes toward a bonus.
     * pasChangementLocation must exceed 1 before that counting starts. All three default to 15
     * when the Intent lacks them.
     */
    int points, pasChangementLocation, CalculerKm;
    /**
     * Set when an on-path bonus is granted and cleared when a fix is off both paths; while true,
     * being near a station costs no points.
     */
    private boolean surchemin;


    DatabaseReference referenceBack;
    FirebaseUser firebaseUser;
    LocationListener locationListener;

    @Override
    public int onStartCommand(Intent intent, int flag, int idDemarrage){

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Expects a signed-in Firebase user, whose uid names the node that every later write
        // targets.
        referenceBack = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());

        Toast.makeText(this, "service started", Toast.LENGTH_SHORT).show();
        this.gares = intent.getParcelableArrayListExtra("gares");
        this.chemin = intent.getParcelableArrayListExtra("chemin");
        this.cheminEst = intent.getParcelableArrayListExtra("cheminEst");
        this.points = intent.getIntExtra("points", 15);
        this.pasChangementLocation = intent.getIntExtra("pasChangementLocation", 15);
        this.CalculerKm = intent.getIntExtra("CalculerKm", 15);
        onChangeDoing();
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // only onTaskRemoved restarts it.
        return START_NOT_STICKY;
    }

    // restart the service, with its stations, lines and points, when the app task is swiped away
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartIntent = new Intent(getApplicationContext(), this.getClass());
        restartIntent.setPackage(getPackageName());
        // Only points and the three lists are carried over, so the restarted service reads the
        // default 15 for pasChangementLocation and CalculerKm.
        restartIntent.putExtra("points", points).putParcelableArrayListExtra("gares", gares)
                .putParcelableArrayListExtra("chemin", chemin).putParcelableArrayListExtra("cheminEst", cheminEst);
        startService(restartIntent);
        super.onTaskRemoved(rootIntent);
    }

    // stations are checked two at a time
    private boolean enGare() {
        // Each loop pass tests index i and then i+1, because i is advanced again inside the body.
        // For a list of 5 stations it tests 0,1 / 2,3 / 4, so every station is still checked once.
        float[] d = new float[1];
        float[] dNext = new float[1];
        for (int i = 0; i < gares.size(); i++) {
            // Location.distanceBetween writes the distance in metres into d[0]; under 300 m counts
            // as being at the station.
            Location.distanceBetween(gares.get(i).latitude, gares.get(i).longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), d);
            if (d[0] < 300) {
                return true;
            }
            // Stops when the list has an odd size and the second index would fall past the end.
            if (++i == gares.size()) break;
            Location.distanceBetween(gares.get(i).latitude, gares.get(i).longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), dNext);
            if (dNext[0] < 300) {
                return true;
            }
        }
        return false;
    }

    public void exporterGeoPointToFirebase(String Latitude, String Longitude) {
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        referenceBack = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
        referenceBack.child("Longitude").setValue(Longitude);
        referenceBack.child("Latitude").setValue(Latitude);

    }

    public void onChangeDoing() {


        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Dropping any earlier listener keeps repeated onStartCommand calls from stacking several
        // listeners that would each change points.
        if (locationListener != null) locationManager.removeUpdates(locationListener);
        locationListener = new LocationListener(){
            @Override
            public void onLocationChanged(@NonNull Location location) {
                Toast.makeText(getApplicationContext(), "service rah yemchi "+ location, Toast.LENGTH_SHORT).show();
                referenceBack = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
                // TODO show here the points and time remaining
                HashMap<String, Object> values = new HashMap<>();
                currentLocation = location;

                // At a station and without a recent bonus, 3 points are taken only when at least 3
                // remain, so the score never goes negative here.
                if (enGare() && !surchemin) {
                    if (points >= 3) {
                        values.put("points", points -= 3);
                    }
                } else if (isSurLesFers(chemin,location) || isSurLesFers(cheminEst, location)) {
                    values.put("surChemin", true);
                    // client prend le train
                    // calculer si km dans le chemin est plus qu'un seuil alors points cadeau
                    if(pasChangementLocation>1){
                        CalculerKm++;
                        if(CalculerKm>18){
                            values.put("points", points += 4);
                            CalculerKm=0;
                            surchemin = true;
                        }
                    }else{
                        // When pasChangementLocation is 1 or less, on-path fixes raise it first,
                        // and bonus counting starts only after it passes 1.
                        pasChangementLocation++;
                    }
                } else {
                    // Off both paths, the score drops by 3 when above 3 and pasChangementLocation
                    // is exactly 1, and otherwise by 1 while above 0. For example, with points 2
                    // it becomes 1.
                    if (points > 3 && pasChangementLocation==1) {
                        values.put("points", points -= 3);
                    } else if (points > 0) {
                        values.put("points", points -= 1);
                    }
                    values.put("surChemin", false);
                    surchemin = false;

                }

                referenceBack = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
                // updateChildren writes only the keys put in values, so a fix that changed nothing
                // sends an empty map.
                referenceBack.updateChildren(values);

                // Coordinates are stored as strings in separate Latitude and Longitude children on
                // every fix.
                exporterGeoPointToFirebase(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        // check if application has permission to get location
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
            // Both the network and gps providers feed the same listener, at most every 8000 ms and
            // after 250 m of movement. Fixes from either provider go through the same points
            // logic.
            locationManager.requestLocationUpdates("network", 8000, 250, locationListener);
            locationManager.requestLocationUpdates("gps", 8000, 250, locationListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location updates so the listener no longer writes to Firebase after the
        // service ends.
        if (locationListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    // path points are checked two at a time
    private boolean isSurLesFers(ArrayList<LatLng> c, Location l) {
        float[] d = new float[1];
        float[] dNext = new float[1];
        for (int i = 0; i < c.size(); i++) {
            // Uses the same paired-index walk and 300 m threshold as enGare, applied to one path
            // list.
            Location.distanceBetween(c.get(i).latitude, c.get(i).longitude, l.getLatitude(), l.getLongitude(), d);
            if (d[0] < 300) {
                return true;
            }
            if (++i == c.size()) break;
            Location.distanceBetween(c.get(i).latitude, c.get(i).longitude, l.getLatitude(), l.getLongitude(), dNext);
            if (dNext[0] < 300) {
                return true;
            }
        }
        return false;
    }
}
