/*
 * Shows the registration form and lets a Facebook sign-in helper prefill it through onUserFound.
 * The register button saves the trimmed fields as the authorized user and closes the screen. Other
 * code opens it through start and its own intent builder.
 */
package com.calravel.pma.feature.registration.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.calravel.App;
import com.calravel.app.BaseActivity;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.databinding.ActivityRegistrationBinding;

import dagger.hilt.android.AndroidEntryPoint;

/** Registration form: e-mail and names, typed or taken from a Facebook sign-in. */
@AndroidEntryPoint(BaseActivity.class)
public class RegistrationActivity extends Hilt_RegistrationActivity implements SignInHelperCallback {

    private ActivityRegistrationBinding vb;

    public static void start(Context context) {
        new Launcher().start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ActivityRegistrationBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        // The helper is not stored here. It gets the button and this activity as its callback.
        new FacebookSignInHelper(vb.facebookButton, this);
        vb.registerButton.setOnClickListener(v -> register());
    }

    /** Fills the fields Facebook answered; a null value leaves its field as it is. */
    @Override
    public void onUserFound(String email, String firstName, String lastName) {
        fill(vb.email, email);
        fill(vb.firstName, firstName);
        fill(vb.lastName, lastName);
    }

    /**
     * Null keeps whatever the user typed, while an empty string still clears the field.
     */
    private static void fill(EditText field, String value) {
        if (value != null) {
            field.setText(value);
        }
    }

    private void register() {
        // The fields are trimmed but not checked, so empty fields are passed on as empty strings.
        App.ctx().model().setUserAuthorized(
                vb.email.getText().toString().trim(),
                vb.firstName.getText().toString().trim(),
                vb.lastName.getText().toString().trim());
        // The activity closes right after saving and sets no result.
        finish();
    }

    /**
     * Only the target class is set; no extras are needed.
     */
    static class Launcher extends BaseIntentBuilder<Launcher> {
        Launcher() {
            super(RegistrationActivity.class);
        }
    }
}
