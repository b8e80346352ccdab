/*
 * Gets the user's favourites for the given input through the shared HummAPI user object, and
 * passes any result to the listener.
 */
package altator.android.humm.Strategy.Tracks;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class SongsUserStrategy implements SongsStrategy {
    @Override
    public void getTracks(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getUser().getFavourites( data, actionFinishedListener);
    }
}
