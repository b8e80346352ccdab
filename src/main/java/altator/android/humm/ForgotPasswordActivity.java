/*
 * Collects an email address, confirms through HummAPI that an account uses it, then asks HummAPI
 * to reset that account's password and opens the login screen with the address filled in. The two
 * API calls are chained: the reset request is made only inside the success callback of the email
 * check, so an unknown address or a failed check never reaches it. Each failure path shows a
 * toast, and exceptions also write the address and message to the Crashlytics log.
 */
package altator.android.humm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

/**
 * A screen that sends a new password to the entered email address.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    // UI references.
    private EditText emailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        emailTextView = (EditText) findViewById(R.id.emailEditText);

        Button sendPasswordButton = (Button) findViewById(R.id.sendPasswordButton);
        // The click listener is attached only when the inflated layout provides this button.
        if (sendPasswordButton != null) {
            sendPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = emailTextView.getText().toString();

                    // Only an empty field is rejected here; the text is not trimmed or
                    // format-checked, so a value such as "abc" still goes on to the API check.
                    if (TextUtils.isEmpty(email))
                        emailTextView.setError(getString(R.string.email_validation_error));
                    else
                        resetPassword(email);
                }
            });
        }
    }

    private void resetPassword(final String email) {
        HummAPI.getInstance().getUser().checkEmail(email, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object response) {
                // The listener hands back an untyped Object, and this unboxing cast expects a
                // Boolean that is true when the address belongs to an account.
                boolean emailExists = (boolean) response;
                if (emailExists) {
                    HummAPI.getInstance().getUser().resetPassword(email, new OnActionFinishedListener() {
                        @Override
                        public void actionFinished(Object response) {
                            // This second result reports the reset itself, and only true leads on
                            // to the login screen.
                            boolean result = (boolean) response;

                            if (result) {
                                Toast.makeText(ForgotPasswordActivity.this, R.string.new_password_sended, Toast.LENGTH_SHORT).show();
                                // The email is forwarded so the login screen can prefill it under
                                // its USERNAME extra.
                                startLoginActivity(email);
                            } else
                                Toast.makeText(ForgotPasswordActivity.this, R.string.user_not_found, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Exception error) {
                            Crashlytics.log("resetPassword  error  [ " + email + " ] " + error.getLocalizedMessage());
                            Toast.makeText(ForgotPasswordActivity.this, R.string.communication_error, Toast.LENGTH_LONG).show();
                        }
                    });
                } else
                    Toast.makeText(ForgotPasswordActivity.this, R.string.email_no_exists, Toast.LENGTH_LONG).show();
            }

            // A failed check shows communication_error, as the reset step does.
            @Override
            public void onError(Exception error) {
                Crashlytics.log("checkEmail  error  [ " + email + " ] " + error.getLocalizedMessage());

                // String.valueOf keeps a null exception message printable as "null" in logcat.
                Log.d("DEBUG", String.valueOf(error.getLocalizedMessage()));
                Toast.makeText(ForgotPasswordActivity.this, R.string.communication_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This activity is not finished here, so pressing back from the login screen returns to this
     * form.
     */
    private void startLoginActivity(String email) {
        Intent loginActivity = new Intent(this, HummLoginActivity.class);
        loginActivity.putExtra(HummLoginActivity.USERNAME, email);
        startActivity(loginActivity);
    }
}
