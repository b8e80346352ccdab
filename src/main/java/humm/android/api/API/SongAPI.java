/*
 * Builds the song search call, which answers a list of Song.
 */
package humm.android.api.API;

import humm.android.api.HummTask;
import humm.android.api.HummTask.TaskMode;
import humm.android.api.OnActionFinishedListener;

public class SongAPI {

    /** Songs whose title or artist matches; songType null gives every type. */
    public void search(String query, int limit, int offset, String songType, OnActionFinishedListener listener) {
        // A null songType is dropped from the query by HummTask.
        new HummTask("GET", "songs/search", Types.SONGS, listener,
                "q", query, "limit", limit, "offset", offset, "type", songType).execute(TaskMode.Parallel);
    }
}
