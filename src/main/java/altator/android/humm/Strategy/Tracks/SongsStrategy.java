/*
 * Common contract that lets callers swap track sources behind one getTracks call.
 */
package altator.android.humm.Strategy.Tracks;

import humm.android.api.OnActionFinishedListener;

public interface SongsStrategy {
    void getTracks(String data, OnActionFinishedListener actionFinishedListener);
}
