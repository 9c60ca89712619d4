/*
 * A sign-in form. Pressing the button reads the trimmed e-mail and the password, disables the
 * button, hides any earlier error, and runs the blocking login on an I/O thread. On success the
 * activity finishes; on failure it logs the error, enables the button again and shows an error
 * message on the main thread. The pending request is held so that onDestroy can dispose of it.
 */
package com.calravel.pma.feature.pbs.passport;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calravel.R;
import com.calravel.app.BaseIntentBuilder;
import com.calravel.databinding.ActivityLoginBinding;
import com.calravel.pma._refactoring.Dependencies;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** PBS Passport sign-in form; closes once signed in. */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    private ActivityLoginBinding vb;
    /**
     * It starts disposed so that onDestroy can dispose it even if no sign-in was ever attempted.
     */
    private Disposable signInRequest = Disposable.disposed();

    public static void start(Context context) {
        new Launcher().start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vb = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());
        vb.signIn.setOnClickListener(v -> signIn());
    }

    private void signIn() {
        String email = vb.email.getText().toString().trim();
        String password = vb.password.getText().toString();
        PbsPassportManager manager = Dependencies.get().pbsPassportManager();
        // Disabling the button blocks a second request while one is running, and only the error
        // handler enables it again.
        vb.signIn.setEnabled(false);
        vb.error.setVisibility(View.GONE);
        signInRequest = Completable.fromAction(() -> manager.login(email, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finish, e -> {
                    Log.w(TAG, "Sign-in failed", e);
                    vb.signIn.setEnabled(true);
                    vb.error.setText(R.string.pbs_login_failed);
                    vb.error.setVisibility(View.VISIBLE);
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing drops any late result, so the callbacks never touch the views of a destroyed
        // activity.
        signInRequest.dispose();
        super.onDestroy();
    }

    static class Launcher extends BaseIntentBuilder<Launcher> {
        Launcher() {
            super(LoginActivity.class);
        }
    }
}
