/*
 * Gets the playlists of the given artist through the shared HummAPI artist object, and hands any
 * result to the listener.
 */
package altator.android.humm.Strategy.Playlists;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class PlaylistsArtistStrategy implements PlaylistsStrategy {
    @Override
    public void getPlaylists(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getArtist().getPlaylists(data, 0, 0, actionFinishedListener);
    }
}
