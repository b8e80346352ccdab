package altator.android.humm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import humm.android.api.HummAPI;
import humm.android.api.Model.Artist;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Login screen. After signing in it stores the credentials and the user's follows, favourite songs
 * and subscribed playlists, then opens HummActivity, or the onboarding when no artist is followed.
 */
public class HummLoginActivity extends AppCompatActivity {

    /**
     * Extra with the email to prefill.
     */
    public static final String USERNAME = "USERNAME";

    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humm_login);

        emailEditText = (EditText) findViewById(R.id.loginEmailEditText);
        passwordEditText = (EditText) findViewById(R.id.loginPasswordEditText);

        String userName = getIntent().getStringExtra(USERNAME);
        if (userName != null) {
            emailEditText.setText(userName);
        }

        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    emailEditText.setError(getString(R.string.email_validation_error));
                } else if (TextUtils.isEmpty(password)) {
                    passwordEditText.setError(getString(R.string.password_validation_error));
                } else {
                    login(email, password);
                }
            }
        });

        TextView forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordTextView);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HummLoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void login(final String email, final String password) {
        loginButton.setEnabled(false);
        HummAPI.getInstance().getUser().login(email, password, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                String userId = (String) result;
                SharedPreferences.Editor ed = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit();
                ed.putString("user_id", userId);
                ed.putString("user_name", email);
                ed.putString("user_password", password);
                ed.commit();
                loadFollows(userId);
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("User login error [ " + email + " ] " + e.getLocalizedMessage());
                loginButton.setEnabled(true);
                Toast.makeText(HummLoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The three sets are read one after the other; the last one opens the next screen.
     */
    private void loadFollows(final String userId) {
        HummAPI.getInstance().getUser().getFollows(userId, 0, 0, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                Set<String> ids = new HashSet<>();
                if (result != null) {
                    for (Artist artist : (List<Artist>) result) {
                        ids.add(artist.get_id());
                    }
                }
                saveSet("user_artists_following", ids);
                loadFavourites(userId, ids.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                onLoadError(userId, e);
            }
        });
    }

    private void loadFavourites(final String userId, final boolean followsNone) {
        HummAPI.getInstance().getUser().getFavourites(userId, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                Set<String> ids = new HashSet<>();
                if (result != null) {
                    for (Song song : (List<Song>) result) {
                        ids.add(song.get_id());
                    }
                }
                saveSet("user_song_favourites", ids);
                loadSubscriptions(userId, followsNone);
            }

            @Override
            public void onError(Exception e) {
                onLoadError(userId, e);
            }
        });
    }

    private void loadSubscriptions(final String userId, final boolean followsNone) {
        HummAPI.getInstance().getUser().getSubscriptions(userId, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                Set<String> ids = new HashSet<>();
                if (result != null) {
                    for (Playlist playlist : (List<Playlist>) result) {
                        ids.add(playlist.get_id());
                    }
                }
                saveSet("user_playlists_favourites", ids);

                Intent intent = new Intent(HummLoginActivity.this, followsNone ? OnboardingMainActivity.class : HummActivity.class);
                // The launcher and the forgot password screens are left behind.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Exception e) {
                onLoadError(userId, e);
            }
        });
    }

    private void saveSet(String key, Set<String> ids) {
        SharedPreferences.Editor ed = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit();
        ed.putStringSet(key, ids);
        ed.commit();
    }

    private void onLoadError(String userId, Exception e) {
        Crashlytics.log("User data error [ " + userId + " ] " + e.getLocalizedMessage());
        loginButton.setEnabled(true);
        Toast.makeText(this, R.string.communication_error, Toast.LENGTH_SHORT).show();
    }
}
