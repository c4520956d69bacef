/*
 * Shows a map with three rail polylines and station markers, tracks the device with
 * LocationManager, and decides from distances whether the user is riding a train. While riding,
 * fixes are written under "Positions" and points are credited under "Users/<uid>"; 4 points buy a
 * view of recent positions, drawn as clusters. The location listener, the show button and the
 * Positions listener share the counters, the surchemin and dejaAffiche flags and the local copy of
 * points. onMapReady must build the polylines and stations before a fix can be judged, and
 * clusterItems must run before loadUsersPos. onDestroyView unregisters the three listeners.
 */
package jalledor.com.winrah;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import jalledor.com.winrah.Wrapper.MyMarker;
import jalledor.com.winrah.Wrapper.Position;
import jalledor.com.winrah.Wrapper.User;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeWarningDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class MapsFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Starts as an empty User so exporterGeoPointToFirebase has an object to read getChemin from
     * before the first Users snapshot arrives; after that, every snapshot of Users/<uid> replaces
     * it.
     */
    User currentUserWrapper;
    private AdView mAdView;
    private GoogleMap mMap;
    FusedLocationProviderClient fusedLocationClient;
    private ArrayList<MyMarker> mMarkers = new ArrayList<>();
    /**
     * Created fresh by each clusterItems call. loadUsersPos calls clearItems on it straight away,
     * so clusterItems has to run first on every path that shows positions.
     */
    private ClusterManager<MyMarker> mClusterManager;
    ArrayList<User> mUsers;
    File file;
    FileOutputStream fileOutputStream;
    private static final int IMAGE_REQUEST = 1;
    private static final int SE_DECONNECTER = 1;
    private static final int DELETE = 2;
    RelativeLayout avoirPointsPanel;
    RelativeLayout mainPanel;
    RelativeLayout trouvePerduPanel;
    Spinner spinnerChemin;
    Spinner spinnerSexe;
    TextView nomPren;
    TextInputEditText nomPrenBig;
    CircleImageView profilePhoto;
    ImageView profilePicture;
    CircleProgress trainProgress;
    private Uri imageUri;
    Button afficherTrainsBtn;
    /**
     * Local copy of Users/<uid>/points, refreshed by the Users listener. Every points write here
     * sends an absolute total computed from this copy (points - 4, points + 1, points + 4), not an
     * increment done on the server, so the written value depends on how fresh this copy is.
     */
    int points;
    TextView pointsAquis;
    /**
     * Station coordinates, index-aligned with nomGares. The list stays null until onMapReady calls
     * remplirGares, and the location listener returns early while it is null.
     */
    ArrayList<LatLng> gares;
    ArrayList<String> nomGares;
    /**
     * The three rail polylines, created in onMapReady before the station lists. isSurLesFers reads
     * their vertices to decide whether a fix is near a track.
     */
    Polyline chemin;
    Polyline cheminEst;
    Polyline cheminZeralda;
    LinearLayout  infoTrainLayout;

    FirebaseUser firebaseUser;
    /**
     * Kept in a field so onDestroyView can detach the same instance from Users/<uid>. readData
     * overwrites it on each call.
     */
    ValueEventListener initValueEventListener;
    /**
     * Listener on the whole Positions node. loadUsersPos detaches the old one before attaching a
     * new one so snapshots are not handled twice, and onDestroyView detaches it only if one was
     * set.
     */
    ValueEventListener positionsListener;
    /**
     * Built by onChangeDoing and registered for both the network and GPS providers. onDestroyView
     * removes it from the LocationManager.
     */
    LocationListener locationListener;
    /**
     * Shared reference that onLocationChanged and exporterGeoPointToFirebase both reassign. Each
     * of them points it at its own node just before writing.
     */
    DatabaseReference reference;
    StorageReference storageReference;
    private StorageTask uploadTask;

    boolean onpause;
    /**
     * Incremented once at the end of every fix the listener handles after the map is ready.
     */
    int pasChangementLocation;
    /**
     * Counts fixes that fell within 350 m of a track. Only the post-increment in onLocationChanged
     * changes it and nothing resets it. Once it has passed 6, any later on-track fix sets
     * surchemin again at once.
     */
    int CalculerKm;
    /**
     * Grace counter for fixes that are off every track while surchemin is set. It allows 6 more
     * exports before the trip is treated as ended, and any on-track fix resets it to 0.
     */
    int CalculerOutTrain;
    /**
     * Progress toward the next point. Each step shows as 20 % on trainProgress, and one point is
     * credited when it reaches 5, after which it drops back to 0.
     */
    int CalculerDistanceTrain;
    /**
     * True while the user is judged to be on a train. While it is set, fixes near stations are
     * still processed and positions are exported.
     */
    boolean surchemin;
    boolean connection;
    boolean connectionMap;
    /**
     * Set once recent positions are being shown, whether by the button or by the automatic start
     * in onLocationChanged. It stops the automatic start from running again.
     */
    boolean dejaAffiche;
    /**
     * Reset to 0 whenever the show button starts a display.
     */
    int handlerNbrFois;
    // ***********************************************************************onCreate***********************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_maps, container, false);
    }

    /**
     * Sets up the map view, the Users listener, the points dialogs, the show button, the location
     * listener and the ad. A signed-in Firebase user is required, because getUid is called on the
     * current user without a null check.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A MapView needs its host to forward onCreate with the saved state before getMapAsync.
        // onMapReady then runs later, once the map is loaded.
        mapView = view.findViewById(R.id.mapFragment);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        currentUserWrapper = new User();
        // Attaches the listener from readData to this user's node. It fires once with the current
        // data and again on every change, each time refreshing currentUserWrapper and points.
        FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid()).addValueEventListener(readData(new FirebaseInitCallBack() {
            @Override
            public void onCallback(User aUser) {
                currentUserWrapper = aUser;
                points = aUser.getPoints();
            }
        }));
        trainProgress = view.findViewById(R.id.train_progressFragment);
        afficherTrainsBtn = view.findViewById(R.id.afficherTrainsBtnFragment);
        // Tests points as it stands at this moment. The listener above fills it asynchronously, so
        // the value it delivers is not waited for here. With 4 or more points the button is
        // offered; with fewer, the button is hidden and an error dialog explains the shortfall.
        if (points >= 4) {
            afficherTrainsBtn.setVisibility(View.VISIBLE);
        }else {
            afficherTrainsBtn.setVisibility(View.GONE);
            new AwesomeErrorDialog(getContext())
                    .setTitle("Manque de points")
                    .setMessage("Cher utilisateur, vous ne pouvez pas voir les positions des trains." +
                            "Veuillez utiliser" +
                            "l'application pendant le mouvement de train pour avoir plus de points.")
                    .setColoredCircle(R.color.dialogErrorBackgroundColor)
                    .setCancelable(true)
                    .setButtonText(getString(R.string.dialog_ok_button))
                    .setButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
                    .setButtonText(getString(R.string.dialog_ok_button))
                    .setErrorButtonClick(new Closure() {
                        @Override
                        public void exec() {
                        }
                    })
                    .show();
        }
        // A warning is added when 4 to 8 points remain. For example, with points = 6 the button is
        // visible and the warning title reads "il vous reste 6 points".
        if (points<=8 && points>=4){
            new AwesomeWarningDialog(getContext())
                    .setTitle("il vous reste " + points + " points")
                    .setMessage("Cher utilisateur, vos points arrivent à finir , veuillez utiliser l'application pendant le mouvement de train pour en avoir plus")
                    .setColoredCircle(R.color.dialogWarningBackgroundColor)
                    .setCancelable(true)
                    .setButtonText(getString(R.string.dialog_ok_button))
                    .setWarningButtonClick(new Closure() {
                        @Override
                        public void exec() {
                        }
                    })
                    .show();
        }
        // A click checks points again, because the Users listener may have changed it since the
        // view was built. Below 4 the click does nothing.
        afficherTrainsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
                if (points >= 4) {
                    handlerNbrFois = 0;
                    // The cluster manager is built before loadUsersPos uses it. Setting
                    // dejaAffiche stops onLocationChanged from starting the display a second time.
                    clusterItems();
                    loadUsersPos();
                    dejaAffiche = true;
                    afficherTrainsBtn.setVisibility(View.GONE);
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    // Charges 4 points by writing the new total. For example, points = 10 writes
                    // 6, and the Users listener then brings the local copy down to 6.
                    hashMap.put("points", points - 4);
                    reference.updateChildren(hashMap);

                }
            }
        });
        // Registers the location listener now, even though the map may still be loading. The null
        // check on gares in the listener covers fixes that arrive before onMapReady.
        onChangeDoing();

        infoTrainLayout = view.findViewById(R.id.infoTrainLayoutFragment);
        MobileAds.initialize(getContext());
        mAdView = view.findViewById(R.id.adViewFragment);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The parent's onViewCreated is called only after all setup is done.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Wraps a callback in a ValueEventListener and stores it in initValueEventListener for later
     * removal. Any exception thrown while mapping the snapshot to User or inside the callback is
     * caught and dropped. A cancelled read is ignored.
     */
    private ValueEventListener readData(final FirebaseInitCallBack firebaseInitCallBack) {
        initValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    User firebaseAUser = snapshot.getValue(User.class);
                    firebaseInitCallBack.onCallback(firebaseAUser);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        return initValueEventListener;
    }

    /**
     * Hands the mapped User from readData back to onViewCreated.
     */
    private interface FirebaseInitCallBack {
        void onCallback(User aUser);
    }


    /**
     * MapView does not follow the fragment lifecycle by itself, so each lifecycle call is
     * forwarded to it. Start and resume go to the parent first.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Pause and stop reach the MapView before the parent, the reverse of the start order.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    /**
     * Destroys the map view and detaches everything this fragment registered: location updates,
     * the Users/<uid> listener and, if one was attached, the Positions listener. getActivity() and
     * firebaseUser are used without null checks here.
     */
    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid()).removeEventListener(initValueEventListener);
        if (positionsListener != null) FirebaseDatabase.getInstance().getReference("Positions").removeEventListener(positionsListener);
        super.onDestroyView();
    }

    // ***********************************************************************end onCreate***********************************************************************


    // ***********************************************************************Get Location***********************************************************************
    private Location currentLocation;
    private final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private boolean mLocationPermissionGranted = false;
    /**
     * Zoom that getDeviceLocation asks for. onMapReady pins zoom at 12, so the camera is clamped
     * to that level.
     */
    private static final float DEFAULT_ZOOM = 15f;
    private MapView mapView;
    /**
     * An int field that shares its name with the method enGare(); Java keeps fields and methods in
     * separate namespaces.
     */
    int enGare =0;

    /**
     * Builds the station lists and puts one marker per station on the map. It uses mMap, so it
     * runs only from onMapReady, and it must come after the polylines there.
     */
    private void remplirGares() {
        gares = new ArrayList<>();
        nomGares = new ArrayList<String>();

        // Each station is added to gares and nomGares together so that the same index refers to
        // the same station in both lists. Adding to only one list would shift every later name
        // onto the wrong coordinates. The list holds 30 stations, an even count, which is what
        // enGare's two-at-a-time loop relies on to reach the last one.
        LatLng gare = new LatLng(36.4734699, 2.6227605);
        gares.add(gare);
        nomGares.add("EL AFFROUN");

        gare = new LatLng(36.4710308, 2.6909626);
        gares.add(gare);
        nomGares.add("MOUZAIA");

        gare = new LatLng(36.4644491, 2.7373451);
        gares.add(gare);
        nomGares.add("CHIFA");

        gare = new LatLng(36.4792814, 2.8178684);
        gares.add(gare);
        nomGares.add("BLIDA");

        gare = new LatLng(36.5196985, 2.8527909);
        gares.add(gare);
        nomGares.add("BENI MERED");

        gare = new LatLng(36.5651507, 2.9143182);
        gares.add(gare);
        nomGares.add("BOUFARIK");

        gare = new LatLng(36.6307717, 3.0097625);
        gares.add(gare);
        nomGares.add("BIR TOUTA");

        gare = new LatLng(36.6669507, 3.052256);
        gares.add(gare);
        nomGares.add("BABA ALI");

        gare = new LatLng(36.688947, 3.078228);
        gares.add(gare);
        nomGares.add("AIN NAADJA");

        gare = new LatLng(36.696829, 3.0949505);
        gares.add(gare);
        nomGares.add("GUE DE CONSTANTINE");

        gare = new LatLng(36.7221114, 3.1327658);
        gares.add(gare);
        nomGares.add("EL HERRACH");

        gare = new LatLng(36.7350418, 3.1199608);
        gares.add(gare);
        nomGares.add("CAROUBIER");

        gare = new LatLng(36.7455135, 3.0937959);
        gares.add(gare);
        nomGares.add("HUSSEIN DEY");

        gare = new LatLng(36.7563153,3.065563 );
        gares.add(gare);
        nomGares.add("ATELIERS");

        gare = new LatLng(36.7683549,3.0570694);
        gares.add(gare);
        nomGares.add("AGHA");

        gare = new LatLng(36.7794085,3.0617707);
        gares.add(gare);
        nomGares.add("ALGER");

        gare = new LatLng(36.7037008,3.1704015);
        gares.add(gare);
        nomGares.add("OUED SMAR");

        gare = new LatLng(36.7070407,3.1860306);
        gares.add(gare);
        nomGares.add("BEB EZZOUAR");

        gare = new LatLng(36.7146946,3.2107268);
        gares.add(gare);
        nomGares.add("DAR EL BEIDA");

        gare = new LatLng(36.7342795,3.2825956);
        gares.add(gare);
        nomGares.add("ROUIBA");

        gare = new LatLng(36.7351458,3.3421015);
        gares.add(gare);
        nomGares.add("REGHAIA");

        gare = new LatLng(36.7405241,3.4128569);
        gares.add(gare);
        nomGares.add("BOUDOUAOU");

        gare = new LatLng(36.7536328,3.4355054);
        gares.add(gare);
        nomGares.add("CORSO");

        gare = new LatLng(36.7534351,3.473416);
        gares.add(gare);
        nomGares.add("BOUMERDES");

        gare = new LatLng(36.7314837,3.5010325);
        gares.add(gare);
        nomGares.add("TIDJELABINE");

        gare = new LatLng(36.7253181,3.5529752);
        gares.add(gare);
        nomGares.add("THENIA");

        gare = new LatLng(36.6395038,2.9346995);
        gares.add(gare);
        nomGares.add("TESSALA EL MERDJA");

        gare = new LatLng(36.6802461,2.8918286);
        gares.add(gare);
        nomGares.add("SIDI ABDELLAH ");

        gare = new LatLng(36.6919229,2.8713871);
        gares.add(gare);
        nomGares.add("L'UNIVERSITE");

        gare = new LatLng(36.7021646,2.8489215 );
        gares.add(gare);
        nomGares.add("ZERALDA");

        // Marker titles come from nomGares and positions from gares at the same index. Every call
        // adds a fresh set of markers, so calling this again would stack duplicates.
        for(int i=0;i<nomGares.size();i++) {

            MarkerOptions markerOptions =new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gare_im))
                    .title(nomGares.get(i))
                    .position(gares.get(i));

            mMap.addMarker(markerOptions);
        }

    }

    /**
     * Returns true when the location is under 350 m from a tested vertex of the polyline, using
     * straight-line distance to the vertices themselves, not to the segments between them. The
     * loop stops at size - 2, so the last vertex is never tested.
     */
    private boolean isSurLesFers(Polyline chemin,Location currentLocation) {
        ArrayList<LatLng> pointsChemin = (ArrayList<LatLng>) chemin.getPoints();
        float[] locationResult = new float[1];
        for (int i = 0; i < pointsChemin.size() - 1; i++) {
            // distanceBetween writes the distance in metres into locationResult[0]. A point on the
            // track halfway between two vertices that are d apart is about d/2 from each, so
            // wherever consecutive vertices are more than about 700 m apart there is a stretch of
            // track that counts as off it.
            Location.distanceBetween(pointsChemin.get(i).latitude,pointsChemin.get(i).longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), locationResult);
            if (locationResult[0] < 350) return true;
        }
        return false;
    }

    /**
     * Creates the location listener that drives the on-train logic, then registers it with
     * LocationManager. If neither location permission is granted, the listener is created but
     * never registered.
     */
    public void onChangeDoing() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (gares == null) return;   // the map is not ready yet: no stations nor lines
                reference = FirebaseDatabase.getInstance().getReference("Positions").child(firebaseUser.getUid());
                // Holds only the points update. It stays empty unless a point is earned on this
                // fix, and it is still sent at the end.
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // Stored in the field before enGare() runs, because enGare() reads the field
                // instead of taking a parameter.
                currentLocation = location;
                    // Fixes near a station are skipped unless a trip is already under way.
                    // enGare() runs first, and when it returns false surchemin is not even read.
                    if ((!enGare()||surchemin) ) {
                        // Off all three lines. Each polyline exists here because onMapReady builds
                        // them before it sets gares.
                        if (!isSurLesFers(chemin, location) && !isSurLesFers(cheminEst, location) && !isSurLesFers(cheminZeralda, location)) {
                            // Off the tracks: keep exporting a few more positions before leaving the train
                            if (surchemin && CalculerOutTrain >= 0 && CalculerOutTrain++ < 6) {
                                exporterGeoPointToFirebase(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            }else {
                                surchemin=false;
                                CalculerOutTrain = 0;
                            }
                        }else {
                            // Near a track, so any off-track grace run in progress is cancelled.
                            CalculerOutTrain = 0;
                            // The notice is shown only while CalculerKm is 0 or 1, which means on
                            // the first two on-track fixes.
                            if (CalculerKm < 2) {
                                Toast.makeText(getContext(), "Il semble que vous êtes en train, veuillez attendre quelques instants pour la confirmation et l'affichage de  l'indicateur de points  ", Toast.LENGTH_SHORT).show();

                            }
                            // Uses a post-increment. The first six on-track fixes read 0 to 5 and
                            // do not pass; the seventh reads 6 and sets surchemin. The automatic
                            // display does not deduct points, unlike the button.
                            if (CalculerKm++ > 5) {
                                surchemin=true;
                                if (!dejaAffiche){
                                    clusterItems();
                                    loadUsersPos();
                                    dejaAffiche=true;
                                    afficherTrainsBtn.setVisibility(View.GONE);
                                }
                            }
                            // Tested after the increment above, so it is true for the first four
                            // on-track fixes (CalculerKm 1 to 4). They bring CalculerDistanceTrain
                            // to 4 before surchemin exists; fixes five and six leave it alone.
                            if (CalculerKm < 5) CalculerDistanceTrain++;
                            // A worked trace from the start: on fix seven the progress shows 4 ×
                            // 20 = 80 %, the position is exported, and the counter goes 4 → 5
                            // without a point. On fix eight the progress shows 100 %, the counter
                            // reads 5, one point is queued and the counter is reset to 0. After
                            // that, one point is earned every fifth on-train fix.
                            if (surchemin) {
                                trainProgress.setVisibility(View.VISIBLE);
                                trainProgress.setProgress(CalculerDistanceTrain*20);
                                exporterGeoPointToFirebase(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                                if (CalculerDistanceTrain++ >= 5) {
                                    hashMap.put("points", points + 1);
                                    CalculerDistanceTrain = 0;
                                }
                            }
                        }
                    }
                // The update goes to Users/<uid> on every fix that gets past the gares check,
                // including fixes where the map is empty and nothing changes.
                reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
                reference.updateChildren(hashMap);
                pasChangementLocation++;
            }
            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }
            @Override
            public void onProviderEnabled(String s) {
            }
            @Override
            public void onProviderDisabled(String s) {
            }
        };
        // The listener is registered if either location permission is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Both providers feed the same listener, with at least 3000 ms and 80 m between updates. A
        // network fix and a GPS fix each advance the counters, so a single move can count twice.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 80, locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 80, locationListener);
    }

    /**
     * Returns true when currentLocation is under 300 m from any station. It reads the
     * currentLocation field, so onLocationChanged must set it first. With 30 stations the pairs
     * (0,1) … (28,29) cover them all; with an odd count such as 31 the loop would end at i = 30
     * and the last station would never be tested.
     */
    private boolean enGare() {
        float[] distance=new float[1];
        float[] distanceSuivante=new float[1];
        // Stations are compared two by two, so the index advances twice per pass
        for (int i=0;i<gares.size()-1;i++){
            Location.distanceBetween(gares.get(i).latitude,gares.get(i).longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), distance);
            if(distance[0]<300) return true;
            i++;
            Location.distanceBetween(gares.get(i).latitude,gares.get(i).longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), distanceSuivante);
            if(distanceSuivante[0]<300) return true;
        }
        return false;
    }
    //***********************************************************************end Get Location***********************************************************************


    // ***********************************************************************Map***********************************************************************
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Minimum and maximum zoom are both 12, which fixes the zoom level. moveCamera requests
        // for 15 or 2 end up at 12.
        mMap = googleMap;
        mMap.setMinZoomPreference(12);
        mMap.setMaxZoomPreference(12);
        // mLocationPermissionGranted starts false, and only getLocationPermission and
        // onRequestPermissionsResult set it. Until one of them has set it, the my-location layer
        // and its button stay off.
        if (mLocationPermissionGranted) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        // A tap on the map hides the train info panel and brings the ad back, undoing what a
        // cluster click does.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                infoTrainLayout.clearAnimation();
                infoTrainLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        connectionMap = true;
        // The polylines are built before remplirGares assigns gares. The location listener checks
        // only gares, so this order guarantees that the polylines exist whenever a fix gets
        // through.
        chemin=addCheminDeFerOuest();
        cheminEst=addCheminDeFerEst();
        cheminZeralda=addCheminDeFerZeralda();
        remplirGares();
    }

    /**
     * Draws a non-clickable polyline through the listed vertices in order and returns it, so
     * isSurLesFers can test distances to those same vertices. The spacing between vertices sets
     * how well on-track detection works along this line.
     */
    private Polyline addCheminDeFerEst() {
        return mMap.addPolyline(new PolylineOptions()
                .clickable(false)
                .add(
                        new LatLng(36.725444281473756,  3.5518752224743366),
                        new LatLng(36.725584301166236,  3.5506819747388363),
                        new LatLng(36.72578446101397,  3.549572294577956),
                        new LatLng(36.72597569413483,  3.5484539810568094),
                        new LatLng(36.726121539250016,  3.54734824039042),
                        new LatLng(36.726193372160196,  3.5461710020899773),
                        new LatLng(36.72617438714951,  3.5449955239892006),
                        new LatLng(36.72614010516554,  3.5437939781695604),
                        new LatLng(36.72622539103031,  3.5426282230764627),
                        new LatLng(36.72633125446737,  3.5414585284888744),
                        new LatLng(36.72653371933848,  3.5403553023934364),
                        new LatLng(36.72682930715382,  3.5392282716929913),
                        new LatLng(36.7271101847291,  3.5381161607801914),
                        new LatLng(36.72718905843794,  3.53695509955287),
                        new LatLng(36.72725053969771,  3.5358110535889864),
                        new LatLng(36.7273234622553,  3.534692069515586),
                        new LatLng(36.727363779209554,  3.5335674695670605),
                        new LatLng(36.727397348731756,  3.5323637444525957),
                        new LatLng(36.727418513037264,  3.531168233603239),
                        new LatLng(36.727465032599866,  3.529984373599291),
                        new LatLng(36.72748343087733,  3.528805710375309),
                        new LatLng(36.72746138647199,  3.5276767518371344),
                        new LatLng(36.72737346030772,  3.526483252644539),
                        new LatLng(36.7271524714306,  3.52538438513875),
                        new LatLng(36.7267742799595,  3.5242889542132616),
                        new LatLng(36.72637471463531,  3.523281281813979),
                        new LatLng(36.72602183651179,  3.522244691848755),
                        new LatLng(36.725685177370906,  3.5211056750267744),
                        new LatLng(36.72549096867442,  3.5200115013867617),
                        new LatLng(36.725455513224006,  3.5188164096325636),
                        new LatLng(36.72546397894621,  3.5176601260900497),
                        new LatLng(36.72562717460096,  3.5165537986904383),
                        new LatLng(36.72583424951881,  3.5154231637716293),
                        new LatLng(36.72604924533516,  3.5142802074551582),
                        new LatLng(36.72619245015085,  3.5131033044308424),
                        new LatLng(36.72646062914282,  3.5119226295500994),
                        new LatLng(36.72669192776084, 3.510820409283042),
                        new LatLng(36.72686551697552, 3.5096793808043003),
                        new LatLng(36.72707234043628, 3.5085004661232233),
                        new LatLng(36.72738515306264, 3.5072879400104284),
                        new LatLng(36.72779624350369, 3.506079437211156),
                        new LatLng(36.7283914424479, 3.5049886163324118),
                        new LatLng(36.7290323227644, 3.5041110310703516),
                        new LatLng(36.729740761220455, 3.503192290663719),
                        new LatLng(36.73036441672593, 3.502357704564929),
                        new LatLng(36.73099113162607, 3.5014952067285776),
                        new LatLng(36.731676729395986, 3.5005447827279568),
                        new LatLng(36.73231517896056, 3.4996931813657284),
                        new LatLng(36.73301833681762, 3.4987925458699465),
                        new LatLng(36.73371696844697, 3.497922420501709),
                        new LatLng(36.73452234361321, 3.4969771932810545),
                        new LatLng(36.73535814508796, 3.4959537629038095),
                        new LatLng(36.736106146126986, 3.4947933722287416),
                        new LatLng(36.73669116105884, 3.4935639146715403),
                        new LatLng(36.73729247879237, 3.492312077432871),
                        new LatLng(36.73789928667247, 3.49099712446332),
                        new LatLng(36.73854108899832, 3.489628778770566),
                        new LatLng(36.739241858012974, 3.488327320665121),
                        new LatLng(36.74003700725734, 3.487090151757002),
                        new LatLng(36.740853362716734, 3.48590268753469),
                        new LatLng(36.74171975813806, 3.484768867492676),
                        new LatLng(36.74268334172666, 3.4837450180202723),
                        new LatLng(36.74384494777769, 3.4829565323889256),
                        new LatLng(36.7450799793005, 3.4823065996170044),
                        new LatLng(36.746276412159204, 3.481680052354932),
                        new LatLng(36.74748265184462, 3.4810938220471144),
                        new LatLng(36.74867229536176, 3.480515470728278),
                        new LatLng(36.74980146344751, 3.4799189306795597),
                        new LatLng(36.7508337367326, 3.4790489729493856),
                        new LatLng(36.75168005749583, 3.4780835453420877),
                        new LatLng(36.752320770174265, 3.4770357236266136),
                        new LatLng(36.75276509486139, 3.475982453674078),
                        new LatLng(36.75314994994551, 3.474782584235072),
                        new LatLng(36.753336447291076, 3.4736836329102516),
                        new LatLng(36.75347311422229, 3.47256850451231),
                        new LatLng(36.753441472537816, 3.471384309232235),
                        new LatLng(36.753279911354184, 3.4702588710933924),
                        new LatLng(36.75285297911614, 3.4688013419508934),
                        new LatLng(36.75228057894856, 3.4671706426888704),
                        new LatLng(36.75172284711152, 3.465467607602477),
                        new LatLng(36.751421517692506, 3.463669689372182),
                        new LatLng(36.75144255626947, 3.461818629875779),
                        new LatLng(36.751815089955926, 3.4599966555833817),
                        new LatLng(36.75249674823135, 3.4583362843841314),
                        new LatLng(36.75344000570476, 3.4569208323955536),
                        new LatLng(36.75451347604394, 3.4556486271321774),
                        new LatLng(36.75546654034406, 3.454196797683835),
                        new LatLng(36.75621915142983, 3.452588226646185),
                        new LatLng(36.756930481642485, 3.4509628918021917),
                        new LatLng(36.757460134103894, 3.449388686567545),
                        new LatLng(36.757727642543614, 3.4478350169956684),
                        new LatLng(36.75774486735463, 3.446402633562684),
                        new LatLng(36.75757731311023, 3.44515448436141),
                        new LatLng(36.75730783492327, 3.4439684450626373),
                        new LatLng(36.757023353129625, 3.442836133763194),
                        new LatLng(36.75676083192229, 3.441723184660077),
                        new LatLng(36.7564529646188, 3.4405859280377626),
                        new LatLng(36.755999377928674, 3.4393923450261354),
                        new LatLng(36.75537488423288, 3.438133131712675),
                        new LatLng(36.75480395089835, 3.437077347189188),
                        new LatLng(36.75424969755113, 3.4360752068459988),
                        new LatLng(36.75374011974782, 3.435137439519167),
                        new LatLng(36.753193410113454, 3.4342102333903313),
                        new LatLng(36.75262352451682, 3.4331903234124184),
                        new LatLng(36.75202346406877, 3.4321168530732393),
                        new LatLng(36.751487399451435, 3.4311095997691154),
                        new LatLng(36.75084526184946, 3.429957088083029),
                        new LatLng(36.750121233053505, 3.4286613296717405),
                        new LatLng(36.74935780931264, 3.427251912653446),
                        new LatLng(36.74846899230033, 3.425886919721961),
                        new LatLng(36.747331945225596, 3.424742789939046),
                        new LatLng(36.74599385820329, 3.423880124464631),
                        new LatLng(36.74464768264443, 3.423280231654644),
                        new LatLng(36.74331030808389, 3.422541031613946),
                        new LatLng(36.74213763792068, 3.4214818943291903),
                        new LatLng(36.74123423639685, 3.4202148020267487),
                        new LatLng(36.74059675075114, 3.418863220140338),
                        new LatLng(36.74022115767002, 3.417502837255597),
                        new LatLng(36.74004530534148, 3.4162251837551594),
                        new LatLng(36.740057710558176, 3.4148728474974632),
                        new LatLng(36.74020405858755, 3.413613298907876),
                        new LatLng(36.74046704079956, 3.4125328715890646),
                        new LatLng(36.74078136216849, 3.4114797692745924),
                        new LatLng(36.74123339820653, 3.4104739408940077),
                        new LatLng(36.741903028450906, 3.4094505943357944),
                        new LatLng(36.74264218658209, 3.40860896743834),
                        new LatLng(36.743577984161675, 3.4078805800527334),
                        new LatLng(36.744681084528565, 3.4072973672300577),
                        new LatLng(36.74591691233218, 3.4067687205970287),
                        new LatLng(36.74721254501492, 3.4059721045196056),
                        new LatLng(36.74839686602354, 3.40486460365355),
                        new LatLng(36.74937834497541, 3.4035015385597944),
                        new LatLng(36.750150779262185, 3.4019193705171347),
                        new LatLng(36.75082594156265, 3.400290347635746),
                        new LatLng(36.75131745636463, 3.398553282022476),
                        new LatLng(36.75156644079834, 3.396739521995187),
                        new LatLng(36.75158001948148, 3.394911512732506),
                        new LatLng(36.75134348217398, 3.3930859342217445),
                        new LatLng(36.75089010503143, 3.39132321998477),
                        new LatLng(36.75025928299874, 3.3896452467888594),
                        new LatLng(36.74960306379944, 3.3879800140857697),
                        new LatLng(36.7489359062165, 3.3863081596791744),
                        new LatLng(36.74828195013106, 3.384648710489273),
                        new LatLng(36.74762732349336, 3.3829811308532953),
                        new LatLng(36.74697475042194, 3.3813029900193214),
                        new LatLng(36.74630998168141, 3.379621831700206),
                        new LatLng(36.74566260538995, 3.3779416792094707),
                        new LatLng(36.74501585774124, 3.37626320309937),
                        new LatLng(36.74436458386481, 3.3746023289859295),
                        new LatLng(36.74372475128621, 3.3729471545666456),
                        new LatLng(36.74312091898173, 3.371388539671898),
                        new LatLng(36.7425761371851, 3.369929837062955),
                        new LatLng(36.74206333234906, 3.3686049934476614),
                        new LatLng(36.74160555470735, 3.367395903915167),
                        new LatLng(36.7412039777264, 3.366325367242098),
                        new LatLng(36.740801772102714, 3.3652472030371428),
                        new LatLng(36.74036846961826, 3.364137439057231),
                        new LatLng(36.739973556250334, 3.363090455532074),
                        new LatLng(36.73956527374685, 3.3620239421725273),
                        new LatLng(36.739173042587936, 3.3609977457672358),
                        new LatLng(36.738762999884784, 3.359917066991329),
                        new LatLng(36.73833443317562, 3.3587930537760258),
                        new LatLng(36.73789861612022, 3.3575905859470367),
                        new LatLng(36.73748815432191, 3.3565354719758034),
                        new LatLng(36.736938301473856, 3.35513049736619),
                        new LatLng(36.73627290409058, 3.353490075096488),
                        new LatLng(36.73559443093836, 3.3518341463059187),
                        new LatLng(36.734945587813854, 3.3501890301704407),
                        new LatLng(36.73445583321154, 3.3485424052923918),
                        new LatLng(36.73428991343826, 3.3469469100236893),
                        new LatLng(36.73438291065395, 3.345458870753646),
                        new LatLng(36.73464756924659, 3.344145342707634),
                        new LatLng(36.73493217676878, 3.342975312843919),
                        new LatLng(36.73518216703087, 3.3418352901935577),
                        new LatLng(36.73548592720181, 3.340732231736183),
                        new LatLng(36.73573256470263, 3.339655240997672),
                        new LatLng(36.736030583269894, 3.338516978546977),
                        new LatLng(36.73625379335135, 3.337287101894617),
                        new LatLng(36.73630907200277, 3.336020763963461),
                        new LatLng(36.736190635710955, 3.3345952536910772),
                        new LatLng(36.73601268790662, 3.3330858405679464),
                        new LatLng(36.7358186468482, 3.3313797879964113),
                        new LatLng(36.73561228439212, 3.3295829594135284),
                        new LatLng(36.73540701158345, 3.3277717139571905),
                        new LatLng(36.73516418784857, 3.3259484823793173),
                        new LatLng(36.734856655821204, 3.32413824275136),
                        new LatLng(36.734545645304024, 3.3223477005958557),
                        new LatLng(36.734287147410214, 3.320662099868059),
                        new LatLng(36.734032672829926, 3.3191290497779846),
                        new LatLng(36.7337862867862, 3.3176771365106106),
                        new LatLng(36.73356529790908, 3.316228659823537),
                        new LatLng(36.733323144726455, 3.314790492877364),
                        new LatLng(36.73316661268473, 3.3134179562330246),
                        new LatLng(36.73313459381461, 3.3120290748775005),
                        new LatLng(36.733167744241655, 3.31053433008492),
                        new LatLng(36.733196577988565, 3.3089073188602924),
                        new LatLng(36.733236433938146, 3.30715399235487),
                        new LatLng(36.73326849471778, 3.3053751848638058),
                        new LatLng(36.73328798264265, 3.3035596646368504),
                        new LatLng(36.73331237398088, 3.3017027378082275),
                        new LatLng(36.73334221355617, 3.2998652569949627),
                        new LatLng(36.73337284941226, 3.2981082424521446),
                        new LatLng(36.73340604174882, 3.2964863441884518),
                        new LatLng(36.73347301315516, 3.2950029987841845),
                        new LatLng(36.73356760293245, 3.2936988584697247),
                        new LatLng(36.73364723101258, 3.292423216626048),
                        new LatLng(36.73373415134847, 3.291122680529952),
                        new LatLng(36.73382186796516, 3.2898169476538897),
                        new LatLng(36.73390740528703, 3.2884926069527864),
                        new LatLng(36.733994451351464, 3.287147982046008),
                        new LatLng(36.73406682908535, 3.285789443179965),
                        new LatLng(36.734137614257634, 3.284546574577689),
                        new LatLng(36.73422604333609, 3.2832712680101395),
                        new LatLng(36.734308898448944, 3.281982047483325),
                        new LatLng(36.734375953674316, 3.2808509934693575),
                        new LatLng(36.73447280656546, 3.2796281576156616),
                        new LatLng(36.73456944990903, 3.2784878835082054),
                        new LatLng(36.73460712656379, 3.277180138975382),
                        new LatLng(36.7344811046496, 3.2758570555597544),
                        new LatLng(36.73425747547299, 3.2745399232953787),
                        new LatLng(36.73401909414679, 3.273203931748867),
                        new LatLng(36.73382027540356, 3.2718713767826557),
                        new LatLng(36.73360423184931, 3.2706317771226168),
                        new LatLng(36.73337326850742, 3.269372144713998),
                        new LatLng(36.733050984330475, 3.2682074792683125),
                        new LatLng(36.73266998492181, 3.2671925984323025),
                        new LatLng(36.73214837908745, 3.26617612503469),
                        new LatLng(36.73162790481001, 3.2651872280985117),
                        new LatLng(36.7310950672254, 3.2641959004104137),
                        new LatLng(36.73052551690489, 3.2632204983383417),
                        new LatLng(36.72995542176068, 3.2623079605400562),
                        new LatLng(36.72948800493032, 3.2612759806215763),
                        new LatLng(36.7289355956018, 3.2603621017187834),
                        new LatLng(36.72839844133705, 3.2593893818557262),
                        new LatLng(36.72783056739718, 3.2584050111472607),
                        new LatLng(36.72729798126966, 3.257496412843466),
                        new LatLng(36.72678928356618, 3.256567446514964),
                        new LatLng(36.72623695805669, 3.2555707544088364),
                        new LatLng(36.72570139635354, 3.254567524418235),
                        new LatLng(36.72514064703137, 3.253575609996915),
                        new LatLng(36.724599092267454, 3.252576570957899),
                        new LatLng(36.72411164268851, 3.2516342774033546),
                        new LatLng(36.7235650587827, 3.2507307082414627),
                        new LatLng(36.7230132361874, 3.2497465051710606),
                        new LatLng(36.72246476635337, 3.2487723603844643),
                        new LatLng(36.72191109973937, 3.2477703038603067),
                        new LatLng(36.72136824578047, 3.2467707619071007),
                        new LatLng(36.72081709373742, 3.2457972038537264),
                        new LatLng(36.72027298249304, 3.244808055460453),
                        new LatLng(36.71975741162896, 3.2438743114471436),
                        new LatLng(36.719263298437, 3.2428461872041225),
                        new LatLng(36.718837204389274, 3.241767520084977),
                        new LatLng(36.71848822385073, 3.2406385615468025),
                        new LatLng(36.71824133489281, 3.2394685316830873),
                        new LatLng(36.71795178204775, 3.2370968721807003),
                        new LatLng(36.717883930541575, 3.2359042949974537),
                        new LatLng(36.7178126424551, 3.2347705587744713),
                        new LatLng(36.71772425528616, 3.233592314645648),
                        new LatLng(36.71766424085945, 3.2324695587158203),
                        new LatLng(36.71757203992456, 3.2312735449522734),
                        new LatLng(36.71750456560403, 3.2300674729049206),
                        new LatLng(36.71745289117098, 3.2289348263293505),
                        new LatLng(36.71739907935262, 3.2277211267501116),
                        new LatLng(36.717359642498195, 3.226568279787898),
                        new LatLng(36.71728877350688, 3.2253679912537336),
                        new LatLng(36.717234500683844, 3.224175749346614),
                        new LatLng(36.71713429503143, 3.223012089729309),
                        new LatLng(36.71705554705113, 3.221893524751067),
                        new LatLng(36.71698191203177, 3.220705557614565),
                        new LatLng(36.71693618874997, 3.2195768505334854),
                        new LatLng(36.71684876549989, 3.218457279726863),
                        new LatLng(36.71664236113429, 3.2172717433422804),
                        new LatLng(36.716337176039815, 3.2162183057516813),
                        new LatLng(36.7159917159006, 3.2151108887046576),
                        new LatLng(36.71565203927457, 3.2139899767935276),
                        new LatLng(36.71531030908227, 3.212865963578224),
                        new LatLng(36.715002064593136, 3.211804060265422),
                        new LatLng(36.71466724947095, 3.210711646825075),
                        new LatLng(36.71429190784693, 3.209541030228138),
                        new LatLng(36.71393496450037, 3.208360690623522),
                        new LatLng(36.71359759289771, 3.207319574430585),
                        new LatLng(36.71326969284564, 3.206255156546831),
                        new LatLng(36.712937308475375, 3.2051919121295214),
                        new LatLng(36.712577641010284, 3.204048117622733),
                        new LatLng(36.71220514923334, 3.202868029475212),
                        new LatLng(36.71186949592084, 3.2018050365149975),
                        new LatLng(36.711555761285126, 3.2007524371147156),
                        new LatLng(36.71121352817863, 3.199646780267358),
                        new LatLng(36.71078475192189, 3.198207523673773),
                        new LatLng(36.710327016189694, 3.1967029720544815),
                        new LatLng(36.7099113157019, 3.195342756807804),
                        new LatLng(36.709523065946996, 3.1940995529294014),
                        new LatLng(36.70919235795736, 3.193024154752493),
                        new LatLng(36.70886269770563, 3.1919583957642317),
                        new LatLng(36.70848588924855, 3.1907468754798174),
                        new LatLng(36.70817471109331, 3.1896887440234423),
                        new LatLng(36.70779899228364, 3.188497005030513),
                        new LatLng(36.70745449606329, 3.187377769500017),
                        new LatLng(36.70708418358117, 3.1862668320536613),
                        new LatLng(36.70751945581287, 3.1874368619173765),
                        new LatLng(36.70706557575613, 3.186401193961501),
                        new LatLng(36.70673000626266, 3.185310959815979),
                        new LatLng(36.70638999436051, 3.1842314545065165),
                        new LatLng(36.706060878932476, 3.1831680424511433),
                        new LatLng(36.705729751847684, 3.1821234058588743),
                        new LatLng(36.705370377749205, 3.1809043418616056),
                        new LatLng(36.70503866393119, 3.179849311709404),
                        new LatLng(36.70468343887478, 3.1786579079926014),
                        new LatLng(36.704306085594, 3.1774601340293884),
                        new LatLng(36.7039683368057, 3.176292786374688),
                        new LatLng(36.70373816974461, 3.175034997984767),
                        new LatLng(36.7038206057623, 3.173056449741125),
                        new LatLng(36.703642741777, 3.1719363760203123),
                        new LatLng(36.703671156428754, 3.1707871332764626),
                        new LatLng(36.70379248447716, 3.1694901175796986),
                        new LatLng(36.703901616856456, 3.168346155434847),
                        new LatLng(36.70387261547148, 3.1671995110809803),
                        new LatLng(36.703772326000035, 3.166081616654992),
                        new LatLng(36.70353055000305, 3.164981910958886),
                        new LatLng(36.70315705239773, 3.1637646071612835),
                        new LatLng(36.70284310821444, 3.1627111695706844),
                        new LatLng(36.70247937552631, 3.161515658721328),
                        new LatLng(36.70220092870295, 3.160344623029232),
                        new LatLng(36.70204003807157, 3.159179789945483),
                        new LatLng(36.70202922541648, 3.1579385977238417),
                        new LatLng(36.70212687458843, 3.1567362137138844),
                        new LatLng(36.70238629449159, 3.1555183231830597),
                        new LatLng(36.70277278404683, 3.154410822317004),
                        new LatLng(36.70326044317335, 3.1533216778188944),
                        new LatLng(36.70373766683042, 3.152295397594571),
                        new LatLng(36.70417637564242, 3.151255873963237),
                        new LatLng(36.70462417881936, 3.1502299290150404),
                        new LatLng(36.705093858763576, 3.1491713784635067),
                        new LatLng(36.70555205550045, 3.148072175681591),
                        new LatLng(36.706032548099756, 3.147004572674632),
                        new LatLng(36.70651362743229, 3.1459080521017313),
                        new LatLng(36.70696411281824, 3.1449007987976074),
                        new LatLng(36.70749854296446, 3.143968228250742),
                        new LatLng(36.70807773247361, 3.1429953407496214),
                        new LatLng(36.70871433801949, 3.1420996505767107),
                        new LatLng(36.70939381700009, 3.1411337200552225),
                        new LatLng(36.710027321241796, 3.1401912588626146),
                        new LatLng(36.710642469115555, 3.1393168587237597),
                        new LatLng(36.71126587316394, 3.1384277064353228),
                        new LatLng(36.7118583060801, 3.137559425085783),
                        new LatLng(36.71247810591012, 3.1366587057709694),
                        new LatLng(36.71308818273246, 3.1357915978878736),
                        new LatLng(36.713679945096374, 3.134738663211465),
                        new LatLng(36.71429119538516, 3.1337068509310484),
                        new LatLng(36.71490542124957, 3.132867906242609),
                        new LatLng(36.71566582750529, 3.132246471941471),
                        new LatLng(36.716535072773695, 3.1319205835461617),
                        new LatLng(36.71756353229284, 3.132064752280712)

                ));
    }

    /**
     * Builds another non-clickable polyline from ordered vertices. onMapReady keeps it in chemin,
     * the first line onLocationChanged tests.
     */
    private Polyline addCheminDeFerOuest() {
        return mMap.addPolyline(new PolylineOptions()
                .clickable(false)
                .add(
                        new LatLng(36.47395520936698, 2.6263331528753042),
                        new LatLng(36.47401002701372, 2.6280597411096096),
                        new LatLng(36.47417230065912, 2.6297452580183744),
                        new LatLng(36.474310141056776, 2.6314834132790565),
                        new LatLng(36.474513821303844, 2.633166080340743),
                        new LatLng(36.474629952572286, 2.634921418502927),
                        new LatLng(36.47493978962302, 2.637038938701153),
                        new LatLng(36.4756324, 2.6453963),
                        new LatLng(36.4757481, 2.6459578),
                        new LatLng(36.4746168, 2.6567432),
                        new LatLng(36.474021803587675, 2.6622598338872194),
                        new LatLng(36.473618634045124, 2.6659344602376223),
                        new LatLng(36.47323512006551, 2.669666251167655),
                        new LatLng(36.472772816196084, 2.6733730640262365),
                        new LatLng(36.472345842048526, 2.6771144941449165),
                        new LatLng(36.47192762698978, 2.6808259170502424),
                        new LatLng(36.47150647826493, 2.6844027265906334),
                        new LatLng(36.47113805171102, 2.687485171481967),
                        new LatLng(36.47089200094342, 2.6898683980107307),
                        new LatLng(36.47068576421589, 2.691601440310478),
                        new LatLng(36.469148648902774, 2.703972961753607),
                        new LatLng(36.46880876272917, 2.7076140604913235),
                        new LatLng(36.4683849317953, 2.71132648922503),
                        new LatLng(36.46796491462737, 2.7150102518498898),
                        new LatLng(36.467514471150935, 2.7187484968453646),
                        new LatLng(36.46707727108151, 2.722450029104948),
                        new LatLng(36.46671047899872, 2.726146448403597),
                        new LatLng(36.46628434304148, 2.729472639039159),
                        new LatLng(36.46592459175736, 2.732105143368244),
                        new LatLng(36.465578083880246, 2.7344941534101963),
                        new LatLng(36.4653350925073, 2.7366970013827085),
                        new LatLng(36.46517110057175, 2.7384219132363796),
                        new LatLng(36.46491545252502, 2.740081949159503),
                        new LatLng(36.46469073370099, 2.7417967189103365),
                        new LatLng(36.46441082004458, 2.7440921869128942),
                        new LatLng(36.464207391254604, 2.7466045785695314),
                        new LatLng(36.46430043037981, 2.7491020504385233),
                        new LatLng(36.46489420440048, 2.7515348978340626),
                        new LatLng(36.4656115276739, 2.7538735326379538),
                        new LatLng(36.46625035442412, 2.756252819672227),
                        new LatLng(36.46700258832425, 2.7585565857589245),
                        new LatLng(36.4682517433539, 2.7605244889855385),
                        new LatLng(36.470035831443965, 2.761827539652586),
                        new LatLng(36.471599978394806, 2.7628907840698957),
                        new LatLng(36.47276468575001, 2.7638182416558266),
                        new LatLng(36.47397700231522, 2.764641512185335),
                        new LatLng(36.476720022037625, 2.76759990490973),
                        new LatLng(36.47761688567698, 2.768900105729699),
                        new LatLng(36.47831551730633, 2.770361490547657),
                        new LatLng(36.47879110649228, 2.7719439938664436),
                        new LatLng(36.47917864378542, 2.7736700791865587),
                        new LatLng(36.47936832625419, 2.775451736524701),
                        new LatLng(36.47934649139643, 2.7777947299182415),
                        new LatLng(36.47893141955137, 2.7806481812149286),
                        new LatLng(36.47844036575407, 2.783825257793069),
                        new LatLng(36.47793879266828, 2.7871842216700315),
                        new LatLng(36.47742980159819, 2.790527008473873),
                        new LatLng(36.47685362957418, 2.7939434722065926),
                        new LatLng(36.476337807253, 2.7973030228167772),
                        new LatLng(36.47581984754652, 2.8006743919104338),
                        new LatLng(36.47534932941198, 2.8037809766829014),
                        new LatLng(36.475014514289796, 2.8062215354293585),
                        new LatLng(36.474779485724866, 2.808057088404894),
                        new LatLng(36.47464508190751, 2.8097939863801003),
                        new LatLng(36.474778898991644, 2.811461230739951),
                        new LatLng(36.475404649972916, 2.8131371084600687),
                        new LatLng(36.47652149666101, 2.8143335413187742),
                        new LatLng(36.477638804353774, 2.8152885753661394),
                        new LatLng(36.47884563077241, 2.816143613308668),
                        new LatLng(36.48000853601843, 2.817010972648859),
                        new LatLng(36.481455671601, 2.8175626695156097),
                        new LatLng(36.4829589240253, 2.818095674738288),
                        new LatLng(36.48447135463357, 2.8186653926968575),
                        new LatLng(36.48637081962079, 2.8193551395088434),
                        new LatLng(36.48830029182136, 2.820124849677086),
                        new LatLng(36.490146489813924, 2.8212269861251116),
                        new LatLng(36.49184374138713, 2.822634559124708),
                        new LatLng(36.49329041596502, 2.8243222553282976),
                        new LatLng(36.49454040918499, 2.82627590931952),
                        new LatLng(36.49576487950981, 2.8282764181494713),
                        new LatLng(36.496988595463336, 2.8302439860999584),
                        new LatLng(36.4982372475788, 2.8322012443095446),
                        new LatLng(36.499474458396435, 2.8341859113425016),
                        new LatLng(36.50070814881474, 2.836172506213188),
                        new LatLng(36.50196949951351, 2.838118951767683),
                        new LatLng(36.50315784383565, 2.840112252160907),
                        new LatLng(36.5042536938563, 2.8419438656419516),
                        new LatLng(36.505298959091306, 2.843611193820834),
                        new LatLng(36.506400844082236, 2.844983395189047),
                        new LatLng(36.50786914397031, 2.846407648175955),
                        new LatLng(36.50948907248676, 2.847897196188569),
                        new LatLng(36.51110560633242, 2.8493913542479277),
                        new LatLng(36.512716859579086, 2.8508721850812435),
                        new LatLng(36.514508491382, 2.852504225447774),
                        new LatLng(36.51608994696289, 2.853994108736515),
                        new LatLng(36.51764340698719, 2.8554367180913687),
                        new LatLng(36.51870070025325, 2.856791401281953),
                        new LatLng(36.51955318171531, 2.8581687156111),
                        new LatLng(36.520299380645156, 2.8595701698213816),
                        new LatLng(36.521127093583345, 2.8610430378466845),
                        new LatLng(36.52199231553823, 2.8626816160976887),
                        new LatLng(36.522850203327835, 2.864270657300949),
                        new LatLng(36.52370578609407, 2.8658101614564657),
                        new LatLng(36.52455374132842, 2.867434825748205),
                        new LatLng(36.525412844493985, 2.869033506140113),
                        new LatLng(36.52636243030429, 2.8705801349133253),
                        new LatLng(36.527401325292885, 2.872074879705906),
                        new LatLng(36.528515154495835, 2.8735820297151804),
                        new LatLng(36.52971087489277, 2.875062022358179),
                        new LatLng(36.53099330607802, 2.8767506405711174),
                        new LatLng(36.53242204338312,  2.878525760024786),
                        new LatLng(36.53380493167788, 2.8803253546357155),
                        new LatLng(36.535240919329226, 2.8821428027004004),
                        new LatLng(36.53666483704001, 2.8839613404124975),
                        new LatLng(36.538067129440606, 2.8857124876230955),
                        new LatLng(36.539454837329686, 2.8874884452670813),
                        new LatLng(36.54088558629155, 2.889291141182184),
                        new LatLng(36.542290854267776, 2.891099536791444),
                        new LatLng(36.54368468094617, 2.892928635701537),
                        new LatLng(36.54532049316913, 2.894316930323839),
                        new LatLng(36.5471878554672, 2.8952657617628574),
                        new LatLng(36.549110538326204, 2.8960161935538054),
                        new LatLng(36.55111188534647, 2.8967574890702963),
                        new LatLng(36.55305539723486, 2.8975726291537285),
                        new LatLng(36.5549266571179, 2.8983265813440084),
                        new LatLng(36.55679163057357, 2.899402817711234),
                        new LatLng(36.558387712575495, 2.900903932750225),
                        new LatLng(36.56002243515104, 2.9029016755521297),
                        new LatLng(36.566812614910305, 2.913476200774312),
                        new LatLng(36.567447585985065, 2.914962060749531),
                        new LatLng(36.567957918159664, 2.916545234620571),
                        new LatLng(36.56869074795395, 2.9181484412401915),
                        new LatLng(36.569586815312505, 2.9201428312808275),
                        new LatLng(36.57055052462965, 2.9222518019378185),
                        new LatLng(36.57157705631107, 2.9244147520512342),
                        new LatLng(36.57614012248814, 2.9349080566316843),
                        new LatLng(36.577363084070385, 2.937344927340746),
                        new LatLng(36.578833437524736, 2.9404389392584562),
                        new LatLng(36.58032327890396, 2.94376278296113),
                        new LatLng(36.58177464734763, 2.9470429569482803),
                        new LatLng(36.583246383816004, 2.950336877256632),
                        new LatLng(36.58476820215583, 2.9536873754113913),
                        new LatLng(36.58628612291068, 2.956964448094368),
                        new LatLng(36.588139068335295, 2.9598216712474823),
                        new LatLng(36.59036299679428, 2.962373960763216),
                        new LatLng(36.592600462026894, 2.9649162758141756),
                        new LatLng(36.59485213458538, 2.9675150848925114),
                        new LatLng(36.59762625116855, 2.9709027986973524),
                        new LatLng(36.59996195230633, 2.973535470664501),
                        new LatLng(36.60264877136797, 2.9765573982149363),
                        new LatLng(36.604820103384554, 2.979132989421487),
                        new LatLng(36.60705165937543, 2.9816696885973215),
                        new LatLng(36.60923527088016, 2.984261540696025),
                        new LatLng(36.61141502670944, 2.986875018104911),
                        new LatLng(36.61360949277878, 2.9894637688994408),
                        new LatLng(36.61576670128852, 2.9919786751270294),
                        new LatLng(36.61781435832381, 2.994389059022069),
                        new LatLng(36.61970799788833, 2.996609592810273),
                        new LatLng(36.62142188753933, 2.9986275359988213),
                        new LatLng(36.62306633312255, 3.0005588103085756),
                        new LatLng(36.624413430690765, 3.0020964704453945),
                        new LatLng(36.62543778307736, 3.0033110920339823),
                        new LatLng(36.62653665058315, 3.0045812856405973),
                        new LatLng(36.6275751683861, 3.005917025730014),
                        new LatLng(36.62862215191126, 3.0071169789880514),
                        new LatLng(36.62968246266246, 3.0083373840898275),
                        new LatLng(36.6307373251766, 3.009589137509465),
                        new LatLng(36.631815950386226, 3.0107750091701746),
                        new LatLng(36.63285052869469, 3.0120504833757877),
                        new LatLng(36.63415244780481, 3.0134424660354853),
                        new LatLng(36.635533827356994, 3.0151158291846514),
                        new LatLng(36.63700979668647, 3.0169181060045958),
                        new LatLng(36.63847579155117, 3.0187150184065104),
                        new LatLng(36.64038636256009, 3.020853493362665),
                        new LatLng(36.642552581615746, 3.023345936089754),
                        new LatLng(36.644760416820645, 3.0259586591273546),
                        new LatLng(36.64697885513306, 3.028539614751935),
                        new LatLng(36.64915638975799, 3.031134819611907),
                        new LatLng(36.65135240647942, 3.0337218940258026),
                        new LatLng(36.65359695442021, 3.036335790529847),
                        new LatLng(36.655773860402405, 3.03881180472672),
                        new LatLng(36.657584393396974, 3.0409262236207724),
                        new LatLng(36.65904879570007, 3.042614171281457),
                        new LatLng(36.66047803591937, 3.044304046779871),
                        new LatLng(36.66192022617906, 3.046027533710003),
                        new LatLng(36.66335508227348, 3.0477428063750267),
                        new LatLng(36.66474283207208, 3.0493213701993227),
                        new LatLng(36.66577368043363, 3.0504593811929226),
                        new LatLng(36.66676375083625, 3.0516262259334326),
                        new LatLng(36.66789224836975, 3.052977891638875),
                        new LatLng(36.66890017222613, 3.054350260645151),
                        new LatLng(36.6703185159713, 3.055992526933551),
                        new LatLng(36.67174146976322, 3.0576521437615156),
                        new LatLng(36.67324359063059, 3.059390550479293),
                        new LatLng(36.67472886387259, 3.061102721840143),
                        new LatLng(36.67613983154297, 3.0627951119095087),
                        new LatLng(36.677987203001976, 3.0648651905357838),
                        new LatLng(36.6880932636559, 3.0768016073852777),
                        new LatLng(36.68889050837606, 3.078206330537796),
                        new LatLng(36.68975820299238, 3.0795258097350597),
                        new LatLng(36.690486590377986, 3.081142259761691),
                        new LatLng(36.69141170103103, 3.0830762162804604),
                        new LatLng(36.69257087633014, 3.0855944752693176),
                        new LatLng(36.69389282818884, 3.088643057271838),
                        new LatLng(36.69524021912366, 3.0916519928723574),
                        new LatLng(36.69620350934565, 3.0937441159039736),
                        new LatLng(36.69689204078168, 3.0952081829309464),
                        new LatLng(36.69761715922505, 3.0968026723712683),
                        new LatLng(36.6986894980073, 3.0989600904285908),
                        new LatLng(36.699996907263994, 3.1015162356197834),
                        new LatLng(36.701991967856884, 3.1041676830500364),
                        new LatLng(36.70425101649016, 3.106669345870614),
                        new LatLng(36.706308354623616, 3.1094531435519457),
                        new LatLng(36.707851169630885, 3.112633740529418),
                        new LatLng(36.70935777481645, 3.1157353799790144),
                        new LatLng(36.71956974081695, 3.1324804946780205),
                        new LatLng(36.72092844732106, 3.1324097514152527),
                        new LatLng(36.722330236807466, 3.1322354078292847),
                        new LatLng(36.723795854486525, 3.131849253550172),
                        new LatLng(36.725218766368926, 3.131125643849373),
                        new LatLng(36.726808729581535, 3.130351072177291),
                        new LatLng(36.72817095648497, 3.1296308990567923),
                        new LatLng(36.72979331575334, 3.128274707123637),
                        new LatLng(36.73145553097129, 3.1260832585394382),
                        new LatLng(36.733242217451334, 3.123675975948572),
                        new LatLng(36.7345159733668, 3.1213516741991043),
                        new LatLng(36.73536946065724, 3.1195849366486073),
                        new LatLng(36.73806897830218, 3.1126531027257442),
                        new LatLng(36.738973846659064, 3.110036188736558),
                        new LatLng(36.74003734253347, 3.1072943843901157),
                        new LatLng(36.7412150837481, 3.1045045517385006),
                        new LatLng(36.74237099010497, 3.1018748972564936),
                        new LatLng(36.74346621148288, 3.0992828775197268),
                        new LatLng(36.744319489225745, 3.0969940312206745),
                        new LatLng(36.744756773114204, 3.095387890934944),
                        new LatLng(36.74541395623237, 3.093883842229843),
                        new LatLng(36.747607165016234, 3.0890835262835026),
                        new LatLng(36.7523673735559, 3.0737163964658976),
                        new LatLng(36.75348551943898, 3.0712787713855505),
                        new LatLng(36.754352669231594, 3.0694156419485807),
                        new LatLng(36.755121080204844, 3.067846717312932),
                        new LatLng(36.75579607486725, 3.0663714185357094),
                        new LatLng(36.75679138395935, 3.065060321241617),
                        new LatLng(36.75782239995897, 3.0638099927455187),
                        new LatLng(36.7589110834524, 3.0626211035996675),
                        new LatLng(36.76267149858177, 3.058893922716379),
                        new LatLng(36.76361127756536, 3.0576310213655233),
                        new LatLng(36.7648284137249, 3.056883104145527),
                        new LatLng(36.766181462444365, 3.05688570253551),
                        new LatLng(36.767536397092044, 3.0571137741208076),
                        new LatLng(36.768918028101325, 3.057647366076708),
                        new LatLng(36.76997477654368, 3.0588323995471),
                        new LatLng(36.77078103180975, 3.060329155996442),
                        new LatLng(36.77224472165108, 3.061375804245472),
                        new LatLng(36.77492361981422, 3.060930138453841),
                        new LatLng(36.776328636333346, 3.0608249455690384),
                        new LatLng(36.77769396454096,   3.0612819269299507)


                ));
    }

    /**
     * Builds the third non-clickable polyline, kept in cheminZeralda. Like the other two, only its
     * vertices matter for the 350 m test.
     */
    private Polyline addCheminDeFerZeralda() {
        return mMap.addPolyline(new PolylineOptions()
                .clickable(false)
                .add(
                        new LatLng(36.62064723204821, 2.995249629020691),
                        new LatLng(36.62033617962152, 2.993800900876522),
                        new LatLng(36.6201910469681, 2.99228654243052),
                        new LatLng(36.62023467477411, 2.990645030513406),
                        new LatLng(36.62049011327326, 2.9889183584600687),
                        new LatLng(36.62093439605087, 2.9871776048094034),
                        new LatLng(36.621655323542655, 2.985523520037532),
                        new LatLng(36.622579763643444, 2.983954008668661),
                        new LatLng(36.62343379575759, 2.9824119061231613),
                        new LatLng(36.62423158530146, 2.9808350186794996),
                        new LatLng(36.62496910896152, 2.979202140122652),
                        new LatLng(36.625693179666996, 2.977594491094351),
                        new LatLng(36.62645086180419, 2.975982651114464),
                        new LatLng(36.62721026223153, 2.9743690509349108),
                        new LatLng(36.62797146476805, 2.9727454762905836),
                        new LatLng(36.628705970942974, 2.971136821433902),
                        new LatLng(36.62960744462907, 2.969223903492093),
                        new LatLng(36.63035863079131, 2.96761617064476),
                        new LatLng(36.63113064598292, 2.9659641813486814),
                        new LatLng(36.63186657708138, 2.9643428698182106),
                        new LatLng(36.63263159338385, 2.9626980889588594),
                        new LatLng(36.63337804377079, 2.961076609790325),
                        new LatLng(36.63413773756474, 2.9594587348401546),
                        new LatLng(36.634889426641166, 2.9578560311347246),
                        new LatLng(36.63558797445148, 2.95623941347003),
                        new LatLng(36.636297293007374, 2.954644840210676),
                        new LatLng(36.636989219114184, 2.9530661087483168),
                        new LatLng(36.63767854683101, 2.9514803364872932),
                        new LatLng(36.63836489897221, 2.949870675802231),
                        new LatLng(36.63908121641725, 2.9482528008520603),
                        new LatLng(36.63978462573141, 2.946670465171337),
                        new LatLng(36.640310757793486, 2.9451289493590593),
                        new LatLng(36.64055902976543, 2.943579386919737),
                        new LatLng(36.64062574971467, 2.942030243575573),
                        new LatLng(36.640541134402156, 2.9405713733285666),
                        new LatLng(36.64009995292872, 2.9385973513126373),
                        new LatLng(36.63989815860987, 2.937375269830227),
                        new LatLng(36.6396952746436, 2.9362448025494814),
                        new LatLng(36.639532749541104, 2.935142917558551),
                        new LatLng(36.639354256913066, 2.933956542983651),
                        new LatLng(36.639127945527434, 2.9327895306050777),
                        new LatLng(36.638938346877694, 2.9316172376275063),
                        new LatLng(36.63871249649674, 2.9299394320696592),
                        new LatLng(36.63861182983965, 2.9283782187849283),
                        new LatLng(36.63874292280525, 2.9267445020377636),
                        new LatLng(36.639080378226936, 2.925083041191101),
                        new LatLng(36.639551441185176, 2.923529539257288),
                        new LatLng(36.64026377722621, 2.922013169154525),
                        new LatLng(36.64117451291531, 2.920590592548251),
                        new LatLng(36.64215594995767, 2.91949650272727),
                        new LatLng(36.643190486356616, 2.918594107031822),
                        new LatLng(36.64429195225239, 2.917872592806816),
                        new LatLng(36.64537305012345, 2.9173490591347218),
                        new LatLng(36.64641332812607, 2.9168631602078676),
                        new LatLng(36.64740297943354, 2.9163286462426186),
                        new LatLng(36.64836652111262, 2.9158931225538254),
                        new LatLng(36.64924201089889, 2.9154356382787228),
                        new LatLng(36.650089379400015, 2.9148649983108044),
                        new LatLng(36.6508999094367, 2.9141910932958126),
                        new LatLng(36.6518938774243, 2.912929952144623),
                        new LatLng(36.652493476867676, 2.9120365250855684),
                        new LatLng(36.652968898415565, 2.911082496866584),
                        new LatLng(36.65338648483157, 2.910030232742429),
                        new LatLng(36.65369770489633, 2.9089214745908976),
                        new LatLng(36.65389254223555, 2.9078008141368628),
                        new LatLng(36.65400347672403, 2.9065042175352573),
                        new LatLng(36.6540491161868, 2.9050669725984335),
                        new LatLng(36.65406453888863, 2.9035517759621143),
                        new LatLng(36.65410292800516, 2.902063988149166),
                        new LatLng(36.654392522759736, 2.9006493743509054),
                        new LatLng(36.65479741059244, 2.8993818629533052),
                        new LatLng(36.655209003947675, 2.898320881649852),
                        new LatLng(36.65576681960374, 2.897205166518688),
                        new LatLng(36.65639319922775, 2.8962047025561333),
                        new LatLng(36.65713432710618, 2.8952663484960794),
                        new LatLng(36.65789523627609, 2.8944559022784233),
                        new LatLng(36.65881393477321, 2.893714690580964),
                        new LatLng(36.6597267659381, 2.893108930438757),
                        new LatLng(36.66067371144891, 2.892656894400716),
                        new LatLng(36.66163209825754, 2.8923544753342867),
                        new LatLng(36.66262288112193, 2.892124056816101),
                        new LatLng(36.66356010362506, 2.892065132036805),
                        new LatLng(36.66446782182902, 2.8921018447726965),
                        new LatLng(36.665440080687404, 2.8922998253256083),
                        new LatLng(36.6663235751912, 2.892597382888198),
                        new LatLng(36.66721469722688, 2.892886307090521),
                        new LatLng(36.66809148620814, 2.8934183064848185),
                        new LatLng(36.66901730932295, 2.893946785479784),
                        new LatLng(36.669944054447114, 2.89442740380764),
                        new LatLng(36.67433738708496, 2.8948445711284876),
                        new LatLng(36.67547883465886, 2.894639130681753),
                        new LatLng(36.676505324430764, 2.8942172694951296),
                        new LatLng(36.67744958773255, 2.893696501851082),
                        new LatLng(36.67837830260396, 2.893158970400691),
                        new LatLng(36.679238830693066, 2.8926813695579767),
                        new LatLng(36.680094874463975, 2.8922152519226074),
                        new LatLng(36.68091261293739, 2.8916680812835693),
                        new LatLng(36.68189455289394, 2.8912091720849276),
                        new LatLng(36.68284757528454, 2.890705419704318),
                        new LatLng(36.68376799207181, 2.890182975679636),
                        new LatLng(36.684639542363584, 2.8895891178399324),
                        new LatLng(36.685482510365546, 2.8888681903481483),
                        new LatLng(36.68623671401292, 2.8880084585398436),
                        new LatLng(36.686907266266644, 2.8871026262640953),
                        new LatLng(36.687479205429554, 2.886137031018734),
                        new LatLng(36.68800303246826, 2.885070266202092),
                        new LatLng(36.68843482621014, 2.8839410562068224),
                        new LatLng(36.68875262606889, 2.8827806655317545),
                        new LatLng(36.68896397575736, 2.881591524928808),
                        new LatLng(36.689178217202425, 2.8804419469088316),
                        new LatLng(36.68940314557403, 2.8792093880474567),
                        new LatLng(36.68968947138637, 2.87803390994668),
                        new LatLng(36.69005957432091, 2.8768634609878063),
                        new LatLng(36.69044254347682, 2.8756727278232574),
                        new LatLng(36.69085958506912, 2.874509319663048),
                        new LatLng(36.69130998663604, 2.873372733592987),
                        new LatLng(36.6917385533452, 2.8722826670855284),
                        new LatLng(36.692142728716135, 2.8712474182248116),
                        new LatLng(36.69254807755351, 2.8702349681407213),
                        new LatLng(36.692916504107416, 2.8691894933581352),
                        new LatLng(36.69330467004329, 2.8680938947945833),
                        new LatLng(36.69366777408868, 2.8670301474630833),
                        new LatLng(36.69408058281988, 2.8659150190651417),
                        new LatLng(36.69448345899582, 2.8648312389850616),
                        new LatLng(36.6949007101357, 2.8637338802218437),
                        new LatLng(36.69537470676005, 2.8626581467688084),
                        new LatLng(36.69591877609491, 2.861615354195237),
                        new LatLng(36.69660600833595, 2.860670294612646),
                        new LatLng(36.697291103191674, 2.8598110657185316),
                        new LatLng(36.69791668653488, 2.8589939139783382),
                        new LatLng(36.698517836630344, 2.858004095032811),
                        new LatLng(36.69906571973115, 2.8569385036826134),
                        new LatLng(36.69953267555684, 2.8558313380926847),
                        new LatLng(36.699979179538786, 2.8548152837902308),
                        new LatLng(36.70037333853543, 2.853782633319497),
                        new LatLng(36.7007694253698, 2.8527113422751427),
                        new LatLng(36.70123332180083, 2.8517200984060764),
                        new LatLng(36.70171314384788, 2.850707983598113),
                        new LatLng(36.70214946381748, 2.8496515285223722),
                        new LatLng(36.702562985010445, 2.8486421797424555)
                ));
    }


    /**
     * Asks the SupportMapFragment registered under R.id.mapFragment in the activity's fragment
     * manager for its map, with this fragment as the callback. Every onMapReady run adds the
     * polylines and station markers again.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);
    }

    /**
     * When both location permissions are already granted, it sets the flag and loads the map.
     * Otherwise it asks for both under request code 1234.
     */
    private void getLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(getContext(), FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(getContext(), COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
                initMap();
            } else {
                ActivityCompat.requestPermissions(getActivity(), permissions, 1234);
            }
        } else {
            ActivityCompat.requestPermissions(getActivity(), permissions, 1234);
        }
    }

    /**
     * For code 1234 the flag is reset first, and each pass of the loop tests only grantResults[0].
     * If that result is a grant, the flag is set, the map is requested, and execution falls into
     * the 1000 branch, which shows the "permission granted" toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case 1234:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        mLocationPermissionGranted = false;
                        return;
                    }
                }
                mLocationPermissionGranted = true;
                initMap();
                // falls through to the confirmation toast
            case 1000:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "permission granted", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Reads the last known location from the fused provider. If it exists, the camera moves there,
     * the coordinates go into the static Latitude and Longitude, and the position is exported. A
     * missing location or a failed task moves the camera to (0,0). A SecurityException is caught
     * and produces no message.
     */
    private void getDeviceLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        try {
            if (mLocationPermissionGranted) {
                fusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                if (task.isSuccessful()) {
                                    Location currentLocation = (Location) task.getResult();
                                    if (currentLocation != null) {
                                        LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                                        moveCamera(currentPosition, DEFAULT_ZOOM);
                                        Latitude = Double.toString(currentLocation.getLatitude());
                                        Longitude = Double.toString(currentLocation.getLongitude());
                                        exporterGeoPointToFirebase(Latitude, Longitude);
                                    } else {
                                        moveCamera(new LatLng(0, 0), 2.0f);
                                        Toast.makeText(getContext(), "Une erreure est servenue , veuillez activer votre GPS ou ressayer plus tard", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    moveCamera(new LatLng(0, 0), 2.0f);
                                }
                            }
                        });
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Moves the camera at once, with no animation. mMap must already be set by onMapReady.
     */
    private void moveCamera(LatLng latLng, float zoom) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }


    // ***********************************************************************End Map***********************************************************************

    public void exporterGeoPointToFirebase(String latitude, String longitude) {
        // Creates a node under Positions keyed by the device time in milliseconds. Two exports in
        // the same millisecond write to the same node, and the later values replace the earlier
        // ones. The five fields are sent as separate writes, so a Positions listener may fire
        // between them. "temps" is filled in by the server clock.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String currentTime = String.valueOf(System.currentTimeMillis());
        reference = FirebaseDatabase.getInstance().getReference("Positions").child(currentTime);
        reference.child("Longitude").setValue(longitude);
        reference.child("Latitude").setValue(latitude);
        reference.child("temps").setValue(ServerValue.TIMESTAMP);
        reference.child("id").setValue(firebaseUser.getUid());
        // The route label comes from the latest Users snapshot. Before the first snapshot it is
        // whatever an empty User returns.
        reference.child("Chemin").setValue(currentUserWrapper.getChemin());
    }

    /**
     * Shows recent positions from every user as clusters. mClusterManager must already exist, so
     * callers run clusterItems first. The listener is attached to the whole Positions node, so
     * each change delivers every stored position.
     */
    public void loadUsersPos() {
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Positions");
        mClusterManager.clearItems();
        if (positionsListener != null) reference.removeEventListener(positionsListener);
        positionsListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The clusters are rebuilt from scratch on each snapshot, so entries that have
                // aged out disappear.
                mClusterManager.clearItems();
                boolean afficherTrain = false;
                for (DataSnapshot snap : snapshot.getChildren()) {
                    try {
                        Position aPos = snap.getValue(Position.class);
                        Timestamp t = new Timestamp(System.currentTimeMillis());
                        // The age in whole minutes is the device clock minus the server timestamp,
                        // truncated. For example, 659 999 ms gives 10 and is shown, while 660 000
                        // ms gives 11 and is dropped. A device clock running behind the server
                        // gives a negative age, which passes the test.
                        Long minutesEcoulees = (t.getTime() - aPos.getTemps()) / 60000;
                        // Only positions from the last ten minutes are shown
                        if (minutesEcoulees <= 10){
                            // Coordinates are stored as strings. A node that fails to map, has a
                            // missing field or holds text that does not parse as a number throws
                            // inside the try and is skipped.
                            LatLng currentPosition = new LatLng(Double.parseDouble(aPos.getLatitude()), Double.parseDouble(aPos.getLongitude()));
                            MyMarker newMarker = new MyMarker(currentPosition, aPos.getChemin(), aPos.getTemps());
                            mClusterManager.addItem(newMarker);
                            afficherTrain = true;
                        }
                    } catch (Exception e) { }
                }
                // Added items appear on the map only after cluster() runs.
                mClusterManager.cluster();
                // When no position is ten minutes old or newer, a notice panel appears. Its OK
                // button hides it, offers the show button again and writes points + 4 from the
                // local copy. Because the listener runs on every Positions change, the panel can
                // come back.
                if (!afficherTrain) {
                    final LinearLayout trainNonDispo = getView().findViewById(R.id.NonTrainLayoutFragment);
                    trainNonDispo.setVisibility(View.VISIBLE);
                    Button comprisBtn = getView().findViewById(R.id.comprisBtnFragment);
                    comprisBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trainNonDispo.setVisibility(View.GONE);
                            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
                            afficherTrainsBtn.setVisibility(View.VISIBLE);
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("points", points + 4);
                            reference.updateChildren(hashMap);

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    /**
     * Builds a new cluster manager on mMap and makes it the map's camera-idle and marker-click
     * listener, so that clusters re-form when the view settles and taps reach the handler below. A
     * call discards the previous manager and its items.
     */
    private void clusterItems() {
        mClusterManager = new ClusterManager<MyMarker>(getContext(), mMap);
        mMap.setOnCameraIdleListener(mClusterManager);
        MarkerClusterRenderer markerClusterRenderer = new MarkerClusterRenderer(getContext(), mMap, mClusterManager);
        mClusterManager.setRenderer(markerClusterRenderer);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyMarker>() {
            @Override
            public boolean onClusterClick(Cluster<MyMarker> cluster) {
                // Opening the info panel hides the ad; a tap on the map reverses both.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out);
                infoTrainLayout.setAnimation(animation);
                infoTrainLayout.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                final Button chatBtn = getView().findViewById(R.id.chatBtnFragment);
                // The counters map to the direction labels by index, 0 to 4 in the order of the
                // comparisons and of the switch below. A snippet that matches none of the labels
                // is not counted.
                int[] directionCount = {0, 0, 0, 0, 0};
                try {
                    if (cluster.getSize() >= 1) {
                        chatBtn.setText("Chater avec des gens de ce train");
                        ArrayList<MyMarker> markers = new ArrayList<>(cluster.getItems());
                        // Starts at 1000 ms so that any real marker time replaces it while the
                        // newest time in the cluster is found.
                        Long tempsTimestamp = Long.valueOf(1000);
                        for (int i = 0; i < markers.size(); i++) {
                            if (markers.get(i).getSnippet().equals("Vers ALGER"))
                                directionCount[0]++;
                            else if (markers.get(i).getSnippet().equals("Vers EL AFFROUN"))
                                directionCount[1]++;
                            else if (markers.get(i).getSnippet().equals("Vers THENIA"))
                                directionCount[2]++;
                            else if (markers.get(i).getSnippet().equals("Vers ZERALDA"))
                                directionCount[3]++;
                            else if (markers.get(i).getSnippet().equals("Vers OUED AISSI"))
                                directionCount[4]++;
                            if (tempsTimestamp < markers.get(i).getTime()) {
                                tempsTimestamp = markers.get(i).getTime();
                            }
                        }
                        Timestamp t = new Timestamp(System.currentTimeMillis());
                        // Whole minutes since the newest report in the cluster, using the same
                        // truncating division as loadUsersPos.
                        Long minutesEcoulees = (t.getTime() - tempsTimestamp) / 60000;
                        TextView temps = getView().findViewById(R.id.tempsTrainFragment);
                        temps.setText("il y a " + minutesEcoulees + " minutes");
                        int max = 0;
                        TextView trainVers = getView().findViewById(R.id.TrainVersFragment);
                        // Pick the direction reported by most people in the cluster
                        for (int i = 0; i < directionCount.length; i++) {
                            // Strict > keeps the lowest index on a tie. For example, {2,3,3,0,0}
                            // selects index 1, "Vers EL AFFROUN". If every count is 0, max stays
                            // at 0 and the next line turns it into -1, which shows "Info non
                            // disponible".
                            if (directionCount[i] > directionCount[max]) max = i;
                        }
                        if (directionCount[max] == 0) max = -1;
                        switch (max) {
                            case 0:
                                trainVers.setText("Vers ALGER");
                                break;
                            case 1:
                                trainVers.setText("Vers EL AFFROUN");
                                break;
                            case 2:
                                trainVers.setText("Vers THENIA");
                                break;
                            case 3:
                                trainVers.setText("Vers ZERALDA");
                                break;
                            case 4:
                                trainVers.setText("Vers OUED AISSI");
                                break;
                            default:
                                trainVers.setText("Info non disponible");
                                break;
                        }
                        // The chat button only shows a toast saying chat is disabled.
                        chatBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(getContext(), "le chat est desactivé à cause des politiques internes !", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any exception from the steps above is shown as a toast containing its
                    // message, and the click handling goes on.
                    Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                TextView nombrePersonnes = getView().findViewById(R.id.nombrePersonnesFragment);
                // The person count is set even when the steps above threw.
                nombrePersonnes.setText(cluster.getSize() + " personnes connectées dans ce train");
                // Returning false leaves the click unconsumed, so the map's default marker
                // handling still runs after this handler.
                return false;
            }
        });
        // Marker taps go to the cluster manager, which sends cluster taps to the handler above.
        mMap.setOnMarkerClickListener(mClusterManager);
    }

    /**
     * Static fields, so the last coordinates getDeviceLocation found are shared by every instance
     * of this fragment and kept after it is destroyed.
     */
    public static String Latitude;
    public static String Longitude;

}
