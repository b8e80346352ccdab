/*
 * Builds the playlist calls as HummTask requests. Writes use POST, whose parameters go in a form
 * body, and reads use GET with a query string. Lists are parsed with the types in Types.
 */
package humm.android.api.API;

import humm.android.api.HummTask;
import humm.android.api.HummTask.TaskMode;
import humm.android.api.Model.HummBasicResult;
import humm.android.api.Model.PlaylistOwnerInt;
import humm.android.api.OnActionFinishedListener;

public class PlaylistAPI {

    /** Creates a playlist of the signed-in user; delivers it (a PlaylistOwnerInt). */
    public void create(String title, String description, boolean isPrivate, OnActionFinishedListener listener) {
        // isPrivate is sent as the text true or false in the parameter named private.
        new HummTask("POST", "playlists", PlaylistOwnerInt.class, listener,
                "title", title, "description", description, "private", isPrivate).execute(TaskMode.Parallel);
    }

    /** Inserts the song at position (0 = first) in a playlist of the signed-in user. */
    public void addSong(String playlistId, String songId, int position, OnActionFinishedListener listener) {
        new HummTask("POST", "playlists/" + playlistId + "/songs", HummBasicResult.class, listener,
                "song", songId, "position", position).execute(TaskMode.Parallel);
    }

    public void getSongs(String playlistId, int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "playlists/" + playlistId + "/songs", Types.SONGS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    public void getStaffPicks(int limit, int offset, OnActionFinishedListener listener) {
        new HummTask("GET", "playlists/staff_picks", Types.PLAYLISTS, listener, "limit", limit, "offset", offset).execute(TaskMode.Parallel);
    }

    /** Public playlists whose title matches, holding at least minSongs songs. */
    public void search(String query, int limit, int offset, int minSongs, OnActionFinishedListener listener) {
        // The minimum song count is sent under the parameter name songs.
        new HummTask("GET", "playlists/search", Types.PLAYLISTS, listener,
                "q", query, "limit", limit, "offset", offset, "songs", minSongs).execute(TaskMode.Parallel);
    }

    public void addSubscriber(String playlistId, OnActionFinishedListener listener) {
        // Subscribe and unsubscribe share this path, and the body text is delivered unparsed in a
        // HummBasicResult.
        new HummTask("POST", "playlists/" + playlistId + "/subscribers", HummBasicResult.class, listener).execute(TaskMode.Parallel);
    }

    public void removeSubscriber(String playlistId, OnActionFinishedListener listener) {
        new HummTask("DELETE", "playlists/" + playlistId + "/subscribers", HummBasicResult.class, listener).execute(TaskMode.Parallel);
    }
}
