/*
 * Drives SettingsFragment against HummServer through two flows. openSettings starts the app,
 * writes the demo user's Twitter and Facebook links into the preferences and only then shows the
 * fragment. confirm clicks a preference and accepts the dialog that click opens. The first test
 * unlinks both services, watching the login and logout entries trade visibility, and then expects
 * a Twitter login to fail. The second confirms logout and checks where the app goes next.
 */
package altator.android.humm;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import humm.android.api.HummAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends ServerTest {

    private SettingsFragment settings;

    private void openSettings() throws Exception {
        startHumm(null);
        // The demo user's linked services, as stored when linked.
        prefs().edit().putString("user_twitter_id", "tw-1001").putString("user_twitter_uname", "demo_tw")
                .putString("user_facebook_id", "fb-2002").putString("user_facebook_uname", "Demo User").commit();
        // The links are written before the fragment is shown, so its first state already has both
        // services linked, as the checks below expect.
        settings = show(new SettingsFragment());
    }

    /** Clicks the preference and confirms its dialog. */
    private void confirm(String key) {
        settings.findPreference(key).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void unlinkTwitterAndFacebookThenTwitterLinkFailsGracefully() throws Exception {
        openSettings();
        Preference twLogin = settings.findPreference("pref_sync_tw_login");
        Preference twLogout = settings.findPreference("pref_sync_tw_logout");
        assertTrue(twLogout.isVisible());
        assertFalse(twLogin.isVisible());
        // The summary is the stored user name after a leading space and an @ sign.
        assertEquals(" @demo_tw", twLogout.getSummary());

        confirm("pref_sync_tw_logout");
        // The stored id being cleared is the sign that the unlink finished, so visibility is
        // checked only after it.
        await(() -> prefs().getString("user_twitter_id", null) == null);
        assertTrue(twLogin.isVisible());
        assertFalse(twLogout.isVisible());
        confirm("pref_sync_fb_logout");
        await(() -> prefs().getString("user_facebook_id", null) == null);
        assertTrue(settings.findPreference("pref_sync_fb_login").isVisible());
        // The server no longer holds the link: removing it again fails.
        assertTrue(reply(l -> HummAPI.getInstance().getUser().removeService("twitter", "tw-1001", l)) instanceof Exception);

        twLogin.performClick();
        // The login must fail on the spot, with an error toast and no screen change, because
        // nothing on this machine can complete a Twitter sign-in.
        assertEquals(a.getString(R.string.twitter_login_error), ShadowToast.getTextOfLatestToast());
        assertTrue(twLogin.isVisible());

        // The server keeps its changes in memory for as long as the JVM runs, and start never
        // loads the data a second time. Both links are therefore put back, so later tests see the
        // demo user as they expect.
        reply(l -> HummAPI.getInstance().getUser().addService("twitter", "tw-1001", null, "demo_tw", null, l));
        reply(l -> HummAPI.getInstance().getUser().addService("facebook", "fb-2002", null, "Demo User", null, l));
    }

    @Test
    public void logOutRemovesCredentialsAndReturnsToStart() throws Exception {
        openSettings();
        // The logout preference's key is the logout string resource itself, so it is looked up by
        // that text.
        confirm(a.getString(R.string.logout));
        assertNull(prefs().getString("user_name", null));
        assertNull(prefs().getString("user_password", null));
        // Logging out both starts HummMainActivity and finishes this activity, as the next check
        // shows.
        assertEquals(HummMainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
