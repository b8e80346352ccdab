package altator.android.humm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.HummAPI;
import humm.android.api.OnActionFinishedListener;

/**
 * Launcher. With stored credentials it signs in silently and opens HummActivity; without them,
 * or when that sign-in fails, it offers the login screen.
 */
public class HummMainActivity extends AppCompatActivity {

    private Button loginButton;
    private AVLoadingIndicatorView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humm_main);

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.mainProgressBar);
        loginButton = (Button) findViewById(R.id.mainLoginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HummMainActivity.this, HummLoginActivity.class));
            }
        });

        SharedPreferences sp = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        final String userName = sp.getString("user_name", null);
        String password = sp.getString("user_password", null);

        if (userName == null || password == null) {
            showLogin();
            return;
        }

        HummAPI.getInstance().getUser().login(userName, password, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                SharedPreferences.Editor ed = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit();
                ed.putString("user_id", (String) result);
                ed.commit();
                startActivity(new Intent(HummMainActivity.this, HummActivity.class));
                finish();
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("User login error [ " + userName + " ] " + e.getLocalizedMessage());
                showLogin();
            }
        });
    }

    private void showLogin() {
        progressBar.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }
}
