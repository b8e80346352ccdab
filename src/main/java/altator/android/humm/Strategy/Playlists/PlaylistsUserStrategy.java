/*
 * Gets the user subscriptions for the given input through the shared HummAPI user object, and
 * hands any result to the listener.
 */
package altator.android.humm.Strategy.Playlists;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class PlaylistsUserStrategy implements PlaylistsStrategy {
    @Override
    public void getPlaylists(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getUser().getSubscriptions(data, actionFinishedListener);
    }
}
