package altator.android.humm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.HummAPI;
import humm.android.api.Model.Artist;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import altator.android.humm.adapters.ArtistOnboardingAdapter;

/**
 * Onboarding step 1: the user picks artists to follow. Next follows every picked artist and opens
 * HummActivity.
 */
public class OnboardingStep1Activity extends AppCompatActivity {

    private static final int ARTISTS_LIMIT = 30;

    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Artist> selections = new ArrayList<>();
    private ArtistOnboardingAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    private FloatingActionButton nextButton;
    private Set<String> idsFollowing;
    private int pendingFollows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_step1);

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.onboardingProgressBar);

        adapter = new ArtistOnboardingAdapter(this, artists);
        adapter.setSelections(selections);
        GridView gridView = (GridView) findViewById(R.id.onboardingArtistsGridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Artist artist = artists.get(position);
                if (selections.contains(artist)) {
                    selections.remove(artist);
                } else {
                    selections.add(artist);
                }
                adapter.notifyDataSetChanged();
            }
        });

        nextButton = (FloatingActionButton) findViewById(R.id.nextStepOneButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followSelections();
            }
        });

        HummAPI.getInstance().getUser().discoverArtists(ARTISTS_LIMIT, 0, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                if (result != null) {
                    artists.addAll((List<Artist>) result);
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("User discoverArtists error " + e.getLocalizedMessage());
                Toast.makeText(OnboardingStep1Activity.this, R.string.communication_error, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Follows every picked artist. HummActivity opens once every answer has arrived; only the
     * artists the server accepted are stored.
     */
    private void followSelections() {
        SharedPreferences sp = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        idsFollowing = new HashSet<>(sp.getStringSet("user_artists_following", new HashSet<String>()));
        pendingFollows = selections.size();
        if (pendingFollows == 0) {
            finishOnboarding();
            return;
        }
        nextButton.setEnabled(false);
        for (final Artist artist : selections) {
            HummAPI.getInstance().getArtist().addFollowers(artist.get_id(), new OnActionFinishedListener() {
                @Override
                public void actionFinished(Object result) {
                    idsFollowing.add(artist.get_id());
                    followFinished();
                }

                @Override
                public void onError(Exception e) {
                    Crashlytics.log("Artist addFollowers error [ " + artist.get_id() + " ] " + e.getLocalizedMessage());
                    Toast.makeText(OnboardingStep1Activity.this, R.string.communication_error, Toast.LENGTH_SHORT).show();
                    followFinished();
                }
            });
        }
    }

    private void followFinished() {
        pendingFollows--;
        if (pendingFollows == 0) {
            finishOnboarding();
        }
    }

    private void finishOnboarding() {
        SharedPreferences.Editor ed = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit();
        ed.putStringSet("user_artists_following", idsFollowing);
        ed.commit();
        Intent intent = new Intent(this, HummActivity.class);
        // The onboarding screens are left behind.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
