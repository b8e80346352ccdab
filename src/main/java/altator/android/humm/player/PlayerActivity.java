/*
 * Drives the player screen for the bound HummPlayerService. Buttons, seek bar, shuffle box and
 * queue send commands to the service, which reports state, time, duration and errors back through
 * the OnValueChanged callbacks. Binding starts in onCreate, but the listeners are attached only
 * once the activity is both resumed and connected, whichever comes last, and they are detached in
 * onPause. shownSong holds the song on screen, and checkNewSong compares it with the service's
 * song to redraw. The service's video is shown over the video area, made full screen, or minified
 * when the screen goes away.
 */
package altator.android.humm.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import humm.android.api.Model.Song;

import java.util.ArrayList;

import altator.android.humm.R;
import altator.android.humm.SongPopupMenuActivity;
import altator.android.humm.adapters.SongAdapter;
import altator.android.humm.youtubePlayerHelper.YTPlayerView;

/**
 * Player screen of the service's current song and queue. While it is in front the service's
 * video is laid over the video area; when it goes away the video is minified.
 */
public class PlayerActivity extends AppCompatActivity implements HummPlayerService.OnValueChanged {

    /**
     * Intent extra keys; openSongMenu uses KEY_SONG to pass the song to the menu activity.
     */
    public static final String KEY_SONG = "song";
    public static final String KEY_ID_USER = "id_user";
    public static final String KEY_PLAYLIST = "playlist";

    private HummPlayerService hummMusicService;
    /**
     * True only when bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean bound;
    /**
     * True between onResume and onPause; the service connection and the posted video task both
     * check it.
     */
    private boolean resumed;
    /**
     * True while the user drags the seek bar, so time updates from the service do not move the
     * thumb under the finger.
     */
    private boolean seeking;
    private boolean fullScreen;
    /**
     * The song last drawn by updateUI, compared by reference with the service's current song.
     */
    private Song shownSong;

    private View videoArea;
    private ImageView coverImageView;
    private TextView titleTextView, artistTextView, timeTextView, durationTextView;
    private ImageButton playPauseButton;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private CheckBox shuffleCheckBox;
    private ListView queueListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoArea = findViewById(R.id.playerVideoArea);
        coverImageView = (ImageView) findViewById(R.id.playerCoverImageView);
        titleTextView = (TextView) findViewById(R.id.playerTitleTextView);
        artistTextView = (TextView) findViewById(R.id.playerArtistTextView);
        timeTextView = (TextView) findViewById(R.id.playerTimeTextView);
        durationTextView = (TextView) findViewById(R.id.playerDurationTextView);
        playPauseButton = (ImageButton) findViewById(R.id.playerPlayPauseButton);
        progressBar = (ProgressBar) findViewById(R.id.playerProgressBar);
        seekBar = (SeekBar) findViewById(R.id.playerSeekBar);
        shuffleCheckBox = (CheckBox) findViewById(R.id.playerShuffleCheckBox);
        queueListView = (ListView) findViewById(R.id.playerQueueListView);

