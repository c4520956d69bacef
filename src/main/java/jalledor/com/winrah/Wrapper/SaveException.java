package jalledor.com.winrah.Wrapper;

import android.util.Log;

// Garde une trace des exceptions attrapées
public class SaveException {
    public void save(Exception e) {
        Log.e("Winrah", "exception", e);
    }
}
