/*
 * Runs an artist search on the given text through the shared HummAPI artist object, and hands any
 * result to the listener.
 */
package altator.android.humm.Strategy.Artists;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class ArtistsSearchStrategy implements ArtistsStrategy {
    @Override
    public void getArtists(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getArtist().search(data, 0, 0, actionFinishedListener);
    }
}
