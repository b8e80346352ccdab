/*
 * Pops up actions for one Song received as a Parcelable extra under PlayerActivity.KEY_SONG. Add
 * to playlist starts MyPlaylistsActivity with the song and the stored user id. Add to queue and
 * play next both bind HummPlayerService, and the addToNext flag tells onServiceConnected which
 * queue call to make before the activity finishes. onDestroy unbinds only if bindService reported
 * success.
 */
package altator.android.humm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import humm.android.api.Model.Song;

import altator.android.humm.player.HummPlayerService;
import altator.android.humm.player.PlayerActivity;

public class SongPopupMenuActivity extends AppCompatActivity {

    private Song song;
    private HummPlayerService hummMusicService;
    /**
     * Set only by the play next button and read in onServiceConnected. If it stays false, the song
     * is added to the end of the queue.
     */
    private boolean addToNext = false;
    private boolean bound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_popup_menu);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        song = extras.getParcelable(PlayerActivity.KEY_SONG);

        Button addPlaylistButton = (Button) findViewById(R.id.addPlaylistSongPopupMenu);
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentAddToPlaylist = new Intent(SongPopupMenuActivity.this, MyPlaylistsActivity.class);
                intentAddToPlaylist.putExtra(PlayerActivity.KEY_SONG, song);
                // The user id comes from "UserPreferences". If it is absent, only a Toast is shown
                // and the popup stays open.
                String userId = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).getString("user_id", null);
                if (userId != null) {
                    intentAddToPlaylist.putExtra(PlayerActivity.KEY_ID_USER, userId);
                    startActivity(intentAddToPlaylist);
                    // Finishing right after starting the playlist screen keeps this popup off the
                    // back stack.
                    finish();
                } else {
                    Toast.makeText(SongPopupMenuActivity.this, R.string.error_adding_song, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button addToQueueButton = (Button) findViewById(R.id.addQueueSongPopupMenu);
        addToQueueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPlayer();
            }
        });

        Button playNextButton = (Button) findViewById(R.id.playNextSongPopupMenu);
        playNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToNext = true;
                bindPlayer();
            }
        });

    }

    /**
     * The queue action is deferred to the connection callback, because the service reference
     * exists only after binding completes.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder that HummPlayerService returns, which it hands out as a
            // HummMusicBinder.
            HummPlayerService.HummMusicBinder binder = (HummPlayerService.HummMusicBinder) service;
            //get service
            hummMusicService = binder.getService();
            if (addToNext) {
                hummMusicService.addSongNext(song);
                Toast.makeText(SongPopupMenuActivity.this, R.string.next_song_added, Toast.LENGTH_LONG).show();
            } else {
                hummMusicService.addSongToQueue(song);
                Toast.makeText(SongPopupMenuActivity.this, R.string.song_queued, Toast.LENGTH_LONG).show();
            }
            // Finishing triggers onDestroy, which unbinds, so each bind lasts for one action.
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindPlayer() {
        Intent playerIntent = new Intent(this, HummPlayerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The return value records
        // whether a connection was made that onDestroy must release.
        bound = bindService(playerIntent, musicConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        removeConnections();
        super.onDestroy();
    }

    /**
     * Release resources
     */
    private void removeConnections() {
        // bound is set once bindService succeeds, even before the service connects. This guards
        // unbindService, which throws IllegalArgumentException for a connection that was never bound.
        if (bound) {
            unbindService(musicConnection);
        }
    }
}
