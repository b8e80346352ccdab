/*
 * Immutable holder for a single stream URL, stored in YouTubeUriExtractor's itag-keyed results.
 */
package altator.android.humm.youtubeExtractor;

/**
 * One downloadable stream of a YouTube video; YouTubeUriExtractor keys them by itag.
 */
public class YtFile {

    private final String url;

    public YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
