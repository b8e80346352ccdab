/*
 * Gets artists for the given input by asking the shared HummAPI user object for follows, and hands
 * any result to the listener.
 */
package altator.android.humm.Strategy.Artists;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class ArtistsRecommendedToUserStrategy implements ArtistsStrategy {
    @Override
    public void getArtists(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getUser().getFollows(data, 0, 0, actionFinishedListener);
    }
}
