/*
 * Hosts MyMusicPlaylistsFragment for the song and user id read from the launch intent under
 * PlayerActivity's keys. When no song extra is present, the fragment opens in browse mode.
 */
package altator.android.humm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import humm.android.api.Model.Song;

import altator.android.humm.player.PlayerActivity;

public class MyPlaylistsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_playlists);

        Song song = getIntent().getParcelableExtra(PlayerActivity.KEY_SONG);
        String userId = getIntent().getStringExtra(PlayerActivity.KEY_ID_USER);

        MyMusicPlaylistsFragment myMusicPlaylistsFragment = MyMusicPlaylistsFragment.newInstance(userId, song);
        // The transaction is added to the back stack, so the first back press only pops the
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.myPlaylistsFrame, myMusicPlaylistsFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // finish() after the pop closes the activity, so one back press leaves instead of showing
        // an empty frame.
        super.onBackPressed();
        finish();
    }
}
