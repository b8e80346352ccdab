/*
 * Common contract that lets callers swap artist sources behind one getArtists call.
 */
package altator.android.humm.Strategy.Artists;

import humm.android.api.OnActionFinishedListener;

public interface ArtistsStrategy {
    void getArtists(String data, OnActionFinishedListener actionFinishedListener);
}
