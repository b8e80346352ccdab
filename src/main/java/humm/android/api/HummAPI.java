/*
 * Process-wide singleton holding the settings every HummTask reads when it is built, plus one
 * shared instance of each API group. Set the base URL before the first call, and set the token
 * (login does this) before calls that need a session.
 */
package humm.android.api;

import humm.android.api.API.ArtistAPI;
import humm.android.api.API.PlaylistAPI;
import humm.android.api.API.RadioAPI;
import humm.android.api.API.SongAPI;
import humm.android.api.API.UserAPI;

/**
 * Entry point of the Humm client: the server's base URL, the session token and one object per
 * part of the API.
 */
public class HummAPI {

    private static HummAPI instance;

    private String baseUrl;
    /**
     * Null until set, and requests are then sent without X-Humm-Token.
     */
    private String token;

    private final UserAPI user = new UserAPI();
    private final ArtistAPI artist = new ArtistAPI();
    private final PlaylistAPI playlists = new PlaylistAPI();
    private final SongAPI songs = new SongAPI();
    private final RadioAPI radio = new RadioAPI();

    public static synchronized HummAPI getInstance() {
        if (instance == null) {
            instance = new HummAPI();
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserAPI getUser() {
        return user;
    }

    public ArtistAPI getArtist() {
        return artist;
    }

    public PlaylistAPI getPlaylists() {
        return playlists;
    }

    public SongAPI getSongs() {
        return songs;
    }

    public RadioAPI getRadio() {
        return radio;
    }
}
