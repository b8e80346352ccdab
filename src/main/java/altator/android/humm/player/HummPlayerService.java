/*
 * Plays songs by loading each one's video id into an embedded YouTube player whose WebView lives
 * in a system overlay window, so playback runs outside any activity. Clients bind to get the
 * service, hand it a playlist and a start position, and then steer it through the public playback
 * methods, while currentPosition and currentSong track where it is. Player callbacks, the
 * notification buttons (through broadcasts) and phone-call state changes all feed back into the
 * same play, pause and next-song paths. Each player state change rebuilds a foreground
 * notification from the current song and a cover bitmap that Picasso loads asynchronously. The
 * overlay can be hidden at zero size, shown as a strip, shrunk to a draggable corner box or
 * stretched to the screen, and a player error starts a background YouTube search for a replacement
 * video.
 */
package altator.android.humm.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import humm.android.api.Model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import altator.android.humm.HummActivity;
import altator.android.humm.R;
import altator.android.humm.player.youtube.YoutubePlayerActivity;
import altator.android.humm.youtubePlayerHelper.OnYoutubePlayerListener;
import altator.android.humm.youtubePlayerHelper.YTPlayerView;

/**
 * Bound service whose onCreate builds the overlay player first, so every public playback method
 * dereferences ytPlayerView and webView without null checks.
 */
public class HummPlayerService extends Service {

    /**
     * These action strings are both the PendingIntent actions fired by the notification buttons
     * and the filter actions of the dynamically registered receiver, so the two must stay
     * identical.
     */
    public static String PLAY_PAUSE_ACTION = "altator.android.humm.actions.PLAYPAUSE";
    public static String NEXT_ACTION = "altator.android.humm.actions.NEXT";
    public static String PREVIOUS_ACTION = "altator.android.humm.actions.PREVIOUS";
    public static String CANCEL_ACTION =  "altator.android.humm.actions.CANCEL";
    /**
     * Each call to createNotification reposts under this id, which replaces the previous
     * notification instead of stacking a new one.
     */
    public static int NOTIFICATION_ID = 1;

    /**
     * Replaced wholesale by setPlaylist, emptied by stop, and indexed by currentPosition
     * everywhere a song is chosen.
     */
    private ArrayList<Song> playlist = new ArrayList<>();

    private Song currentSong;

    private final IBinder musicBind = new HummMusicBinder();

    /**
     * Index into playlist; the setters store it without any bounds check, so get() throws later if
     * it is out of range.
     */
    private int currentPosition;
    /**
     * Set false when setCurrentSong receives a song equal to the current one, and true when the
     * song really changes.
     */
    private boolean isNewSong = true;
    /**
     * Filled by the Picasso target after the download finishes, so a notification built before
     * that shows the previous cover or none.
     */
    private Bitmap songCover;
    /** Picasso keeps its targets weakly, so the cover's target is held here while it loads. */
    private Target coverTarget;
    /**
     * When true, nextSong and previousSong jump to a random index, which can be the current one,
     * instead of stepping by one.
     */
    private boolean shuffle;

    private PhoneStateListener phoneStateListener;

    /**YOUTUBE PLAYER*/
    private YTPlayerView ytPlayerView;
    private OnPlayerInitialized playerInitializedListener;
    private WebView webView;
    private LayoutParams params;
    private LayoutParams playerButtonParams;
    private LayoutParams trashButtonParams;
    private Point screenSize;
    private ImageView trashImageView;
    private ImageView playerImageView;

    /**
     * Set in the ringing branch of the call listener and read in the idle branch to decide whether
     * to resume after a call.
     */
    private boolean wasPlaying = false;
    private OnValueChanged changedListener;

    /**
     * Receiver in order to get broadcasts
     */
    private BroadcastReceiver receiver;

    /**
     * Window Manager
     */
    private WindowManager wm;
    /**
     * Keeps showVideoMinified from reinstalling the drag listener and resetting the box position
     * on repeated calls; showVideo(int) clears it.
     */
    private boolean isVideoSmall = false;

