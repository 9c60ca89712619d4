/*
 * Drives Facebook login from a clicked view and hands the user's email and names to a
 * SignInHelperCallback. The constructor wires the click listener and registers this object as the
 * login callback on the shared LoginManager. A click starts login, a successful login triggers a
 * Graph "me" request, and onCompleted reads that response field by field before passing it to the
 * callback. Cancel does nothing and errors are only logged, so the callback hears only about
 * successful logins.
 */
package com.calravel.pma.feature.registration.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultRegistryOwner;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginTargetApp;
import com.google.common.base.Joiner;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSignInHelper implements FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, View.OnClickListener {

    private static final String TAG = "FacebookSignInHelper";
    private static final String EMAIL = "email";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";

    private final SignInHelperCallback mCallback;
    private final CallbackManager mFbCallbackManager;

    public FacebookSignInHelper(View target, SignInHelperCallback callback) {
        mCallback = callback;

        // The same callback manager is used at registration and at each login start, so login
        // results are routed back to this object's onSuccess, onCancel and onError.
        mFbCallbackManager = CallbackManager.Factory.create();
        target.setOnClickListener(this);
        LoginManager.getInstance().registerCallback(mFbCallbackManager, this);
    }

    @Override
    public void onClick(final View v) {
        final LoginManager manager = LoginManager.getInstance();
        manager.setDefaultAudience(DefaultAudience.FRIENDS);
        manager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        manager.setLoginTargetApp(LoginTargetApp.FACEBOOK);
        // The "rerequest" auth type makes the dialog ask again for permissions the user declined
        // before, such as email.
        manager.setAuthType("rerequest");
        manager.setFamilyLogin(false);
        manager.setShouldSkipAccountDeduplication(false);

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final boolean isLoggedIn = accessToken != null;
        // With a token already present, the session is logged out before a fresh login runs;
        // revokeAppAccess gets false here, so its callback runs at once without a network request.
        if (isLoggedIn) {
            revokeAppAccess(false, accessToken, () -> {
                manager.logOut();
                // The view's context must implement ActivityResultRegistryOwner, as a
                // ComponentActivity does; any other context makes this cast throw.
                manager.logInWithReadPermissions(
                        (ActivityResultRegistryOwner) v.getContext(),
                        mFbCallbackManager, Arrays.asList(EMAIL)
               );
            });
        } else {
            manager.logInWithReadPermissions(
                    (ActivityResultRegistryOwner) v.getContext(),
                    mFbCallbackManager, Arrays.asList(EMAIL)
            );
        }
    }

    /**
     * When isEnabled is true, sends DELETE /me/permissions and runs onSuccess only if the response
     * body reports "success" true and carries no error; a missing body or field is caught, leaves
     * success false and skips onSuccess.
     */
    void revokeAppAccess(boolean isEnabled, AccessToken accessToken, Runnable onSuccess){
        if (isEnabled) {
            new GraphRequest(
                    accessToken,
                    "/me/permissions",
                    null,
                    HttpMethod.DELETE,
                    response -> {
                        boolean success = false;
                        try {
                            success = response.getJSONObject().getBoolean("success");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (success && response.getError() == null) {
                            onSuccess.run();
                        }
                    }).executeAsync();
        } else {
            onSuccess.run();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Account data is fetched with the token from this login result, not with the cached
        // current token.
        requestAccountData(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        Log.e(TAG, "onError: ", error);
    }



    /*
        Here we retrieve data from facebook and pass it to the callback
     */
    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
        String email = getField(jsonObject, EMAIL);
        String firstName = getField(jsonObject, FIRST_NAME);
        String lastName = getField(jsonObject, LAST_NAME);

        // Any of the three values may be null when Facebook leaves that field out, for example
        // when email was declined, and all are null when the request failed.
        mCallback.onUserFound(email, firstName, lastName);
    }



    /*
        Request account data from the Facebook account. When ready, it will call onCompleted().
     */
    private void requestAccountData(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, this);

        Bundle params = new Bundle();
        // Joins the three field names into "email,first_name,last_name", which limits the Graph
        // response to those fields.
        final String fields = Joiner.on(',').join(new String[]{EMAIL, FIRST_NAME, LAST_NAME});
        params.putString("fields", fields);
        request.setParameters(params);
        request.executeAsync();
    }



    /*
     * Simplifies exceptional getting of the JSON field
     *
     * Remarks: Optional.of(json.get(field)) does not work in case of the absence
     */
    private String getField(JSONObject json, String field) {
        try {
            // Returns null both when the object is null and when the field is absent, so callers
            // can't tell a failed request from a missing field.
            if (json != null && json.has(field)) {
                return json.getString(field);
            } else {
                Log.d(TAG, "Field `" + field + "` is absent");
                return null;
            }
        } catch (JSONException e) {
            Log.d(TAG, "Error parsing JSON");
            return null;
        }
    }
}
