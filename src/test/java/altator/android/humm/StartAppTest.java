package altator.android.humm;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartAppTest extends ServerTest {
    @Test
    public void withoutCredentialsOffersLogin() throws Exception {
        HummMainActivity a = Robolectric.buildActivity(HummMainActivity.class).setup().get();
        settle();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.mainLoginButton).getVisibility());
    }

    @Test
    public void withCredentialsSignsInSilently() throws Exception {
        prefs().edit().putString("user_name", "demo@humm.local").putString("user_password", "demo1234").commit();
        HummMainActivity a = Robolectric.buildActivity(HummMainActivity.class).setup().get();
        awaitFinish(a);
        assertEquals(HummActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("u1", prefs().getString("user_id", null));
    }

    @Test
    public void failedSignInOffersLogin() throws Exception {
        prefs().edit().putString("user_name", "demo@humm.local").putString("user_password", "wrong").commit();
        HummMainActivity a = Robolectric.buildActivity(HummMainActivity.class).setup().get();
        final View login = a.findViewById(R.id.mainLoginButton);
        await(new Callable<Boolean>() {
            public Boolean call() { return login.getVisibility() == View.VISIBLE; }
        });
        assertNull(shadowOf(a).getNextStartedActivity());
        login.performClick();
        assertEquals(HummLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until the activity has finished (it does so after starting the next screen). */
    static void awaitFinish(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
    }
}
