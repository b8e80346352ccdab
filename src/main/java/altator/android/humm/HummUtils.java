package altator.android.humm;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * Helpers shared by the screens.
 */
public class HummUtils {

    /**
     * Sends an event to Mixpanel. getInstance gives null without the INTERNET permission.
     */
    public static void sendEventToMixpanel(Context context, String event, JSONObject props) {
        if (context == null) {
            return;
        }
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        if (mixpanel != null) {
            mixpanel.track(event, props);
        }
    }
}
