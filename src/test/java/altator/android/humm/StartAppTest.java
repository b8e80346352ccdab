/*
 * Covers the three ways HummMainActivity can start. With no stored credentials it shows its login
 * button. With a correct stored email and password it signs in, stores the user id and moves on to
 * HummActivity. With a wrong password it shows the login button and starts nothing until that
 * button is clicked, which opens HummLoginActivity.
 */
package altator.android.humm;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartAppTest extends ServerTest {
    @Test
    public void withoutCredentialsOffersLogin() throws Exception {
        HummMainActivity a = Robolectric.buildActivity(HummMainActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainLoginButton).getVisibility());
    }

    @Test
    public void withCredentialsSignsInSilently() throws Exception {
        prefs().edit().putString("user_name", "demo@humm.local").putString("user_password", "demo1234").commit();
        HummMainActivity a = Robolectric.buildActivity(HummMainActivity.class).setup().get();
        awaitFinish(a);
        assertEquals(HummActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("u1", prefs().getString("user_id", null));
    }

    @Test
    public void failedSignInOffersLogin() throws Exception {
        prefs().edit().putString("user_name", "demo@humm.local").putString("user_password", "wrong").commit();
        HummMainActivity a = Robolectric.buildActivity(HummMainActivity.class).setup().get();
        final View login = a.findViewById(R.id.mainLoginButton);
        await(() -> login.getVisibility() == View.VISIBLE);
        // Nothing has been started yet, so the activity checked below can only come from the
        // click.
        assertNull(next(a));
        login.performClick();
        assertEquals(HummLoginActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
