package com.calravel.pma.feature.pbs.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.calravel.service.StationsService;

import org.json.JSONObject;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * PBS Passport sign-in and membership, asked of the station server's stand-in endpoints
 * (pbs/login, pbs/membership). The sign-in token is kept in the "pbs" preferences.
 * All calls are blocking.
 */
public class PbsPassportManager {

    public enum AccessState { LOGIN_REQUIRED, ACCESS_GRANTED, ACCESS_DENIED }

    private static final String KEY_TOKEN = "token";

    private final SharedPreferences prefs;
    private final StationsService service;

    public PbsPassportManager(Context context, StationsService service) {
        // The same "pbs" file that the daily check writes; the keys differ.
        this.prefs = context.getSharedPreferences("pbs", Context.MODE_PRIVATE);
        this.service = service;
    }

    /** Content without the passport icon is free; other content needs a signed-in member. */
    public AccessState resolvePassportAccess(boolean displayPassportIcon) throws IOException {
        if (!displayPassportIcon) {
            return AccessState.ACCESS_GRANTED;
        }
        JSONObject membership = membership();
        if (membership == null) {
            return AccessState.LOGIN_REQUIRED;
        }
        // A missing "member" field reads as false, so access is denied.
        return membership.optBoolean("member") ? AccessState.ACCESS_GRANTED : AccessState.ACCESS_DENIED;
    }

    /** Signs in and keeps the token; a wrong e-mail or password throws (HTTP 401). */
    public void login(String email, String password) throws IOException {
        Map<String, String> form = new HashMap<>();
        form.put("email", email);
        form.put("password", password);
        // If this throws, the token stored before stays in place.
        JSONObject answer = service.postForm("pbs/login", form);
        prefs.edit().putString(KEY_TOKEN, answer.optString("token")).apply();
    }

    /** When the membership ends; null when not signed in or not a member. */
    @Nullable
    public ZonedDateTime membershipExpiry() throws IOException {
        JSONObject membership = membership();
        if (membership == null || !membership.optBoolean("member")) {
            return null;
        }
        // Expects ISO text with an offset; a missing or malformed value throws
        // DateTimeParseException, which is not an IOException.
        return ZonedDateTime.parse(membership.optString("expires"));
    }

    /** The membership answer for the stored token; null when there is none or the server no longer knows it. */
    @Nullable
    private JSONObject membership() throws IOException {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        try {
            // The token is URL-encoded, so characters such as + or & reach the server intact.
            return service.getJson("pbs/membership?token=" + Uri.encode(token));
        } catch (StationsService.HttpException e) {
            // Only 401 means the server no longer knows the token; other HTTP errors reach the
            // caller.
            if (e.code != 401) {
                throw e;
            }
            // With the token gone, later calls report LOGIN_REQUIRED without a request.
            prefs.edit().remove(KEY_TOKEN).apply();
            return null;
        }
    }
}
