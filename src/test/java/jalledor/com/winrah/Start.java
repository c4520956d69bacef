package jalledor.com.winrah;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): the host's part only. Launches MainActivity as the Android launcher would, signs the name
 * given as -Dstart.user in through the sign-in stand-in, lands on MapsActivity, prints what the screen shows and,
 * where Robolectric's native graphics exist (x86), writes a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws IOException {
        String name = System.getProperty("start.user", "Voyageur");
        Host.freshProcess();
        final MapsActivity screen = Host.signInToMap(name).get();
        Host.idleFor(1500);
        GoogleMap map = Host.map(screen);
        int trains = Host.trains(map).size();
        System.out.println("User:       " + ((TextView) screen.findViewById(R.id.usernameTxt)).getText());
        System.out.println("Points:     " + ((TextView) screen.findViewById(R.id.pointsAquis)).getText());
        System.out.println("Stations:   " + MapsActivity.gares.size());
        System.out.println("Rail lines: " + map.getPolylines().size());
        System.out.println("Trains:     " + trains + (screen.findViewById(R.id.NonTrainLayout).getVisibility() == View.VISIBLE
                ? " (notice: no train reported)" : ""));

        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("No PNG: Robolectric's native graphics are not available on this machine (" + System.getProperty("os.arch") + ")");
            return;
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:     " + png.getAbsolutePath());
    }
}
