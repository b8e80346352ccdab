/*
 * Keeps one process-wide map from song id to link, capped at 100 entries and ordered by last
 * access. Every read and write locks the single instance, so any thread can share it.
 */
package altator.android.humm.player;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Download links of songs' videos by song id, kept in memory. The least recently used entry is
 * dropped past MAX_ENTRIES.
 */
public class URLSCache {

    private static final int MAX_ENTRIES = 100;
    private static URLSCache instance;

    private final Map<String, String> urls = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static synchronized URLSCache getInstance() {
        if (instance == null)
            instance = new URLSCache();
        return instance;
    }

    /**
     * With access order, get moves the key to the end and so changes the map. That is why this
     * read takes the same lock as putURL.
     */
    public synchronized String getURL(String songId) {
        return urls.get(songId);
    }

    public synchronized void putURL(String songId, String url) {
        urls.put(songId, url);
    }
}
