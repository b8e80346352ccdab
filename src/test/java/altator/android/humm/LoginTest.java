/*
 * Tests the login and forgot-password screens. A successful login finishes the activity and opens
 * the main screen, or onboarding when the user follows nobody. It also stores the user's id and
 * credentials, plus the followed artists, favourite songs and favourite playlists as preference
 * sets. Validation errors show on the fields, and failures show a toast without starting another
 * activity.
 */
package altator.android.humm;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends ServerTest {

    @Test
    public void loginStoresUserAndOpensHumm() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HummLoginActivity.class)
                .putExtra(HummLoginActivity.USERNAME, "demo@humm.local");
        // The USERNAME extra prefills the email field; it is the same extra the forgot-password
        // flow sends back.
        HummLoginActivity a = Robolectric.buildActivity(HummLoginActivity.class, i).setup().get();
        assertEquals("demo@humm.local", text(a, R.id.loginEmailEditText));
        ((EditText) a.findViewById(R.id.loginPasswordEditText)).setText("demo1234");
        a.findViewById(R.id.loginButton).performClick();
        // The login reply is asynchronous, so this waits for the activity to finish; next(a) then
        // gives the intent it started.
        awaitFinish(a);
        assertEquals(HummActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("u1", prefs().getString("user_id", null));
        assertEquals("demo@humm.local", prefs().getString("user_name", null));
        assertEquals("demo1234", prefs().getString("user_password", null));
        assertEquals(set("a1", "a5"), prefs().getStringSet("user_artists_following", null));
        assertEquals(set("s1", "s13"), prefs().getStringSet("user_song_favourites", null));
        assertEquals(set("p2", "p5"), prefs().getStringSet("user_playlists_favourites", null));
    }

    /** Empty fields, wrong password, the forgot link, and a user who follows nobody (onboarding). */
    @Test
    public void loginBranches() throws Exception {
        HummLoginActivity a = Robolectric.buildActivity(HummLoginActivity.class).setup().get();
        EditText email = (EditText) a.findViewById(R.id.loginEmailEditText);
        EditText password = (EditText) a.findViewById(R.id.loginPasswordEditText);
        // The forgot link is tapped before any field is filled, showing that it needs no input.
        a.findViewById(R.id.forgotPasswordTextView).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), next(a).getComponent().getClassName());

        // The email is checked before the password: the first tap sets only the email error, and
        // the second tap, made with an email filled in, sets the password error.
        a.findViewById(R.id.loginButton).performClick();
        assertEquals(a.getString(R.string.email_validation_error), String.valueOf(email.getError()));
        email.setText("new@humm.local");
        a.findViewById(R.id.loginButton).performClick();
        assertEquals(a.getString(R.string.password_validation_error), String.valueOf(password.getError()));

        password.setText("wrong");
        a.findViewById(R.id.loginButton).performClick();
        awaitToast(a.getString(R.string.login_error));
        assertNull(next(a));
        assertNull(prefs().getString("user_id", null));
        // After a wrong password the button must be enabled again so the user can retry.
        assertTrue(a.findViewById(R.id.loginButton).isEnabled());

        password.setText("new12345");
        a.findViewById(R.id.loginButton).performClick();
        awaitFinish(a);
        assertEquals(OnboardingMainActivity.class.getName(), next(a).getComponent().getClassName());
        // The user who follows nobody gets an empty stored set, not a missing one.
        assertEquals(set(), prefs().getStringSet("user_artists_following", null));
    }

    /** Empty, unknown and known email; the known one ends on the login screen with the email. */
    @Test
    public void forgotPassword() throws Exception {
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = (EditText) a.findViewById(R.id.emailEditText);
        a.findViewById(R.id.sendPasswordButton).performClick();
        assertEquals(a.getString(R.string.email_validation_error), String.valueOf(email.getError()));

        email.setText("nobody@humm.local");
        a.findViewById(R.id.sendPasswordButton).performClick();
        awaitToast(a.getString(R.string.email_no_exists));
        assertNull(next(a));

        // A known email shows the success toast and reopens login with that address in the
        // USERNAME extra.
        email.setText("forgot@humm.local");
        a.findViewById(R.id.sendPasswordButton).performClick();
        awaitToast(a.getString(R.string.new_password_sended));
        Intent login = next(a);
        assertEquals(HummLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("forgot@humm.local", login.getStringExtra(HummLoginActivity.USERNAME));
    }
}
