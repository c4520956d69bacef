/*
 * Checks the profile side of the map screen: points, the reward ad, profile editing, the photo,
 * sign-out and the sliding panels. Each test signs "Yacine" in on a fresh process and keeps the
 * uid. set writes one key of that user's record and idles, so the screen's listeners have applied
 * it before any view is read. Costs are checked through the points stored in the database: an edit
 * costs 2 and a photo costs 15. Work that finishes later, such as image loading or an upload, is
 * awaited with Host.waitFor rather than a single idle.
 */
package jalledor.com.winrah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    MapsActivity screen;
    String uid;

    @Before
    public void setUp() {
        Host.freshProcess();
        screen = Host.signInToMap("Yacine").get();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * updateChildren merges the one key into the record and leaves the other fields alone.
     */
    void set(String key, Object value) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(key, value);
        FirebaseDatabase.getInstance().getReference("Users").child(uid).updateChildren(values);
        Host.idle();
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theRewardedAdShowsItsButtonAndItsRewardAddsTwoPoints() {
        set("points", 3);
        // The button must be showing before the click, since the reward ad is ready after setup.
        // In the ad stub, showing the ad opens it, grants the reward and closes it in one call, so
        // after the click 3 + 2 = 5 points are stored and the button is hidden again.
        View more = screen.findViewById(R.id.PlusPointsFloat);
        assertNotEquals(View.GONE, more.getVisibility());
        more.performClick();
        Host.idle();
        assertEquals(5L, Db.value("Users/" + uid + "/points"));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void theProfileFollowsTheRecord() throws Exception {
        ImageView photo = screen.findViewById(R.id.profilePicture);
        // With no imageUrl in the record, the picture is the launcher icon.
        assertEquals(R.mipmap.ic_launcher, shadowOf(photo.getDrawable()).getCreatedFromResId());
        set("Nom", "Yacine B.");
        set("points", 12);
        set("Genre", "Feminin");
        set("Chemin", "THENIA-ALGER-THENIA");
        assertEquals("Yacine B.", text(R.id.usernameTxt));
        assertEquals("Yacine B.", text(R.id.NomPreNomEdt));
        assertEquals("12", text(R.id.pointsAquis));
        // Position 1 of the gender spinner is "Feminin" and position 2 of the route spinner is
        // "THENIA-ALGER-THENIA". The change that follows to "ZERALDA-ALGER-ZERALDA" moves the
        // route spinner to position 1, which shows the spinners keep following the record.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.genreSpinnerEdit)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.cheminSpinnerEdit)).getSelectedItemPosition());
        set("Chemin", "ZERALDA-ALGER-ZERALDA");
        assertEquals(1, ((Spinner) screen.findViewById(R.id.cheminSpinnerEdit)).getSelectedItemPosition());

        // An 8×8 PNG is written to the app's files folder and its file URI is stored. The image
        // loads after a delay, so the test polls until the drawable is no longer the launcher
        // icon.
        final Drawable launcher = photo.getDrawable();
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        set("imageUrl", Uri.fromFile(png).toString());
        Host.waitFor(() -> photo.getDrawable() != null && photo.getDrawable() != launcher);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void editingTheProfileSavesItForTwoPoints() {
        set("points", 5);
        // The record holds 5 points before editing; saving costs 2, which leaves 3. The name is
        // stored trimmed: "  Yacine Benali " becomes "Yacine Benali".
        screen.findViewById(R.id.btnEditProfile).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ModifierPannel).getVisibility());
        ((TextView) screen.findViewById(R.id.NomPreNomEdt)).setText("  Yacine Benali ");
        ((Spinner) screen.findViewById(R.id.genreSpinnerEdit)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.cheminSpinnerEdit)).setSelection(2);
        // A successful save also closes the edit panel and brings back the main panel.
        screen.findViewById(R.id.validerInfo).performClick();
        Host.idle();
        assertEquals("Yacine Benali", Db.value("Users/" + uid + "/Nom"));
        assertEquals("Feminin", Db.value("Users/" + uid + "/Genre"));
        assertEquals("THENIA-ALGER-THENIA", Db.value("Users/" + uid + "/Chemin"));
        assertEquals(3L, Db.value("Users/" + uid + "/points"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.MainSlidePanel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ModifierPannel).getVisibility());
    }

    @Test
    public void anEmptyNameOrTooFewPointsSaveNothing() {
        set("points", 5);
        // A name of only spaces sets an error on the field and leaves the 5 points untouched.
        TextView name = screen.findViewById(R.id.NomPreNomEdt);
        name.setText("   ");
        screen.findViewById(R.id.validerInfo).performClick();
        assertEquals("Veuillez specifier un nom", name.getError().toString());
        assertEquals(5L, Db.value("Users/" + uid + "/points"));

        set("points", 1);
        // With 1 point, below the edit cost of 2, a toast refuses the save and the name stays
        // "Yacine", the name used at sign-in.
        name.setText("Autre");
        screen.findViewById(R.id.validerInfo).performClick();
        assertEquals("Vous n'avez pas de points suffisants pour changer vos informations", ShadowToast.getTextOfLatestToast());
        assertEquals("Yacine", Db.value("Users/" + uid + "/Nom"));
        assertEquals(1L, Db.value("Users/" + uid + "/points"));
    }

    @Test
    public void aPickedPhotoIsUploadedAndCostsFifteenPoints() throws Exception {
        set("points", 20);
        // The picked file's stream blocks every read until the latch is released. This keeps the
        // first upload running while a second pick result arrives.
        final CountDownLatch release = new CountDownLatch(1);
        Uri picked = Uri.parse("file:///sdcard/DCIM/picked.png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new InputStream() {
            final InputStream bytes = new ByteArrayInputStream(new byte[]{1, 2, 3});

            @Override
            public int read() throws java.io.IOException {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
                return bytes.read();
            }
        });
        screen.findViewById(R.id.profilePictureBig).performClick();
        Intent pick = Host.nextStarted(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The same pick is delivered twice. The second one only shows "upload en progress" because
        // the first upload is still blocked.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("upload en progress", ShadowToast.getTextOfLatestToast());
        // Once released, the upload stores a file URI under /storage/uploads/ holding the bytes 1,
        // 2, 3. Points go from 20 to 5, a single charge of 15, which shows the second pick did not
        // start an upload.
        release.countDown();
        Host.waitFor(() -> Db.value("Users/" + uid + "/imageUrl").toString().startsWith("file:"));
        String url = Db.value("Users/" + uid + "/imageUrl").toString();
        assertTrue(url, url.contains("/storage/uploads/"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
        assertEquals(5L, Db.value("Users/" + uid + "/points"));
    }

    @Test
    public void fifteenPointsDoNotPayForAPhoto() {
        set("points", 15);
        // Exactly 15 points is not enough, so no picker intent is started and only the toast
        // appears.
        screen.findViewById(R.id.profilePictureBig).performClick();
        assertNull(Host.nextStarted(screen));
        assertEquals("Vous n'avez pas de points suffisants pour changer votre photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingOutMarksTheUserOfflineAndAsksToSignInAgain() {
        // Account deletion is disabled; it only shows a toast, and the user stays online.
        screen.findViewById(R.id.DeleteAccount).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("La supression du compte est désactivée"));
        assertEquals(true, Db.value("Users/" + uid + "/onLine"));

        // Logging out writes onLine false, finishes the map screen and starts MainActivity. With
        // nobody signed in, MainActivity goes on to the sign-in screen.
        screen.findViewById(R.id.btnLogOut).performClick();
        Host.idle();
        assertEquals(false, Db.value("Users/" + uid + "/onLine"));
        assertTrue(screen.isFinishing());
        Intent main = Host.nextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity launcher = Host.start(MainActivity.class, main).get();
        assertEquals(SignInActivity.class.getName(), Host.nextStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void panelsOpenFromTheMainPanelAndComeBack() {
        // Each row holds the button that opens a panel, the panel, and that panel's back button.
        int[][] panels = {
                {R.id.btnEditProfile, R.id.ModifierPannel, R.id.btnRetour3},
                {R.id.btnFoundWaste, R.id.objetTrouvéPerduPanel, R.id.btnRetour2},
                {R.id.btnPlusPoints, R.id.AvoirPoints, R.id.btnRetour},
                {R.id.btnApropos, R.id.aproposPanel, R.id.btnRetour4}};
        View main = screen.findViewById(R.id.MainSlidePanel);
        SlidingUpPanelLayout sliding = screen.findViewById(R.id.sliding_layout);
        for (int[] panel : panels) {
            screen.findViewById(panel[0]).performClick();
            assertEquals(View.GONE, main.getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(panel[1]).getVisibility());
            screen.findViewById(panel[2]).performClick();
            assertEquals(View.VISIBLE, main.getVisibility());
            assertEquals(View.GONE, screen.findViewById(panel[1]).getVisibility());

            // The second way back is to expand the sliding layout and then collapse it. The short
            // idle lets the expanded state take effect first. The main panel comes back only after
            // the collapse, so the test polls for it.
            screen.findViewById(panel[0]).performClick();
            sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            Host.idleFor(100);
            sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            Host.waitFor(() -> main.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, main.getVisibility());
            assertEquals(View.GONE, screen.findViewById(panel[1]).getVisibility());
        }
    }
}
