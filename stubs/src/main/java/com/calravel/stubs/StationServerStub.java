// A stand-in for the station's server, which can't be had here: it replaces the station's web API and the PBS
// Passport sign-in/membership service. JDK only; answers are computed from the data files on the classpath
// (/stations.json, /programs.txt, /songs.txt, /feeds.txt, /pbs-accounts.txt, /topics.txt).
package com.calravel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.time.temporal.ChronoUnit.HOURS;
import static java.time.temporal.ChronoUnit.MINUTES;
import static java.time.temporal.ChronoUnit.SECONDS;

public class StationServerStub {
    private static final Map<Integer, StationServerStub> RUNNING = new HashMap<>();
    private static final int RATE = 22050;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "station-server-stub");
        t.setDaemon(true);
        return t;
    });
    // program: id|stationId|title|autoSegue|bookmarkable|days|startHour|endHour|authors
    private final List<String[]> programs = lines("/programs.txt");
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // token -> email
    private final Map<String, Instant> members = new ConcurrentHashMap<>();   // email -> membership expiry
    private final Map<String, Instant> bookmarks = new ConcurrentHashMap<>(); // id -> ready from
    private final AtomicInteger bookmarkIds = new AtomicInteger();

    private StationServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized StationServerStub start(int port) {
        return RUNNING.computeIfAbsent(port, p -> {
            try {
                return new StationServerStub(p);
            } catch (IOException e) {
                throw new IllegalStateException("station server stub can't listen on port " + p, e);
            }
        });
    }

    public static void main(String[] args) {
        System.out.println("Station server stub at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).baseUrl());
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        synchronized (StationServerStub.class) {
            RUNNING.values().remove(this);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes the account a member; only a test's own call does this, no request can. */
    public void grantMembership(String email, int days) {
        members.put(email, Instant.now().plus(days * 24L, HOURS).truncatedTo(SECONDS));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = (ex.getRequestURI().getPath().substring(1) + "/").split("/", 2);
            String rest = path[1].replaceFirst("/$", "").replaceFirst("\\.(rss|wav|png)$", "");
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post) query.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            String station = query.get("station"), base = baseUrl(), token;
            Instant now = Instant.now();
            switch (path[0]) {
                case "stations":
                    json(ex, 200, new String(resource("/stations.json"), UTF_8).replace("{base}", base));
                    break;
                case "feeds":
                    String rss = rss(rest, now);
                    send(ex, rss == null ? 404 : 200, "application/rss+xml; charset=utf-8", rss == null ? "" : rss);
                    break;
                case "schedule":
                    LocalDate day = LocalDate.parse(query.get("date"));
                    json(ex, 200, arr(programs.stream().filter(p -> p[1].equals(station) && slot(p, day) != null)
                            .sorted(Comparator.comparing(p -> slot(p, day)[0])).map(p -> program(p, slot(p, day)))
                            .collect(Collectors.toList())));
                    break;
                case "programs":
                    String[] found = programs.stream().filter(p -> p[0].equals(rest)).findFirst().orElse(null);
                    if (!rest.isEmpty()) page(ex, found == null ? "Program " + rest : found[2]);
                    else json(ex, 200, arr(programs.stream().filter(p -> p[1].equals(station))
                            .map(p -> program(p, null)).collect(Collectors.toList())));
                    break;
                case "segments":
                    json(ex, 200, segments(query.get("program"), time(query.get("from")), time(query.get("to")), now));
                    break;
                case "playlist":
                    String song = song(station, time(query.get("time")));
                    if (song == null) send(ex, 204, null, ""); else json(ex, 200, song);
                    break;
                case "bookmarks":
                    String id = post ? "b" + bookmarkIds.incrementAndGet() : rest;
                    if (post) {
                        // a live bookmark (offset = ms before now) is ready once the program then on air has ended
                        Instant at = now.minusMillis(Long.parseLong(query.getOrDefault("offset", "0")));
                        Object[] onAir = query.containsKey("offset") ? onAir(station, at) : null;
                        bookmarks.put(id, onAir == null ? at : ((Instant[]) onAir[1])[1]);
                    }
                    if (!bookmarks.containsKey(id)) send(ex, 404, null, "");
                    else json(ex, post ? 201 : 200, obj("id", id, "url", base + "bookmarks/" + id, "ready", !now.isBefore(bookmarks.get(id))));
                    break;
                case "topics":
                    json(ex, 200, arr(lines("/topics.txt").stream().map(t -> quote(t[0])).collect(Collectors.toList())));
                    break;
                case "pbs":
                    String email = query.get("email");
                    if (rest.equals("login") && lines("/pbs-accounts.txt").stream()
                            .anyMatch(a -> a[0].equalsIgnoreCase(email) && a[1].equals(query.get("password")))) {
                        tokens.put(token = UUID.randomUUID().toString(), email);
                        json(ex, 200, obj("token", token, "email", email));
                    } else if (rest.equals("membership") && tokens.containsKey(query.getOrDefault("token", ""))) {
                        json(ex, 200, membership(tokens.get(query.get("token")), now));
                    } else {
                        json(ex, 401, obj("error", "not signed in"));
                    }
                    break;
                case "media":
                    send(ex, 200, "audio/wav", wav(rest, Integer.parseInt(query.getOrDefault("seconds", "3"))));
                    break;
                case "img":
                    send(ex, 200, "image/png", png(rest));
                    break;
                case "site":
                case "episodes":
                    page(ex, path[0] + " " + rest);
                    break;
                default:
                    send(ex, 404, null, "");
            }
        } catch (RuntimeException e) {
            if (ex.getResponseCode() < 0) send(ex, 400, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String membership(String email, Instant now) {
        Instant expires = members.get(email);
        return expires == null || !expires.isAfter(now) ? obj("member", false) : obj("member", true, "expires", expires.toString());
    }

    /** The program's slot on that UTC day ({start, end}), or null when it doesn't air that day. */
    private static Instant[] slot(String[] p, LocalDate day) {
        if (p[5].indexOf('0' + day.getDayOfWeek().getValue()) < 0) return null;
        Instant midnight = day.atStartOfDay(ZoneOffset.UTC).toInstant();
        return new Instant[]{midnight.plus(Long.parseLong(p[6]), HOURS), midnight.plus(Long.parseLong(p[7]), HOURS)};
    }

    /** {program, slot} of the station's program on air at that time, or null. */
    private Object[] onAir(String stationId, Instant at) {
        for (String[] p : programs) {
            Instant[] s = slot(p, at.atZone(ZoneOffset.UTC).toLocalDate());
            if (p[1].equals(stationId) && s != null && !at.isBefore(s[0]) && at.isBefore(s[1])) return new Object[]{p, s};
        }
        return null;
    }

    private String program(String[] p, Instant[] slot) {
        String json = obj("id", Integer.valueOf(p[0]), "stationId", Integer.valueOf(p[1]), "title", p[2],
                "url", baseUrl() + "programs/" + p[0], "logo", baseUrl() + "img/program-" + p[0] + ".png",
                "autoSegue", Boolean.valueOf(p[3]), "bookmarkable", Boolean.valueOf(p[4]));
        return slot == null ? json : json.substring(0, json.length() - 1) + "," + obj("start", slot[0].toString(), "end", slot[1].toString()).substring(1);
    }

    /** One episode per slot of the program that started in [from, to) and has ended, newest first. */
    private String segments(String programId, Instant from, Instant to, Instant now) {
        List<String> out = new ArrayList<>();
        for (String[] p : programs) {
            if (!p[0].equals(programId)) continue;
            for (LocalDate d = to.atZone(ZoneOffset.UTC).toLocalDate(); !d.isBefore(from.atZone(ZoneOffset.UTC).toLocalDate()); d = d.minusDays(1)) {
                Instant[] s = slot(p, d);
                if (s == null || s[0].isBefore(from) || !s[0].isBefore(to) || s[1].isAfter(now)) continue;
                String id = p[0] + "-" + d.format(DateTimeFormatter.BASIC_ISO_DATE), base = baseUrl();
                out.add(obj("id", id, "title", p[2] + " of " + d, "url", base + "episodes/" + id,
                        "audioUrl", base + "media/ep-" + id + ".wav", "videoUrl", "", "imageUrl", base + "img/program-" + p[0] + ".png",
                        "description", "<p>" + p[2] + ", aired " + d + ".</p>", "airDate", s[0].toString(),
                        "authors", Arrays.asList(p[8].split(",")), "programId", Integer.valueOf(p[0]), "newsFeed", false,
                        "displayMethod", "UNSPECIFIED", "hidePlayer", false));
            }
        }
        return arr(out);
    }

    /** The song playing at that time: the song list (…|seconds) cycles from the start of the program slot on air. */
    private String song(String stationId, Instant at) {
        Object[] onAir = onAir(stationId, at);
        List<String[]> songs = lines("/songs.txt");
        if (onAir == null) return null;
        long pos = (at.getEpochSecond() - ((Instant[]) onAir[1])[0].getEpochSecond())
                % songs.stream().mapToLong(s -> Long.parseLong(s[5])).sum();
        for (String[] s : songs) {
            if (pos < Long.parseLong(s[5])) {
                return obj("trackName", s[0], "artistName", s[1], "ensembles", s[2], "conductor", s[3], "composerName", s[4],
                        "programName", ((String[]) onAir[0])[2], "start", at.minusSeconds(pos).truncatedTo(SECONDS).toString());
            }
            pos -= Long.parseLong(s[5]);
        }
        return null;
    }

    /** RSS of the named feed; news river items get consecutive 20-minute times, the third one running now. */
    private String rss(String name, Instant now) {
        StringBuilder sb = null;
        boolean river = false;
        int i = 0;
        String base = baseUrl();
        Instant riverStart = now.truncatedTo(HOURS).plus(now.atZone(ZoneOffset.UTC).getMinute() / 20 * 20 - 40, MINUTES);
        for (String[] l : lines("/feeds.txt")) {
            if (l[0].equals("feed")) {
                if (sb != null) break;
                if (!l[1].equals(name)) continue;
                river = Boolean.parseBoolean(l[5]);
                sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:app=\"urn:calravel:app\""
                        + " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>"
                        + escapeXml(l[2]) + "</title><app:displayFeatures>" + l[3] + "</app:displayFeatures><app:filterCriteria>" + l[4]
                        + "</app:filterCriteria>\n");
            } else if (sb != null) {
                String guid = name + "-" + ++i;
                Instant start = river ? riverStart.plus(20L * (i - 1), MINUTES) : now.truncatedTo(HOURS).minus(i, HOURS);
                sb.append("<item><guid>").append(guid).append("</guid><title>").append(escapeXml(l[1])).append("</title><link>")
                        .append(base).append(l.length > 7 ? "feeds/" + l[7] + ".rss" : "site/" + guid)
                        .append("</link><description><![CDATA[<p>").append(l[6])
                        .append("</p>]]></description><pubDate>").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(start.atZone(ZoneOffset.UTC)))
                        .append("</pubDate><dc:creator>").append(escapeXml(l[2])).append("</dc:creator><enclosure url=\"").append(base)
                        .append("media/ep-").append(guid).append(".wav\" length=\"").append(44 + 6 * RATE).append("\" type=\"audio/wav\"/>")
                        .append("<media:thumbnail url=\"").append(base).append("img/").append(guid).append(".png\"/>")
                        .append(Boolean.parseBoolean(l[4]) ? "<app:video>" + base + "media/video-" + guid + ".wav</app:video>" : "")
                        .append("<app:displayMethod>").append(l[3]).append("</app:displayMethod>")
                        .append(river ? "<app:start>" + start + "</app:start><app:end>" + start.plus(20, MINUTES) + "</app:end>" : "")
                        .append("<app:hidePlayer>").append(l[5]).append("</app:hidePlayer></item>\n");
            }
        }
        return sb == null ? null : sb.append("</channel></rss>\n").toString();
    }

    /** 16-bit PCM mono WAV of a sine tone whose pitch depends on the name. */
    private static byte[] wav(String name, int seconds) {
        int n = RATE * seconds;
        double freq = 220 + 55 * Math.floorMod(name.hashCode(), 8);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF_8)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * freq * i / RATE)));
        return b.array();
    }

    /** A 64x64 PNG of one colour picked from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x404040 | (name.hashCode() & 0xBFBFBF));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void page(HttpExchange ex, String title) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + escapeXml(title)
                + "</title></head><body><h1>" + escapeXml(title) + "</h1></body></html>");
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) m.put(URLDecoder.decode(p[0], UTF_8), URLDecoder.decode(p[1], UTF_8));
        }
        return m;
    }

    /** ISO-8601 with offset; an unencoded '+' of the offset arrives as a space. */
    private static Instant time(String s) {
        return OffsetDateTime.parse(s.replace(' ', '+')).toInstant();
    }

    private static byte[] resource(String name) {
        try (InputStream in = StationServerStub.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    /** The data file's lines split at '|', without blank lines and '#' comments. */
    private static List<String[]> lines(String name) {
        return Arrays.stream(new String(resource(name), UTF_8).split("\r?\n")).filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.split("\\|", -1)).collect(Collectors.toList());
    }

    /** A JSON object of key/value pairs: Strings are quoted, Lists become arrays of strings, the rest as is. */
    private static String obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add(quote((String) kv[i]) + ":" + (v instanceof String ? quote((String) v)
                    : v instanceof List ? arr(((List<?>) v).stream().map(o -> quote((String) o)).collect(Collectors.toList())) : v));
        }
        return j.toString();
    }

    private static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        return sb.append('"').toString();
    }

    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
