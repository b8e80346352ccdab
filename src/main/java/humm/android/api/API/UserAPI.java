/*
 * Builds the user and me calls as HummTask requests. login is the one call that changes shared
 * state: it stores the returned token in HummAPI. HummTask reads the token when each task is
 * built, so only tasks built after login send it.
 */
package humm.android.api.API;

import java.util.HashMap;

import humm.android.api.HummAPI;
import humm.android.api.HummTask;
import humm.android.api.HummTask.TaskMode;
import humm.android.api.Model.HummBasicResult;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

public class UserAPI {

    /**
     * Signs in and keeps the session token for the later calls; delivers the user's id.
     */
    public void login(String email, String password, final OnActionFinishedListener listener) {
        // The answer is parsed as a raw HashMap and handled here before the caller's listener
        // hears of it.
        new HummTask("POST", "users/login", HashMap.class, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object response) {
                HashMap session = (HashMap) response;
                // The token is stored before the caller is told, so calls made from the caller's
                // callback already carry it. A missing token field stores null, and later calls go
                // out without the header.
                HummAPI.getInstance().setToken((String) session.get("token"));
                // The caller gets only the _id value, not the whole session map.
                listener.actionFinished(session.get("_id"));
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        }, "email", email, "password", password).execute(TaskMode.Parallel);
    }

    /** Delivers a Boolean: whether the email belongs to a user. */
    public void checkEmail(String email, OnActionFinishedListener listener) {
        // Gson reads a bare true or false body as the Boolean delivered.
        new HummTask("GET", "users/check_email", Boolean.class, listener, "email", email).execute(TaskMode.Parallel);
    }

    /** Delivers a Boolean: whether a new password was set (and sent). */
    public void resetPassword(String email, OnActionFinishedListener listener) {
        new HummTask("POST", "users/reset_password", Boolean.class, listener, "email", email).execute(TaskMode.Parallel);
    }

    public void getFollows(String uid, int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "users/" + uid + "/follows", Types.ARTISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    public void getFavourites(String uid, OnActionFinishedListener listener) {
        new HummTask("GET", "users/" + uid + "/favourites", Types.SONGS, listener).execute(TaskMode.Parallel);
    }

    public void getSubscriptions(String uid, OnActionFinishedListener listener) {
        new HummTask("GET", "users/" + uid + "/subscriptions", Types.PLAYLISTS, listener).execute(TaskMode.Parallel);
    }

    /** Delivers an ArrayList of PlaylistOwnerInt. */
    public void getPlaylists(String uid, int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "users/" + uid + "/playlists", Types.USER_PLAYLISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    public void discoverArtists(int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "me/discover/artists", Types.ARTISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    public void discoverPlaylists(int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "me/discover/playlists", Types.PLAYLISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    /**
     * Calls me/discover/releases and parses the answer as playlists.
     */
    public void discoverRealeses(int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "me/discover/releases", Types.PLAYLISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    /** Adds the song to the favourites, or removes it when it already is one; delivers the Song. */
    public void addFavourites(String songId, OnActionFinishedListener listener) {
        // The same POST either adds or removes the song, so the caller must read the returned Song
        // to know which happened.
        new HummTask("POST", "me/favourites", Song.class, listener, "song", songId).execute(TaskMode.Parallel);
    }

    public void addService(String type, String uid, String token, String name, String secret, OnActionFinishedListener listener) {
        // Any null argument is left out of the form body.
        new HummTask("POST", "me/services", HummBasicResult.class, listener,
                "type", type, "uid", uid, "token", token, "name", name, "secret", secret).execute(TaskMode.Parallel);
    }

    public void removeService(String type, String uid, OnActionFinishedListener listener) {
        // Parameters of a DELETE go in the query string, because HummTask sends a body only for
        // POST.
        new HummTask("DELETE", "me/services", HummBasicResult.class, listener, "type", type, "uid", uid).execute(TaskMode.Parallel);
    }
}
