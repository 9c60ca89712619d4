/*
 * Downloads an RSS 2.0 feed and walks it with a namespace-aware XML pull parser. For each item it
 * builds a JSON object with the keys of the server's segment JSON, and turns it into a Segment
 * when the item closes. Elements outside items supply the feed title, display features and filter
 * criteria. load handles the connection and HTTP status, parse does the XML walk, and fetchNews
 * pages through the result and returns null on failure.
 */
package com.calravel.pma.feature.main.data;

import android.util.Log;
import android.util.Xml;

import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.rbm.data.Segment;
import com.calravel.service.StationsService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the station server's RSS 2.0 feeds (news feeds, layout tiles, the news river). Every item
 * becomes a news-feed Segment.
 */
public final class LiveFeeds {

    private static final String TAG = "LiveFeeds";
    /**
     * Namespace URIs are matched in tag() to give element names a fixed prefix, whatever prefix
     * the feed itself declares.
     */
    private static final String APP = "urn:calravel:app";
    private static final String MEDIA = "http://search.yahoo.com/mrss/";
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    private LiveFeeds() {
    }

    /** GETs and parses the feed at url. */
    public static SegmentFeed load(String url) throws IOException {
        // Both timeouts use the service's shared value, so a stalled server fails with an
        // IOException instead of blocking.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(StationsService.TIMEOUT_MS);
        connection.setReadTimeout(StationsService.TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Status 400 and above throws before the body is read; every other code falls through
            // to getInputStream.
            if (code >= 400) {
                throw new StationsService.HttpException(code);
            }
            try (InputStream in = connection.getInputStream()) {
                return parse(in);
            }
        } finally {
            // Runs on success and on every exception, including the HttpException.
            connection.disconnect();
        }
    }

    /**
     * The feed's segments after skipping offset, at most limit of them (null = all); null on any
     * failure.
     */
    public static List<Segment> fetchNews(URL feedUrl, Object unused1, int offset, Integer limit, Object unused2) {
        try {
            // The whole feed is loaded and parsed first; paging happens afterwards in memory.
            List<Segment> all = load(feedUrl.toString()).getSegments();
            // Example: with 10 segments, offset 4 and limit 3 give from 4 and to 7; offset 12
            // gives from 10 and an empty list; a null limit takes everything to the end. A
            // negative offset or limit makes subList throw, which is caught below and returns
            // null.
            int from = Math.min(offset, all.size());
            int to = limit == null ? all.size() : Math.min(all.size(), from + limit);
            // Copied so the result does not depend on the parsed feed's list.
            return new ArrayList<>(all.subList(from, to));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot read " + feedUrl, e);
            return null;
        }
    }

    public static SegmentFeed parse(InputStream in) throws IOException {
        String title = null;
        List<Segment> segments = new ArrayList<>();
        List<String> displayFeatures = new ArrayList<>();
        List<String> filterCriteria = new ArrayList<>();
        try {
            XmlPullParser p = Xml.newPullParser();
            // Namespaces must be processed so that getNamespace() in tag() returns the URIs the
            // prefixes are chosen from.
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser detect it from the document.
            p.setInput(in, null);
            // the current item, in the keys of the server's segment JSON
            JSONObject item = null;
            for (int event = p.next(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                // Checked before the START_TAG filter because an item ends on an END_TAG; clearing
                // it lets later channel elements be read as such.
                if (event == XmlPullParser.END_TAG && item != null && "item".equals(tag(p))) {
                    segments.add(Segment.fromJson(item));
                    item = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = tag(p);
                if (item == null) {
                    switch (tag) {
                        case "item":
                            // Each item is marked as a news feed and starts with an empty authors
                            // array that dc:creator appends to.
                            item = new JSONObject().put("newsFeed", true).put("authors", new JSONArray());
                            break;
                        case "title":
                            // Only the first title outside an item is kept; later ones outside
                            // items are ignored.
                            if (title == null) {
                                title = p.nextText();
                            }
                            break;
                        case "app:displayFeatures":
                            // A repeated element replaces the earlier list instead of adding to
                            // it.
                            displayFeatures = commaList(p.nextText());
                            break;
                        case "app:filterCriteria":
                            filterCriteria = commaList(p.nextText());
                            break;
                    }
                    // Other elements outside items are skipped, but their children still arrive as
                    // events.
                    continue;
                }
                switch (tag) {
                    case "guid":
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // ids and URLs are trimmed, while titles and descriptions are kept as they
                        // are.
                        item.put("id", p.nextText().trim());
                        break;
                    case "title":
                        item.put("title", p.nextText());
                        break;
                    case "link":
                        item.put("url", p.nextText().trim());
                        break;
                    case "description":
                        item.put("description", p.nextText());
                        break;
                    case "pubDate":
                        // Stored in ISO-8601 form via OffsetDateTime.toString; a date not in RFC
                        // 1123 form throws DateTimeParseException, which is not wrapped here and
                        // reaches callers unchecked.
                        item.put("airDate", OffsetDateTime.parse(p.nextText().trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toString());
                        break;
                    case "dc:creator":
                        // Each creator adds one author, so several creators give several authors.
                        item.getJSONArray("authors").put(p.nextText().trim());
                        break;
                    case "enclosure":
                        // Enclosure and thumbnail take the url attribute, not text; a missing
                        // attribute gives null, and JSONObject.put with null removes the key.
                        item.put("audioUrl", p.getAttributeValue(null, "url"));
                        break;
                    case "media:thumbnail":
                        item.put("imageUrl", p.getAttributeValue(null, "url"));
                        break;
                    case "app:video":
                        item.put("videoUrl", p.nextText().trim());
                        break;
                    case "app:displayMethod":
                        item.put("displayMethod", p.nextText().trim());
                        break;
                    case "app:start":
                        item.put("start", p.nextText().trim());
                        break;
                    case "app:end":
                        item.put("end", p.nextText().trim());
                        break;
                    case "app:hidePlayer":
                        // Anything but "true", ignoring case, gives false.
                        item.put("hidePlayer", Boolean.parseBoolean(p.nextText().trim()));
                        break;
                }
            }
        } catch (XmlPullParserException | JSONException e) {
            // Parser and JSON failures reach callers as IOException.
            throw new IOException(e);
        }
        return new SegmentFeed(title, segments, displayFeatures, filterCriteria);
    }

    /** The element name with the feed's usual prefix of its namespace. */
    private static String tag(XmlPullParser p) {
        String ns = p.getNamespace();
        // Example: an element named video in urn:calravel:app becomes "app:video"; an element in
        // no namespace keeps its plain name.
        String prefix = APP.equals(ns) ? "app:" : MEDIA.equals(ns) ? "media:" : DC.equals(ns) ? "dc:" : "";
        return prefix + p.getName();
    }

    private static List<String> commaList(String text) {
        List<String> values = new ArrayList<>();
        for (String value : text.split(",")) {
            // Blank entries are dropped; for example, "a, b,,c " gives [a, b, c].
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