    public void setChangedListener(OnValueChanged changedListener) {
        this.changedListener = changedListener;
    }

    public HummPlayerService() {
    }

    @Override
    public void onCreate() {
        // createFloatView must run before the listener and receiver are set up, because their
        // callbacks call methods on ytPlayerView.
        super.onCreate();
        createFloatView();
        initTelephonyManager();
        initReceiver();
        shuffle = false;
    }

    private void initTelephonyManager() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // On ringing, a playing video is paused and isPlaying() is stored in wasPlaying;
                // the idle branch resumes only when that stored value is true.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (ytPlayerView.isPlayingVideo()){
                        pause();
                        wasPlaying = isPlaying();
                   }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Clearing the flag after resuming means a later idle state without a new
                    // ringing event does not restart playback.
                    if (wasPlaying) {
                        play();
                        wasPlaying = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // Off-hook pauses without touching wasPlaying, so whether playback resumes at
                    // idle depends only on what the ringing branch stored.
                    if (ytPlayerView.isPlayingVideo())
                        pause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // The same listener object is unregistered in onDestroy with LISTEN_NONE, which is why it
        // is kept in a field.
        TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * The receiver is registered at runtime rather than in the manifest, so notification buttons
     * only work while this service instance exists; onDestroy unregisters it.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(PLAY_PAUSE_ACTION);
        filter.addAction(CANCEL_ACTION);
        filter.addAction(NEXT_ACTION);
        filter.addAction(PREVIOUS_ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each action string matches exactly one of these independent checks, so one
                // broadcast runs exactly one handler.
                if(intent.getAction().equals(PLAY_PAUSE_ACTION)){
                    playPause();
                }
                if (intent.getAction().equals(CANCEL_ACTION)) {
                    cancelNotification();
                }
                if (intent.getAction().equals(NEXT_ACTION)) {
                    nextSong();
                }
                if (intent.getAction().equals(PREVIOUS_ACTION)) {
                    previousSong();
                }

            }
        };
        this.registerReceiver(receiver, filter);
    }

    public void setOnPlayerInitializedListener(OnPlayerInitialized listener){
        playerInitializedListener = listener;
    }

    /**
     * The web-based player has no MediaPlayer, so listeners always receive null and must treat the
     * call only as a ready signal.
     */
    private void playerReady() {
        if (playerInitializedListener != null)
            playerInitializedListener.playerInitialized(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }


    /**
     * If loadVideo throws, the user sees a toast naming the current song's title and the service
     * moves on to the next song.
     */
    public void playSongFromURL(String url, boolean isInitialSong) {
        try {
            ytPlayerView.loadVideo(url);
        } catch (Exception e) {
            Log.d("DEBUG", "exception" +e.getLocalizedMessage());
            e.printStackTrace();
            Toast.makeText(HummPlayerService.this, getString(R.string.error_playing_video) + " " + currentSong.getTitle(), Toast.LENGTH_LONG).show();
            nextSong();
        }
    }


    @Override
    public void onDestroy() {
        // Teardown follows the setup order of onCreate: leave the foreground, stop call-state
        // updates, unregister the receiver, then remove the overlay windows.
        stopForeground(true);
        TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        unregisterReceiver(receiver);
        wm.removeView(trashImageView);
        wm.removeView(playerImageView);
        // The webView window may already be detached by deleteFloatView; a null window token shows
        // that, and calling removeView on a detached view would throw.
        if (webView.getWindowToken() != null) {
            wm.removeView(webView);
        }
    }

    private void createNotification() {
        // The tap action reopens HummActivity with the current playlist as an extra;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent so the list stays
        // current.
        Intent notIntent = new Intent(this, HummActivity.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notIntent.putParcelableArrayListExtra(PlayerActivity.KEY_PLAYLIST, playlist);
        PendingIntent pendInt = PendingIntent.getActivity(this, 0,
                notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // All four broadcast PendingIntents share request code 1 but have different actions, and
        // intent equality includes the action, so they stay separate and do not overwrite each
        // other.
        Intent playPauseTrackIntent = new Intent(PLAY_PAUSE_ACTION);

        PendingIntent playPauseTrackPendingIntent = PendingIntent.getBroadcast(this, 1, playPauseTrackIntent, 0);

        Intent nextIntent = new Intent(NEXT_ACTION);

        PendingIntent nextSongPendingIntent = PendingIntent.getBroadcast(this, 1, nextIntent, 0);

        Intent previousIntent = new Intent(PREVIOUS_ACTION);

        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(this, 1, previousIntent, 0);

            Intent cancelIntent = new Intent(CANCEL_ACTION);

        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 1, cancelIntent, 0);


            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigLargeIcon(songCover);
        style.bigPicture(songCover);
        style.setBigContentTitle(currentSong.getTitle());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendInt).setSmallIcon(R.drawable.ic_humm_fav_vector).setLargeIcon(songCover).setTicker(currentSong.getTitle()).setOngoing(true)
                .setContentTitle(currentSong.getArtistName())
                .setContentText(currentSong.getTitle());


            // The play button icon reflects the player state at build time, which is why
            // onChangeState rebuilds the whole notification on every state change.
            RemoteViews expandedView = new RemoteViews(getPackageName(),
                R.layout.notification_expanded_layout);
            expandedView.setImageViewBitmap(R.id.notificationExpandedImageView, songCover);
            if (ytPlayerView.isPlayingVideo()) {
                expandedView.setImageViewResource(R.id.notificationExpandedPlayButton, R.drawable.ic_pause_black_24dp);
            } else
                expandedView.setImageViewResource(R.id.notificationExpandedPlayButton, R.drawable.ic_play_arrow_black_24dp);
            expandedView.setTextViewText(R.id.notificationExpandedTitle,
                currentSong.getTitle());

                expandedView.setTextViewText(R.id.notificationExpandedSubtitle,
                currentSong.getArtistName());
                expandedView.setOnClickPendingIntent(R.id.notificationExpandedPlayButton, playPauseTrackPendingIntent);
                expandedView.setOnClickPendingIntent(R.id.notificationExpandedNextButton, nextSongPendingIntent);
                expandedView.setOnClickPendingIntent(R.id.notificationExpandedPreviousButton, previousPendingIntent);
                expandedView.setOnClickPendingIntent(R.id.notificationExpandedCloseButton, cancelPendingIntent);


        // The compact layout shows title and artist on one line, for example "Hello [Adele]", with
        // the same four button actions as the expanded layout.
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notification_layout);
        contentView.setImageViewBitmap(R.id.notificationImageView, songCover);
        if (ytPlayerView.isPlayingVideo()) {
            contentView.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_pause_black_24dp);
        } else
            contentView.setImageViewResource(R.id.notificationPlayButton, R.drawable.ic_play_arrow_black_24dp);
        contentView.setTextViewText(R.id.notificationTitle,
                currentSong.getTitle() + " [" + currentSong.getArtistName() + "]");

        contentView.setOnClickPendingIntent(R.id.notificationPlayButton, playPauseTrackPendingIntent);
        contentView.setOnClickPendingIntent(R.id.notificationNextButton, nextSongPendingIntent);
        contentView.setOnClickPendingIntent(R.id.notificationPreviousButton, previousPendingIntent);
        contentView.setOnClickPendingIntent(R.id.notificationCloseButton, cancelPendingIntent);

        // Assigning contentView and bigContentView on the built Notification replaces the
        // builder's default layouts with the two custom RemoteViews.
        Notification not = builder.build();
        not.contentView = contentView;
        not.bigContentView = expandedView;

        startForeground(NOTIFICATION_ID, not);
    }

    public void cancelNotification() {
        // Removes the notification and leaves the foreground state but does not pause the player,
        // so audio keeps going.
        stopForeground(true);
    }

    /**
     * Needs currentPosition to be a valid index into the new list; the two-argument overload sets
     * it first. A null list only shows a toast and keeps the old playlist.
     */
    public void setPlaylist(ArrayList<Song> playlist) {
        if (playlist != null) {
            this.playlist = playlist;

            setCurrentSong(this.playlist.get(currentPosition));
            playSong(currentSong.getYoutubeId());
        } else Toast.makeText(this, R.string.no_songs, Toast.LENGTH_LONG).show();
    }

    public void setPlaylist(ArrayList<Song> playlist, int newCurrentPosition) {
        // The position must be stored before delegating, because setPlaylist reads currentPosition
        // immediately to choose the song.
        this.currentPosition = newCurrentPosition;
        setPlaylist(playlist);
    }

    private void setCurrentSong(final Song currentSong) {
        // An equal song only clears isNewSong and keeps the old cover; a null song changes
        // nothing, not even isNewSong.
        if ((currentSong != null) && (this.currentSong != null) && (currentSong.equals(this.currentSong))) {
            isNewSong = false;
        }
        else if(currentSong != null){
            isNewSong = true;
            this.currentSong = currentSong;

            // A failed load leaves songCover untouched, so the notification keeps showing the
            // previous song's cover.
            final Target target = coverTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    songCover = bitmap;

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Picasso's into() must run on the main thread, and setCurrentSong can also be reached
            // from player and task callbacks, so the load is posted to the main looper.
            Handler uiHandler  = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable(){
                @Override
                public void run(){
                    Picasso.with(HummPlayerService.this).load(currentSong.getPlaylistCover()).noFade().into(target);
                }
            });

            }
    }

    /**
     * Does nothing at the last index, even in shuffle mode. For example, with 5 songs position 4
     * stays put, while position 2 moves to 3, or to any of 0 to 4 when shuffled.
     */
    public void nextSong() {
        if (playlist != null && currentPosition < playlist.size() - 1) {
            if (shuffle) {
                currentPosition = new Random().nextInt(playlist.size());
            } else
                currentPosition++;
            setCurrentSong(this.playlist.get(currentPosition));
            playSong(currentSong.getYoutubeId());
        }

    }

    /**
     * Mirrors nextSong: position 0 is a no-op even in shuffle mode, and otherwise the index steps
     * back by one or is drawn at random.
     */
    public void previousSong() {
        if (playlist != null && currentPosition > 0) {
            if (shuffle) {
                currentPosition = new Random().nextInt(playlist.size());
            } else
                currentPosition--;
            setCurrentSong(this.playlist.get(currentPosition));
            playSong(currentSong.getYoutubeId());
        }
    }

    /**
     * The position is not range-checked, so an index outside the playlist throws from get() before
     * anything plays.
     */
    public void playSongAtPosition(int position) {
        currentPosition = position;
        setCurrentSong(this.playlist.get(currentPosition));
        playSong(currentSong.getYoutubeId());
    }


    public void seekTo(int mSeek) {
        // The value is passed to the player as seconds; true lets the player request data beyond
        // what it has buffered.
        ytPlayerView.seekToSeconds(mSeek, true);
    }

    public void play() {
        ytPlayerView.playVideo();
    }

    public void pause() {
        ytPlayerView.pauseVideo();
    }

    public void playPause() {
        // Without a current song the call does nothing, so a notification tap before any song was
        // chosen is ignored.
        if (getCurrentSong() != null) {
            if (ytPlayerView.isPlayingVideo()) {
                pause();
            } else play();
        }
    }

    public boolean isPlaying() {
        return ytPlayerView.isPlayingVideo();
    }

    public void stop() {
        // Only the list is emptied; currentSong and currentPosition keep their old values.
        ytPlayerView.stopVideo();
        playlist = new ArrayList<>();
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public boolean isNewSong() {
        return isNewSong;
    }

    /**
     * Returns nothing itself; the duration arrives later through OnYoutubePlayerResultListener,
     * which forwards it to changedListener.getDuration.
     */
    public void getDuration() {
        ytPlayerView.getDuration();
    }

    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    public void addSongToQueue(Song song){
        playlist.add(song);
    }

    /**
     * Inserts right after the current song. For example, with 5 songs at position 2 it goes to
     * index 3; at the last position it is appended, which has the same effect.
     */
    public void addSongNext(Song song) {
        if (currentPosition < playlist.size()-1)
            playlist.add(currentPosition+1, song);
        else
            playlist.add(song);
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void setCurrentPosition(int currentPosition) {
        // Only moves the index; currentSong and playback stay as they are until the next play
        // call.
        this.currentPosition = currentPosition;
    }

    public void deleteFloatView() {
        // Detaches the overlay window completely; the show and hide methods reattach it through
        // attachVideo.
        wm.removeView(webView);
    }

    public class HummMusicBinder extends Binder {
        /**
         * Lets a bound client call the service's public methods directly, which works because it
         * runs in the same process.
         */
        public HummPlayerService getService() {
            return HummPlayerService.this;
        }
    }

    public interface OnPlayerInitialized{
        void playerInitialized(MediaPlayer mp);
    }

    public interface OnValueChanged{
        /**
         * Relays player events to a single listener; each call site checks for null, so the
         * listener is optional.
         */
        void getCurrentState(YTPlayerView.PlayerState state);
        void getCurrentTime(int time);
        void getDuration(int duration);
        void onError(YTPlayerView.PlayerError error);
    }

    /**
     * Create the float view given the layout the specific width and height the color and the transparency
     */
    private void createFloatView(){
        Log.d("DEBUG", "creatingFloatingView...");

        // The first listener drives playlist progress and the notification; the second only
        // reports duration results.
        ytPlayerView = new YTPlayerView(this, new OnYoutubePlayerListener() {
            @Override
            public void onPlayerLoaded() {

            }

            @Override
            public void onPlayerFailedToLoad() {

            }

            @Override
            public void onChangeState(YTPlayerView.PlayerState newState) {
                // nextSong runs first, so currentSong is already the new song when the
                // notification is rebuilt below, although its cover may still be loading.
                if (newState == YTPlayerView.PlayerState.ENDED) {
                    nextSong();
                }
                if (changedListener != null)
                    changedListener.getCurrentState(newState);
                if (currentSong != null)
                    createNotification();
            }

            @Override
            public void onPlayerReady(String videoId) {
                playerReady();
            }

            @Override
            public void onPlayTime(int millis) {
                if (changedListener != null)
                    changedListener.getCurrentTime(millis);
            }

            @Override
            public void onError(YTPlayerView.PlayerError error) {
                // Searches by title and artist on the thread pool; onPostExecute loads the found
                // id, or skips to the next song when nothing was found.
                SearchVideoTask searchVideoTask = new SearchVideoTask();
                searchVideoTask.setPlaySong(false);
                searchVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentSong.getTitle(), currentSong.getArtistName(), currentSong.get_id());
                if (changedListener != null)
                    changedListener.onError(error);
            }
        }, new YTPlayerView.OnYoutubePlayerResultListener() {
            @Override
            public void getDuration(int duration) {
                if (changedListener != null)
                    changedListener.getDuration(duration);
            }
        });

        // This WebView, not ytPlayerView itself, is what gets added to the window manager and
        // resized by every show and hide method.
        webView = ytPlayerView.getWebView();

        trashImageView = new ImageView(this);
        trashImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_forever_black_24dp));
        trashImageView.setBackgroundResource(R.color.holo_red_light);
        trashImageView.setAlpha(.9f);
        trashButtonParams = new LayoutParams();
        // TYPE_SYSTEM_ALERT windows require the overlay permission. NOT_FOCUSABLE keeps key input
        // going to the window below, and NOT_TOUCH_MODAL passes touches outside the view to
        // windows behind it.
        trashButtonParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        trashButtonParams.format = PixelFormat.RGBA_8888;
        trashButtonParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;

        playerImageView = new ImageView(this);
        playerImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_flip_to_front_black_24dp));
        playerImageView.setBackgroundResource(R.color.holo_red_light);
        playerImageView.setAlpha(.9f);
        playerButtonParams = new LayoutParams();
        playerButtonParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        playerButtonParams.format = PixelFormat.RGBA_8888;
        playerButtonParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        playerButtonParams.gravity = Gravity.TOP;

        // Also used by onDestroy and the show and hide methods, so all of them add, update and
        // remove windows through this single manager.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new LayoutParams();
        params.type = LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP;
        // A zero size keeps the WebView attached and playing but invisible until a show method
        // gives it real dimensions.
        params.width = 0;
        params.height = 0;
        trashButtonParams.width = 0;
        trashButtonParams.height = 0;
        playerButtonParams.width = 0;
        playerButtonParams.height = 0;

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        trashButtonParams.x = 0;
        trashButtonParams.width = LayoutParams.MATCH_PARENT;
        trashButtonParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // Places the trash bar at the bottom edge. For example, a 1920 px tall screen with 50 dp
        // at density 3 (150 px) gives y = 1770, which the drop test compares against.
        trashButtonParams.y = screenSize.y - trashButtonParams.height;
        // Both bars start hidden and only become visible while the minified video is dragged.
        trashImageView.setVisibility(View.GONE);

        playerButtonParams.x = 0;
        playerButtonParams.width = LayoutParams.MATCH_PARENT;
        playerButtonParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        playerButtonParams.y = 0;
        playerImageView.setVisibility(View.GONE);


        wm.addView(trashImageView, trashButtonParams);
        wm.addView(playerImageView, playerButtonParams);


        // The webView window is added last, after the two drop-target bars.
        wm.addView(webView, params);

    }

    public void showVideo(final int y) {

        // A listener that returns false does not consume touches, so the WebView handles them
        // normally and the strip cannot be dragged.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        params.width = LayoutParams.MATCH_PARENT;
        Resources r = getResources();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
        params.y = y;
        attachVideo();
        wm.updateViewLayout(webView, params);
        // Clearing the flag makes the next showVideoMinified call reinstall the drag listener and
        // recompute the corner box.
        isVideoSmall = false;
    }


    private void attachVideo() {
        // A null window token means the view is detached, and adding an attached view again would
        // throw, so the add only happens in that case.
        if (webView.getWindowToken() == null) {
            wm.addView(webView, params);
        }
    }

    public void showVideoMinified() {

        // Runs before the flag check, so a call while already minified still reattaches a view
        // that was dropped on the trash bar.
        attachVideo();

        if (!isVideoSmall) {
            // Drag handling: dropping on the trash bar closes the view, dropping on the top bar opens the player
            webView.setOnTouchListener(new View.OnTouchListener() {

                // The raw touch position and window position are captured at ACTION_DOWN, so each
                // move is measured from the drag start rather than added up from event to event.
                int paramX, paramY, lastX, lastY;

                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            paramX = params.x;
                            paramY = params.y;
                            break;

                        case MotionEvent.ACTION_UP:

                            // The finger's raw y plus the view height is compared to the trash
                            // bar's top. For example, with the bar at 1770 and a 450 px view,
                            // releasing below y 1320 pauses and removes the window.
                            if (event.getRawY() + webView.getHeight() > trashButtonParams.y) {
                                pause();
                                deleteFloatView();
                            }
                            // Dropping with the window's top within the top bar's height opens the
                            // full player; NEW_TASK is required to start an activity from a
                            // service context.
                            if (params.y < playerButtonParams.height) {
                                Intent playerIntent = new Intent(HummPlayerService.this, YoutubePlayerActivity.class);
                                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(playerIntent);
                            }

                            trashImageView.setVisibility(View.GONE);
                            playerImageView.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_MOVE:

                            // For example, a touch down at (500, 1000) with the window at (300,
                            // 1200), then a move to (450, 900), gives dx -50 and dy -100, so the
                            // window goes to (250, 1100).
                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;

                            params.x = paramX + dx;
                            params.y = paramY + dy;

                            wm.updateViewLayout(webView, params);
                            // The bars turn darker_gray while the drop would trigger their action
                            // and return to red otherwise, matching the tests in ACTION_UP.
                            if (isVideoSmall) {
                                trashImageView.setVisibility(View.VISIBLE);
                                playerImageView.setVisibility(View.VISIBLE);
                                if (event.getRawY() + webView.getHeight() > trashButtonParams.y)
                                    trashImageView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                                else trashImageView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
                                if (params.y < playerButtonParams.height)
                                    playerImageView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                                else playerImageView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
                            }
                            break;
                    }
                    // Consuming every event keeps the WebView from reacting to touches while it is
                    // the draggable box.
                    return true;
                }
            });


            Resources r = getResources();
            // This local shadows the wm field but comes from the same service context.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, r.getDisplayMetrics());
            // Anchors the box at the bottom right. For example, at 1080 x 1920 px and density 3, a
            // 600 x 450 px box lands at x 480 and y 1920 - 450 - 300 = 1170.
            params.x = width - params.width;
            params.y = height - params.height - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());

            wm.updateViewLayout(webView, params);

            isVideoSmall = true;
        }
    }

    public void hideVideo() {
        // A zero size hides the video while keeping it attached, so audio playback continues.
        params.width = 0;
        params.height = 0;

        attachVideo();
        wm.updateViewLayout(webView, params);
    }

    public void showVideo(){
        // Keeps the current x and y, so the 150 dp square appears wherever the window last was.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());

        attachVideo();
        wm.updateViewLayout(webView, params);
    }

    public void fullScreenVideo(int videoWidth, int videoHeight){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display.getSize excludes system decorations, so the navigation bar height is added to
        // the width to reach the screen edge.
        params.width = size.x + getNavigationBarHeight();
        params.height = size.y;

        attachVideo();
        wm.updateViewLayout(webView, params);
    }

    public int getNavigationBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; an identifier of 0 means it does not exist, and
        // the method then returns 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Takes a video id, not a URL, and leaves the song fields unchanged; callers update
     * currentSong first.
     */
    public void playSong(String idSong){
        ytPlayerView.loadVideo(idSong);
    }


    /**
     * Expects its parameters in the order title, artist, song id, and returns the first matching
     * video id or null.
     */
    private class SearchVideoTask extends AsyncTask<String, Void, String> {

        private boolean playSong;
        private boolean isInitialSong;
        private String idSong;

        public boolean isPlaySong() {
            return playSong;
        }

        public void setPlaySong(boolean playSong) {
            this.playSong = playSong;
        }

        public boolean isInitialSong (){
            return isInitialSong;
        }
        public void setIsInitialSong(boolean isInitialSong) {this.isInitialSong = isInitialSong;}

        @Override
        protected String doInBackground(String... params) {
            idSong = params[2];
            // The request initializer does nothing because the query is authorized by the API key
            // set on it below.
            YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new GsonFactory(), new HttpRequestInitializer() {
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setApplicationName(getString(R.string.app_name)).build();
            String videoId = null;
            try {
                YouTube.Search.List query = youtube.search().list("id,snippet");
                // Set developer key value
                query.setKey(HummActivity.YOUTUBE_API_KEY);

                query.setType("video");

                // The field mask trims the response to the few values needed, of which only the
                // video id is read.
                query.setFields("items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)");

                // For example, title "Hello" and artist "Adele" give "Hello Adele -cover", where
                // the minus excludes results containing the word cover.
                query.setQ(params[0] + " " +params[1] + " -cover");

                SearchListResponse response = query.execute();

                List<SearchResult> results = response.getItems();
                // Take the first search result
                for (Iterator<SearchResult> iterator = results.iterator(); iterator
                        .hasNext(); ) {
                    SearchResult result = iterator.next();
                    videoId = result.getId().getVideoId();
                    return videoId;
                }
            } catch (IOException e) {
                // A network or API failure is only logged, and the task then returns null, which
                // makes onPostExecute skip to the next song.
                e.printStackTrace();
                Log.e("ERROR", "youtube search exception : " + e.getLocalizedMessage());
            }
            return videoId;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so it can use the player directly: a found id replaces the
            // failed video, and null moves on to the next song.
            super.onPostExecute(s);
            if (s != null)
                ytPlayerView.loadVideo(s);
            else nextSong();
        }
    }
}
