// Stand-in for FirebaseUI Auth's sign-in screen (a sign-in service, not served): a name field and a button that
// signs that name in and returns RESULT_OK.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("Nom");
        Button signIn = new Button(this);
        signIn.setText("Se connecter");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().trim().isEmpty()) return;
                FirebaseAuth.getInstance().signIn(name.getText().toString().trim());
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }
}
