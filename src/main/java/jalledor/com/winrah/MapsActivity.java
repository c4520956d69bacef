/*
 * Runs the main map screen: it draws four fixed rail polylines and station markers, shows other
 * users' recent positions from the Firebase "Positions" node as clustered markers, and lets the
 * user report a train by hand or start GPS detection that publishes their own position while
 * riding. A value listener on the user's "Users" record feeds points, name, photo and preferences;
 * rewards and costs write points plus or minus a delta taken from the local copy, and that
 * listener then refreshes the copy. onCreate wires buttons and panels and starts the asynchronous
 * map load, onMapReady builds lines, stations and clustering before loading positions, and
 * onPause/onResume hand active tracking to and from MyService.
 */
package jalledor.com.winrah;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import androidx.fragment.app.FragmentActivity;

import jalledor.com.winrah.Wrapper.Common;
import jalledor.com.winrah.Wrapper.MyMarker;
import jalledor.com.winrah.Wrapper.Position;
import jalledor.com.winrah.Wrapper.User;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog;
import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements OnMapReadyCallback so initMap can pass this activity to getMapAsync; everything that
 * draws on the map waits for onMapReady, because the static mMap stays null until then.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Created afresh on each getDeviceLocation call and used there only for a single
     * last-known-location lookup; no continuous updates go through it.
     */
    FusedLocationProviderClient fusedLocationClient;

    /**
     * Holds the profile listener built by readData so onDestroy can detach it from the same
     * Users/<uid> path; it is replaced whenever readData runs again.
     */
    ValueEventListener initValueEventListener;
    /**
     * Assigned inline when loadUsersPos attaches its listener, so onDestroy can remove exactly
     * that instance from the "Positions" node.
     */
    ValueEventListener positionsListener;

    /**
     * Starts as an empty User and is replaced by the deserialized record each time the profile
     * listener fires.
     */
    User currentUserWrapper;

    // **********   variables pour ajouter un train *********
    LinearLayout directionTrainLayout;

    //************ variables du choix chemin pendant activation du detection
    Spinner spinnerChemin2;

    private final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Set true by getLocationPermission when both location permissions are already held, and reset
     * then set again by onRequestPermissionsResult; onMapReady and getDeviceLocation read it
     * before touching the device location.
     */
    private boolean mLocationPermissionGranted = false;
    /**
     * Filled by getDeviceLocation with the last known fix as decimal strings; being static, the
     * values outlive this activity instance.
     */
    public static String Latitude, Longitude;
    /**
     * Static handle to the map, null until onMapReady runs; the add-train button, moveCamera,
     * remplirGares and the line-drawing helpers dereference it directly, so they all need the map
     * to be ready first.
     */
    private static GoogleMap mMap;
    /**
     * Station coordinates filled by remplirGares, with index i matching nomGares index i; enGare
     * measures against it and startService sends it to MyService as a parcelable list.
     */
    static ArrayList<LatLng> gares;
    ArrayList<String> nomGares;

    //************ Les cheminDeFer
    private ArrayList<MyMarker> mMarkers = new ArrayList<>() ;
    /**
     * Set in onMapReady from addCheminDeFerOuest; the detection listener checks it first and
     * startService sends its vertices to MyService under the key "chemin".
     */
    static Polyline chemin ;            // direction 1
    /**
     * Set from addCheminDeFerEst; besides detection, startService copies its vertices into the
     * MyService intent under "cheminEst".
     */
    static Polyline cheminEst;          // dir 2
    /**
     * Set from addCheminDeFerZeralda and read only by the detection listener in this activity; it
     * is not passed to MyService.
     */
    static Polyline cheminZeralda;      // dir 3
    /**
     * Set from addCheminDeFerTizi; like cheminZeralda it is only used by the in-activity detection
     * listener.
     */
    private Polyline cheminTizi;        // dir 4

    //******************** Les tournage camera
    LatLng center;

    //******************** Le marker lors de l'ajout
    MarkerOptions marker;
    /**
     * Position the add-train flow publishes: it takes the new marker's position when the marker is
     * created and is replaced each time a drag ends.
     */
    LatLng newPos;

    // ******************* bdd

    DatabaseReference reference;
    /**
     * Current Firebase user, read in onCreate and refreshed by the export methods; the sign-out
     * callback still reads its uid after signing out, so it must keep holding the user captured
     * before that.
     */
    FirebaseUser firebaseUser;



    //*************  upload images
    private static final int SE_DECONNECTER = 1, DELETE = 2;
    /**
     * Request code for the image picker started by ouvrirImage; onActivityResult only reacts to
     * results carrying this code.
     */
    private static final int IMAGE_REQUEST = 1;
    /**
     * Last upload started by uploadImage; onActivityResult checks isInProgress on it so a second
     * pick does not start a parallel upload.
     */
    private StorageTask uploadTask;
    /**
     * Points at the "uploads" folder in Firebase Storage; uploadImage adds one child per file,
     * named by the current milliseconds plus the file extension.
     */
    StorageReference storageReference;
    private Uri imageUri;
    ImageView profilePicture;


    // **************** variables des images

    TextView nomPren;
    /**
     * Small profile image in the header; the profile callback fills it with the launcher icon or
     * the stored photo URL.
     */
    CircleImageView profilePhoto;

    //************** Variables d'identifiaction
    Spinner spinnerSexe, spinnerChemin;
    /**
     * Name field of the edit panel; the profile callback fills it and the save button validates
     * and writes its trimmed text.
     */
    TextInputEditText nomPrenBig;




    //****************** Variables de detection de move et train
    CircleProgress trainProgress;
    /**
     * Counters owned by the detection listener in onChangeDoing: CalculerKm counts on-rail fixes
     * until the user is treated as riding, CalculerOutTrain counts off-rail fixes tolerated while
     * riding, and CalculerDistanceTrain counts on-rail fixes toward the next earned point and
     * drives the progress ring.
     */
    int enGare = 0 , pasChangementLocation = 0 , CalculerKm = 0 , CalculerOutTrain = 0 , CalculerDistanceTrain = 0;
    int compteurExport = 0;
    /**
     * Last fix seen by detection; enGare measures station distances from this field, and
     * getLocationPermission seeds it with the center coordinates so enGare never reads a null
     * location before the first fix.
     */
    private Location currentLocation;
    /**
     * The single LocationListener registered by onChangeDoing; kept so the stop button, a new
     * detection run and onDestroy can unregister it from the LocationManager.
     */
    LocationListener locationListeners;
    /**
     * Bound inside readData before the profile listener is attached, because the callback writes
     * the point total into this view.
     */
    TextView pointsAquis;
    /**
     * Local copy of the user's points, refreshed by the profile callback and by onResume from
     * Common.points; every reward or cost writes this value plus or minus a delta, so a stale copy
     * produces a wrong total in the database.
     */
    int points;
    /**
     * surchemin turns true once detection has seen enough fixes near a rail line;
     * firstTimeDetection is true while detection waits for a confirmed direction, and in that
     * state the listener ignores every fix.
     */
    boolean  surchemin = false ,connection = false , connectionMap = false
            , dejaAffiche = false , firstTimeDetection = true ,isTrainManuelle = true, detectionFausse = true ;
    int handlerNbrFois = 0;

    // ****************** sliding panel
    RelativeLayout trouvePerduPanel, avoirPointsPanel,mainPanel, ModifierPh;
    /**
     * Panel showing age, direction and head count for a tapped marker or cluster; a plain map
     * click hides it again.
     */
    LinearLayout infoTrainLayout;

    //************** FloatingActionButton
    FloatingActionButton demarerTrain   , PlusPointsFloat;
    FloatingActionButton AjouterTrainVuFloat ,pubFloat;
    com.github.clans.fab.FloatingActionMenu menu;
    private AdView mAdView ;

    // ************** direction actuelle du train
    String DirectionActuelle = "info non disponible";

    // ***************** Bouttons
    Button afficherTrainsBtn ;


    // ***************** detecter depart
    boolean quitte = false , premierAjout = true , enTrain = false;

    // **************  publicités
    RewardedAd rewardedAd;
    /**
     * Loaded once in onCreate; the ranking button shows it only when isLoaded reports true.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Groups position markers on the map; created in clusterItems, which onMapReady runs before
     * loadUsersPos because loadUsersPos clears it immediately.
     */
    private ClusterManager<MyMarker> mClusterManager;

    // **************  les fichiers de sauvegarde
    File file;
    FileOutputStream fileOutputStream;




    /**
     * Builds the whole screen in one pass: stops any tracking service left running, loads ads,
     * then wires each feature block in turn. Two orderings matter: center is assigned in the
     * add-train block before getLocationPermission reads it, and readData binds pointsAquis before
     * its listener can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if background is running
        if (isBackgroundRunning()) {
            stopService();
        }

        setContentView(R.layout.activity_maps);
        // The ads SDK is initialized before the banner, interstitial and rewarded ads below issue
        // their requests.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is requested once here; the map click handler makes it visible again after
        // panels close.
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // A single interstitial request; nothing in this activity reloads it after it has been
        // shown.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        menu =  findViewById(R.id.fab);
        // Lets a tap anywhere outside the floating menu close it, in addition to the explicit
        // menu.close(true) calls in the handlers.
        menu.setClosedOnTouchOutside(true);
        directionTrainLayout = findViewById(R.id.DirectionTrainLayout);

        // ***************** AJOUT DE TRAIN VU PAR L'UTILISATEUR *****************
        {

            AjouterTrainVuFloat =  findViewById(R.id.AjouterTrainFloat);

            // Fallback camera target and seed location: onMapReady centers the map here,
            // getDeviceLocation falls back to it, and getLocationPermission copies it into
            // currentLocation, so this assignment must stay ahead of that call further down.
            center = new LatLng( 36.7683549, 3.0570694);
            // Each tap places a draggable marker at the camera's current center and shows the
            // validate and cancel buttons; the listeners installed inside capture that marker, so
            // a later tap replaces them with listeners bound to the newer marker.
            AjouterTrainVuFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ImageButton validerMarker = findViewById(R.id.validerMarker);
                    validerMarker.setVisibility(View.VISIBLE);
                    final ImageButton annulerMarker = findViewById(R.id.annulerMarker);
                    annulerMarker.setVisibility(View.VISIBLE);

                    try{
                        mMap.getMyLocation();
                    }catch (Exception e){

                    }

                    // The marker starts at the camera target, i.e. the center of the visible map,
                    // not at the device location.
                    marker = new MarkerOptions()
                            .draggable(true)
                            .position(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude));

                    // markerParent is the only handle to this temporary marker; validate, cancel
                    // and the direction buttons all remove it through this reference.
                    final Marker markerParent = mMap.addMarker(marker);
                   newPos = new LatLng(markerParent.getPosition().latitude, markerParent.getPosition().longitude);
                    // Registered on the whole map and replaced on each tap; only the drag end is
                    // handled, so newPos changes once per finished drag rather than continuously.
                    mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {

                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            newPos = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                        }
                    });
                    Toast.makeText(MapsActivity.this,"Un long appui sur le marker rouge pour le deplacer " , Toast.LENGTH_SHORT).show();
                    // Set just before the confirm handler is installed, so that handler takes the
                    // manual path and stores the report under a fresh timestamp key instead of
                    // overwriting the user's own live position node.
                    isTrainManuelle = true;
                    menu.close(true);

                    // Validating hides the marker controls and reuses the shared direction panel,
                    // refilling its spinner each time with the five direction labels.
                    validerMarker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            validerMarker.setVisibility(View.GONE);
                            annulerMarker.setVisibility(View.GONE);
                            TextView descrptionTrain = findViewById(R.id.DescriptionTrainAdd);
                            descrptionTrain.setText("Veuillez choisir la direction que vous voullez ajouter, attention, tout faux ajout sera sanctionné !");
                            directionTrainLayout.setVisibility(View.VISIBLE);
                            spinnerChemin2 = findViewById(R.id.choixCheminSpinner);
                            // These exact strings end up in the "Chemin" field and are later
                            // matched with equals in the cluster click handler, so renaming one
                            // here requires the same change there.
                            String[] chemins = new String[]{"Vers ALGER"
                                    , "Vers EL AFFROUN", "Vers ZERALDA", "Vers THENIA", "Vers OUED AISSI"};
                            ArrayList<String> cheminlist = new ArrayList<>(Arrays.asList(chemins));
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.support_simple_spinner_dropdown_item, cheminlist) {
                            };
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout
                                    .simple_spinner_dropdown_item);
                            spinnerChemin2.setAdapter(spinnerArrayAdapter);
                            Button confirm = findViewById(R.id.ValiderTrain);
                            Button refuser = findViewById(R.id.Refuser);
                            // Publishes newPos with the chosen direction, rewards 2 points,
                            // removes the temporary marker and closes the panel; the report then
                            // reappears on the map through the positions listener, not through
                            // this marker.
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(isTrainManuelle)
                                        exporterGeoPointToFirebaseManuelle(newPos.latitude+"",newPos.longitude+"", spinnerChemin2.getSelectedItem().toString());
                                    else
                                        exporterGeoPointToFirebase(newPos.latitude+"",newPos.longitude+"", spinnerChemin2.getSelectedItem().toString());
                                    // Writes points + 2 computed from the local copy; the profile
                                    // listener then pulls the new value back. Example: with 10
                                    // points the record becomes 12 and the callback sets points to
                                    // 12.
                                    FirebaseUser fu =  FirebaseAuth.getInstance().getCurrentUser();
                                    DatabaseReference  rf = FirebaseDatabase.getInstance().getReference("Users").child(fu.getUid());
                                    HashMap<String,Object> values = new HashMap<String, Object>();
                                    values.put("points",points + 2);
                                    rf.updateChildren(values);
                                    markerParent.remove();
                                    directionTrainLayout.setVisibility(View.GONE);
                                    Toast.makeText(MapsActivity.this ,"Le train est ajouté, vous avez gagné 2 points" ,Toast.LENGTH_SHORT).show();
                                }

                            });

                            // Refusing only closes the panel and drops the marker; nothing is
                            // written and no points change.
                            refuser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    directionTrainLayout.setVisibility(View.GONE);
                                    markerParent.remove();
                                }
                            });

                        }
                    });

                    // Cancel removes the marker before the direction panel was ever shown, so no
                    // database write happens on this path.
                    annulerMarker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markerParent.remove();
                            validerMarker.setVisibility(View.GONE);
                            annulerMarker.setVisibility(View.GONE);

                        }
                    });


                }
            });

        }

        // ***************** Detection de Train
        {
            demarerTrain = findViewById(R.id.demarerTrain);

            // Toggles detection: when not riding it opens the direction prompt and registers
            // location updates; otherwise it resets the label and unregisters the listener.
            // enTrain only becomes true once the prompt is confirmed, so a second tap before
            // confirming runs onChangeDoing again.
            demarerTrain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if( !enTrain )  {
                        onChangeDoing();
                        // The label switches to the stop wording immediately, before the user has
                        // confirmed a direction in the prompt.
                        demarerTrain.setLabelText("J'ai quitté le train");
                        demarerTrain.setImageResource(R.drawable.ic_pause);
                        firstTimeDetection = true;
                        menu.close(true);

                    }

                    else {
                        demarerTrain.setLabelText("Je suis en train");
                        demarerTrain.setImageResource(R.drawable.ic_start);
                        enTrain = false ;
                        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListeners);
                        menu.close(true);

                    }
                }
            });




        }

        currentUserWrapper = new User();

        // ****************** REENFORCER L'INTERET ************
        {
            // One rewarded ad object is created and loaded once; its load callback decides whether
            // the extra-points button appears at all.
            rewardedAd = new RewardedAd(getApplicationContext(), "ca-app-pub-0000000000000000/1111111111");
            pubFloat = findViewById(R.id.PlusPointsFloat);
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // The extra-points button is shown and added to the menu only after the ad has
                    // loaded, and any exception from adding it to the menu is swallowed.
                    pubFloat.setVisibility(View.VISIBLE);
                    try{
                        menu.addMenuButton(pubFloat);
                    }catch (Exception e){

                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

            // Showing the ad first removes the button from the menu and hides it, so it is no
            // longer offered once the loaded ad has been used.
            pubFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    menu.close(true);
                    if (rewardedAd.isLoaded()) {
                        menu.removeMenuButton(pubFloat);
                        pubFloat.setVisibility(View.GONE);
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdClosed() {
                            }

                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem reward) {
                                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                DatabaseReference rf = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
                                HashMap<String, Object> hashMap = new HashMap<>();
                                // The reward is points + 2 from the local copy, written to the
                                // user's record; the profile listener then updates points and the
                                // on-screen total.
                                hashMap.put("points", points + 2);
                                rf.updateChildren(hashMap);
                            }

                            @Override
                            public void onRewardedAdFailedToShow(int errorCode) {
                            }

                            @Override
                            public void onRewardedAdOpened() {
                            }
                        };
                        rewardedAd.show(MapsActivity.this, adCallback);
                    } else {
                        // When the ad is not loaded yet the tap only logs; the menu has already
                        // been closed above.
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                    }
                }
            });
        }


        //**************** TRAITEMENT DES INFO  *****************
        {
            final Button btnEditProfile;
            btnEditProfile = findViewById(R.id.btnEditProfile);
            ModifierPh  = findViewById(R.id.ModifierPannel);
            trainProgress = findViewById(R.id.train_progress);
            // Opening the editor swaps the main panel for the edit panel and expands the sliding
            // layout; mainPanel is assigned in the sliding-panel block further down, which is in
            // place before any click can arrive.
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingUpPanelLayout slidingLayout = findViewById(R.id.sliding_layout);
                    mainPanel.setVisibility(View.GONE);
                    ModifierPh.setVisibility(View.VISIBLE);
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                }
            });


        }

        //**************** Initialisation variables
        {

            Intent monIntent = getIntent();
            // Starting value handed over by the launching screen; the profile callback overwrites
            // it as soon as the user's record is read.
            points = monIntent.getIntExtra("points" , -195);
            // Besides asking for permissions this call starts the asynchronous map load, so it is
            // the single entry point to onMapReady.
            getLocationPermission();

            // *************** Wrappers des images *************
            profilePhoto = findViewById(R.id.profilePicture);
            nomPren  =  findViewById(R.id.usernameTxt);

            // ************ Wrappers des edits text **************
            nomPrenBig = findViewById(R.id.NomPreNomEdt);


            // ************ Wrappers des spinners ***********
            spinnerSexe = findViewById(R.id.genreSpinnerEdit);
            spinnerChemin = findViewById(R.id.cheminSpinnerEdit);

            // ************ Arrays des spinners *************
            String[] sexes = new String[]{"Masculin", "Feminin"};
            // The index order of these three routes is what the profile callback relies on when
            // mapping a stored route to selections 0, 1 and 2.
            String[] chemins = new String[]{"AFFROUN-ALGER-AFFROUN"
                    , "ZERALDA-ALGER-ZERALDA", "THENIA-ALGER-THENIA"};
            ArrayList<String> seceslist = new ArrayList<>(Arrays.asList(sexes));
            ArrayList<String> cheminlist = new ArrayList<>(Arrays.asList(chemins));
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.support_simple_spinner_dropdown_item, seceslist) {
            };
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout
                    .simple_spinner_dropdown_item);
            // Genre options are in the order the profile callback assumes: index 0 for "Masculin",
            // index 1 for anything else.
            spinnerSexe.setAdapter(spinnerArrayAdapter);

            spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.support_simple_spinner_dropdown_item, cheminlist) {
            };
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout
                    .simple_spinner_dropdown_item);
            spinnerChemin.setAdapter(spinnerArrayAdapter);

            profilePicture = findViewById(R.id.profilePictureBig);

            // Read from the database
            final FirebaseInitCallBack firebaseInitCallBack = new FirebaseInitCallBack() {
                @Override
                public void onCallback(User user) {
                    currentUserWrapper = user ;
                    nomPren.setText(user.getNom());
                    nomPrenBig.setText(user.getNom());
                    pointsAquis.setText(user.getPoints()+"");
                    // This is where rewards and costs written elsewhere come back into the local
                    // copy that the next write builds on.
                    points = user.getPoints();
                    Common.points = points;
                    // Any stored genre other than "Masculin" selects the second entry; a missing
                    // genre throws here and readData's catch drops the rest of the update.
                    if( user.getGenre().equals("Masculin")){
                        spinnerSexe.setSelection(0);
                    }else{
                        spinnerSexe.setSelection(1);
                    }

                    // Each route is compared separately; an unmatched value leaves the spinner on
                    // its current selection, which is the first entry on a fresh adapter.
                    if( user.getChemin().equals("THENIA-ALGER-THENIA") ){
                        spinnerChemin.setSelection(2);
                    }
                    if( user.getChemin().equals("ZERALDA-ALGER-ZERALDA") ){
                        spinnerChemin.setSelection(1);
                    }
                    if( user.getChemin().equals("AFFROUN-ALGER-AFFROUN") ){
                        spinnerChemin.setSelection(0);
                    }
                    connection = true ;
                    pasChangementLocation++;
                    // The literal "default" marks a user without an uploaded photo; any other
                    // value is handed to Glide as an image URL for both views.
                    if ( user.getImageUrl().equals("default") ){
                        profilePhoto.setImageResource(R.mipmap.ic_launcher);
                        profilePicture.setImageResource(R.mipmap.ic_launcher);
                    } else {
                        Glide.with(MapsActivity.this).load(user.getImageUrl()).into(profilePhoto);
                        Glide.with(MapsActivity.this).load(user.getImageUrl()).into(profilePicture);

                    }
                }

            };

            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // The shared reference field is assigned here but many other methods reassign it, so
            // only the listener attached on the next line stays tied to this user's node.
            reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());

            // The listener stays attached until onDestroy, which rebuilds the same Users/<uid>
            // path to detach it.
            reference.addValueEventListener(readData(firebaseInitCallBack));

            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
            dejaAffiche = true;
            // infoTrainLayout is bound here because the cluster click handlers and the map click
            // listener show and hide it later.
            infoTrainLayout  = findViewById( R.id.infoTrainLayout);
        }

        //****************** Initiatialisation des sliding Panels
        {

            trouvePerduPanel = findViewById(R.id.objetTrouvéPerduPanel);
            // mainPanel is the default page of the sliding layout; every back button and the
            // collapse handler return to it.
            mainPanel = findViewById(R.id.MainSlidePanel);
            avoirPointsPanel = findViewById(R.id.AvoirPoints);

            final ImageButton retour = findViewById(R.id.btnRetour);
            // The first back button leaves the points page and shows the main page again.
            retour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    avoirPointsPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.VISIBLE);
                }
            });

            final ImageButton retour2 = findViewById(R.id.btnRetour2);
            retour2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trouvePerduPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.VISIBLE);
                }
            });
            final Button btnFoundWaste = findViewById(R.id.btnFoundWaste);
            // Opens the lost-and-found form by swapping it in for the main page; its publish logic
            // is wired by manipulerTrouvePerduPanel.
            btnFoundWaste.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPanel.setVisibility(View.GONE);
                    trouvePerduPanel.setVisibility(View.VISIBLE);
                }
            });

            // Only the publish button gets a listener; the other views are passed in so the
            // handler can read, validate and reset them.
            manipulerTrouvePerduPanel(findViewById(R.id.nomObjetEdt), findViewById(R.id.ligneObjetSpinner),
                    findViewById(R.id.trouvePerduSpinner), findViewById(R.id.photoObjetBtn),
                    findViewById(R.id.motsObjetEdt), findViewById(R.id.publierObjetBtn));
            findViewById(R.id.voirObjetsBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the list of published lost and found objects in its own activity.
                    startActivity(new Intent(getApplicationContext(), ObjetTrouvePerdu.class));
                }
            });
            findViewById(R.id.btnPlusPoints).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPanel.setVisibility(View.GONE);
                    avoirPointsPanel.setVisibility(View.VISIBLE);
                }
            });
            findViewById(R.id.btnHoraires).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), ScheduleActivity.class));
                }
            });
            findViewById(R.id.btnTrainsFragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current local point total to the other map screen as an extra.
                    startActivity(new Intent(getApplicationContext(), MapsFragmentActivity.class).putExtra("points", points));
                }
            });

            final Button btnAvoirPoints = findViewById(R.id.btnAvoirPlus);
            btnAvoirPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The interstitial is shown only if it has finished loading; the ranking
                    // screen opens either way.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    Intent monIntent = new Intent(getApplicationContext() , ClassementActivity.class);
                    startActivity(monIntent);
                }
            });

            final Button deconnecter = findViewById(R.id.btnLogOut);
            deconnecter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signing out is asynchronous; navigation away happens only in the success
                    // listener built by updateAfterSignOut.
                    Sedeconnecter();

                }
            });
            final Button deleteAccount = findViewById(R.id.DeleteAccount);
            deleteAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAccount();
                }
            });

            Button contactUsBtn = findViewById(R.id.btncontactUs);
            contactUsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the messenger screen with a fixed list of two user ids as chat
                    // partners, passed under "chatPersonsID".
                    Intent i = new Intent(getApplicationContext()  , Messenger_activity.class);
                    ArrayList<String>  chatPersonsID;
                    chatPersonsID = new ArrayList<>();
                    chatPersonsID.clear();
                    chatPersonsID.add("SM4RrJZHtsg1lu3c2QsHQKEdQG72");
                    chatPersonsID.add("sLOEbtm8ItQNdBAXClo03DXx6jD2");
                    i.putStringArrayListExtra("chatPersonsID", chatPersonsID);
                    startActivity(i);
                }
            });



            final ImageButton valider = findViewById(R.id.validerInfo);
            final CircleImageView profilePicture =  findViewById(R.id.profilePictureBig);
            // Upload root shared by every profile picture; uploadImage derives each file name from
            // it.
            storageReference = FirebaseStorage.getInstance().getReference("uploads");

            // Saving profile edits costs 2 points: with fewer than 2 the save is refused;
            // otherwise an empty trimmed name shows an error and nothing is written. Example: with
            // 5 points one updateChildren call stores name, genre, route and 3 points.
            valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( points >= 2){
                        if(nomPrenBig.getText().toString().trim().isEmpty())
                            nomPrenBig.setError("Veuillez specifier un nom");
                        else {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("Nom", nomPrenBig.getText().toString().trim());
                            hashMap.put("Genre", spinnerSexe.getSelectedItem().toString());
                            hashMap.put("Chemin", spinnerChemin.getSelectedItem().toString());
                            hashMap.put("points", points - 2);
                            // The reference is rebuilt here because other methods may have pointed
                            // the shared field at another node since onCreate.
                            reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());

                            reference.updateChildren(hashMap);
                            mainPanel.setVisibility(View.VISIBLE);
                            ModifierPh.setVisibility(View.GONE);
                        }
                    }else{
                        Toast.makeText(MapsActivity.this, "Vous n'avez pas de points suffisants pour changer vos informations" , Toast.LENGTH_SHORT).show();

                    }

                }
            });

            // Changing the photo needs more than 15 points, i.e. 16 or more; the 15-point charge
            // is applied in uploadImage only after the upload succeeds.
            profilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( points > 15 ){
                        ouvrirImage();
                    }else{
                        Toast.makeText(MapsActivity.this, "Vous n'avez pas de points suffisants pour changer votre photo" , Toast.LENGTH_SHORT).show();

                    }
                }
            });

            final ImageButton retour3 = findViewById(R.id.btnRetour3);
            // Leaving the editor without saving discards the edits in the fields; nothing is
            // written.
            retour3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPanel.setVisibility(View.VISIBLE);
                    ModifierPh.setVisibility(View.GONE);
                }
            });

            final Button Apropos = findViewById(R.id.btnApropos);
            final ImageButton retourAprop = findViewById(R.id.btnRetour4);
            final RelativeLayout aProposPanel = findViewById(R.id.aproposPanel);
            // The about page is one more sub-panel that hides the main page; the collapse handler
            // hides it too.
            Apropos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPanel.setVisibility(View.GONE);
                    aProposPanel.setVisibility(View.VISIBLE);
                }
            });
            retourAprop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPanel.setVisibility(View.VISIBLE);
                    aProposPanel.setVisibility(View.GONE);
                }
            });

            SlidingUpPanelLayout layout = findViewById(R.id.sliding_layout);
            // Collapsing the sliding panel returns it to the main page by hiding every sub-panel,
            // whichever one was open.
            layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    if( newState == SlidingUpPanelLayout.PanelState.COLLAPSED ){
                        mainPanel.setVisibility(View.VISIBLE);
                        avoirPointsPanel.setVisibility(View.GONE);
                        trouvePerduPanel.setVisibility(View.GONE);
                        ModifierPh.setVisibility(View.GONE);
                        aProposPanel.setVisibility(View.GONE);
                    }
                }
            });

        }

    }




    /**
     * Scans running services for MyService by class name; on recent Android versions
     * getRunningServices only reports the caller's own services, which is enough here because
     * MyService belongs to this app.
     */
    private boolean isBackgroundRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true when resolving the host name succeeds and false when the lookup throws.
     */
    public boolean isInternetAvailaible(){
        boolean present = true;
        try {
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
           present = !ipAddr.equals("");
        } catch (Exception e) {
           present = false;
        }
        return present;
    }

    // ********* FIREBASE ***********

    private interface FirebaseInitCallBack{
        /**
         * Receives the deserialized User each time the watched record changes.
         */
        void onCallback(User user);
    }
    /**
     * Builds the profile listener, stores it in initValueEventListener for onDestroy and returns
     * it for attaching; it binds pointsAquis first because the callback writes into that view.
     */
    private ValueEventListener readData(final FirebaseInitCallBack firebaseInitCallBack) {

        // Read from the database
        pointsAquis = findViewById(R.id.pointsAquis);
        initValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Deserialization and callback failures are swallowed, so a malformed or partial
                // record leaves the screen partly updated with no message.
                try{
                    User user  = dataSnapshot.getValue(User.class);
                    firebaseInitCallBack.onCallback(user);
                }catch (Exception e){

                }
            }

            @Override
            public void onCancelled( @NonNull DatabaseError error) {
            }
        };

        return initValueEventListener;
    }


    // ************ Draw CHEMINS
    private Polyline addCheminDeFerTizi() {


        // Draws a fixed, non-clickable line through hard-coded vertices and returns it; onMapReady
        // stores it in cheminTizi, and detection measures distance to these vertices, so adding or
        // removing points changes where riding is recognized.
        return mMap.addPolyline(
                new PolylineOptions()
                        .clickable(false)
                        .add(
                new LatLng(36.72902762889862, 4.017525315284729), new LatLng(36.73009283, 4.01721676),
                new LatLng(36.73091798, 4.01713211), new LatLng(36.73170907, 4.01728078),
                new LatLng(36.73239122, 4.01760867), new LatLng(36.733694672584534, 4.01750385761261),
                new LatLng(36.73603478, 4.01698834), new LatLng(36.73681301, 4.01707119),
                new LatLng(36.73760589, 4.01713453), new LatLng(36.73918599, 4.01652991),
                new LatLng(36.73978325, 4.01584005), new LatLng(36.74027004, 4.01504527),
                new LatLng(36.74118603, 4.01346754), new LatLng(36.74191642, 4.01300032),
                new LatLng(36.74271078, 4.01279541), new LatLng(36.74349234, 4.01289933),
                new LatLng(36.74425889, 4.01317931), new LatLng(36.74498825, 4.01344873),
                new LatLng(36.74576645, 4.01345952), new LatLng(36.74720318, 4.01271753),
                new LatLng(36.74804901, 4.01102332), new LatLng(36.74813415, 4.00996459),
                new LatLng(36.74796484, 4.00901414), new LatLng(36.74767388, 4.00813606),
                new LatLng(36.74661955, 4.00543458), new LatLng(36.74627089, 4.00457975),
                new LatLng(36.74560632, 4.00260282), new LatLng(36.74531623, 4.00171607),
                new LatLng(36.74502138, 4.00085624), new LatLng(36.74469445, 3.99995807),
                new LatLng(36.74437422, 3.99907788), new LatLng(36.74399273, 3.99816327),
                new LatLng(36.74365455, 3.99722553), new LatLng(36.74336005, 3.99637687),
                new LatLng(36.74301273, 3.99549159), new LatLng(36.74272369, 3.99466246),
                new LatLng(36.74241122, 3.99371837), new LatLng(36.74203258, 3.99276388),
                new LatLng(36.74166616, 3.99178747), new LatLng(36.74091588, 3.98977627),
                new LatLng(36.74033309, 3.98766358), new LatLng(36.74013669, 3.98658518),
                new LatLng(36.73999068, 3.98552254), new LatLng(36.73993328, 3.98446398),
                new LatLng(36.73997114, 3.98336054), new LatLng(36.74173593521118, 3.965195417404175),
                new LatLng(36.74157794, 3.96431641), new LatLng(36.74155658, 3.96328403),
                new LatLng(36.74159679, 3.96233647), new LatLng(36.74139237, 3.95851039),
                new LatLng(36.74131792, 3.95561594), new LatLng(36.74127047, 3.95460964),
                new LatLng(36.74124689, 3.95356321), new LatLng(36.74124377, 3.95266687),
                new LatLng(36.74128837, 3.95163427), new LatLng(36.74139876, 3.95070314),
                new LatLng(36.74153789, 3.94968596), new LatLng(36.74175529, 3.94853177),
                new LatLng(36.74206081, 3.94750296), new LatLng(36.74239384, 3.94649827),
                new LatLng(36.74331249, 3.94458444), new LatLng(36.74379483, 3.94371358),
                new LatLng(36.74434307, 3.94282704), new LatLng(36.74486301, 3.94189337),
                new LatLng(36.74536329, 3.94099572), new LatLng(36.74586656, 3.94009052),
                new LatLng(36.74641062, 3.93917949), new LatLng(36.74692354, 3.93827386),
                new LatLng(36.74740888, 3.93739805), new LatLng(36.74788212, 3.93656729),
                new LatLng(36.74834489822388, 3.9357179403305054), new LatLng(36.7488169670105, 3.9348649978637695),
                new LatLng(36.74928367137909, 3.934006690979004), new LatLng(36.74975037574768, 3.933159112930298),
                new LatLng(36.749675273895264, 3.9318501949310303), new LatLng(36.74998208, 3.92848712),
                new LatLng(36.74995449, 3.92730878), new LatLng(36.74978712, 3.92622727),
                new LatLng(36.74920889, 3.92425779), new LatLng(36.74883951, 3.92327963),
                new LatLng(36.74848196, 3.92237481), new LatLng(36.74811358, 3.92159943),
                new LatLng(36.74773378, 3.92082081), new LatLng(36.74736365, 3.91995635),
                new LatLng(36.74700696, 3.91898803), new LatLng(36.74669438, 3.91795914),
                new LatLng(36.74626452, 3.91589845), new LatLng(36.74607038, 3.91483954),
                new LatLng(36.74585958, 3.91378849), new LatLng(36.74564579, 3.91275947),
                new LatLng(36.74524156, 3.91057251), new LatLng(36.74481818, 3.90844009),
                new LatLng(36.74460407, 3.90741022), new LatLng(36.74413546, 3.90529378),
                new LatLng(36.74387712, 3.90429706), new LatLng(36.74354859, 3.90337351),
                new LatLng(36.74320624, 3.90236847), new LatLng(36.74283374, 3.90141463),
                new LatLng(36.74193159, 3.89876879), new LatLng(36.74163604, 3.89792804),
                new LatLng(36.74132635, 3.89697894), new LatLng(36.74106531, 3.89602735),
                new LatLng(36.74089627, 3.89498405), new LatLng(36.74077664, 3.89389439),
                new LatLng(36.74098172, 3.89061813), new LatLng(36.74116551, 3.88968607),
                new LatLng(36.74190575, 3.88674101), new LatLng(36.74216342, 3.88574205),
                new LatLng(36.74243304, 3.88472774), new LatLng(36.74294829368591, 3.8827282190322876),
                new LatLng(36.74320578575134, 3.8817304372787476), new LatLng(36.7434686422348, 3.8807380199432373),
                new LatLng(36.74373149871826, 3.8797348737716675), new LatLng(36.7443323135376, 3.8707011938095093),
                new LatLng(36.74393622, 3.86972796), new LatLng(36.74366337, 3.86861998),
                new LatLng(36.74307527, 3.86768398), new LatLng(36.74259603, 3.86684055),
                new LatLng(36.74208675, 3.86594278), new LatLng(36.74163538, 3.86500269),
                new LatLng(36.74122032, 3.86411635), new LatLng(36.74081855, 3.86315365),
                new LatLng(36.74016751, 3.86110139), new LatLng(36.73997936, 3.86010447),
                new LatLng(36.73985125, 3.85909658), new LatLng(36.73978779, 3.85809865),
                new LatLng(36.73974633, 3.85702769), new LatLng(36.73980688, 3.85602594),
                new LatLng(36.73991452, 3.85490365), new LatLng(36.74002314, 3.85383823),
                new LatLng(36.74021327, 3.85283444), new LatLng(36.74073351, 3.85082526),
                new LatLng(36.74196653, 3.84811263), new LatLng(36.74247247, 3.84731401),
                new LatLng(36.74295985, 3.84663232), new LatLng(36.74348827, 3.84597696),
                new LatLng(36.74408119, 3.84520247), new LatLng(36.744670271873474, 3.844512104988098),
                new LatLng(36.7452335357666, 3.843841552734375), new LatLng(36.75196588039398, 3.828864097595215),
                new LatLng(36.75167861, 3.82782921), new LatLng(36.75164261, 3.82688302),
                new LatLng(36.75131318, 3.82502065), new LatLng(36.75117893, 3.82397092),
                new LatLng(36.75098255, 3.82304759), new LatLng(36.75077616, 3.82202848),
                new LatLng(36.75043092, 3.82007843), new LatLng(36.75019597, 3.81901959),
                new LatLng(36.75002797, 3.81807013), new LatLng(36.74987818, 3.81715898),
                new LatLng(36.74960996, 3.81623571), new LatLng(36.74943644, 3.81530394),
                new LatLng(36.74928568, 3.81441795), new LatLng(36.74906643, 3.81353203),
                new LatLng(36.74889146, 3.81256082), new LatLng(36.74869991, 3.81165431),
                new LatLng(36.74850843, 3.81070157), new LatLng(36.74833193, 3.80978339),
                new LatLng(36.74795803, 3.80777352), new LatLng(36.74775183, 3.80671435),
                new LatLng(36.74755016, 3.80561547), new LatLng(36.74715923, 3.80289423),
                new LatLng(36.74686871, 3.79957661), new LatLng(36.74678841, 3.79862606),
                new LatLng(36.74654511, 3.79663431), new LatLng(36.74643631, 3.79562554),
                new LatLng(36.74636543, 3.79471285), new LatLng(36.74615553, 3.79190371),
                new LatLng(36.74614708, 3.79096527), new LatLng(36.74609243, 3.79001643),
                new LatLng(36.74598105, 3.78906257), new LatLng(36.74596073, 3.78810708),
                new LatLng(36.74597354, 3.78716416), new LatLng(36.74594377, 3.78626761),
                new LatLng(36.74593446, 3.78528068), new LatLng(36.74596973, 3.78343706),
                new LatLng(36.74598059, 3.78250811), new LatLng(36.74616591, 3.78056692),
                new LatLng(36.74635657, 3.77844881), new LatLng(36.74647848, 3.77749722),
                new LatLng(36.74658468, 3.77652878), new LatLng(36.74680708, 3.77470015),
                new LatLng(36.74695267, 3.77379732), new LatLng(36.74706654, 3.77287717),
                new LatLng(36.74718364, 3.77193326), new LatLng(36.74730818, 3.77099608),
                new LatLng(36.75322651863098, 3.7185823917388916), new LatLng(36.75335926, 3.71768955),
                new LatLng(36.75313517, 3.71670258), new LatLng(36.75294449, 3.71563714),
                new LatLng(36.75277734, 3.71454289), new LatLng(36.75264938, 3.71364246),
                new LatLng(36.75256553, 3.71272332), new LatLng(36.75243945, 3.71171112),
                new LatLng(36.75231772, 3.71064752), new LatLng(36.75213418, 3.70953974),
                new LatLng(36.75196899, 3.70844105), new LatLng(36.75178304, 3.70732586),
                new LatLng(36.75157877, 3.70627224), new LatLng(36.75142633, 3.70519899),
                new LatLng(36.75128944, 3.70414492), new LatLng(36.75113051, 3.70309524),
                new LatLng(36.75091235, 3.70198401), new LatLng(36.75067494, 3.70092177),
                new LatLng(36.75044268, 3.69990153), new LatLng(36.74983267, 3.69776387),
                new LatLng(36.74921258, 3.69579555), new LatLng(36.74883979, 3.69480118),
                new LatLng(36.74847017, 3.69393031), new LatLng(36.74802261, 3.69298888),
                new LatLng(36.74759254, 3.69203972), new LatLng(36.74710965, 3.69114213),
                new LatLng(36.74544195, 3.68862787), new LatLng(36.74487878, 3.68783821),
                new LatLng(36.74423941, 3.68701029), new LatLng(36.74309818, 3.68549446),
                new LatLng(36.74250011, 3.6847363), new LatLng(36.74192796, 3.68394461),
                new LatLng(36.74139068, 3.68320304), new LatLng(36.74081278, 3.68244627),
                new LatLng(36.74024303, 3.68170025), new LatLng(36.73968873, 3.68097424),
                new LatLng(36.73861497, 3.67953905), new LatLng(36.73807666, 3.67885208),
                new LatLng(36.73751755, 3.67812763), new LatLng(36.73696522, 3.67746141),
                new LatLng(36.73578628, 3.67615344), new LatLng(36.73519002, 3.67558891),
                new LatLng(36.73454009, 3.67496766), new LatLng(36.73394195, 3.67432738),
                new LatLng(36.73342982, 3.67368042), new LatLng(36.73288414, 3.67296335),
                new LatLng(36.73246036, 3.67222532), new LatLng(36.73159814, 3.67052382),
                new LatLng(36.73122576, 3.66961095), new LatLng(36.73088305, 3.66866384),
                new LatLng(36.73032791, 3.66682186), new LatLng(36.73001983, 3.66588963),
                new LatLng(36.72978076, 3.66502897), new LatLng(36.72944362, 3.66412297),
                new LatLng(36.72884699, 3.66205623), new LatLng(36.72855693, 3.66116107),
                new LatLng(36.72822166, 3.66023432), new LatLng(36.72747588, 3.65840132),
                new LatLng(36.72724276, 3.65749549), new LatLng(36.72688809, 3.65663714),
                new LatLng(36.72621727, 3.65467722), new LatLng(36.72592135, 3.65372511),
                new LatLng(36.72557693, 3.65270015), new LatLng(36.72523859, 3.65162171),
                new LatLng(36.72498429, 3.65074502), new LatLng(36.72471158, 3.64984862),
                new LatLng(36.72414592, 3.64786466), new LatLng(36.72388834, 3.64683385),
                new LatLng(36.72369581, 3.64577406), new LatLng(36.72358704, 3.64470583),
                new LatLng(36.72345086, 3.64363947), new LatLng(36.72333125, 3.64258631),
                new LatLng(36.723207235336304, 3.6415332555770874), new LatLng(36.72308921813965, 3.6404818296432495),
                new LatLng(36.72303020954132, 3.6383306980133057), new LatLng(36.72224615, 3.62415679),
                new LatLng(36.72243602, 3.62320631), new LatLng(36.72227888, 3.62222575),
                new LatLng(36.72212805, 3.62132101), new LatLng(36.72183513, 3.62042046),
                new LatLng(36.72188598, 3.61938022), new LatLng(36.72192177, 3.61836335),
                new LatLng(36.72196742, 3.61734138), new LatLng(36.72219372, 3.61633156),
                new LatLng(36.72231901, 3.61540734), new LatLng(36.72278999, 3.61352441),
                new LatLng(36.72294566, 3.61254892), new LatLng(36.72340151, 3.61160628),
                new LatLng(36.723679304122925, 3.6106985807418823), new LatLng(36.7239636182785, 3.6098402738571167),
                new LatLng(36.72404638, 3.60891009), new LatLng(36.72415732, 3.60669925),
                new LatLng(36.72406916, 3.60457673), new LatLng(36.72391861, 3.60351438),
                new LatLng(36.72379099, 3.60248962), new LatLng(36.72343476, 3.60151156),
                new LatLng(36.72301257, 3.60059646), new LatLng(36.72283144, 3.59963907),
                new LatLng(36.72246241, 3.59869255), new LatLng(36.72211248, 3.59762361),
                new LatLng(36.72181054, 3.59653671), new LatLng(36.72153678, 3.59561546),
                new LatLng(36.72124624, 3.59354824), new LatLng(36.72114241, 3.59251481),
                new LatLng(36.72098889, 3.59143937), new LatLng(36.72079182, 3.59034325),
                new LatLng(36.72076788, 3.58924167), new LatLng(36.72083456, 3.58815238),
                new LatLng(36.72080194, 3.58708975), new LatLng(36.72078559, 3.58598301),
                new LatLng(36.72090697, 3.58490179), new LatLng(36.72111187, 3.58380008),
                new LatLng(36.72141881, 3.58271905), new LatLng(36.72170114, 3.58160755),
                new LatLng(36.72199984, 3.58056694), new LatLng(36.72227027, 3.57956189),
                new LatLng(36.72251694, 3.57852942), new LatLng(36.72275389, 3.57747897),
                new LatLng(36.72302807, 3.57649215), new LatLng(36.72331847, 3.57551227),
                new LatLng(36.72371106, 3.57460294), new LatLng(36.72399594, 3.57366275),
                new LatLng(36.72466758, 3.57175303), new LatLng(36.72493838, 3.57074734),
                new LatLng(36.72535155, 3.56859955), new LatLng(36.72522452, 3.56752205),
                new LatLng(36.72524475, 3.56659866), new LatLng(36.72517438, 3.56554083),
                new LatLng(36.72470415, 3.56331929), new LatLng(36.72464701, 3.56222548),
                new LatLng(36.72454865, 3.56116268), new LatLng(36.72454866, 3.56008517),
                new LatLng(36.72454349, 3.55906438), new LatLng(36.72463124, 3.55809531),
                new LatLng(36.72461208, 3.55714494), new LatLng(36.72507405281067, 3.554248809814453),
                new LatLng(36.72540758, 3.55343841), new LatLng(36.72546518, 3.55250444),
                new LatLng(36.72568874, 3.54966063), new LatLng(36.72587495, 3.54871639),
                new LatLng(36.72599585, 3.54777502), new LatLng(36.72607988, 3.54686512),
                new LatLng(36.72619705, 3.54596313), new LatLng(36.72624273, 3.54499672),
                new LatLng(36.72620177, 3.54409082), new LatLng(36.72617593, 3.54315907),
                new LatLng(36.72631324, 3.54121021), new LatLng(36.72649868, 3.54026749),
                new LatLng(36.72682321, 3.53934548), new LatLng(36.72710351, 3.5383001),
                new LatLng(36.72732097, 3.53728124), new LatLng(36.72737976, 3.53614584),
                new LatLng(36.72732139, 3.53505643), new LatLng(36.72725127, 3.53401945),
                new LatLng(36.72731153, 3.53307833), new LatLng(36.72742055, 3.53110606),
                new LatLng(36.72750847, 3.53015423), new LatLng(36.72758916, 3.52923893),
                new LatLng(36.72759208, 3.52825986), new LatLng(36.72748098, 3.52638725),
                new LatLng(36.72727185, 3.52540051), new LatLng(36.72696443, 3.52448855),
                new LatLng(36.72653861, 3.52346338), new LatLng(36.72599442, 3.52247232),
                new LatLng(36.72548219, 3.52040103), new LatLng(36.72535986, 3.51949262),
                new LatLng(36.72535862, 3.51850432), new LatLng(36.72545226, 3.51754563),
                new LatLng(36.72561326, 3.51663143), new LatLng(36.72582693, 3.51548592),
                new LatLng(36.72598182, 3.51434308), new LatLng(36.72610563, 3.51335331),
                new LatLng(36.72624063, 3.51240235), new LatLng(36.726399064064026, 3.511435389518738),
                new LatLng(36.72655463218689, 3.5104697942733765), new LatLng(36.72681212425232, 3.5095256567001343),
                new LatLng(36.72690448, 3.50854426), new LatLng(36.72753497, 3.50684202),
                new LatLng(36.72797923, 3.50600194), new LatLng(36.72843573, 3.50513423),
                new LatLng(36.72891749, 3.50439034), new LatLng(36.7297625541687, 3.5031098127365112),
                new LatLng(36.73094764, 3.50158379), new LatLng(36.73150191, 3.50087284)
                        )

        );

    }

    /**
     * Draws the line onMapReady stores in cheminEst; besides detection, startService copies its
     * vertex list into the MyService intent, so edits here also change what the service receives.
     */
    private Polyline addCheminDeFerEst() {


        return mMap.addPolyline(
                new PolylineOptions()
                        .clickable(false)
                        .add(
                new LatLng(36.725444281473756, 3.5518752224743366),
                new LatLng(36.725584301166236, 3.5506819747388363), new LatLng(36.72578446101397, 3.549572294577956),
                new LatLng(36.72597569413483, 3.5484539810568094), new LatLng(36.726121539250016, 3.54734824039042),
                new LatLng(36.726193372160196, 3.5461710020899773), new LatLng(36.72617438714951, 3.5449955239892006),
                new LatLng(36.72614010516554, 3.5437939781695604), new LatLng(36.72622539103031, 3.5426282230764627),
                new LatLng(36.72633125446737, 3.5414585284888744), new LatLng(36.72653371933848, 3.5403553023934364),
                new LatLng(36.72682930715382, 3.5392282716929913), new LatLng(36.7271101847291, 3.5381161607801914),
                new LatLng(36.72718905843794, 3.53695509955287), new LatLng(36.72725053969771, 3.5358110535889864),
                new LatLng(36.7273234622553, 3.534692069515586), new LatLng(36.727363779209554, 3.5335674695670605),
                new LatLng(36.727397348731756, 3.5323637444525957), new LatLng(36.727418513037264, 3.531168233603239),
                new LatLng(36.727465032599866, 3.529984373599291), new LatLng(36.72748343087733, 3.528805710375309),
                new LatLng(36.72746138647199, 3.5276767518371344), new LatLng(36.72737346030772, 3.526483252644539),
                new LatLng(36.7271524714306, 3.52538438513875), new LatLng(36.7267742799595, 3.5242889542132616),
                new LatLng(36.72637471463531, 3.523281281813979), new LatLng(36.72602183651179, 3.522244691848755),
                new LatLng(36.725685177370906, 3.5211056750267744), new LatLng(36.72549096867442, 3.5200115013867617),
                new LatLng(36.725455513224006, 3.5188164096325636), new LatLng(36.72546397894621, 3.5176601260900497),
                new LatLng(36.72562717460096, 3.5165537986904383), new LatLng(36.72583424951881, 3.5154231637716293),
                new LatLng(36.72604924533516, 3.5142802074551582), new LatLng(36.72619245015085, 3.5131033044308424),
                new LatLng(36.72646062914282, 3.5119226295500994), new LatLng(36.72669192776084, 3.510820409283042),
                new LatLng(36.72686551697552, 3.5096793808043003), new LatLng(36.72707234043628, 3.5085004661232233),
                new LatLng(36.72738515306264, 3.5072879400104284), new LatLng(36.72779624350369, 3.506079437211156),
                new LatLng(36.7283914424479, 3.5049886163324118), new LatLng(36.7290323227644, 3.5041110310703516),
                new LatLng(36.729740761220455, 3.503192290663719), new LatLng(36.73036441672593, 3.502357704564929),
                new LatLng(36.73099113162607, 3.5014952067285776), new LatLng(36.731676729395986, 3.5005447827279568),
                new LatLng(36.73231517896056, 3.4996931813657284), new LatLng(36.73301833681762, 3.4987925458699465),
                new LatLng(36.73371696844697, 3.497922420501709), new LatLng(36.73452234361321, 3.4969771932810545),
                new LatLng(36.73535814508796, 3.4959537629038095), new LatLng(36.736106146126986, 3.4947933722287416),
                new LatLng(36.73669116105884, 3.4935639146715403), new LatLng(36.73729247879237, 3.492312077432871),
                new LatLng(36.73789928667247, 3.49099712446332), new LatLng(36.73854108899832, 3.489628778770566),
                new LatLng(36.739241858012974, 3.488327320665121), new LatLng(36.74003700725734, 3.487090151757002),
                new LatLng(36.740853362716734, 3.48590268753469), new LatLng(36.74171975813806, 3.484768867492676),
                new LatLng(36.74268334172666, 3.4837450180202723), new LatLng(36.74384494777769, 3.4829565323889256),
                new LatLng(36.7450799793005, 3.4823065996170044), new LatLng(36.746276412159204, 3.481680052354932),
                new LatLng(36.74748265184462, 3.4810938220471144), new LatLng(36.74867229536176, 3.480515470728278),
                new LatLng(36.74980146344751, 3.4799189306795597), new LatLng(36.7508337367326, 3.4790489729493856),
                new LatLng(36.75168005749583, 3.4780835453420877), new LatLng(36.752320770174265, 3.4770357236266136),
                new LatLng(36.75276509486139, 3.475982453674078), new LatLng(36.75314994994551, 3.474782584235072),
                new LatLng(36.753336447291076, 3.4736836329102516), new LatLng(36.75347311422229, 3.47256850451231),
                new LatLng(36.753441472537816, 3.471384309232235), new LatLng(36.753279911354184, 3.4702588710933924),
                new LatLng(36.75285297911614, 3.4688013419508934), new LatLng(36.75228057894856, 3.4671706426888704),
                new LatLng(36.75172284711152, 3.465467607602477), new LatLng(36.751421517692506, 3.463669689372182),
                new LatLng(36.75144255626947, 3.461818629875779), new LatLng(36.751815089955926, 3.4599966555833817),
                new LatLng(36.75249674823135, 3.4583362843841314), new LatLng(36.75344000570476, 3.4569208323955536),
                new LatLng(36.75451347604394, 3.4556486271321774), new LatLng(36.75546654034406, 3.454196797683835),
                new LatLng(36.75621915142983, 3.452588226646185), new LatLng(36.756930481642485, 3.4509628918021917),
                new LatLng(36.757460134103894, 3.449388686567545), new LatLng(36.757727642543614, 3.4478350169956684),
                new LatLng(36.75774486735463, 3.446402633562684), new LatLng(36.75757731311023, 3.44515448436141),
                new LatLng(36.75730783492327, 3.4439684450626373), new LatLng(36.757023353129625, 3.442836133763194),
                new LatLng(36.75676083192229, 3.441723184660077), new LatLng(36.7564529646188, 3.4405859280377626),
                new LatLng(36.755999377928674, 3.4393923450261354), new LatLng(36.75537488423288, 3.438133131712675),
                new LatLng(36.75480395089835, 3.437077347189188), new LatLng(36.75424969755113, 3.4360752068459988),
                new LatLng(36.75374011974782, 3.435137439519167), new LatLng(36.753193410113454, 3.4342102333903313),
                new LatLng(36.75262352451682, 3.4331903234124184), new LatLng(36.75202346406877, 3.4321168530732393),
                new LatLng(36.751487399451435, 3.4311095997691154), new LatLng(36.75084526184946, 3.429957088083029),
                new LatLng(36.750121233053505, 3.4286613296717405), new LatLng(36.74935780931264, 3.427251912653446),
                new LatLng(36.74846899230033, 3.425886919721961), new LatLng(36.747331945225596, 3.424742789939046),
                new LatLng(36.74599385820329, 3.423880124464631), new LatLng(36.74464768264443, 3.423280231654644),
                new LatLng(36.74331030808389, 3.422541031613946), new LatLng(36.74213763792068, 3.4214818943291903),
                new LatLng(36.74123423639685, 3.4202148020267487), new LatLng(36.74059675075114, 3.418863220140338),
                new LatLng(36.74022115767002, 3.417502837255597), new LatLng(36.74004530534148, 3.4162251837551594),
                new LatLng(36.740057710558176, 3.4148728474974632), new LatLng(36.74020405858755, 3.413613298907876),
                new LatLng(36.74046704079956, 3.4125328715890646), new LatLng(36.74078136216849, 3.4114797692745924),
                new LatLng(36.74123339820653, 3.4104739408940077), new LatLng(36.741903028450906, 3.4094505943357944),
                new LatLng(36.74264218658209, 3.40860896743834), new LatLng(36.743577984161675, 3.4078805800527334),
                new LatLng(36.744681084528565, 3.4072973672300577), new LatLng(36.74591691233218, 3.4067687205970287),
                new LatLng(36.74721254501492, 3.4059721045196056), new LatLng(36.74839686602354, 3.40486460365355),
                new LatLng(36.74937834497541, 3.4035015385597944), new LatLng(36.750150779262185, 3.4019193705171347),
                new LatLng(36.75082594156265, 3.400290347635746), new LatLng(36.75131745636463, 3.398553282022476),
                new LatLng(36.75156644079834, 3.396739521995187), new LatLng(36.75158001948148, 3.394911512732506),
                new LatLng(36.75134348217398, 3.3930859342217445), new LatLng(36.75089010503143, 3.39132321998477),
                new LatLng(36.75025928299874, 3.3896452467888594), new LatLng(36.74960306379944, 3.3879800140857697),
                new LatLng(36.7489359062165, 3.3863081596791744), new LatLng(36.74828195013106, 3.384648710489273),
                new LatLng(36.74762732349336, 3.3829811308532953), new LatLng(36.74697475042194, 3.3813029900193214),
                new LatLng(36.74630998168141, 3.379621831700206), new LatLng(36.74566260538995, 3.3779416792094707),
                new LatLng(36.74501585774124, 3.37626320309937), new LatLng(36.74436458386481, 3.3746023289859295),
                new LatLng(36.74372475128621, 3.3729471545666456), new LatLng(36.74312091898173, 3.371388539671898),
                new LatLng(36.7425761371851, 3.369929837062955), new LatLng(36.74206333234906, 3.3686049934476614),
                new LatLng(36.74160555470735, 3.367395903915167), new LatLng(36.7412039777264, 3.366325367242098),
                new LatLng(36.740801772102714, 3.3652472030371428), new LatLng(36.74036846961826, 3.364137439057231),
                new LatLng(36.739973556250334, 3.363090455532074), new LatLng(36.73956527374685, 3.3620239421725273),
                new LatLng(36.739173042587936, 3.3609977457672358), new LatLng(36.738762999884784, 3.359917066991329),
                new LatLng(36.73833443317562, 3.3587930537760258), new LatLng(36.73789861612022, 3.3575905859470367),
                new LatLng(36.73748815432191, 3.3565354719758034), new LatLng(36.736938301473856, 3.35513049736619),
                new LatLng(36.73627290409058, 3.353490075096488), new LatLng(36.73559443093836, 3.3518341463059187),
                new LatLng(36.734945587813854, 3.3501890301704407), new LatLng(36.73445583321154, 3.3485424052923918),
                new LatLng(36.73428991343826, 3.3469469100236893), new LatLng(36.73438291065395, 3.345458870753646),
                new LatLng(36.73464756924659, 3.344145342707634), new LatLng(36.73493217676878, 3.342975312843919),
                new LatLng(36.73518216703087, 3.3418352901935577), new LatLng(36.73548592720181, 3.340732231736183),
                new LatLng(36.73573256470263, 3.339655240997672), new LatLng(36.736030583269894, 3.338516978546977),
                new LatLng(36.73625379335135, 3.337287101894617), new LatLng(36.73630907200277, 3.336020763963461),
                new LatLng(36.736190635710955, 3.3345952536910772), new LatLng(36.73601268790662, 3.3330858405679464),
                new LatLng(36.7358186468482, 3.3313797879964113), new LatLng(36.73561228439212, 3.3295829594135284),
                new LatLng(36.73540701158345, 3.3277717139571905), new LatLng(36.73516418784857, 3.3259484823793173),
                new LatLng(36.734856655821204, 3.32413824275136), new LatLng(36.734545645304024, 3.3223477005958557),
                new LatLng(36.734287147410214, 3.320662099868059), new LatLng(36.734032672829926, 3.3191290497779846),
                new LatLng(36.7337862867862, 3.3176771365106106), new LatLng(36.73356529790908, 3.316228659823537),
                new LatLng(36.733323144726455, 3.314790492877364), new LatLng(36.73316661268473, 3.3134179562330246),
                new LatLng(36.73313459381461, 3.3120290748775005), new LatLng(36.733167744241655, 3.31053433008492),
                new LatLng(36.733196577988565, 3.3089073188602924), new LatLng(36.733236433938146, 3.30715399235487),
                new LatLng(36.73326849471778, 3.3053751848638058), new LatLng(36.73328798264265, 3.3035596646368504),
                new LatLng(36.73331237398088, 3.3017027378082275), new LatLng(36.73334221355617, 3.2998652569949627),
                new LatLng(36.73337284941226, 3.2981082424521446), new LatLng(36.73340604174882, 3.2964863441884518),
                new LatLng(36.73347301315516, 3.2950029987841845), new LatLng(36.73356760293245, 3.2936988584697247),
                new LatLng(36.73364723101258, 3.292423216626048), new LatLng(36.73373415134847, 3.291122680529952),
                new LatLng(36.73382186796516, 3.2898169476538897), new LatLng(36.73390740528703, 3.2884926069527864),
                new LatLng(36.733994451351464, 3.287147982046008), new LatLng(36.73406682908535, 3.285789443179965),
                new LatLng(36.734137614257634, 3.284546574577689), new LatLng(36.73422604333609, 3.2832712680101395),
                new LatLng(36.734308898448944, 3.281982047483325), new LatLng(36.734375953674316, 3.2808509934693575),
                new LatLng(36.73447280656546, 3.2796281576156616), new LatLng(36.73456944990903, 3.2784878835082054),
                new LatLng(36.73460712656379, 3.277180138975382), new LatLng(36.7344811046496, 3.2758570555597544),
                new LatLng(36.73425747547299, 3.2745399232953787), new LatLng(36.73401909414679, 3.273203931748867),
                new LatLng(36.73382027540356, 3.2718713767826557), new LatLng(36.73360423184931, 3.2706317771226168),
                new LatLng(36.73337326850742, 3.269372144713998), new LatLng(36.733050984330475, 3.2682074792683125),
                new LatLng(36.73266998492181, 3.2671925984323025), new LatLng(36.73214837908745, 3.26617612503469),
                new LatLng(36.73162790481001, 3.2651872280985117), new LatLng(36.7310950672254, 3.2641959004104137),
                new LatLng(36.73052551690489, 3.2632204983383417), new LatLng(36.72995542176068, 3.2623079605400562),
                new LatLng(36.72948800493032, 3.2612759806215763), new LatLng(36.7289355956018, 3.2603621017187834),
                new LatLng(36.72839844133705, 3.2593893818557262), new LatLng(36.72783056739718, 3.2584050111472607),
                new LatLng(36.72729798126966, 3.257496412843466), new LatLng(36.72678928356618, 3.256567446514964),
                new LatLng(36.72623695805669, 3.2555707544088364), new LatLng(36.72570139635354, 3.254567524418235),
                new LatLng(36.72514064703137, 3.253575609996915), new LatLng(36.724599092267454, 3.252576570957899),
                new LatLng(36.72411164268851, 3.2516342774033546), new LatLng(36.7235650587827, 3.2507307082414627),
                new LatLng(36.7230132361874, 3.2497465051710606), new LatLng(36.72246476635337, 3.2487723603844643),
                new LatLng(36.72191109973937, 3.2477703038603067), new LatLng(36.72136824578047, 3.2467707619071007),
                new LatLng(36.72081709373742, 3.2457972038537264), new LatLng(36.72027298249304, 3.244808055460453),
                new LatLng(36.71975741162896, 3.2438743114471436), new LatLng(36.719263298437, 3.2428461872041225),
                new LatLng(36.718837204389274, 3.241767520084977), new LatLng(36.71848822385073, 3.2406385615468025),
                new LatLng(36.71824133489281, 3.2394685316830873), new LatLng(36.71795178204775, 3.2370968721807003),
                new LatLng(36.717883930541575, 3.2359042949974537), new LatLng(36.7178126424551, 3.2347705587744713),
                new LatLng(36.71772425528616, 3.233592314645648), new LatLng(36.71766424085945, 3.2324695587158203),
                new LatLng(36.71757203992456, 3.2312735449522734), new LatLng(36.71750456560403, 3.2300674729049206),
                new LatLng(36.71745289117098, 3.2289348263293505), new LatLng(36.71739907935262, 3.2277211267501116),
                new LatLng(36.717359642498195, 3.226568279787898), new LatLng(36.71728877350688, 3.2253679912537336),
                new LatLng(36.717234500683844, 3.224175749346614), new LatLng(36.71713429503143, 3.223012089729309),
                new LatLng(36.71705554705113, 3.221893524751067), new LatLng(36.71698191203177, 3.220705557614565),
                new LatLng(36.71693618874997, 3.2195768505334854), new LatLng(36.71684876549989, 3.218457279726863),
                new LatLng(36.71664236113429, 3.2172717433422804), new LatLng(36.716337176039815, 3.2162183057516813),
                new LatLng(36.7159917159006, 3.2151108887046576), new LatLng(36.71565203927457, 3.2139899767935276),
                new LatLng(36.71531030908227, 3.212865963578224), new LatLng(36.715002064593136, 3.211804060265422),
                new LatLng(36.71466724947095, 3.210711646825075), new LatLng(36.71429190784693, 3.209541030228138),
                new LatLng(36.71393496450037, 3.208360690623522), new LatLng(36.71359759289771, 3.207319574430585),
                new LatLng(36.71326969284564, 3.206255156546831), new LatLng(36.712937308475375, 3.2051919121295214),
                new LatLng(36.712577641010284, 3.204048117622733), new LatLng(36.71220514923334, 3.202868029475212),
                new LatLng(36.71186949592084, 3.2018050365149975), new LatLng(36.711555761285126, 3.2007524371147156),
                new LatLng(36.71121352817863, 3.199646780267358), new LatLng(36.71078475192189, 3.198207523673773),
                new LatLng(36.710327016189694, 3.1967029720544815), new LatLng(36.7099113157019, 3.195342756807804),
                new LatLng(36.709523065946996, 3.1940995529294014), new LatLng(36.70919235795736, 3.193024154752493),
                new LatLng(36.70886269770563, 3.1919583957642317), new LatLng(36.70848588924855, 3.1907468754798174),
                new LatLng(36.70817471109331, 3.1896887440234423), new LatLng(36.70779899228364, 3.188497005030513),
                new LatLng(36.70745449606329, 3.187377769500017), new LatLng(36.70708418358117, 3.1862668320536613),
                new LatLng(36.70751945581287, 3.1874368619173765), new LatLng(36.70706557575613, 3.186401193961501),
                new LatLng(36.70673000626266, 3.185310959815979), new LatLng(36.70638999436051, 3.1842314545065165),
                new LatLng(36.706060878932476, 3.1831680424511433), new LatLng(36.705729751847684, 3.1821234058588743),
                new LatLng(36.705370377749205, 3.1809043418616056), new LatLng(36.70503866393119, 3.179849311709404),
                new LatLng(36.70468343887478, 3.1786579079926014), new LatLng(36.704306085594, 3.1774601340293884),
                new LatLng(36.7039683368057, 3.176292786374688), new LatLng(36.70373816974461, 3.175034997984767),
                new LatLng(36.7038206057623, 3.173056449741125), new LatLng(36.703642741777, 3.1719363760203123),
                new LatLng(36.703671156428754, 3.1707871332764626), new LatLng(36.70379248447716, 3.1694901175796986),
                new LatLng(36.703901616856456, 3.168346155434847), new LatLng(36.70387261547148, 3.1671995110809803),
                new LatLng(36.703772326000035, 3.166081616654992), new LatLng(36.70353055000305, 3.164981910958886),
                new LatLng(36.70315705239773, 3.1637646071612835), new LatLng(36.70284310821444, 3.1627111695706844),
                new LatLng(36.70247937552631, 3.161515658721328), new LatLng(36.70220092870295, 3.160344623029232),
                new LatLng(36.70204003807157, 3.159179789945483), new LatLng(36.70202922541648, 3.1579385977238417),
                new LatLng(36.70212687458843, 3.1567362137138844), new LatLng(36.70238629449159, 3.1555183231830597),
                new LatLng(36.70277278404683, 3.154410822317004), new LatLng(36.70326044317335, 3.1533216778188944),
                new LatLng(36.70373766683042, 3.152295397594571), new LatLng(36.70417637564242, 3.151255873963237),
                new LatLng(36.70462417881936, 3.1502299290150404), new LatLng(36.705093858763576, 3.1491713784635067),
                new LatLng(36.70555205550045, 3.148072175681591), new LatLng(36.706032548099756, 3.147004572674632),
                new LatLng(36.70651362743229, 3.1459080521017313), new LatLng(36.70696411281824, 3.1449007987976074),
                new LatLng(36.70749854296446, 3.143968228250742), new LatLng(36.70807773247361, 3.1429953407496214),
                new LatLng(36.70871433801949, 3.1420996505767107), new LatLng(36.70939381700009, 3.1411337200552225),
                new LatLng(36.710027321241796, 3.1401912588626146), new LatLng(36.710642469115555, 3.1393168587237597),
                new LatLng(36.71126587316394, 3.1384277064353228), new LatLng(36.7118583060801, 3.137559425085783),
                new LatLng(36.71247810591012, 3.1366587057709694), new LatLng(36.71308818273246, 3.1357915978878736),
                new LatLng(36.713679945096374, 3.134738663211465), new LatLng(36.71429119538516, 3.1337068509310484),
                new LatLng(36.71490542124957, 3.132867906242609), new LatLng(36.71566582750529, 3.132246471941471),
                new LatLng(36.716535072773695, 3.1319205835461617), new LatLng(36.71756353229284, 3.132064752280712)
                        )

        );

    }

    /**
     * Its result becomes the static chemin field, the first line checked by detection and the one
     * whose vertices startService sends to MyService under "chemin".
     */
    private Polyline addCheminDeFerOuest() {


        return mMap.addPolyline(
                new PolylineOptions()
                        .clickable(false)
                        .add(
                new LatLng(36.47395520936698, 2.6263331528753042),
                new LatLng(36.47401002701372, 2.6280597411096096), new LatLng(36.47417230065912, 2.6297452580183744),
                new LatLng(36.474310141056776, 2.6314834132790565), new LatLng(36.474513821303844, 2.633166080340743),
                new LatLng(36.474629952572286, 2.634921418502927), new LatLng(36.47493978962302, 2.637038938701153),
                new LatLng(36.4756324, 2.6453963), new LatLng(36.4757481, 2.6459578), new LatLng(36.4746168, 2.6567432),
                new LatLng(36.474021803587675, 2.6622598338872194), new LatLng(36.473618634045124, 2.6659344602376223),
                new LatLng(36.47323512006551, 2.669666251167655), new LatLng(36.472772816196084, 2.6733730640262365),
                new LatLng(36.472345842048526, 2.6771144941449165), new LatLng(36.47192762698978, 2.6808259170502424),
                new LatLng(36.47150647826493, 2.6844027265906334), new LatLng(36.47113805171102, 2.687485171481967),
                new LatLng(36.47089200094342, 2.6898683980107307), new LatLng(36.47068576421589, 2.691601440310478),
                new LatLng(36.469148648902774, 2.703972961753607), new LatLng(36.46880876272917, 2.7076140604913235),
                new LatLng(36.4683849317953, 2.71132648922503), new LatLng(36.46796491462737, 2.7150102518498898),
                new LatLng(36.467514471150935, 2.7187484968453646), new LatLng(36.46707727108151, 2.722450029104948),
                new LatLng(36.46671047899872, 2.726146448403597), new LatLng(36.46628434304148, 2.729472639039159),
                new LatLng(36.46592459175736, 2.732105143368244), new LatLng(36.465578083880246, 2.7344941534101963),
                new LatLng(36.4653350925073, 2.7366970013827085), new LatLng(36.46517110057175, 2.7384219132363796),
                new LatLng(36.46491545252502, 2.740081949159503), new LatLng(36.46469073370099, 2.7417967189103365),
                new LatLng(36.46441082004458, 2.7440921869128942), new LatLng(36.464207391254604, 2.7466045785695314),
                new LatLng(36.46430043037981, 2.7491020504385233), new LatLng(36.46489420440048, 2.7515348978340626),
                new LatLng(36.4656115276739, 2.7538735326379538), new LatLng(36.46625035442412, 2.756252819672227),
                new LatLng(36.46700258832425, 2.7585565857589245), new LatLng(36.4682517433539, 2.7605244889855385),
                new LatLng(36.470035831443965, 2.761827539652586), new LatLng(36.471599978394806, 2.7628907840698957),
                new LatLng(36.47276468575001, 2.7638182416558266), new LatLng(36.47397700231522, 2.764641512185335),
                new LatLng(36.476720022037625, 2.76759990490973), new LatLng(36.47761688567698, 2.768900105729699),
                new LatLng(36.47831551730633, 2.770361490547657), new LatLng(36.47879110649228, 2.7719439938664436),
                new LatLng(36.47917864378542, 2.7736700791865587), new LatLng(36.47936832625419, 2.775451736524701),
                new LatLng(36.47934649139643, 2.7777947299182415), new LatLng(36.47893141955137, 2.7806481812149286),
                new LatLng(36.47844036575407, 2.783825257793069), new LatLng(36.47793879266828, 2.7871842216700315),
                new LatLng(36.47742980159819, 2.790527008473873), new LatLng(36.47685362957418, 2.7939434722065926),
                new LatLng(36.476337807253, 2.7973030228167772), new LatLng(36.47581984754652, 2.8006743919104338),
                new LatLng(36.47534932941198, 2.8037809766829014), new LatLng(36.475014514289796, 2.8062215354293585),
                new LatLng(36.474779485724866, 2.808057088404894), new LatLng(36.47464508190751, 2.8097939863801003),
                new LatLng(36.474778898991644, 2.811461230739951), new LatLng(36.475404649972916, 2.8131371084600687),
                new LatLng(36.47652149666101, 2.8143335413187742), new LatLng(36.477638804353774, 2.8152885753661394),
                new LatLng(36.47884563077241, 2.816143613308668), new LatLng(36.48000853601843, 2.817010972648859),
                new LatLng(36.481455671601, 2.8175626695156097), new LatLng(36.4829589240253, 2.818095674738288),
                new LatLng(36.48447135463357, 2.8186653926968575), new LatLng(36.48637081962079, 2.8193551395088434),
                new LatLng(36.48830029182136, 2.820124849677086), new LatLng(36.490146489813924, 2.8212269861251116),
                new LatLng(36.49184374138713, 2.822634559124708), new LatLng(36.49329041596502, 2.8243222553282976),
                new LatLng(36.49454040918499, 2.82627590931952), new LatLng(36.49576487950981, 2.8282764181494713),
                new LatLng(36.496988595463336, 2.8302439860999584), new LatLng(36.4982372475788, 2.8322012443095446),
                new LatLng(36.499474458396435, 2.8341859113425016), new LatLng(36.50070814881474, 2.836172506213188),
                new LatLng(36.50196949951351, 2.838118951767683), new LatLng(36.50315784383565, 2.840112252160907),
                new LatLng(36.5042536938563, 2.8419438656419516), new LatLng(36.505298959091306, 2.843611193820834),
                new LatLng(36.506400844082236, 2.844983395189047), new LatLng(36.50786914397031, 2.846407648175955),
                new LatLng(36.50948907248676, 2.847897196188569), new LatLng(36.51110560633242, 2.8493913542479277),
                new LatLng(36.512716859579086, 2.8508721850812435), new LatLng(36.514508491382, 2.852504225447774),
                new LatLng(36.51608994696289, 2.853994108736515), new LatLng(36.51764340698719, 2.8554367180913687),
                new LatLng(36.51870070025325, 2.856791401281953), new LatLng(36.51955318171531, 2.8581687156111),
                new LatLng(36.520299380645156, 2.8595701698213816), new LatLng(36.521127093583345, 2.8610430378466845),
                new LatLng(36.52199231553823, 2.8626816160976887), new LatLng(36.522850203327835, 2.864270657300949),
                new LatLng(36.52370578609407, 2.8658101614564657), new LatLng(36.52455374132842, 2.867434825748205),
                new LatLng(36.525412844493985, 2.869033506140113), new LatLng(36.52636243030429, 2.8705801349133253),
                new LatLng(36.527401325292885, 2.872074879705906), new LatLng(36.528515154495835, 2.8735820297151804),
                new LatLng(36.52971087489277, 2.875062022358179), new LatLng(36.53099330607802, 2.8767506405711174),
                new LatLng(36.53242204338312, 2.878525760024786), new LatLng(36.53380493167788, 2.8803253546357155),
                new LatLng(36.535240919329226, 2.8821428027004004), new LatLng(36.53666483704001, 2.8839613404124975),
                new LatLng(36.538067129440606, 2.8857124876230955), new LatLng(36.539454837329686, 2.8874884452670813),
                new LatLng(36.54088558629155, 2.889291141182184), new LatLng(36.542290854267776, 2.891099536791444),
                new LatLng(36.54368468094617, 2.892928635701537), new LatLng(36.54532049316913, 2.894316930323839),
                new LatLng(36.5471878554672, 2.8952657617628574), new LatLng(36.549110538326204, 2.8960161935538054),
                new LatLng(36.55111188534647, 2.8967574890702963), new LatLng(36.55305539723486, 2.8975726291537285),
                new LatLng(36.5549266571179, 2.8983265813440084), new LatLng(36.55679163057357, 2.899402817711234),
                new LatLng(36.558387712575495, 2.900903932750225), new LatLng(36.56002243515104, 2.9029016755521297),
                new LatLng(36.566812614910305, 2.913476200774312), new LatLng(36.567447585985065, 2.914962060749531),
                new LatLng(36.567957918159664, 2.916545234620571), new LatLng(36.56869074795395, 2.9181484412401915),
                new LatLng(36.569586815312505, 2.9201428312808275), new LatLng(36.57055052462965, 2.9222518019378185),
                new LatLng(36.57157705631107, 2.9244147520512342), new LatLng(36.57614012248814, 2.9349080566316843),
                new LatLng(36.577363084070385, 2.937344927340746), new LatLng(36.578833437524736, 2.9404389392584562),
                new LatLng(36.58032327890396, 2.94376278296113), new LatLng(36.58177464734763, 2.9470429569482803),
                new LatLng(36.583246383816004, 2.950336877256632), new LatLng(36.58476820215583, 2.9536873754113913),
                new LatLng(36.58628612291068, 2.956964448094368), new LatLng(36.588139068335295, 2.9598216712474823),
                new LatLng(36.59036299679428, 2.962373960763216), new LatLng(36.592600462026894, 2.9649162758141756),
                new LatLng(36.59485213458538, 2.9675150848925114), new LatLng(36.59762625116855, 2.9709027986973524),
                new LatLng(36.59996195230633, 2.973535470664501), new LatLng(36.60264877136797, 2.9765573982149363),
                new LatLng(36.604820103384554, 2.979132989421487), new LatLng(36.60705165937543, 2.9816696885973215),
                new LatLng(36.60923527088016, 2.984261540696025), new LatLng(36.61141502670944, 2.986875018104911),
                new LatLng(36.61360949277878, 2.9894637688994408), new LatLng(36.61576670128852, 2.9919786751270294),
                new LatLng(36.61781435832381, 2.994389059022069), new LatLng(36.61970799788833, 2.996609592810273),
                new LatLng(36.62142188753933, 2.9986275359988213), new LatLng(36.62306633312255, 3.0005588103085756),
                new LatLng(36.624413430690765, 3.0020964704453945), new LatLng(36.62543778307736, 3.0033110920339823),
                new LatLng(36.62653665058315, 3.0045812856405973), new LatLng(36.6275751683861, 3.005917025730014),
                new LatLng(36.62862215191126, 3.0071169789880514), new LatLng(36.62968246266246, 3.0083373840898275),
                new LatLng(36.6307373251766, 3.009589137509465), new LatLng(36.631815950386226, 3.0107750091701746),
                new LatLng(36.63285052869469, 3.0120504833757877), new LatLng(36.63415244780481, 3.0134424660354853),
                new LatLng(36.635533827356994, 3.0151158291846514), new LatLng(36.63700979668647, 3.0169181060045958),
                new LatLng(36.63847579155117, 3.0187150184065104), new LatLng(36.64038636256009, 3.020853493362665),
                new LatLng(36.642552581615746, 3.023345936089754), new LatLng(36.644760416820645, 3.0259586591273546),
                new LatLng(36.64697885513306, 3.028539614751935), new LatLng(36.64915638975799, 3.031134819611907),
                new LatLng(36.65135240647942, 3.0337218940258026), new LatLng(36.65359695442021, 3.036335790529847),
                new LatLng(36.655773860402405, 3.03881180472672), new LatLng(36.657584393396974, 3.0409262236207724),
                new LatLng(36.65904879570007, 3.042614171281457), new LatLng(36.66047803591937, 3.044304046779871),
                new LatLng(36.66192022617906, 3.046027533710003), new LatLng(36.66335508227348, 3.0477428063750267),
                new LatLng(36.66474283207208, 3.0493213701993227), new LatLng(36.66577368043363, 3.0504593811929226),
                new LatLng(36.66676375083625, 3.0516262259334326), new LatLng(36.66789224836975, 3.052977891638875),
                new LatLng(36.66890017222613, 3.054350260645151), new LatLng(36.6703185159713, 3.055992526933551),
                new LatLng(36.67174146976322, 3.0576521437615156), new LatLng(36.67324359063059, 3.059390550479293),
                new LatLng(36.67472886387259, 3.061102721840143), new LatLng(36.67613983154297, 3.0627951119095087),
                new LatLng(36.677987203001976, 3.0648651905357838), new LatLng(36.6880932636559, 3.0768016073852777),
                new LatLng(36.68889050837606, 3.078206330537796), new LatLng(36.68975820299238, 3.0795258097350597),
                new LatLng(36.690486590377986, 3.081142259761691), new LatLng(36.69141170103103, 3.0830762162804604),
                new LatLng(36.69257087633014, 3.0855944752693176), new LatLng(36.69389282818884, 3.088643057271838),
                new LatLng(36.69524021912366, 3.0916519928723574), new LatLng(36.69620350934565, 3.0937441159039736),
                new LatLng(36.69689204078168, 3.0952081829309464), new LatLng(36.69761715922505, 3.0968026723712683),
                new LatLng(36.6986894980073, 3.0989600904285908), new LatLng(36.699996907263994, 3.1015162356197834),
                new LatLng(36.701991967856884, 3.1041676830500364), new LatLng(36.70425101649016, 3.106669345870614),
                new LatLng(36.706308354623616, 3.1094531435519457), new LatLng(36.707851169630885, 3.112633740529418),
                new LatLng(36.70935777481645, 3.1157353799790144), new LatLng(36.71956974081695, 3.1324804946780205),
                new LatLng(36.72092844732106, 3.1324097514152527), new LatLng(36.722330236807466, 3.1322354078292847),
                new LatLng(36.723795854486525, 3.131849253550172), new LatLng(36.725218766368926, 3.131125643849373),
                new LatLng(36.726808729581535, 3.130351072177291), new LatLng(36.72817095648497, 3.1296308990567923),
                new LatLng(36.72979331575334, 3.128274707123637), new LatLng(36.73145553097129, 3.1260832585394382),
                new LatLng(36.733242217451334, 3.123675975948572), new LatLng(36.7345159733668, 3.1213516741991043),
                new LatLng(36.73536946065724, 3.1195849366486073), new LatLng(36.73806897830218, 3.1126531027257442),
                new LatLng(36.738973846659064, 3.110036188736558), new LatLng(36.74003734253347, 3.1072943843901157),
                new LatLng(36.7412150837481, 3.1045045517385006), new LatLng(36.74237099010497, 3.1018748972564936),
                new LatLng(36.74346621148288, 3.0992828775197268), new LatLng(36.744319489225745, 3.0969940312206745),
                new LatLng(36.744756773114204, 3.095387890934944), new LatLng(36.74541395623237, 3.093883842229843),
                new LatLng(36.747607165016234, 3.0890835262835026), new LatLng(36.7523673735559, 3.0737163964658976),
                new LatLng(36.75348551943898, 3.0712787713855505), new LatLng(36.754352669231594, 3.0694156419485807),
                new LatLng(36.755121080204844, 3.067846717312932), new LatLng(36.75579607486725, 3.0663714185357094),
                new LatLng(36.75679138395935, 3.065060321241617), new LatLng(36.75782239995897, 3.0638099927455187),
                new LatLng(36.7589110834524, 3.0626211035996675), new LatLng(36.76267149858177, 3.058893922716379),
                new LatLng(36.76361127756536, 3.0576310213655233), new LatLng(36.7648284137249, 3.056883104145527),
                new LatLng(36.766181462444365, 3.05688570253551), new LatLng(36.767536397092044, 3.0571137741208076),
                new LatLng(36.768918028101325, 3.057647366076708), new LatLng(36.76997477654368, 3.0588323995471),
                new LatLng(36.77078103180975, 3.060329155996442), new LatLng(36.77224472165108, 3.061375804245472),
                new LatLng(36.77492361981422, 3.060930138453841), new LatLng(36.776328636333346, 3.0608249455690384),
                new LatLng(36.77769396454096, 3.0612819269299507)
                        )

        );

    }

    /**
     * Result is stored in cheminZeralda; only the in-activity detection listener measures against
     * it.
     */
    private Polyline addCheminDeFerZeralda() {


        return mMap.addPolyline(
                new PolylineOptions()
                        .clickable(false)
                        .add(
                new LatLng(36.62064723204821, 2.995249629020691), new LatLng(36.62033617962152, 2.993800900876522),
                new LatLng(36.6201910469681, 2.99228654243052), new LatLng(36.62023467477411, 2.990645030513406),
                new LatLng(36.62049011327326, 2.9889183584600687), new LatLng(36.62093439605087, 2.9871776048094034),
                new LatLng(36.621655323542655, 2.985523520037532), new LatLng(36.622579763643444, 2.983954008668661),
                new LatLng(36.62343379575759, 2.9824119061231613), new LatLng(36.62423158530146, 2.9808350186794996),
                new LatLng(36.62496910896152, 2.979202140122652), new LatLng(36.625693179666996, 2.977594491094351),
                new LatLng(36.62645086180419, 2.975982651114464), new LatLng(36.62721026223153, 2.9743690509349108),
                new LatLng(36.62797146476805, 2.9727454762905836), new LatLng(36.628705970942974, 2.971136821433902),
                new LatLng(36.62960744462907, 2.969223903492093), new LatLng(36.63035863079131, 2.96761617064476),
                new LatLng(36.63113064598292, 2.9659641813486814), new LatLng(36.63186657708138, 2.9643428698182106),
                new LatLng(36.63263159338385, 2.9626980889588594), new LatLng(36.63337804377079, 2.961076609790325),
                new LatLng(36.63413773756474, 2.9594587348401546), new LatLng(36.634889426641166, 2.9578560311347246),
                new LatLng(36.63558797445148, 2.95623941347003), new LatLng(36.636297293007374, 2.954644840210676),
                new LatLng(36.636989219114184, 2.9530661087483168), new LatLng(36.63767854683101, 2.9514803364872932),
                new LatLng(36.63836489897221, 2.949870675802231), new LatLng(36.63908121641725, 2.9482528008520603),
                new LatLng(36.63978462573141, 2.946670465171337), new LatLng(36.640310757793486, 2.9451289493590593),
                new LatLng(36.64055902976543, 2.943579386919737), new LatLng(36.64062574971467, 2.942030243575573),
                new LatLng(36.640541134402156, 2.9405713733285666), new LatLng(36.64009995292872, 2.9385973513126373),
                new LatLng(36.63989815860987, 2.937375269830227), new LatLng(36.6396952746436, 2.9362448025494814),
                new LatLng(36.639532749541104, 2.935142917558551), new LatLng(36.639354256913066, 2.933956542983651),
                new LatLng(36.639127945527434, 2.9327895306050777), new LatLng(36.638938346877694, 2.9316172376275063),
                new LatLng(36.63871249649674, 2.9299394320696592), new LatLng(36.63861182983965, 2.9283782187849283),
                new LatLng(36.63874292280525, 2.9267445020377636), new LatLng(36.639080378226936, 2.925083041191101),
                new LatLng(36.639551441185176, 2.923529539257288), new LatLng(36.64026377722621, 2.922013169154525),
                new LatLng(36.64117451291531, 2.920590592548251), new LatLng(36.64215594995767, 2.91949650272727),
                new LatLng(36.643190486356616, 2.918594107031822), new LatLng(36.64429195225239, 2.917872592806816),
                new LatLng(36.64537305012345, 2.9173490591347218), new LatLng(36.64641332812607, 2.9168631602078676),
                new LatLng(36.64740297943354, 2.9163286462426186), new LatLng(36.64836652111262, 2.9158931225538254),
                new LatLng(36.64924201089889, 2.9154356382787228), new LatLng(36.650089379400015, 2.9148649983108044),
                new LatLng(36.6508999094367, 2.9141910932958126), new LatLng(36.6518938774243, 2.912929952144623),
                new LatLng(36.652493476867676, 2.9120365250855684), new LatLng(36.652968898415565, 2.911082496866584),
                new LatLng(36.65338648483157, 2.910030232742429), new LatLng(36.65369770489633, 2.9089214745908976),
                new LatLng(36.65389254223555, 2.9078008141368628), new LatLng(36.65400347672403, 2.9065042175352573),
                new LatLng(36.6540491161868, 2.9050669725984335), new LatLng(36.65406453888863, 2.9035517759621143),
                new LatLng(36.65410292800516, 2.902063988149166), new LatLng(36.654392522759736, 2.9006493743509054),
                new LatLng(36.65479741059244, 2.8993818629533052), new LatLng(36.655209003947675, 2.898320881649852),
                new LatLng(36.65576681960374, 2.897205166518688), new LatLng(36.65639319922775, 2.8962047025561333),
                new LatLng(36.65713432710618, 2.8952663484960794), new LatLng(36.65789523627609, 2.8944559022784233),
                new LatLng(36.65881393477321, 2.893714690580964), new LatLng(36.6597267659381, 2.893108930438757),
                new LatLng(36.66067371144891, 2.892656894400716), new LatLng(36.66163209825754, 2.8923544753342867),
                new LatLng(36.66262288112193, 2.892124056816101), new LatLng(36.66356010362506, 2.892065132036805),
                new LatLng(36.66446782182902, 2.8921018447726965), new LatLng(36.665440080687404, 2.8922998253256083),
                new LatLng(36.6663235751912, 2.892597382888198), new LatLng(36.66721469722688, 2.892886307090521),
                new LatLng(36.66809148620814, 2.8934183064848185), new LatLng(36.66901730932295, 2.893946785479784),
                new LatLng(36.669944054447114, 2.89442740380764), new LatLng(36.67433738708496, 2.8948445711284876),
                new LatLng(36.67547883465886, 2.894639130681753), new LatLng(36.676505324430764, 2.8942172694951296),
                new LatLng(36.67744958773255, 2.893696501851082), new LatLng(36.67837830260396, 2.893158970400691),
                new LatLng(36.679238830693066, 2.8926813695579767), new LatLng(36.680094874463975, 2.8922152519226074),
                new LatLng(36.68091261293739, 2.8916680812835693), new LatLng(36.68189455289394, 2.8912091720849276),
                new LatLng(36.68284757528454, 2.890705419704318), new LatLng(36.68376799207181, 2.890182975679636),
                new LatLng(36.684639542363584, 2.8895891178399324), new LatLng(36.685482510365546, 2.8888681903481483),
                new LatLng(36.68623671401292, 2.8880084585398436), new LatLng(36.686907266266644, 2.8871026262640953),
                new LatLng(36.687479205429554, 2.886137031018734), new LatLng(36.68800303246826, 2.885070266202092),
                new LatLng(36.68843482621014, 2.8839410562068224), new LatLng(36.68875262606889, 2.8827806655317545),
                new LatLng(36.68896397575736, 2.881591524928808), new LatLng(36.689178217202425, 2.8804419469088316),
                new LatLng(36.68940314557403, 2.8792093880474567), new LatLng(36.68968947138637, 2.87803390994668),
                new LatLng(36.69005957432091, 2.8768634609878063), new LatLng(36.69044254347682, 2.8756727278232574),
                new LatLng(36.69085958506912, 2.874509319663048), new LatLng(36.69130998663604, 2.873372733592987),
                new LatLng(36.6917385533452, 2.8722826670855284), new LatLng(36.692142728716135, 2.8712474182248116),
                new LatLng(36.69254807755351, 2.8702349681407213), new LatLng(36.692916504107416, 2.8691894933581352),
                new LatLng(36.69330467004329, 2.8680938947945833), new LatLng(36.69366777408868, 2.8670301474630833),
                new LatLng(36.69408058281988, 2.8659150190651417), new LatLng(36.69448345899582, 2.8648312389850616),
                new LatLng(36.6949007101357, 2.8637338802218437), new LatLng(36.69537470676005, 2.8626581467688084),
                new LatLng(36.69591877609491, 2.861615354195237), new LatLng(36.69660600833595, 2.860670294612646),
                new LatLng(36.697291103191674, 2.8598110657185316), new LatLng(36.69791668653488, 2.8589939139783382),
                new LatLng(36.698517836630344, 2.858004095032811), new LatLng(36.69906571973115, 2.8569385036826134),
                new LatLng(36.69953267555684, 2.8558313380926847), new LatLng(36.699979179538786, 2.8548152837902308),
                new LatLng(36.70037333853543, 2.853782633319497), new LatLng(36.7007694253698, 2.8527113422751427),
                new LatLng(36.70123332180083, 2.8517200984060764), new LatLng(36.70171314384788, 2.850707983598113),
                new LatLng(36.70214946381748, 2.8496515285223722), new LatLng(36.702562985010445, 2.8486421797424555)
                        )

        );

    }

    /**
     * Requests the map asynchronously and hands the result to onMapReady; the cast requires the
     * layout's map fragment to be a SupportMapFragment.
     */
    private void initMap() {

        SupportMapFragment  mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Starts the map load, seeds currentLocation from center, and then checks both location
     * permissions. If both are held it just sets the flag; otherwise it asks for both under
     * request code 1234, and the answer arrives in onRequestPermissionsResult.
     */
    private void getLocationPermission(){

        initMap();

        // The provider string is only a label; this object is a placeholder fix so enGare can
        // compute distances before a real fix arrives.
        currentLocation = new Location("hello");
        currentLocation.setLatitude(center.latitude);
        currentLocation.setLongitude(center.longitude);

        // Both permissions are requested together even when only one is missing, so the result
        // array can hold two entries.
        String[] permissions = {FINE_LOCATION, COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                mLocationPermissionGranted = true;

            }else{

                ActivityCompat.requestPermissions(this , permissions , 1234);
            }

        }else{
            ActivityCompat.requestPermissions(this , permissions , 1234);
        }


    }

    /**
     * Clears the flag first, then for request 1234 sets it again when the result is a grant and,
     * if the map already exists, turns on the my-location layer and button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mLocationPermissionGranted = false ;
        switch (requestCode){

            case 1234:{

                // An empty result array leaves the flag false, so onMapReady and getDeviceLocation
                // keep ignoring the device location.
                if( grantResults.length == 0 ) return;   // demande interrompue : permission non accordée
                for (int i = 0 ; i < grantResults.length ; i++){
                    if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        mLocationPermissionGranted = true ;
                    }else{
                        mLocationPermissionGranted = false;
                        return;
                    }

                }mLocationPermissionGranted = true ;
                // le map est déjà initialisé par getLocationPermission : y activer la position
                if( mMap != null ){
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                }

            }
            case 1000:{
                if( grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this,"permission granted" ,Toast.LENGTH_SHORT).show();
                else Toast.makeText(this ,"l'application ne peut pas accéder à votre position" ,Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Asks the fused provider for the last known fix only when permission was granted. A null
     * result, meaning no cached fix, or a failed task recenters on center at zoom 2; a real fix
     * moves the camera there at zoom 15 and stores it in Latitude and Longitude.
     */
    private void getDeviceLocation(){

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        try{

            if( mLocationPermissionGranted ){

                OnCompleteListener onCompleteListener = new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if( task.isSuccessful()){
                            //on a trouvé la position actuelle
                            Location currentLoc = (Location) task.getResult();
                            if( currentLoc == null)  {
                                // Because onMapReady limits zoom to at least 9, this zoom-2
                                // fallback ends up at the minimum zoom over center.
                                moveCamera(center, 2f  );
                                Toast.makeText(MapsActivity.this,"Une erreure est servenue , veuillez activer votre GPS ou ressayer plus tard",Toast.LENGTH_SHORT).show();
                            }

                            else {

                                LatLng latLng = new LatLng( currentLoc.getLatitude() , currentLoc.getLongitude() );
                                moveCamera(latLng,15f );
                                Latitude= Double.toString(currentLoc.getLatitude());
                                Longitude = Double.toString(currentLoc.getLongitude());

                            }
                        }else{
                            moveCamera(center, 2f  );

                        }
                    }
                };
                // The listener runs later on the main thread, after the task finishes; nothing in
                // this method waits for it.
                fusedLocationClient.getLastLocation().addOnCompleteListener(onCompleteListener);

            }

        }catch (SecurityException e){

        }
    }



    /**
     * Jumps without animation; it dereferences mMap, so it may only be called from onMapReady
     * onward.
     */
    private void moveCamera( LatLng latLng , float zoom ){
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng , zoom));
    }

    /**
     * Writes the user's live position under Positions/<uid>, overwriting the previous one, so each
     * rider has at most one live entry. The five children are written by separate setValue calls,
     * so a reader may briefly see old and new fields mixed. The direction also becomes
     * DirectionActuelle.
     */
    public void exporterGeoPointToFirebase(String lat, String lng, String direction) {
        DirectionActuelle = direction ;
        Common.DirectionActuelle = DirectionActuelle ;
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        reference = FirebaseDatabase.getInstance().getReference("Positions").child(firebaseUser.getUid());


        reference.child("Longitude").setValue(lng);
        reference.child("Latitude").setValue(lat);
        reference.child("id").setValue(firebaseUser.getUid());
        // Server time in milliseconds; loadUsersPos compares it with the device clock to drop
        // positions older than 15 minutes, so device clock skew shifts that window.
        reference.child("temps").setValue(ServerValue.TIMESTAMP);
        reference.child("Chemin").setValue(direction);
    }


    /**
     * Stores a one-off report under a key built from the device's current milliseconds, so each
     * report is a new entry that never overwrites a rider's live node; two reports in the same
     * millisecond would share a key. Unlike the live export it leaves DirectionActuelle untouched.
     */
    public void exporterGeoPointToFirebaseManuelle(String lat, String lng, String direction) {
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        reference = FirebaseDatabase.getInstance().getReference("Positions").child(System.currentTimeMillis()+"");


        reference.child("Longitude").setValue(lng);
        reference.child("Latitude").setValue(lat);
        // The reporter's uid is stored in "id" even though the node key is a timestamp, so reports
        // stay attributable.
        reference.child("id").setValue(firebaseUser.getUid());
        reference.child("temps").setValue(ServerValue.TIMESTAMP);
        reference.child("Chemin").setValue(direction);
    }


    /**
     * Attaches a persistent listener to the whole "Positions" node; each change rebuilds every
     * cluster item from scratch. It needs clusterItems to have run, since it clears
     * mClusterManager immediately.
     */
    public void loadUsersPos(){

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // A local final that shadows the shared field, so other methods reassigning reference do
        // not move this listener to another node.
        final DatabaseReference  reference = FirebaseDatabase.getInstance().getReference("Positions");
        mClusterManager.clearItems();
        // Read from the database
      reference.addValueEventListener(positionsListener = new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
              boolean thereAreTrains = false;
              // Clearing on every snapshot keeps markers of entries that aged out or were removed
              // from piling up.
              mClusterManager.clearItems();

              for(DataSnapshot ds : dataSnapshot.getChildren()) {
                  Position position = null;
                  try {
                      position = ds.getValue(Position.class);
                      // Used only for its millisecond value, the same as
                      // System.currentTimeMillis().
                      Timestamp t = new Timestamp(System.currentTimeMillis());
                      // Whole minutes since the stored timestamp, truncated by long division.
                      // Example: an entry 14 min 50 s old gives 890000 / 60000 = 14 and is shown;
                      // one exactly 15 min old gives 15 and is skipped.
                      Long temps = ((t.getTime() - position.getTemps()) / (1000 * 60  ));
                      // seules les positions des 15 dernieres minutes sont affichees
                      if ( temps < 15) {
                          // Coordinates are stored as strings; a value that does not parse throws,
                          // and the catch below skips just that entry.
                          LatLng latLng = new LatLng(Double.parseDouble(position.getLatitude()), Double.parseDouble(position.getLongitude()));
                          MyMarker newMarker = new MyMarker( latLng , position.getChemin(),position.getTemps());
                          mClusterManager.addItem( newMarker );
                          thereAreTrains = true ;
                      }
                  }catch (Exception   e){

                  }

              }
              // Clustering is re-run once after all items are added rather than per item.
              mClusterManager.cluster();


            // When no entry is recent enough, the no-train notice is shown; it only hides again
            // through its button, so a later snapshot with trains does not close it.
            if( thereAreTrains == false ){
                final LinearLayout trainNonDispo = findViewById(R.id.NonTrainLayout);
                trainNonDispo.setVisibility(View.VISIBLE);

                Button comprisBtn = findViewById(R.id.comprisBtn);
                comprisBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trainNonDispo.setVisibility(View.GONE);
                    }
                });
            }

          }

          @Override
          public void onCancelled(@NonNull DatabaseError error) {
          }
      });

    }

    /**
     * Copies each user's id, name, image URL, points and genre into a parallel "Users1" node,
     * keyed by the same id.
     */
    public void loadUsers (){

        final DatabaseReference reference_loadUser =  FirebaseDatabase.getInstance().getReference("Users");
        // Read from the database
        reference_loadUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Detaching on the first callback turns this into a single read; without it, every
                // later change under "Users" would copy all users again.
                reference_loadUser.removeEventListener(this);
                for(DataSnapshot ds : dataSnapshot.getChildren()) {
                    User user = null;
                    try {
                        user = ds.getValue(User.class);
                        reference = FirebaseDatabase.getInstance().getReference("Users1").child(user.getId());

                        HashMap<String,Object> values = new HashMap<String, Object>();
                        values.put("id",user.getId());
                        values.put("Nom", user.getNom());
                        values.put("imageUrl", user.getImageUrl());
                        values.put("points", user.getPoints());
                        values.put("Genre",user.getGenre());


                        // updateChildren merges these five fields into the Users1 entry and leaves
                        // any other children there untouched.
                        reference.updateChildren(values);

                    }catch (Exception   e){

                    }

                }try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(@NonNull  DatabaseError error) {
            }
        });

    }

    //************* ClusterItems ************

    private void clusterItems(){

        // The manager needs camera-idle events to recluster after zooms and marker clicks to route
        // them to the handlers below; both hooks are installed on the map in this method.
        mClusterManager = new ClusterManager<MyMarker>(this, mMap);
        mMap.setOnCameraIdleListener(mClusterManager);
        MarkerClusterRenderer markerClusterRenderer = new MarkerClusterRenderer(this, mMap, mClusterManager);
        mClusterManager.setRenderer(markerClusterRenderer);

        // Fills the info panel for a single position: its age in whole minutes, "Maintenant" under
        // one minute, and the marker's snippet as the direction. Returning false leaves the click
        // unconsumed.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyMarker>() {
            @Override
            public boolean onClusterItemClick(MyMarker myMarker) {

                Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);
                infoTrainLayout.setAnimation(slideOut);
                infoTrainLayout.setVisibility(View.VISIBLE);
                final Button chatBtn = findViewById(R.id.chatBtn);
                try {
                    chatBtn.setText("Chater avec des gens de ce train");
                    ArrayList<MyMarker> myMarkers = new ArrayList<MyMarker>();
                    myMarkers.add(myMarker);
                    final Long temps = myMarker.getTime();
                    // Example: a marker stamped 150000 ms ago gives 2 and shows "il y a 2
                    // minutes"; one stamped 59000 ms ago gives 0 and shows "Maintenant".
                    final Long minutes1 = ((new Timestamp(System.currentTimeMillis()).getTime() - temps) / (1000 * 60 ));
                    final TextView tempsText = findViewById(R.id.tempsTrain);
                    if (minutes1 < 1) {
                        tempsText.setText("Maintenant");
                    } else {
                        tempsText.setText("il y a " + minutes1 + " minutes");
                    }

                    TextView direction = findViewById(R.id.TrainVers);
                    direction.setText(myMarker.getSnippet());




                    chatBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(MapsActivity.this,"le chat est desactivé à cause des politiques internes !",Toast.LENGTH_SHORT).show();
                        }
                    });


                }
                catch (Exception e){
                    // Any exception while filling the panel is shown as a toast with its message;
                    // the head count below is still set.
                    Toast.makeText(MapsActivity.this,""+e.getMessage(),Toast.LENGTH_SHORT).show();

                }

                    final TextView nbrPersonnes = findViewById(R.id.nombrePersonnes);

                    // A single item is always reported as one connected person.
                    nbrPersonnes.setText("une personne connectée dans ce train");
                return false;
            }
        });




        // For a cluster the panel shows the newest position's age, the most frequent direction
        // among its items and the item count.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyMarker>() {
            @Override
            public boolean onClusterClick(Cluster<MyMarker> cluster) {


                Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);
                infoTrainLayout.setAnimation(slideOut);
                infoTrainLayout.setVisibility(View.VISIBLE);
                final Button chatBtn = findViewById(R.id.chatBtn);

                // Slots are in the order ALGER, EL AFFROUN, THENIA, ZERALDA, OUED AISSI, which
                // differs from the spinner order; the switch below decodes this slot order.
                int directionCount[] = new int[]{0 ,0 ,0 ,0 ,0};
                try{
                    if( cluster.getSize() >= 1) {
                        chatBtn.setText("Chater avec des gens de ce train");
                        ArrayList<MyMarker> myMarkers = new ArrayList<MyMarker>(cluster.getItems());
                        // Starts at 1000 ms so the first real timestamp replaces it; after the
                        // loop temps holds the newest position in the cluster.
                        Long temps = Long.valueOf("1000");
                        for( int i = 0 ; i< myMarkers.size() ;i++){
                            // Snippets matching none of the five labels are not counted but still
                            // take part in the newest-time search.
                            if( myMarkers.get(i).getSnippet().equals("Vers ALGER"))
                                directionCount[0]+=1;
                            else if( myMarkers.get(i).getSnippet().equals("Vers EL AFFROUN"))
                                directionCount[1]+=1;
                            else if( myMarkers.get(i).getSnippet().equals("Vers THENIA"))
                                directionCount[2]+=1;
                            else if( myMarkers.get(i).getSnippet().equals("Vers ZERALDA"))
                                directionCount[3]+=1;
                            else if( myMarkers.get(i).getSnippet().equals("Vers OUED AISSI"))
                                directionCount[4]+=1;
                            if (temps < myMarkers.get(i).getTime()){
                                temps = myMarkers.get(i).getTime();
                            }
                        }

                        Long minutes1 = ((new Timestamp(System.currentTimeMillis()).getTime() - temps) / (1000 * 60  ));
                        final TextView tempsText = findViewById(R.id.tempsTrain);
                        if( minutes1 <  1 )   tempsText.setText("Maintenant");
                        else    tempsText.setText("il y a "+minutes1+" minutes");
                        TextView direction = findViewById(R.id.TrainVers);
                        // direction majoritaire dans le cluster
                        int max = -1 , index = -1 ;
                        // A strict > keeps the earliest slot on ties and zero counts are skipped,
                        // so index stays -1 when no label matched. Example: counts {2,0,2,1,0}
                        // give max 2 at index 0, shown as "Vers ALGER".
                        for( int i = 0 ; i < directionCount.length ; i++ ){
                            if ( directionCount[i] != 0 ){
                                if ( directionCount[i] > max) {
                                    max = directionCount[i];
                                    index = i ;
                                }
                            }
                        }
                        switch ( index ){
                            case 0 :    direction.setText("Vers ALGER");
                                break;
                            case 1 :    direction.setText("Vers EL AFFROUN");
                                break;
                            case 2 :    direction.setText("Vers THENIA");
                                break;
                            case 3 :    direction.setText("Vers ZERALDA");
                                break;
                            case 4 :    direction.setText("Vers OUED AISSI");
                                break;
                            default:
                                direction.setText("Info non disponible");
                        }

                        chatBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MapsActivity.this,"le chat est desactivé à cause des politiques internes !",Toast.LENGTH_SHORT).show();
                            }

                        });
                    }
                }catch (Exception e){
                    Toast.makeText(MapsActivity.this,""+e.getMessage(),Toast.LENGTH_SHORT).show();
                }

                final TextView nbrPersonnes = findViewById(R.id.nombrePersonnes);
                // The head count is the number of items in the cluster, i.e. recent positions, not
                // distinct users.
                nbrPersonnes.setText(cluster.getSize()+" personnes connectées dans ce train");

                return false;
            }
        });

       // Without this, marker taps would bypass the manager and the two click handlers above would
       // never run.
       mMap.setOnMarkerClickListener(mClusterManager);


    }

    /**
     * Returns true as soon as any stored vertex of the line lies under 300 m from the given point;
     * only vertices are measured, not the segments between them.
     */
    public boolean isUserInChemin(LatLng latLng, Polyline chemin){
        float[] results = new float[1];
        for( LatLng point : chemin.getPoints()){
            Location.distanceBetween(latLng.latitude, latLng.longitude, point.latitude, point.longitude, results);
            if( results[0] < 300 ){
                return true;
            }
        }
        return false;
    }

    // **************SET UP MAP
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored first because every helper called below draws through the static mMap.
        mMap = googleMap;
        // Zoom is limited to 9 through 15; the camera calls in this file that ask for 2 or 12 are
        // held inside that range.
        mMap.setMinZoomPreference(9f);
        mMap.setMaxZoomPreference(15f);


        // ****************Position initiale de la camera
        moveCamera( center, 12f );

        if (mLocationPermissionGranted) {
            // The flag alone is not trusted: the permission is checked again here so
            // setMyLocationEnabled is never called without it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // A map tap closes the info and direction panels and brings the banner back.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                infoTrainLayout.clearAnimation();
                infoTrainLayout.setVisibility(View.GONE);
                directionTrainLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Marks the map as ready; lines, stations, clustering and positions follow in this order.
        connectionMap = true ;
        //****************Ajouter les polylines
        chemin = addCheminDeFerOuest();
        // All four lines must exist before detection starts, because its listener measures each
        // fix against every one of them.
        cheminEst = addCheminDeFerEst();
        cheminZeralda = addCheminDeFerZeralda();
        cheminTizi = addCheminDeFerTizi();

        //****************Initialisation des gares
        remplirGares();
        // Must come before loadUsersPos, which clears mClusterManager straight away.
        clusterItems();

        // **************** get markers of users from firebase
        loadUsersPos();



    }
    // **************SET UP MAP***



    private void remplirGares(){

        // Builds the parallel gares and nomGares lists with 30 stations in this order: 16 on the
        // western line, 10 on the eastern line, 4 on the Zeralda branch. Then adds one marker per
        // station.
        LatLng latLng;
        gares = new ArrayList<LatLng>();
        nomGares = new ArrayList<String>();

        // Gares OUEST
        latLng = new LatLng(36.4734699,2.6227605);   // EL AFFROUN
        gares.add(latLng);
        nomGares.add("EL AFFROUN");


        latLng = new LatLng(36.4710308,2.6909626);  // MOUZAIA
        gares.add(latLng);
        nomGares.add("MOUZAIA");


        latLng = new LatLng(36.4644491,2.7373451);  // CHIFA
        gares.add(latLng);
        nomGares.add("CHIFA");

        latLng = new LatLng(36.4792814,2.8178684);  // BLIDA
        gares.add(latLng);
        nomGares.add("BLIDA");

        latLng = new LatLng(36.5196985,2.8527909);  // BENI MERED
        gares.add(latLng);
        nomGares.add("BENI MERED");


        latLng = new LatLng(36.5651507,2.9143182);  // BOUFARIK
        gares.add(latLng);
        nomGares.add("BOUFARIK");


        latLng = new LatLng(36.6307717,3.0097625);  // BIR TOUTA
        gares.add(latLng);
        nomGares.add("BIR TOUTA");

        latLng = new LatLng(36.6669507,3.052256);   // BABA ALI
        gares.add(latLng);
        nomGares.add("BABA ALI");

        latLng = new LatLng(36.688947,3.078228);  // AIN NAADJA
        gares.add(latLng);
        nomGares.add("AIN NAADJA");

        latLng = new LatLng(36.696829,3.0949505);  // GUE DE CONSTANTINE
        gares.add(latLng);
        nomGares.add("GUE DE CONSTANTINE");

        latLng = new LatLng(36.7221114,3.1327658);  // EL HERRACH
        gares.add(latLng);
        nomGares.add("EL HERRACH");

        latLng = new LatLng(36.7350418,3.1199608);  // CAROUBIER
        gares.add(latLng);
        nomGares.add("CAROUBIER");

        latLng = new LatLng(36.7455135,3.0937959);  // HUSSEIN DEY
        gares.add(latLng);
        nomGares.add("HUSSEIN DEY");

        latLng = new LatLng(36.7563153,3.065563);  // ATELIERS
        gares.add(latLng);
        nomGares.add("ATELIERS");

        latLng = new LatLng(36.7683549,3.0570694);   //  AGHA
        gares.add(latLng);
        nomGares.add("AGHA");

        latLng = new LatLng(36.7794085,3.0617707);  // ALGER
        gares.add(latLng);
        nomGares.add("ALGER");

        latLng = new LatLng(36.7037008,3.1704015);    // OUED SMAR
        gares.add(latLng);
        nomGares.add("OUED SMAR");

        latLng = new LatLng(36.7070407,3.1860306);    // BEB EZZOUAR
        gares.add(latLng);
        nomGares.add("BEB EZZOUAR");

        latLng = new LatLng(36.7146946,3.2107268);  // DAR EL BEIDA
        gares.add(latLng);
        nomGares.add("DAR EL BEIDA");

        latLng = new LatLng(36.7342795,3.2825956);  // ROUIBA
        gares.add(latLng);
        nomGares.add("ROUIBA");

        latLng = new LatLng(36.7351458,3.3421015);  // REGHAIA
        gares.add(latLng);
        nomGares.add("REGHAIA");

        latLng = new LatLng(36.7405241,3.4128569);  // BOUDOUAOU
        gares.add(latLng);
        nomGares.add("BOUDOUAOU");

        latLng = new LatLng(36.7536328,3.4355054);  // CORSO
        gares.add(latLng);
        nomGares.add("CORSO");

        latLng = new LatLng(36.7534351,3.473416);  // BOUMERDES
        gares.add(latLng);
        nomGares.add("BOUMERDES");

        latLng = new LatLng(36.7314837,3.5010325);  // TIDJELABINE
        gares.add(latLng);
        nomGares.add("TIDJELABINE");

        latLng = new LatLng(36.7253181,3.5529752);  // THENIA
        gares.add(latLng);
        nomGares.add("THENIA");


       // GARES VERS ZERALDA

        latLng = new LatLng (36.6395038 , 2.9346995); // TESSALA EL MERDJA
        gares.add(latLng);
        nomGares.add("TESSALA EL MERDJA");


        latLng = new LatLng( 36.6802461 ,2.8918286); // SIDI ABDELLAH
        gares.add(latLng);
        nomGares.add("SIDI ABDELLAH ");


        latLng = new LatLng(36.6919229,2.8713871); // UNIVERSITE
        gares.add(latLng);
        nomGares.add("L'UNIVERSITE");

        latLng = new LatLng(36.7021646 ,  2.8489215) ; // ZERALDA
        gares.add(latLng);
        nomGares.add("ZERALDA");




        // Stations are plain markers added straight to the map, outside the cluster manager, so
        // the clearing in loadUsersPos never removes them.
        for( int i = 0 ; i < nomGares.size()  ; i ++) {
            MarkerOptions marqueurGare = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gare_im))
                    .title(nomGares.get(i))
                    .position(gares.get(i));
            mMap.addMarker(marqueurGare);
        }




    }


    // Methode pour savoir si l'utilisateur est sur un chemin de fer
    private boolean isSurLesFers(Polyline chemin, Location currentLocation ){

        // Like isUserInChemin but with a 350 m radius and a Location argument; the detection
        // listener calls it for each of the four lines.
        ArrayList<LatLng> pointsChemin;
        pointsChemin = (ArrayList<LatLng>) chemin.getPoints();
        float[] results = new float[1];

        for( int i = 0 ; i < pointsChemin.size() -1 ; i++){


            Location.distanceBetween(pointsChemin.get(i).latitude,pointsChemin.get(i).longitude,currentLocation.getLatitude(),currentLocation.getLongitude(),results);

            // 350 m is the radius that counts as being on the rails; widening it makes fixes near
            // a line count toward riding and points.
            if (results[0] < 350 ){
                return true;
            }
        }

        return false;
    }




    /**
     * Opens a system picker for any image type; the chosen content URI comes back in
     * onActivityResult under IMAGE_REQUEST.
     */
    private void ouvrirImage(){
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT) ;
        startActivityForResult(i , IMAGE_REQUEST);
    }

    /**
     * Maps the content URI's MIME type to an extension through MimeTypeMap, e.g. image/jpeg gives
     * jpg.
     */
    private String getFileExtension(Uri myUri){
        ContentResolver cr = getApplicationContext().getContentResolver();
        MimeTypeMap mtp = MimeTypeMap.getSingleton();
        return mtp.getExtensionFromMimeType(cr.getType(myUri));
    }

    /**
     * Shows a non-cancelable progress dialog, uploads the picked image as <millis>.<ext> under
     * "uploads", then chains a request for its download URL. On success the URL and points - 15
     * are written to the user's record in one update, and the profile listener then loads the new
     * photo.
     */
    private void uploadImage(){
        final AwesomeProgressDialog  apd = new AwesomeProgressDialog(MapsActivity.this)
                .setTitle("upload en cours")
                .setMessage("Veuillez patienter !")
                .setCancelable(false);
        apd.show();


        if (imageUri != null){
            final StorageReference fileReference = storageReference.child( System.currentTimeMillis()
                    + "." + getFileExtension(imageUri) );
            uploadTask = fileReference.putFile(imageUri);

            // Rethrowing the upload's exception makes the chained task fail, so the complete
            // listener sees an unsuccessful task and the failure listener also fires.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if( !task.isSuccessful()){
                        throw task.getException();
                    }
                    return fileReference.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if ( task.isSuccessful() ){
                        try{
                            Uri downloadUri = task.getResult();
                            String mUri = downloadUri.toString() ;
                            HashMap<String ,Object> hashMap = new HashMap<>();
                            hashMap.put("imageUrl" , mUri);
                            // Example: with 20 points the record is left with 5 after the photo
                            // change.
                            hashMap.put("points", points - 15);
                            reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());

                            reference.updateChildren(hashMap);
                            // The dialog is hidden on every finished path of the chain, success or
                            // failure, because it cannot be cancelled by the user.
                            apd.hide();
                        }catch (Exception e){
                            Toast.makeText(MapsActivity.this , e.getMessage() , Toast.LENGTH_SHORT).show();

                        }

                    }else{
                        Toast.makeText(MapsActivity.this , "une erreure est servenu" , Toast.LENGTH_SHORT).show();
                        apd.hide();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(MapsActivity.this , e.getMessage() , Toast.LENGTH_SHORT).show();
                    apd.hide();
                }
            });
        }else{
            Toast.makeText(this , "Vous n'avez pas selectionné d'image" , Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Acts only on a successful pick that carries a URI, and refuses to start a new upload while
     * the previous one is still in progress.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,  @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ( requestCode == IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null){

            imageUri = data.getData();

            if (uploadTask != null && uploadTask.isInProgress() ){
                Toast.makeText(this , "upload en progress" , Toast.LENGTH_SHORT).show();
            }else{
                uploadImage();
            }

        }
    }

    /**
     * Writes ten sample users with ids "0" to "9"; setValue replaces each whole node, so any
     * existing data at those keys is lost.
     */
    private void ajouterBcpUser (){

        FirebaseDatabase.getInstance().getReference("Users");
        HashMap<String,Object> values = new HashMap<String, Object>();
        for( int i = 0 ; i < 10 ; i ++){
            DatabaseReference rf = FirebaseDatabase.getInstance().getReference("Users").child(""+i);
            values = new HashMap<String, Object>();
            values.put("id",""+i);
            values.put("Nom", "Nom "+i);
            values.put("imageUrl", "default");
            values.put("Latitude", "0");
            values.put("Longitude", "0");
            values.put("Genre", "Masculin");
            values.put("Chemin", "Affroun boufarik");

            rf.setValue(values);
        }


    }

    /**
     * Sets quitte, then signs out through AuthUI; the activity-scoped success listener is dropped
     * if this activity stops before sign-out completes.
     */
    public void Sedeconnecter(){

        quitte = true ;
        AuthUI.getInstance().signOut(getApplicationContext())
                .addOnSuccessListener(this, updateAfterSignOut(SE_DECONNECTER));
    }

    /**
     * Account deletion only shows a message; no data is removed.
     */
    public void deleteAccount(){
        Toast.makeText(this , "Voulez vous partir sans dire au revoir ? Essayez de nous contacter pour régler votre soucis. La supression du compte est désactivée pour l'instant.",Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a success listener that, for SE_DECONNECTER, marks the user offline and returns to
     * MainActivity, finishing this one; DELETE only navigates. It reads firebaseUser after
     * sign-out, so that field must still hold the user captured earlier.
     */
    private OnSuccessListener<Void> updateAfterSignOut (final int origin ){
        return new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                switch ( origin){
                    case SE_DECONNECTER :
                        reference = FirebaseDatabase.getInstance().getReference("Users")
                                .child(firebaseUser.getUid());
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("onLine", false);
                        reference = FirebaseDatabase.getInstance().getReference("Users")
                                .child(firebaseUser.getUid());

                        reference.updateChildren(hashMap);
                        startActivity(new Intent(MapsActivity.this ,  MainActivity.class) );
                        // finish removes the map screen from the back stack, so pressing back on
                        // the login screen does not return here.
                        finish();
                        break;

                    case DELETE :
                        startActivity(new Intent(MapsActivity.this ,  MainActivity.class) );
                        finish();
                        break;
                }


            }
        };
    }

    private void manipulerTrouvePerduPanel(final EditText nomObjet , final Spinner ligne,
                                           final Spinner trouvePerdu, final ImageButton photo ,final EditText mots , Button publier ){
        publier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts valid fields; name and keywords must both be non-empty, reaching 2,
                // before anything is written. Each empty field turns red with a hint and blocks
                // the post.
                int InputValidation = 0 ;
                if ( nomObjet.getText().toString().equals("")){
                    nomObjet.setBackgroundColor( ContextCompat.getColor( MapsActivity.this.getApplicationContext(), R.color.red));
                    nomObjet.setHint("veuillez introduire un nom pour l'objet ");
                }
                else {
                    InputValidation += 1 ;
                }

                if ( mots.getText().toString().equals("") ){
                    mots.setBackgroundColor( ContextCompat.getColor( MapsActivity.this.getApplicationContext(), R.color.red));
                    mots.setHint(" veuillez insérer des mots décrivant l'objet ");

                }else{
                    InputValidation += 1 ;
                }

                if (InputValidation == 2 ){

                    //envoyer les infos a la base de données (photo par defaut)
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    DatabaseReference rfr = FirebaseDatabase.getInstance().getReference();
                    HashMap<String , Object> values = new HashMap<>();

                    // The comparison is exact, leading space included; any other spinner text
                    // records the user under "perds" instead of "trouve".
                    if( trouvePerdu.getSelectedItem().toString().equals(" Objet trouvé")){
                        values.put("trouve",firebaseUser.getUid());
                    }else{
                        values.put("perds", firebaseUser.getUid());
                    }

                    values.put("nom",nomObjet.getText().toString());
                    values.put("description",mots.getText().toString());
                    values.put("ligne",ligne.getSelectedItem().toString());
                    // Objects are always published with the "default" photo; the photo button
                    // passed in gets no listener here.
                    values.put("photo","default");

                    // push() generates a new unique key under "Objets", so repeated posts never
                    // overwrite each other.
                    rfr.child("Objets").push().setValue(values);

                    // After a successful post both fields are emptied and their red error styling
                    // is reset to the normal colours and hints.
                    nomObjet.setText("");
                    nomObjet.setHintTextColor(ContextCompat.getColor(MapsActivity.this.getApplicationContext() ,R.color.colorPrimary));
                    nomObjet.setBackgroundColor(ContextCompat.getColor( MapsActivity.this.getApplicationContext(), R.color.fui_transparent));
                    mots.setText("");
                    mots.setHint("Portable; noir ; samsung ; s5 ;");
                    mots.setHintTextColor(ContextCompat.getColor(MapsActivity.this.getApplicationContext() ,R.color.colorPrimary));
                    mots.setBackgroundColor(ContextCompat.getColor( MapsActivity.this.getApplicationContext(), R.color.fui_transparent));

                    Toast.makeText( MapsActivity.this, "Objet publié avec succès " , Toast.LENGTH_SHORT).show();
                    mainPanel.setVisibility(View.VISIBLE);
                    trouvePerduPanel.setVisibility(View.GONE);
                }
            }
        });

    }





     // ************** detection start après accord
    public void onChangeDoing(){
        // On a fresh detection run the direction prompt is shown; confirming it stores the
        // direction, marks the user as riding and lets the listener start counting, while refusing
        // resets the start button.
        if( firstTimeDetection ){
            directionTrainLayout.setVisibility(View.VISIBLE);
            final Spinner spinnerChemin = findViewById(R.id.choixCheminSpinner);
            final TextView description = findViewById(R.id.DescriptionTrainAdd);
            description.setText("Veuillez indiquer la direction de votre train. Si non veuillez cliquer sur Non");

            Spinner ChemEdit =  findViewById(R.id.choixCheminSpinner);
            String[] chems  = new String[]{"Vers ALGER"
                    ,"Vers EL AFFROUN","Vers ZERALDA","Vers THENIA","Vers OUED AISSI"};
            ArrayList<String> cheminlist = new ArrayList<>(Arrays.asList(chems));
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.support_simple_spinner_dropdown_item, cheminlist) {
            };
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout
                    .simple_spinner_dropdown_item);
            ChemEdit.setAdapter(spinnerArrayAdapter);
            final Button confirm = findViewById(R.id.ValiderTrain);
            final Button refuser = findViewById(R.id.Refuser);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The direction is read from the spinner at confirm time, so whatever is
                    // selected when the button is pressed is what every export carries.
                    DirectionActuelle = spinnerChemin.getSelectedItem().toString();
                    Common.DirectionActuelle = DirectionActuelle ;
                    directionTrainLayout.setVisibility(View.GONE);
                    enTrain = true;
                    // Clearing this flag is what lets onLocationChanged start processing fixes.
                    firstTimeDetection = false;
                }

            });

            refuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directionTrainLayout.setVisibility(View.GONE);
                    enTrain = false;
                    demarerTrain.setLabelText("Je suis en train");
                    demarerTrain.setImageResource(R.drawable.ic_start);
                }
            });

        }

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if ( locationListeners != null ) lm.removeUpdates(locationListeners);   // une seule detection à la fois

        // Processes each fix only after a direction was confirmed. Near a station before reaching
        // the rails, the fix is ignored. A fix within 350 m of any line counts toward being on the
        // rails and, once there, toward points and the progress ring, and is published. Off the
        // rails, six more fixes are still published; the next one, or any off-rail fix before
        // reaching the rails, ends the run.
        locationListeners = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {

                if ( !firstTimeDetection ){
                    reference = FirebaseDatabase.getInstance().getReference("Positions").child(firebaseUser.getUid());
                    HashMap<String,Object> values = new HashMap<String, Object>();
                    // Must be set before enGare runs, because enGare measures from this field
                    // rather than from its argument.
                    currentLocation = location ;


                    // en gare et pas encore sur le chemin : on ignore la position pour eviter les faux départs
                    if( enGare() && !surchemin ) {
                    }
                    else{
                        if ( isSurLesFers(chemin, location) || isSurLesFers(cheminEst, location)
                                || isSurLesFers(cheminZeralda, location) || isSurLesFers(cheminTizi, location) ) {
                            CalculerOutTrain =0 ;
                            // Post-increment: the check sees 0, 1, 2, 3 on successive on-rail
                            // fixes, so surchemin turns true on the fourth. CalculerKm is not
                            // reset in this method, so after that every on-rail fix sets it again.
                            if( CalculerKm ++ > 2 ){  // après plusieurs positions sur les fers
                                surchemin = true ;  // on est sur les fers
                                Common.surchemin = true ;
                            }
                            // detection du move et incrementation des km
                            CalculerDistanceTrain++;
                            // The point counter also grows during the first on-rail fixes, before
                            // surchemin is true, so the first point can come sooner than eight
                            // fixes after reaching the rails.
                            if ( surchemin ) {
                                // mise à jour du progress circulaire bar
                                trainProgress.setVisibility(View.VISIBLE);
                                // 12 per fix: after 7 fixes the ring shows 84, the eighth shows 96
                                // and triggers the point below before the counter resets to 0.
                                trainProgress.setProgress( CalculerDistanceTrain * 12);

                                exporterGeoPointToFirebase(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),DirectionActuelle);
                                Common.CalculerDistanceTrain++;
                                // Queues points + 1 in values; the actual write happens after the
                                // branches, in the single updateChildren call.
                                if (CalculerDistanceTrain >= 8) {// 1 point gagné
                                    values.put("points", points + 1);
                                    CalculerDistanceTrain = 0;
                                    Common.CalculerDistanceTrain = CalculerDistanceTrain;
                                }
                            }
                        } else {
                            // While riding, the first off-rail fixes are still published so short
                            // gaps near the line do not stop the live position.
                            if ( surchemin && CalculerOutTrain >= 0 &&  CalculerOutTrain++ < 6 ){    // 0 1 2 3 4 5
                                exporterGeoPointToFirebase(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),DirectionActuelle);
                            }else{
                                // Reached on the seventh off-rail fix, or at once when surchemin
                                // was false. Setting firstTimeDetection makes every later fix
                                // ignored until it is cleared again by the confirm button.
                                surchemin = false ;
                                CalculerOutTrain = 0;
                                Common.surchemin = surchemin ;
                                firstTimeDetection = true;
                            }

                        }
                    }
                    // An update is issued on every processed fix; values is empty unless a point
                    // was earned in this one.
                    reference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
                    reference.updateChildren(values);
                    pasChangementLocation++;
                }



            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(@NonNull String provider) {}
            @Override
            public void onProviderDisabled(@NonNull String provider) { }
        };


        // Without either permission no updates are requested, even though the direction prompt may
        // already be showing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Both providers feed the same listener, each throttled to 3000 ms and 80 m, so the
        // counters above advance per delivered fix from either source.
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,3000, 80f, locationListeners);
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,3000, 80f, locationListeners);

    }

    /**
     * Returns true when currentLocation lies under 300 m from any station. The index advances
     * twice per pass, checking stations i and i+1; with 30 stations the passes start at 0, 2, ...,
     * 28 and the last checks 28 and 29, so every station is covered.
     */
    public boolean enGare(){

        float [] distance = new float[1] , distanceSuivante = new float[1] ;

        // les gares sont comparées deux par deux
        for( int i = 0 ; i < gares.size() -1 ; i ++){

            Location.distanceBetween(gares.get(i).latitude, gares.get(i).longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), distance);
            if( distance[0]< 300 ){              // a moins de 300 m de la gare
                return  true ;

            }else {

                i++;
                Location.distanceBetween(gares.get(i).latitude, gares.get(i).longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), distanceSuivante);
                if (distanceSuivante[0] < 300) {           // a moins de 300 m de la gare suivante
                    return true;
                }
            }

        }

        return  false ;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Tracking is handed to MyService only while a confirmed detection is running.
        if ( enTrain )
            startService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any background tracking stops while the screen is visible, and points is restored from
        // Common.points, which the profile callback keeps current.
        stopService();
        points = Common.points;
    }
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Detaches the location listener and both database listeners. The profile listener is removed
     * by rebuilding the same Users/<uid> path, which Firebase matches by location.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( locationListeners != null )
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListeners);
        if ( initValueEventListener != null )
            FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid()).removeEventListener(initValueEventListener);
        if ( positionsListener != null )
            FirebaseDatabase.getInstance().getReference("Positions").removeEventListener(positionsListener);

    }

    /**
     * Packs points, current direction, stations and the vertex lists of chemin and cheminEst into
     * the intent; the other two lines are not sent. The casts require getPoints to return
     * ArrayLists, and the service is only started when it is not already running.
     */
    public void startService() {

        Intent serviceIntent= new Intent(this, MyService.class);
        serviceIntent.putExtra("points",points);
        serviceIntent.putExtra("DirectionActuelle",DirectionActuelle);
        serviceIntent.putParcelableArrayListExtra("gares", gares);
        serviceIntent.putParcelableArrayListExtra("chemin", (ArrayList<LatLng>) chemin.getPoints());
        serviceIntent.putParcelableArrayListExtra("cheminEst", (ArrayList<LatLng>) cheminEst.getPoints());
        if( !isBackgroundRunning() ){
            startService(serviceIntent);
        }
    }

    /**
     * Stops MyService only when isBackgroundRunning finds it, so calling this from onCreate or
     * onResume with nothing running does nothing.
     */
    public void stopService(){

        if( isBackgroundRunning()){
            Intent serviceIntent = new Intent(this, MyService.class);
            stopService(serviceIntent);
        }
    }

}
