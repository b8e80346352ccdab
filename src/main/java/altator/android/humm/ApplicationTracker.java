package altator.android.humm;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import humm.android.api.HummAPI;

/**
 * The application: starts the Facebook SDK, sets the Humm server address and holds the Google Analytics tracker.
 */
public class ApplicationTracker extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        HummAPI.getInstance().setBaseUrl(getString(R.string.humm_api_url));
    }

    /**
     * Google Analytics tracker, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
