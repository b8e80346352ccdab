/*
 * Gets artists similar to the given input through the shared HummAPI artist object, and hands any
 * result to the listener.
 */
package altator.android.humm.Strategy.Artists;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class ArtistsSimilarStrategy implements ArtistsStrategy {
    @Override
    public void getArtists(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getArtist().getSimilar(data, 0, 0, actionFinishedListener);
    }
}
