/*
 * Talks to the station server over HttpURLConnection and blocks the calling thread. Each public
 * call builds a path and query and passes it to request. request applies the timeouts, raises
 * HttpException for error statuses, and returns the body as UTF-8 text, or null for 204. The text
 * is then parsed with getArray or object, and each element is mapped through a data type's
 * fromJson. JSON that fails to parse is rethrown as IOException, so callers handle a single
 * exception type.
 */
package com.calravel.service;

import com.calravel.pma.feature.nowplaying.data.SongInfo;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.google.common.io.CharStreams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Blocking client of the station's server (see the server API); every call throws IOException. */
public class StationsService {

    /**
     * Used for both the connect and the read timeout; the read limit applies to each wait for
     * data, not to the whole request.
     */
    public static final int TIMEOUT_MS = 10_000;

    /** An answer with HTTP status 400 or above. */
    public static class HttpException extends IOException {
        /**
         * The status, so callers can tell, say, 404 from 500.
         */
        public final int code;

        public HttpException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private final String baseUrl;

    public StationsService(String baseUrl) {
        // Paths are appended with no separator, so baseUrl needs its trailing slash for "stations"
        // to become a path segment.
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<Station> getStations() throws IOException {
        JSONArray array = getArray("stations");
        List<Station> stations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            stations.add(Station.fromJson(array.optJSONObject(i)));
        }
        return stations;
    }

    /** Programs on air on that (local) day. */
    public List<Program> getSchedule(int stationId, Date day) throws IOException {
        // The day is taken in the device's default time zone and formatted as yyyy-MM-dd, so the
        // same Date can name a different day on a device in another zone.
        String date = day.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
        return programs(getArray("schedule?station=" + stationId + "&date=" + date));
    }

    public List<Program> getPrograms(int stationId) throws IOException {
        return programs(getArray("programs?station=" + stationId));
    }

    /** The program's on-demand segments aired in [from, to), newest first. */
    public List<Segment> getProgramSegments(int programId, Date from, Date to) throws IOException {
        // Both bounds are sent as UTC instants truncated to whole seconds, via iso.
        JSONArray array = getArray("segments?program=" + programId + "&from=" + iso(from) + "&to=" + iso(to));
        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            segments.add(Segment.fromJson(array.optJSONObject(i)));
        }
        return segments;
    }

    /** The song playing at that time, or null when none. */
    public SongInfo getMostRecentSong(int stationId, Date at) throws IOException {
        String body = request("GET", "playlist?station=" + stationId + "&time=" + iso(at), null);
        // A 204 No Content answer means no song.
        if (body == null) {
            return null;
        }
        try {
            return SongInfo.fromJson(new JSONObject(body));
        } catch (JSONException e) {
            // Parse errors become IOException, as in the other calls.
            throw new IOException(e);
        }
    }

    public Bookmark createLiveBookmark(int stationId, long offsetMs) throws IOException {
        // LinkedHashMap keeps insertion order, so the body reads station then offset, e.g.
        // "station=3&offset=1500".
        Map<String, String> form = new LinkedHashMap<>();
        form.put("station", String.valueOf(stationId));
        form.put("offset", String.valueOf(offsetMs));
        return Bookmark.fromJson(postForm("bookmarks", form));
    }

    public Bookmark createSegmentBookmark(int stationId, String segmentId) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("station", String.valueOf(stationId));
        form.put("segment", segmentId);
        return Bookmark.fromJson(postForm("bookmarks", form));
    }

    public Bookmark getBookmark(String id) throws IOException {
        // The id is URL-encoded so that characters such as '/' stay inside one path segment.
        return Bookmark.fromJson(getJson("bookmarks/" + URLEncoder.encode(id, "UTF-8")));
    }

    public List<String> getTopics() throws IOException {
        JSONArray array = getArray("topics");
        List<String> topics = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            topics.add(array.optString(i));
        }
        return topics;
    }

    /** POSTs the form (application/x-www-form-urlencoded) and returns the JSON answer. */
    public JSONObject postForm(String path, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // '&' goes only between fields, so a single field has no separator. An empty form
            // gives an empty body, which is still sent as a POST body.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return object(request("POST", path, body.toString()));
    }

    public JSONObject getJson(String pathAndQuery) throws IOException {
        return object(request("GET", pathAndQuery, null));
    }

    private JSONArray getArray(String pathAndQuery) throws IOException {
        String body = request("GET", pathAndQuery, null);
        try {
            // A 204 answer gives a null body, and parsing "" fails, so an empty answer surfaces as
            // IOException rather than as an empty array; object behaves the same way.
            return new JSONArray(body == null ? "" : body);
        } catch (JSONException e) {
            throw new IOException("Not a JSON array: " + pathAndQuery, e);
        }
    }

    private static JSONObject object(String body) throws IOException {
        try {
            return new JSONObject(body == null ? "" : body);
        } catch (JSONException e) {
            throw new IOException("Not a JSON object", e);
        }
    }

    private static List<Program> programs(JSONArray array) {
        List<Program> programs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            programs.add(Program.fromJson(array.optJSONObject(i)));
        }
        return programs;
    }

    private static String iso(Date date) {
        // Truncation drops the milliseconds, and Instant.toString then prints UTC with a trailing
        // Z and no fraction.
        return date.toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** The answer's body, or null for 204 No Content. */
    private String request(String method, String pathAndQuery, String formBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + pathAndQuery).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(method);
        try {
            if (formBody != null) {
                // Output setup and Content-Type must come before getOutputStream, which starts
                // sending the request; GET calls skip this block and send no body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the status waits for the answer. Codes of 400 and up throw before the body
            // is read, so their bodies are never returned.
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new HttpException(code);
            }
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return CharStreams.toString(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on success and on every exception, releasing the connection after the body has
            // been fully read.
            connection.disconnect();
        }
    }
}
