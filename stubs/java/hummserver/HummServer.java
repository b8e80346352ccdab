/*
 * Stands in for the Humm web service (users, artists, songs, playlists, radio) that the app's
 * client package humm.android.api talks to. It serves one endpoint per client call on this
 * machine, working on the data of the class-path resource /humm-data.json (the build copies
 * stubs/humm-data.json onto the class path); changes stay in memory. Start it in-process with
 * HummServer.start(8734) (the app's string resource humm_api_url points at http://localhost:8734/).
 * Errors answer an HTTP status >= 400 with {"error": "..."}; the session token that users/login
 * answers is sent back by the client in the X-Humm-Token header. Images are tiny solid-colour
 * PNGs made here.
 */
package hummserver;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class HummServer implements HttpHandler {

    private static final int DEFAULT_LIMIT = 20;
    private static final int WEEKLY_SIZE = 10;
    private static HttpServer server;

    // The records of humm-data.json; a song names its artist and a playlist its owner (user or artist) by id.
    static class User { String _id, email, password, name; List<String> follows, favourites, subscriptions; List<Map<String, String>> services; }
    static class Artist { String _id, name; List<String> genres; }
    static class Song { String _id, title, artist, youtube, type; boolean live; }
    static class Playlist { String _id, title, owner; List<String> songs; boolean album, staff_pick; @SerializedName("private") boolean hidden; }
    static class Data { List<User> users; List<Artist> artists; List<Song> songs; List<Playlist> playlists; }

    /** An answer with an HTTP error status. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Artist> artists = new LinkedHashMap<String, Artist>();
    private final Map<String, Song> songs = new LinkedHashMap<String, Song>();
    private final Map<String, Playlist> playlists = new LinkedHashMap<String, Playlist>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Random random = new Random();

    /** Starts the server on localhost:port unless this JVM already runs it. */
    public static synchronized void start(int port) throws IOException {
        String key = "hummserver.running." + port;
        if (server != null || System.getProperty(key) != null) {
            return;
        }
        final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", new HummServer());
        // Threads inherit the daemon flag, so the server never keeps the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                s.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        System.setProperty(key, "true");
    }

    HummServer() throws IOException {
        InputStream in = HummServer.class.getResourceAsStream("/humm-data.json");
        if (in == null) {
            throw new IOException("humm-data.json is not on the class path");
        }
        Data data = gson.fromJson(new InputStreamReader(in, "UTF-8"), Data.class);
        in.close();
        for (User u : data.users) users.put(u._id, u);
        for (Artist a : data.artists) artists.put(a._id, a);
        for (Song s : data.songs) songs.put(s._id, s);
        for (Playlist p : data.playlists) playlists.put(p._id, p);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(readAll(ex.getRequestBody()), "UTF-8")));
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(path.hashCode());
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                Object result;
                synchronized (this) {
                    result = route(ex.getRequestMethod(), path, q,
                            ex.getRequestHeaders().getFirst("X-Humm-Token"), "http://" + host + "/");
                }
                body = gson.toJson(result).getBytes("UTF-8");
            }
        } catch (Failure f) {
            status = f.status;
            body = gson.toJson(Collections.singletonMap("error", f.getMessage())).getBytes("UTF-8");
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(Collections.singletonMap("error", String.valueOf(e))).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(String method, String path, Map<String, String> q, String token, String base) throws Failure {
        String[] p = path.split("/");
        String uid = token != null ? sessions.get(token) : null;
        boolean get = "GET".equals(method), post = "POST".equals(method), delete = "DELETE".equals(method);
        String first = p[0], id = p.length > 1 ? p[1] : null, sub = p.length > 2 ? p[2] : null;
        int n = p.length;
        if (first.equals("users") && n == 2 && post && id.equals("login")) {
            User u = userByEmail(q.get("email"));
            if (u == null || !u.password.equals(q.get("password"))) {
                throw new Failure(401, "Wrong email or password");
            }
            String newToken = UUID.randomUUID().toString();
            sessions.put(newToken, u._id);
            Map<String, String> session = new LinkedHashMap<String, String>();
            session.put("_id", u._id);
            session.put("token", newToken);
            return session;
        }
        if (first.equals("users") && n == 2 && get && id.equals("check_email")) {
            return userByEmail(q.get("email")) != null;
        }
        if (first.equals("users") && n == 2 && post && id.equals("reset_password")) {
            User u = userByEmail(q.get("email"));
            if (u == null) {
                return false;
            }
            u.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
            // Stands in for the e-mail that carries the new password.
            System.out.println("HummServer: new password for " + u.email + ": " + u.password);
            return true;
        }
        if (first.equals("users") && n == 3 && get) {
            User u = find(users, id, "user");
            if (sub.equals("follows")) return page(artistsJson(ids(artists, u.follows), base), q);
            if (sub.equals("favourites")) return page(songsJson(ids(songs, u.favourites), base), q);
            if (sub.equals("subscriptions")) return page(playlistsJson(ids(playlists, u.subscriptions), false, base), q);
            if (sub.equals("playlists")) {
                List<Playlist> own = new ArrayList<Playlist>();
                for (Playlist pl : playlists.values()) {
                    if (pl.owner.equals(u._id) && (!pl.hidden || u._id.equals(uid))) own.add(pl);
                }
                return page(playlistsJson(own, true, base), q);
            }
        }
        if (first.equals("me")) {
            User me = signedIn(uid);
            if (n == 3 && get && id.equals("discover")) {
                if (sub.equals("artists")) {
                    List<Artist> list = new ArrayList<Artist>();
                    for (Artist a : artists.values()) if (!me.follows.contains(a._id)) list.add(a);
                    final List<String> liked = genresOf(me.follows);
                    Collections.sort(list, new Comparator<Artist>() {
                        public int compare(Artist a, Artist b) {
                            return shared(b.genres, liked) - shared(a.genres, liked);
                        }
                    });
                    return page(artistsJson(list, base), q);
                }
                if (sub.equals("playlists") || sub.equals("releases")) {
                    List<Playlist> list = new ArrayList<Playlist>();
                    for (Playlist pl : playlists.values()) {
                        if (!pl.hidden && pl.album == sub.equals("releases") && !pl.owner.equals(me._id)) list.add(pl);
                    }
                    final List<String> follows = me.follows;
                    Collections.sort(list, new Comparator<Playlist>() {
                        public int compare(Playlist a, Playlist b) {
                            return byFollowed(b, follows) - byFollowed(a, follows);
                        }
                    });
                    return page(playlistsJson(list, false, base), q);
                }
            }
            if (n == 2 && post && id.equals("favourites")) {
                Song s = find(songs, q.get("song"), "song");
                if (!me.favourites.remove(s._id)) me.favourites.add(s._id);
                return songJson(s, base);
            }
            if (n == 2 && id.equals("services") && post) {
                removeServices(me, q.get("type"), null);
                Map<String, String> service = new LinkedHashMap<String, String>();
                for (String key : new String[]{"type", "uid", "token", "name", "secret"}) service.put(key, q.get(key));
                me.services.add(service);
                return servicesJson(me);
            }
            if (n == 2 && id.equals("services") && delete) {
                if (!removeServices(me, q.get("type"), q.get("uid"))) throw new Failure(404, "Service not linked");
                return servicesJson(me);
            }
        }
        if (first.equals("artists") && n == 2 && get && id.equals("search")) {
            String text = lower(q.get("q"));
            List<Artist> list = new ArrayList<Artist>();
            for (Artist a : artists.values()) {
                if (lower(a.name).contains(text) || lower(a.genres.toString()).contains(text)) list.add(a);
            }
            return page(artistsJson(list, base), q);
        }
        if (first.equals("artists") && n >= 2) {
            final Artist a = find(artists, id, "artist");
            if (n == 2 && get) return artistJson(a, base);
            if (n == 3 && get && sub.equals("similar")) return page(artistsJson(similar(a), base), q);
            if (n == 3 && get && sub.equals("playlists")) {
                List<Playlist> list = new ArrayList<Playlist>();
                for (Playlist pl : playlists.values()) {
                    if (!pl.hidden && (pl.owner.equals(a._id) || !songsOf(pl.songs, Collections.singletonList(a._id)).isEmpty())) list.add(pl);
                }
                Collections.sort(list, new Comparator<Playlist>() {
                    public int compare(Playlist x, Playlist y) {
                        return (y.album ? 1 : 0) - (x.album ? 1 : 0);
                    }
                });
                return page(playlistsJson(list, false, base), q);
            }
            if (n == 3 && get && sub.equals("radio")) {
                List<String> ids = new ArrayList<String>();
                ids.add(a._id);
                for (Artist s : similar(a)) ids.add(s._id);
                return shuffled(songsOf(songs.keySet(), ids), q, base);
            }
            if (n == 3 && get && sub.equals("songs")) {
                String type = q.get("type");
                boolean live = "true".equals(q.get("live"));
                List<Song> list = new ArrayList<Song>();
                for (Song s : songs.values()) {
                    if (s.artist.equals(a._id) && s.live == live && (type == null || type.equals(s.type))) list.add(s);
                }
                return page(songsJson(list, base), q);
            }
            if (n == 3 && sub.equals("followers") && (post || delete)) {
                User me = signedIn(uid);
                me.follows.remove(a._id);
                if (post) me.follows.add(a._id);
                int count = 0;
                for (User u : users.values()) if (u.follows.contains(a._id)) count++;
                return Collections.singletonMap("followers", count);
            }
        }
        if (first.equals("playlists") && n == 1 && post) {
            User me = signedIn(uid);
            String title = q.get("title");
            if (title == null || title.trim().isEmpty()) throw new Failure(400, "A playlist needs a title");
            Playlist pl = new Playlist();
            pl._id = "p" + (playlists.size() + 1);
            while (playlists.containsKey(pl._id)) pl._id += "x";
            pl.title = title.trim();
            pl.owner = me._id;
            pl.songs = new ArrayList<String>();
            pl.hidden = "true".equals(q.get("private"));
            playlists.put(pl._id, pl);
            return playlistJson(pl, true, base);
        }
        if (first.equals("playlists") && n == 2 && get && (id.equals("staff_picks") || id.equals("search"))) {
            String text = lower(q.get("q"));
            int min = number(q.get("songs"), 0);
            List<Playlist> list = new ArrayList<Playlist>();
            for (Playlist pl : playlists.values()) {
                if (!pl.hidden && (id.equals("staff_picks") ? pl.staff_pick
                        : lower(pl.title).contains(text) && pl.songs.size() >= min)) list.add(pl);
            }
            return page(playlistsJson(list, false, base), q);
        }
        if (first.equals("playlists") && n == 3) {
            Playlist pl = find(playlists, id, "playlist");
            if (pl.hidden && !pl.owner.equals(uid)) throw new Failure(404, "Unknown playlist: " + id);
            if (get && sub.equals("songs")) return page(songsJson(ids(songs, pl.songs), base), q);
            User me = signedIn(uid);
            if (post && sub.equals("songs")) {
                if (!pl.owner.equals(me._id)) throw new Failure(403, "Only the owner can add songs");
                Song s = find(songs, q.get("song"), "song");
                if (!pl.songs.contains(s._id)) {
                    pl.songs.add(Math.max(0, Math.min(pl.songs.size(), number(q.get("position"), 0))), s._id);
                }
                return Collections.singletonMap("songs", pl.songs.size());
            }
            if ((post || delete) && sub.equals("subscribers")) {
                me.subscriptions.remove(pl._id);
                if (post) me.subscriptions.add(pl._id);
                int count = 0;
                for (User u : users.values()) if (u.subscriptions.contains(pl._id)) count++;
                return Collections.singletonMap("subscribers", count);
            }
        }
        if (first.equals("songs") && n == 2 && get && id.equals("search")) {
            String text = lower(q.get("q"));
            String type = q.get("type");
            List<Song> list = new ArrayList<Song>();
            for (Song s : songs.values()) {
                if ((lower(s.title).contains(text) || lower(artists.get(s.artist).name).contains(text))
                        && (type == null || type.equals(s.type))) list.add(s);
            }
            return page(songsJson(list, base), q);
        }
        if (first.equals("radio") && n == 1 && get) {
            List<String> chosen = new ArrayList<String>(artists.keySet());
            String genres = q.get("genres");
            if (genres != null) {
                chosen.clear();
                for (Artist a : artists.values()) {
                    for (String g : genres.split(",")) if (matchesGenre(a.genres, g)) chosen.add(a._id);
                }
            }
            if ("true".equals(q.get("discovery"))) {
                User me = signedIn(uid);
                List<String> liked = genresOf(me.follows);
                List<String> near = new ArrayList<String>();
                chosen.removeAll(me.follows);
                for (String aid : chosen) if (shared(artists.get(aid).genres, liked) > 0) near.add(aid);
                if (!near.isEmpty()) chosen = near;
            }
            if ("true".equals(q.get("recommended"))) {
                chosen.retainAll(followedAndSimilar(signedIn(uid)));
            }
            return shuffled(songsOf(songs.keySet(), chosen), q, base);
        }
        if (first.equals("radio") && n == 2 && get && id.equals("weekly")) {
            User me = signedIn(uid);
            List<Song> list = songsOf(songs.keySet(), followedAndSimilar(me));
            Calendar now = Calendar.getInstance();
            Collections.shuffle(list, new Random(me._id.hashCode() * 1000L + now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR)));
            return songsJson(list.subList(0, Math.min(WEEKLY_SIZE, list.size())), base);
        }
        throw new Failure(404, "Unknown call: " + method + " /" + path);
    }

    // ---- data helpers ----

    private User signedIn(String uid) throws Failure {
        if (uid == null) throw new Failure(401, "Sign-in required");
        return users.get(uid);
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(String.valueOf(email).trim())) return u;
        return null;
    }

    private static <T> T find(Map<String, T> map, String id, String what) throws Failure {
        T t = id != null ? map.get(id) : null;
        if (t == null) throw new Failure(404, "Unknown " + what + ": " + id);
        return t;
    }

    private static <T> List<T> ids(Map<String, T> map, List<String> ids) {
        List<T> list = new ArrayList<T>();
        for (String id : ids) if (map.containsKey(id)) list.add(map.get(id));
        return list;
    }

    private List<Song> songsOf(Iterable<String> songIds, List<String> artistIds) {
        List<Song> list = new ArrayList<Song>();
        for (String sid : songIds) if (artistIds.contains(songs.get(sid).artist)) list.add(songs.get(sid));
        return list;
    }

    private List<String> genresOf(List<String> artistIds) {
        List<String> genres = new ArrayList<String>();
        for (String aid : artistIds) genres.addAll(artists.get(aid).genres);
        return genres;
    }

    private static int shared(List<String> a, List<String> b) {
        int count = 0;
        for (String g : a) if (b.contains(g)) count++;
        return count;
    }

    /** Other artists sharing a genre with a, the most shared first. */
    private List<Artist> similar(final Artist a) {
        List<Artist> list = new ArrayList<Artist>();
        for (Artist o : artists.values()) if (o != a && shared(o.genres, a.genres) > 0) list.add(o);
        Collections.sort(list, new Comparator<Artist>() {
            public int compare(Artist x, Artist y) {
                return shared(y.genres, a.genres) - shared(x.genres, a.genres);
            }
        });
        return list;
    }

    private List<String> followedAndSimilar(User me) {
        List<String> ids = new ArrayList<String>(me.follows);
        for (String aid : me.follows) {
            for (Artist s : similar(artists.get(aid))) if (!ids.contains(s._id)) ids.add(s._id);
        }
        return ids;
    }

    private int byFollowed(Playlist pl, List<String> follows) {
        return songsOf(pl.songs, follows).size() + (follows.contains(pl.owner) ? 1 : 0);
    }

    /** Genre names compare by their letters only; "Indie Soul" also finds "Soul". */
    private static boolean matchesGenre(List<String> genres, String wanted) {
        String w = lower(wanted).replaceAll("[^a-z]", "");
        for (String g : genres) {
            String h = lower(g).replaceAll("[^a-z]", "");
            if (!w.isEmpty() && (h.equals(w) || h.endsWith(w) || w.endsWith(h))) return true;
        }
        return false;
    }

    private static boolean removeServices(User me, String type, String uid) {
        boolean removed = false;
        for (int i = me.services.size() - 1; i >= 0; i--) {
            Map<String, String> s = me.services.get(i);
            if (s.get("type").equals(type) && (uid == null || uid.equals(s.get("uid")))) {
                me.services.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    // ---- JSON shapes ----

    private Map<String, Object> artistJson(Artist a, String base) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", a._id);
        m.put("name", a.name);
        m.put("avatar", base + "img/" + a._id + ".png");
        return m;
    }

    private List<Object> artistsJson(List<Artist> list, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Artist a : list) out.add(artistJson(a, base));
        return out;
    }

    private Map<String, Object> songJson(Song s, String base) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Map<String, String> artist = new LinkedHashMap<String, String>();
        artist.put("_id", s.artist);
        artist.put("name", artists.get(s.artist).name);
        m.put("_id", s._id);
        m.put("title", s.title);
        m.put("artist", artist);
        m.put("youtube", s.youtube);
        m.put("cover", base + "img/" + s._id + ".png");
        return m;
    }

    private List<Object> songsJson(List<Song> list, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Song s : list) out.add(songJson(s, base));
        return out;
    }

    /** The owner comes as its id, or as a map with uid, name and avatar. */
    private Map<String, Object> playlistJson(Playlist pl, boolean ownerAsId, String base) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", pl._id);
        m.put("title", pl.title);
        m.put("cover", base + "img/" + pl._id + ".png");
        if (ownerAsId) {
            m.put("owner", pl.owner);
        } else {
            Map<String, String> owner = new LinkedHashMap<String, String>();
            owner.put("uid", pl.owner);
            owner.put("name", users.containsKey(pl.owner) ? users.get(pl.owner).name : artists.get(pl.owner).name);
            owner.put("avatar", base + "img/" + pl.owner + ".png");
            m.put("owner", owner);
        }
        return m;
    }

    private List<Object> playlistsJson(List<Playlist> list, boolean ownerAsId, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Playlist pl : list) out.add(playlistJson(pl, ownerAsId, base));
        return out;
    }

    /** The linked services' types (tokens and secrets stay here). */
    private static Map<String, List<String>> servicesJson(User me) {
        List<String> types = new ArrayList<String>();
        for (Map<String, String> s : me.services) types.add(s.get("type"));
        return Collections.singletonMap("services", types);
    }

    private List<Object> shuffled(List<Song> list, Map<String, String> q, String base) {
        Collections.shuffle(list, random);
        int limit = number(q.get("limit"), 0);
        return songsJson(list.subList(0, Math.min(limit > 0 ? limit : DEFAULT_LIMIT, list.size())), base);
    }

    /** limit and offset; a limit of 0 means the default. */
    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        int limit = number(q.get("limit"), 0);
        int from = Math.min(Math.max(0, number(q.get("offset"), 0)), list.size());
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + (limit > 0 ? limit : DEFAULT_LIMIT))));
    }

    // ---- plumbing ----

    private static int number(String s, int fallback) {
        try {
            return s != null ? Integer.parseInt(s) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A 1x1 PNG in a colour taken from seed. */
    private static byte[] png(int seed) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        deflater.write(new byte[]{0, (byte) (64 + (seed & 127)), (byte) (64 + (seed >> 8 & 127)), (byte) (64 + (seed >> 16 & 127))});
        deflater.close();
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
