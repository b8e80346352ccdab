/*
 * Runs a playlist search on the given text through the shared HummAPI playlists object, and hands
 * any result to the listener.
 */
package altator.android.humm.Strategy.Playlists;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class PlaylistsSearchStrategy implements PlaylistsStrategy {
    @Override
    public void getPlaylists(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getPlaylists().search(data, 0, 0, 0, actionFinishedListener);
    }
}
