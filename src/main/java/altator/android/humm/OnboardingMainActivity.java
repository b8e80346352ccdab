/*
 * First onboarding screen. Its floating button starts OnboardingStep1Activity.
 */
package altator.android.humm;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class OnboardingMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_main);

        FloatingActionButton nextStepMainButton = findViewById(R.id.nextStepMainButton);

        nextStepMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so back from step 1 returns here.
                Intent intentStep1 = new Intent(OnboardingMainActivity.this, OnboardingStep1Activity.class);
                startActivity(intentStep1);
            }
        });

    }



}
