/*
 * Builds the artist calls of the Humm client as HummTask requests. The path carries the artist id,
 * and limit and offset page through lists. List answers are parsed with the types in Types. Follow
 * changes return the raw body as a HummBasicResult.
 */
package humm.android.api.API;

import humm.android.api.HummTask;
import humm.android.api.HummTask.TaskMode;
import humm.android.api.Model.Artist;
import humm.android.api.Model.HummBasicResult;
import humm.android.api.OnActionFinishedListener;

public class ArtistAPI {

    /**
     * Values accepted as songType by getTopSongs.
     */
    public static final String SONG_TYPE_TRACK = "track";
    public static final String SONG_TYPE_COVER = "cover";

    /** Delivers the Artist. */
    public void get(String id, int limit, int offset, OnActionFinishedListener listener, TaskMode mode) {
        // Only this call lets the caller pick Serial or Parallel; every other call here always
        // runs in Parallel mode.
        new HummTask("GET", "artists/" + id, Artist.class, listener, "limit", limit, "offset", offset).execute(mode);
    }

    public void search(String query, int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "artists/search", Types.ARTISTS, listener, "q", query, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    /** Artists sharing a genre with this one. */
    public void getSimilar(String id, int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "artists/" + id + "/similar", Types.ARTISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    /** Playlists holding songs of this artist, albums first. */
    public void getPlaylists(String id, int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "artists/" + id + "/playlists", Types.PLAYLISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    /** Songs of this artist and of similar ones, shuffled. */
    public void getRadio(String id, int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "artists/" + id + "/radio", Types.SONGS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    /** songType null gives every type; live chooses the live songs or the others. */
    public void getTopSongs(String id, int limit, int offset, String songType, boolean live, OnActionFinishedListener listener) {
        // A null songType is left out of the query, while live is always sent as true or false.
        new HummTask("GET", "artists/" + id + "/songs", Types.SONGS, listener,
                "limit", limit, "offset", offset, "type", songType, "live", live).execute(TaskMode.Parallel);
    }

    public void addFollowers(String id, OnActionFinishedListener listener) {
        // Follow and unfollow use the same path and differ only by the POST or DELETE method, both
        // sending the session token if one is set.
        new HummTask("POST", "artists/" + id + "/followers", HummBasicResult.class, listener).execute(TaskMode.Parallel);
    }

    public void removeFollowers(String id, OnActionFinishedListener listener) {
        new HummTask("DELETE", "artists/" + id + "/followers", HummBasicResult.class, listener).execute(TaskMode.Parallel);
    }
}
