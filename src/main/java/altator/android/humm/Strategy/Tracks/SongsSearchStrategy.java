/*
 * Runs a song search on the given text through the shared HummAPI songs object, and hands any
 * result to the listener.
 */
package altator.android.humm.Strategy.Tracks;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

public class SongsSearchStrategy implements SongsStrategy {
    @Override
    public void getTracks(String data, OnActionFinishedListener actionFinishedListener) {
        HummAPI.getInstance().getSongs().search(data, 0, 0, null, actionFinishedListener);
    }
}
