/*
 * Wraps a WebView that loads the bundled player page under an https base URL. Commands become
 * script calls, always run on the main thread. The page reports events by calling
 * PageEvents.event. Each event is reposted to the main thread and decoded in dispatch, which
 * updates the cached state and calls the two listeners. Duration is asynchronous: getDuration asks
 * the page, and the answer arrives later as a "duration" event.
 */
package altator.android.humm.youtubePlayerHelper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * A WebView showing the page src/main/assets/youtube_player.html, which drives YouTube's IFrame
 * player API. Calls go to the page as script; the page's events come back through the
 * "HummPlayer" bridge and reach the listeners on the main thread.
 */
public class YTPlayerView {

    private static final String PAGE = "youtube_player.html";

    public enum PlayerState {UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, UNKNOWN}

    public enum PlayerError {INVALID_PARAM, HTML5_ERROR, VIDEO_NOT_FOUND, NOT_EMBEDDABLE, UNKNOWN}

    public interface OnYoutubePlayerResultListener {
        /** Duration of the current video in seconds, answering YTPlayerView.getDuration(). */
        void getDuration(int duration);
    }

    private final WebView webView;
    private final OnYoutubePlayerListener listener;
    private final OnYoutubePlayerResultListener resultListener;
    /**
     * Used both to move script calls made off the main thread onto it and to deliver bridge
     * events.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only by dispatch from the page's state events, so it lags behind commands until the
     * page answers.
     */
    private PlayerState state = PlayerState.UNSTARTED;
    /**
     * Id waiting for its first PLAYING state. It is cleared once onPlayerReady fires, so the
     * callback comes once per loadVideo.
     */
    private String loadingVideoId;

    public YTPlayerView(Context context, OnYoutubePlayerListener listener, OnYoutubePlayerResultListener resultListener) {
        this.listener = listener;
        this.resultListener = resultListener;
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The page's script must call this object under the name HummPlayer.
        webView.addJavascriptInterface(new PageEvents(), "HummPlayer");
        // An https base gives the embedded player an origin and a referrer naming the app;
        // YouTube refuses embeds from file:// pages, which send neither.
        webView.loadDataWithBaseURL("https://" + context.getPackageName(), readPage(context), "text/html", "UTF-8", null);
    }

    private static String readPage(Context context) {
        try {
            InputStream in = context.getAssets().open(PAGE);
            // The \A delimiter makes the whole stream a single token. An empty asset gives an
            // empty string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String page = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return page;
        } catch (IOException e) {
            return "";
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadVideo(String videoId) {
        loadingVideoId = videoId;
        // quote turns the id into a valid script string literal with quotes and backslashes
        // escaped; for example, abc becomes "abc".
        run("loadVideo(" + JSONObject.quote(videoId) + ")");
    }

    public void playVideo() {
        run("playVideo()");
    }

    public void pauseVideo() {
        run("pauseVideo()");
    }

    public void stopVideo() {
        run("stopVideo()");
    }

    public void seekToSeconds(int seconds, boolean allowSeekAhead) {
        // Java prints the boolean as true or false, which are script literals; for example, 30
        // seconds with seek-ahead gives seekTo(30,true).
        run("seekTo(" + seconds + "," + allowSeekAhead + ")");
    }

    /** The duration arrives later through OnYoutubePlayerResultListener.getDuration. */
    public void getDuration() {
        run("reportDuration()");
    }

    /** Last state the page reported: a call to pause takes effect when the page answers. */
    public boolean isPlayingVideo() {
        return state == PlayerState.PLAYING || state == PlayerState.BUFFERING;
    }

    private void run(final String script) {
        // A WebView may only be touched on the main thread, so a call from any other thread is
        // reposted and run again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    YTPlayerView.this.run(script);
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript exists from KitKat on. Older versions run the script as a
            // javascript: URL.
            webView.evaluateJavascript(script, null);
        } else webView.loadUrl("javascript:" + script);
    }

    private void dispatch(String event, int value) {
        switch (event) {
            case "loaded":
                listener.onPlayerLoaded();
                break;
            case "failed":
                listener.onPlayerFailedToLoad();
                break;
            case "state":
                // Maps the player's numeric states: for example, 3 gives BUFFERING, and 4 or any
                // unlisted value gives UNKNOWN.
                state = value == -1 ? PlayerState.UNSTARTED : value == 0 ? PlayerState.ENDED
                        : value == 1 ? PlayerState.PLAYING : value == 2 ? PlayerState.PAUSED
                        : value == 3 ? PlayerState.BUFFERING : value == 5 ? PlayerState.CUED : PlayerState.UNKNOWN;
                listener.onChangeState(state);
                // Only the first PLAYING state after loadVideo triggers onPlayerReady. A second
                // loadVideo before then replaces the pending id.
                if (state == PlayerState.PLAYING && loadingVideoId != null) {
                    String videoId = loadingVideoId;
                    loadingVideoId = null;
                    listener.onPlayerReady(videoId);
                }
                break;
            case "time":
                listener.onPlayTime(value);
                break;
            case "duration":
                resultListener.getDuration(value);
                break;
            case "error":
                // For example, 100 gives VIDEO_NOT_FOUND, while both 101 and 150 give
                // NOT_EMBEDDABLE.
                listener.onError(value == 2 ? PlayerError.INVALID_PARAM : value == 5 ? PlayerError.HTML5_ERROR
                        : value == 100 ? PlayerError.VIDEO_NOT_FOUND
                        : value == 101 || value == 150 ? PlayerError.NOT_EMBEDDABLE : PlayerError.UNKNOWN);
                break;
        }
    }

    /** Called by the page on WebView's bridge thread. */
    public class PageEvents {
        @JavascriptInterface
        public void event(final String name, final int value) {
            // The bridge runs on its own thread, so posting keeps state changes and listener calls
            // on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, value);
                }
            });
        }
    }
}
