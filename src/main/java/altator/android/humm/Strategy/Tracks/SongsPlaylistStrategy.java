/*
 * Gets the songs of the given playlist through the shared HummAPI playlists object, and hands any
 * result to the listener.
 */
package altator.android.humm.Strategy.Tracks;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class SongsPlaylistStrategy implements SongsStrategy {
    @Override
    public void getTracks(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getPlaylists().getSongs(data, 0, 0, actionFinishedListener);
    }
}
