/*
 * Hosts MapsFragment in the content root and hands it the "points" extra, 0 when absent.
 */
package jalledor.com.winrah;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Affiche les trains dans MapsFragment avec les points de l'utilisateur
public class MapsFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            MapsFragment mapsFragment = new MapsFragment();
            mapsFragment.points = getIntent().getIntExtra("points", 0);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapsFragment).commit();
        }
    }
}
