/*
 * Callbacks that YTPlayerView raises from the page's bridge events after mapping numeric codes to
 * enums.
 */
package altator.android.humm.youtubePlayerHelper;

/**
 * Events of the YouTube player page, delivered on the main thread.
 */
public interface OnYoutubePlayerListener {

    /** YouTube's player is created in the page. */
    void onPlayerLoaded();

    /** YouTube's player script could not be loaded. */
    void onPlayerFailedToLoad();

    /**
     * Called for every state report. Codes the view does not map, such as 4, arrive as UNKNOWN.
     */
    void onChangeState(YTPlayerView.PlayerState newState);

    /** The video given to loadVideo started playing for the first time. */
    void onPlayerReady(String videoId);

    /** Playback position in milliseconds, about twice a second while playing. */
    void onPlayTime(int millis);

    /**
     * Codes 101 and 150 both arrive as NOT_EMBEDDABLE, and any code not listed arrives as UNKNOWN.
     */
    void onError(YTPlayerView.PlayerError error);
}