        View.OnClickListener buttonsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the service connects.
                if (hummMusicService == null)
                    return;
                // The final branch covers the menu button, the only other view using this
                // listener; both full screen and the menu need a shown song.
                if (v.getId() == R.id.playerPlayPauseButton)
                    hummMusicService.playPause();
                else if (v.getId() == R.id.playerNextButton)
                    hummMusicService.nextSong();
                else if (v.getId() == R.id.playerPreviousButton)
                    hummMusicService.previousSong();
                else if (v.getId() == R.id.playerFullScreenButton && shownSong != null)
                    toggleFullScreen();
                else if (shownSong != null)
                    openSongMenu(shownSong);
                // Runs after every command, so a change of song is drawn and the loading state
                // shown.
                checkNewSong();
            }
        };
        playPauseButton.setOnClickListener(buttonsListener);
        findViewById(R.id.playerNextButton).setOnClickListener(buttonsListener);
        findViewById(R.id.playerPreviousButton).setOnClickListener(buttonsListener);
        findViewById(R.id.playerMenuButton).setOnClickListener(buttonsListener);
        findViewById(R.id.playerFullScreenButton).setOnClickListener(buttonsListener);

        shuffleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (hummMusicService != null)
                    hummMusicService.setShuffle(isChecked);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag by the user updates the time text here; progress from the service
                // already writes it in getCurrentTime.
                if (fromUser)
                    timeTextView.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek goes to the service once, on release, with the bar's value, on the same
                // scale as the duration set as the bar's maximum.
                seeking = false;
                if (hummMusicService != null)
                    hummMusicService.seekTo(seekBar.getProgress());
            }
        });

        queueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hummMusicService != null) {
                    // Queue rows map directly to queue positions because this list has no header.
                    hummMusicService.playSongAtPosition(position);
                    checkNewSong();
                }
            }
        });
        queueListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the song menu for that row, with or without the service.
                openSongMenu((Song) parent.getItemAtPosition(position));
                return true;
            }
        });

        // Play/pause and seeking stay disabled until a song is known to be loaded.
        disableButtons();
        // BIND_AUTO_CREATE creates the service if it is not running; the result is kept for
        // onDestroy.
        bound = bindService(new Intent(this, HummPlayerService.class), musicConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            hummMusicService = ((HummPlayerService.HummMusicBinder) service).getService();
            // If the connection arrives before onResume, attaching waits for onResume.
            if (resumed)
                attachToService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Null makes every button handler return early until the service connects again.
            hummMusicService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // If the service connected before this resume, attaching happens here.
        if (hummMusicService != null)
            attachToService();
    }

    /**
     * The service keeps one listener of each kind, so the screen in front sets them on resume and
     * clears them on pause.
     */
    private void attachToService() {
        // From here on, this activity receives the state, time, duration and error callbacks.
        hummMusicService.setChangedListener(this);
        hummMusicService.setOnPlayerInitializedListener(new HummPlayerService.OnPlayerInitialized() {
            @Override
            public void playerInitialized(MediaPlayer mp) {
                // A newly prepared player redraws the screen and asks for the duration, which
                // comes back through getDuration.
                updateUI();
                hideProgressBar();
                hummMusicService.getDuration();
            }
        });
        updateUI();
        if (shownSong != null) {
            hummMusicService.getDuration();
            // Posting waits until the video area has been laid out, so its position is known; the
            // task checks resumed again because the activity may have paused in the meantime.
            videoArea.post(new Runnable() {
                @Override
                public void run() {
                    if (resumed && hummMusicService != null)
                        hummMusicService.showVideo(videoAreaTop());
                }
            });
        }
    }

    /** Top of the video area, measured from the top of the space the overlay window uses. */
    private int videoAreaTop() {
        int[] location = new int[2];
        videoArea.getLocationOnScreen(location);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // A video area at screen y 300, with the visible frame starting at y 75, gives 225.
        return location[1] - frame.top;
    }

    @Override
    protected void onPause() {
        // Cleared first so that a pending video task does not show the video after pausing;
        // full-screen state is dropped as well.
        resumed = false;
        fullScreen = false;
        if (hummMusicService != null) {
            hummMusicService.setChangedListener(null);
            hummMusicService.setOnPlayerInitializedListener(null);
            // The video is minified only when there is a current song to show.
            if (hummMusicService.getCurrentSong() != null)
                hummMusicService.showVideoMinified();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (bound)
            unbindService(musicConnection);
        super.onDestroy();
    }

    /** Back leaves the full-screen video first. */
    @Override
    public void onBackPressed() {
        if (fullScreen)
            toggleFullScreen();
        else
            super.onBackPressed();
    }

    /** The video goes full screen, or back over the video area. */
    private void toggleFullScreen() {
        // The full-screen size comes from the video area's current width and height.
        fullScreen = !fullScreen;
        if (fullScreen)
            hummMusicService.fullScreenVideo(videoArea.getWidth(), videoArea.getHeight());
        else
            hummMusicService.showVideo(videoAreaTop());
    }

    private void openSongMenu(Song song) {
        Intent intent = new Intent(this, SongPopupMenuActivity.class);
        intent.putExtra(KEY_SONG, song);
        startActivity(intent);
    }

    /** After a change of song the screen shows it and waits, with the progress bar, until it plays. */
    private void checkNewSong() {
        // This is a reference comparison, so any other Song object, including null, counts as a
        // change.
        if (hummMusicService != null && hummMusicService.getCurrentSong() != shownSong) {
            updateUI();
            showProgressBar();
            disableButtons();
            // Progress and time restart at 0:00 for the new song.
            seekBar.setProgress(0);
            timeTextView.setText(formatTime(0));
        }
    }

    public void updateUI() {
        if (hummMusicService == null)
            return;
        shownSong = hummMusicService.getCurrentSong();
        // A copy, so songs queued from the song menu do not change the list under the ListView.
        ArrayList<Song> queue = new ArrayList<>(hummMusicService.getPlaylist());
        // Each call builds a new adapter that marks shownSong in the copied queue.
        queueListView.setAdapter(new SongAdapter(this, queue, shownSong, hummMusicService));
        shuffleCheckBox.setChecked(hummMusicService.isShuffle());
        playPauseButton.setImageResource(hummMusicService.isPlaying() ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp);
        // With no current song the buttons stay disabled and the labels keep their last values.
        if (shownSong == null) {
            disableButtons();
            return;
        }
        enableButtons();
        titleTextView.setText(shownSong.getTitle());
        artistTextView.setText(shownSong.getArtistName());
        // An empty or missing cover leaves the previous image in place.
        if (!TextUtils.isEmpty(shownSong.getPlaylistCover()))
            Picasso.with(this).load(shownSong.getPlaylistCover()).into(coverImageView);
        // indexOf gives -1 when the song is not in the queue, and the selection is then left
        // unchanged.
        if (queue.indexOf(shownSong) >= 0)
            queueListView.setSelection(queue.indexOf(shownSong));
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /** Play/pause and seeking wait for a loaded song; next, previous and the queue stay usable. */
    public void disableButtons() {
        playPauseButton.setEnabled(false);
        seekBar.setEnabled(false);
    }

    public void enableButtons() {
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
    }

    private static String formatTime(int seconds) {
        // Minutes and zero-padded seconds: 125 gives 2:05, and 59 gives 0:59.
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void getCurrentState(YTPlayerView.PlayerState state) {
        // Each state report first checks for a new song. Playing or paused means the song has
        // loaded, so loading ends and the controls are enabled.
        checkNewSong();
        if (state == YTPlayerView.PlayerState.PLAYING || state == YTPlayerView.PlayerState.PAUSED) {
            hideProgressBar();
            enableButtons();
        }
        playPauseButton.setImageResource(hummMusicService.isPlaying() ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp);
    }

    @Override
    public void getCurrentTime(int time) {
        if (!seeking) {
            // time is divided by 1000 to match the bar's scale: 83500 gives progress 83 and the
            // text 1:23.
            seekBar.setProgress(time / 1000);
            timeTextView.setText(formatTime(time / 1000));
        }
    }

    @Override
    public void getDuration(int duration) {
        // The duration is used as it is, so both the bar's maximum and formatTime treat it as
        // seconds.
        seekBar.setMax(duration);
        durationTextView.setText(formatTime(duration));
    }

    @Override
    public void onError(YTPlayerView.PlayerError error) {
        hideProgressBar();
        // The message names the song only when one is shown.
        if (shownSong != null)
            Toast.makeText(this, getString(R.string.error_playing_video) + " " + shownSong.getTitle(), Toast.LENGTH_LONG).show();
    }
}
