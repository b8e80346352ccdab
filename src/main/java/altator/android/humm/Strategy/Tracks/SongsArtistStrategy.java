/*
 * Gets the top songs for the given artist through the shared HummAPI artist object, and hands any
 * result to the listener.
 */
package altator.android.humm.Strategy.Tracks;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class SongsArtistStrategy implements SongsStrategy {
    @Override
    public void getTracks(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getArtist().getTopSongs(data, 0, 0, null, false, actionFinishedListener);
    }
}
