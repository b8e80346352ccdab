/*
 * Builds the radio calls, which answer lists of Song.
 */
package humm.android.api.API;

import android.text.TextUtils;

import java.util.List;

import humm.android.api.HummTask;
import humm.android.api.HummTask.TaskMode;
import humm.android.api.OnActionFinishedListener;

public class RadioAPI {

    /**
     * Songs of the given genres; with discovery, of artists the user does not follow yet; with
     * recommended, of the followed artists and similar ones. Moods are sent as given.
     */
    public void radio(int limit, List<String> genres, List<String> moods, boolean discovery, boolean recommended, OnActionFinishedListener listener) {
        // Each list is joined with commas, so rock and pop give rock,pop, which HummTask encodes
        // as rock%2Cpop. A null list leaves the parameter out, while an empty list sends it with
        // no value.
        new HummTask("GET", "radio", Types.SONGS, listener, "limit", limit,
                "genres", genres != null ? TextUtils.join(",", genres) : null,
                "moods", moods != null ? TextUtils.join(",", moods) : null,
                "discovery", discovery, "recommended", recommended).execute(TaskMode.Parallel);
    }

    /** Songs of this week picked from the user's follows. */
    public void weeklyPlaylist(OnActionFinishedListener listener) {
        new HummTask("GET", "radio/weekly", Types.SONGS, listener).execute(TaskMode.Parallel);
    }
}
