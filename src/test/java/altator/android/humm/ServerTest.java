package altator.android.humm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;
import hummserver.HummServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the stand-in server on this machine, signed out, and a wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        HummServer.start(8734);
        HummAPI.getInstance().setToken(null);
    }

    /** Runs the main looper until the condition holds, while the client's replies come in. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    /** Idles the main looper long enough for pending replies to arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    /** Signs in through the client, as the login screen does, and stores the user as it does. */
    public static String signIn(String email, String password) throws Exception {
        final Object[] reply = new Object[1];
        HummAPI.getInstance().getUser().login(email, password, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object response) { reply[0] = response; }

            @Override
            public void onError(Exception e) { reply[0] = e; }
        });
        await(new Callable<Boolean>() {
            public Boolean call() { return reply[0] != null; }
        });
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof String);
        prefs().edit().putString("user_id", (String) reply[0]).putString("user_name", email)
                .putString("user_password", password).commit();
        return (String) reply[0];
    }
}
