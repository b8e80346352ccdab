/*
 * Exercises HummPlayerService through the WebView page it plays in. The test calls the bridge the
 * page's script would call, then reads back the last JavaScript the service evaluated. Before each
 * test a fresh service is bound and its private webView is read by reflection. The test then acts
 * through HummActivity's player bar, PlayerActivity, the foreground notification's layout or the
 * service itself. The helpers idle the main looper, so work posted by a click or an event has run
 * before anything is checked.
 */
package altator.android.humm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

import altator.android.humm.player.HummPlayerService;
import altator.android.humm.player.PlayerActivity;
import altator.android.humm.player.youtube.YoutubePlayerActivity;
import altator.android.humm.player.youtube.youtubeextractor.YoutubeExtractorPlayer;
import humm.android.api.Model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player service, its bar in HummActivity, PlayerActivity, the notification and the floating video. */
public class PlayerTest extends ServerTest {

    private Application app;
    /**
     * This is the service's WebView, shared by every helper here; it is assigned before each test.
     */
    private WebView web;

    @Before
    public void bindPlayerAndFindItsPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // bindPlayer must run first because it creates the service whose field is read next. If
        // the private field is not named webView, getDeclaredField throws and every test fails
        // here.
        bindPlayer();
        Field f = HummPlayerService.class.getDeclaredField("webView");
        f.setAccessible(true);
        web = (WebView) f.get(service);
    }

    /** An event from the player page, as its script sends it through the bridge. */
    void page(String name, int value) throws Exception {
        // This is the object registered under the name HummPlayer. Its event(String, int) method
        // is reached by reflection, so this signature must match it.
        Object bridge = shadowOf(web).getJavascriptInterface("HummPlayer");
        bridge.getClass().getMethod("event", String.class, int.class).invoke(bridge, name, value);
        // The bridge's work may be posted to the main looper; idling lets it reach the service and
        // the listeners before the caller checks.
        idle();
    }

    /** The last call made to the player page. */
    String js() {
        // Idling first lets posted evaluations run. Only the latest call is kept, so when one step
        // makes several calls, only the last can be asserted.
        idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    static String load(Song song) {
        // This is the call that starts a song: a song whose YouTube id is X gives loadVideo("X").
        return "loadVideo(\"" + song.getYoutubeId() + "\")";
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    View notification() {
        // Inflates the latest foreground notification's RemoteViews into a throwaway FrameLayout
        // so its views can be read and clicked. Each call builds new views, which is why the test
        // calls it again after every state change.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    void drag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions)
            web.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0));
        idle();
    }

    static int dp(int dp) {
        // Converts dp to pixels by the display density, truncating: at density 1.0, dp(200) is
        // 200, and at 1.5 it is 300.
        return (int) (dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    @Test
    public void playsAListFromTheBarTheNotificationAndThePlayerScreen() throws Exception {
        ArrayList<Song> list = songs("p1");
        HummActivity a = Robolectric.buildActivity(HummActivity.class).setup().get();
        View bar = a.findViewById(R.id.hummPlayerBar);
        // Starting a list loads its first song into the page at once.
        a.reproduceListSongs(list);
        assertEquals(load(list.get(0)), js());
        assertEquals(list.get(0).getTitle(), text(bar, R.id.playerBarTitle));
        // Only the page's state 1 report turns the notification's button into the pause icon;
        // clicking alone changes nothing until the page reports.
        page("state", 1);
        ImageView icon = (ImageView) notification().findViewById(R.id.notificationPlayButton);
        assertEquals(R.drawable.ic_pause_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The bar's play/pause sends pauseVideo(), but the notification switches to the play icon
        // only after the page answers with state 2.
        click(bar, R.id.playerBarPlayPause);
        assertEquals("pauseVideo()", js());
        page("state", 2);
        icon = (ImageView) notification().findViewById(R.id.notificationPlayButton);
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(bar, R.id.playerBarNext);
        assertEquals(list.get(1).getTitle(), text(bar, R.id.playerBarTitle));
        click(bar, R.id.playerBarPrevious);
        assertEquals(load(list.get(0)), js());
        // The notification's buttons move the same queue as the bar: from song 1, next loads song
        // 2.
        click(notification(), R.id.notificationNextButton);
        assertEquals(load(list.get(1)), js());
        click(notification(), R.id.notificationPlayButton);
        assertEquals("playVideo()", js());

        click(bar, R.id.playerBarInfo);
        // The info button only records an intent. PlayerActivity is built from that intent so it
        // receives the intent's extras.
        Intent open = next(a);
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        View screen = p.getWindow().getDecorView();
        idle();
        assertEquals(list.get(1).getTitle(), text(screen, R.id.playerTitleTextView));
        // On the player screen the video takes the full width of its layout.
        assertEquals(LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
        ListView queue = (ListView) p.findViewById(R.id.playerQueueListView);
        // All 3 songs are listed, and only the current one, at index 1, has its title in
        // holo_red_light.
        assertEquals(3, queue.getAdapter().getCount());
        int red = app.getResources().getColor(android.R.color.holo_red_light);
        assertEquals(red, ((TextView) row(queue, 1).findViewById(R.id.titleSongRow)).getCurrentTextColor());
        assertTrue(red != ((TextView) row(queue, 0).findViewById(R.id.titleSongRow)).getCurrentTextColor());
        // Duration is reported in seconds and time in milliseconds: 200 shows as 3:20, and 61000
        // shows as 1:01.
        page("duration", 200);
        page("time", 61000);
        assertEquals("1:01", text(screen, R.id.playerTimeTextView));
        assertEquals("3:20", text(screen, R.id.playerDurationTextView));
        SeekBar seek = (SeekBar) p.findViewById(R.id.playerSeekBar);
        seek.setProgress(90);
        // Only the release callback is fired here, and it sends the bar's progress unchanged as
        // seekTo(90,true).
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("seekTo(90,true)", js());
        // Shuffle is turned on and off again, so the next button below moves in order from song 2
        // to song 3.
        click(screen, R.id.playerShuffleCheckBox);
        assertTrue(service.isShuffle());
        click(screen, R.id.playerShuffleCheckBox);
        click(screen, R.id.playerNextButton);
        assertEquals(load(list.get(2)), js());
        // The progress bar shows while the new song loads and hides once the page reports state 1.
        assertEquals(View.VISIBLE, p.findViewById(R.id.playerProgressBar).getVisibility());
        page("state", 1);
        // playerReady reached the screen's OnPlayerInitialized listener, which asks for the duration
        assertEquals("reportDuration()", js());
        assertEquals(View.GONE, p.findViewById(R.id.playerProgressBar).getVisibility());
        click(screen, R.id.playerPreviousButton);
        assertEquals(load(list.get(1)), js());
        queue = (ListView) p.findViewById(R.id.playerQueueListView);
        queue.performItemClick(null, 0, 0);
        assertEquals(load(list.get(0)), js());
        assertEquals(list.get(0).getTitle(), text(screen, R.id.playerTitleTextView));
    }

    @Test
    public void emptyListSongMenuAndFullScreenLeaveThePlayerWorking() throws Exception {
        ArrayList<Song> list = songs("p1");
        HummActivity a = Robolectric.buildActivity(HummActivity.class).setup().get();
        // The list starts at position 1. The empty list that follows only shows the no_songs toast
        // and keeps the old queue, so next from position 1 loads song 3.
        a.reproduceListSongs(list, 1);
        a.reproduceListSongs(new ArrayList<Song>(), 0);
        assertEquals(app.getString(R.string.no_songs), ShadowToast.getTextOfLatestToast());
        service.nextSong();
        assertEquals(load(list.get(2)), js());

        // the song menu is destroyed after the screen under it has resumed, as on a device
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class).setup();
        View screen = c.get().getWindow().getDecorView();
        idle();
        // The menu's add-to-queue click happens while the player screen is paused. The checks
        // after the menu is destroyed show the screen still gets the page's events.
        click(screen, R.id.playerMenuButton);
        Intent open = next(c.get());
        c.pause();
        ActivityController<SongPopupMenuActivity> menu = Robolectric.buildActivity(SongPopupMenuActivity.class, open).setup();
        click(menu.get().getWindow().getDecorView(), R.id.addQueueSongPopupMenu);
        menu.pause();
        c.resume();
        menu.stop().destroy();
        click(screen, R.id.playerPreviousButton);
        page("state", 1);
        assertEquals("reportDuration()", js());
        page("duration", 200);
        assertEquals("3:20", text(screen, R.id.playerDurationTextView));

        // Full screen makes the video as tall as the display. Back then restores a height of 200
        // dp and full width, and it does not finish the activity.
        click(screen, R.id.playerFullScreenButton);
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        assertEquals(size.y, web.getLayoutParams().height);
        c.get().onBackPressed();
        assertEquals(dp(200), web.getLayoutParams().height);
        assertEquals(LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
        assertTrue(!c.get().isFinishing());
    }

    @Test
    public void floatingVideoIsMinifiedAndDraggedToTheBars() throws Exception {
        // The queue is set with no screen open. Pausing PlayerActivity moves the video into a
        // floating window of 200 by 150 dp.
        service.setPlaylist(songs("p2"), 0);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class).setup();
        idle();
        c.pause();
        LayoutParams lp = (LayoutParams) web.getLayoutParams();
        assertEquals(dp(200), lp.width);
        assertEquals(dp(150), lp.height);
        // Dragging the video from its own y to the top opens YoutubePlayerActivity. The start
        // comes from outside an activity, which requires FLAG_ACTIVITY_NEW_TASK.
        drag(lp.y, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // minified again while small: it stays where it was dropped
        service.showVideoMinified();
        assertEquals(0, ((LayoutParams) web.getLayoutParams()).y);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        wm.getDefaultDisplay().getSize(screen);
        // toY is the display height less 25 dp less the video's height, which puts the video at
        // the bottom, over the trash bar.
        drag(10, screen.y - dp(25) - web.getHeight()); // dropped on the trash bar
        // A drop on the trash bar pauses playback, removes the video from its parent and starts no
        // screen.
        assertEquals("pauseVideo()", js());
        assertNull(web.getParent());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Hiding the video leaves it in place with a height of 0.
        service.hideVideo();
        assertEquals(0, web.getLayoutParams().height);
        // Resuming the player screen puts the video back in the screen's layout at full width.
        c.resume();
        idle();
        assertTrue(web.getParent() != null);
        assertEquals(LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
        // the service's end takes its video, its two bars and its notification receiver with it
        int shown = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
        service.onDestroy();
        assertEquals(shown - 3, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        // No receiver may be left for NEXT_ACTION once the service is gone.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(HummPlayerService.NEXT_ACTION)).isEmpty());
    }

    /** The player by download links: a prefetch that finds nothing skips nothing; a song whose video is not found is skipped. */
    @Test
    public void extractorPlayerSkipsOnlyASongItCannotFind() throws Exception {
        ArrayList<Song> list = songs("p1");
        service.setPlaylist(list, 0);
        // A second player is built on the same service and works on the service's queue.
        YoutubeExtractorPlayer player = new YoutubeExtractorPlayer(app, service);
        player.extractYoutubeURLs(list); // no link nor video is found here (no network)
        // Each song logs one ERROR when its lookup fails. The test waits for one per song so that
        // every prefetch has ended.
        await(() -> ShadowLog.getLogsForTag("ERROR").size() == list.size());
        // Settling gives any skip the time to run. The current song staying the first shows that a
        // failed prefetch moves nothing.
        settle();
        assertEquals(list.get(0), service.getCurrentSong());
        // This song has only an _id and a title. Playing it finds no video, and the service moves
        // one past its current position, from song 1 to song 2.
        player.playSong(new Gson().fromJson("{\"_id\":\"s0\",\"title\":\"No Video\"}", Song.class), false);
        await(() -> list.get(1).equals(service.getCurrentSong()));
    }

    @Test
    public void queueStopsAtItsEndsAndTakesQueuedSongs() throws Exception {
        ArrayList<Song> list = songs("p1"), more = songs("p2");
        // From position 1, the page's end report (state 0) loads the next song, song 3.
        service.setPlaylist(list, 1);
        page("state", 0);
        assertEquals(load(list.get(2)), js());
        // At the last song, both next and the end report pause instead of wrapping round, and the
        // current song stays song 3.
        service.pause();
        service.nextSong();
        page("state", 0);
        assertEquals("pauseVideo()", js());
        assertEquals(list.get(2), service.getCurrentSong());
        // At the first song, previous likewise pauses and stays on song 1.
        service.playSongAtPosition(0);
        service.pause();
        service.previousSong();
        assertEquals("pauseVideo()", js());
        assertEquals(list.get(0), service.getCurrentSong());

        // addSongNext inserts right after the current song, at index 1. addSongToQueue appends to
        // the end: the queue of 3 plus 1 puts it at index 4.
        service.addSongNext(more.get(0));
        service.addSongToQueue(more.get(1));
        assertEquals(more.get(0), service.getPlaylist().get(1));
        assertEquals(more.get(1), service.getPlaylist().get(4));
        // With the current song last, at index 4, adding a song already queued appends it again at
        // index 5, so duplicates are kept and the size becomes 6.
        service.playSongAtPosition(4);
        service.addSongNext(more.get(0));
        assertEquals(6, service.getPlaylist().size());
        assertEquals(more.get(0), service.getPlaylist().get(5));
        service.nextSong();
        assertEquals(load(more.get(0)), js());
    }

    @Test
    public void shufflePicksAnySongButStopsAtTheLast() throws Exception {
        ArrayList<Song> list = songs("p1");
        // Three playlists are joined so that shuffle has many songs to draw from.
        list.addAll(songs("p2"));
        list.addAll(songs("p3"));
        service.setPlaylist(list, 0);
        // Without shuffle, next is strictly the following song.
        service.nextSong();
        assertEquals(list.get(1), service.getCurrentSong());
        service.setShuffle(true);
        HashSet<Integer> picked = new HashSet<>();
        // There are 40 draws, each from position 0, and they must land on more than two distinct
        // songs. A failure prints the indexes that were picked.
        for (int i = 0; i < 40; i++) {
            service.setCurrentPosition(0);
            service.nextSong();
            picked.add(list.indexOf(service.getCurrentSong()));
        }
        assertTrue(picked.toString(), picked.size() > 2);
        // Even with shuffle on, next from the last position pauses instead of drawing a song.
        service.playSongAtPosition(list.size() - 1);
        service.pause();
        service.nextSong();
        assertEquals("pauseVideo()", js());
    }

    @Test
    public void pageEventsReachTheListenersAndTheNotification() throws Exception {
        ArrayList<Song> list = songs("p1");
        final int[] ready = new int[1];
        service.setOnPlayerInitializedListener(new HummPlayerService.OnPlayerInitialized() {
            public void playerInitialized(MediaPlayer mp) { ready[0]++; }
        });
        service.setPlaylist(list, 0);
        // No foreground notification exists until the page reports playing.
        assertNull(shadowOf(service).getLastForegroundNotification());
        // The listener fires only on the first state 1 after a load. A resume (state 2, then 1)
        // does not count, and neither does state 3 after nextSong. The state 1 that follows raises
        // the count to 2.
        page("state", 1);
        page("state", 2);
        page("state", 1);
        service.nextSong();
        page("state", 3);
        assertEquals(1, ready[0]);
        page("state", 1);
        assertEquals(2, ready[0]);

        // The notification's content intent carries the whole 3-song queue to HummActivity, which
        // then starts PlayerActivity.
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(3, open.getParcelableArrayListExtra(PlayerActivity.KEY_PLAYLIST).size());
        HummActivity a = Robolectric.buildActivity(HummActivity.class, open).setup().get();
        assertEquals(PlayerActivity.class.getName(), next(a).getComponent().getClassName());
        // The notification's close button takes the service out of the foreground.
        click(notification(), R.id.notificationCloseButton);
        assertTrue(shadowOf(service).isForegroundStopped());

        // A video that cannot play: the screen says so and, with no replacement found on YouTube
        // (no key or no network here), the queue moves on by one song.
        service.playSongAtPosition(0);
        Robolectric.buildActivity(PlayerActivity.class).setup();
        page("error", 150);
        assertEquals(app.getString(R.string.error_playing_video) + " " + list.get(0).getTitle(), ShadowToast.getTextOfLatestToast());
        // reportDuration() is the call the screen's listener makes. The test waits for a different
        // call, which shows the service has acted on the error.
        await(() -> !js().equals("reportDuration()"));
        settle();
        assertEquals(list.get(1), service.getCurrentSong());
    }

    @Test
    public void aRingingCallPausesAndItsEndResumes() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        service.setPlaylist(songs("p1"), 0);
        page("state", 1);
        // A ringing call pauses playback, and returning to idle plays again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("pauseVideo()", js());
        page("state", 2);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("playVideo()", js());
        page("state", 1);
        // An off-hook call pauses playback too.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("pauseVideo()", js());
        page("state", 2);
        // The page already reports paused when the ring comes, so the idle that follows does not
        // resume, and the last call stays pauseVideo().
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("pauseVideo()", js());
    }
}
