/*
 * Common contract that lets callers swap playlist sources behind one getPlaylists call.
 */
package altator.android.humm.Strategy.Playlists;

import humm.android.api.OnActionFinishedListener;

public interface PlaylistsStrategy {
    void getPlaylists(String data, OnActionFinishedListener actionFinishedListener);
}
