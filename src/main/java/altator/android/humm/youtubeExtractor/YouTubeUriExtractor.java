/*
 * Finds the 11-character video id in the given link and fetches that video's watch page. It cuts
 * out the JSON object that follows the player-response marker and reads the title and
 * streamingData from it. Each format that has a plain url becomes a YtFile keyed by itag. Adaptive
 * formats and the WebM filter follow the two setters, which must be called before execute. Every
 * failure ends as null, and onPostExecute still passes it to onUrisAvailable together with
 * whatever videoId was found.
 */
package altator.android.humm.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the download links of a YouTube video from its watch page: the page embeds the player's
 * configuration (ytInitialPlayerResponse), whose streamingData lists the formats by itag. Formats
 * given only with a signatureCipher (no plain url) are skipped. Runs with the video's watch URL
 * and hands the links to onUrisAvailable on the main thread, or null when none could be read.
 */
public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    /**
     * Accepts ?v= or &v=, youtu.be/ and /embed/, each followed by exactly 11 word or dash
     * characters; for example, youtu.be/abcdefghijk gives the id abcdefghijk.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]{11})");
    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse = ";

    private boolean parseDashManifest = false;
    private boolean includeWebM = true;
    private String videoId;
    private String videoTitle;

    public YouTubeUriExtractor(Context context) {
    }

    /** With true, the adaptive (DASH) formats, video or audio only, are added too. */
    public void setParseDashManifest(boolean parseDashManifest) {
        this.parseDashManifest = parseDashManifest;
    }

    public void setIncludeWebM(boolean includeWebM) {
        this.includeWebM = includeWebM;
    }

    public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        // A null argument is matched as an empty string, finds nothing, and gives null.
        Matcher matcher = VIDEO_ID.matcher(params[0] == null ? "" : params[0]);
        if (!matcher.find())
            return null;
        videoId = matcher.group(1);
        try {
            // The page is always fetched from a watch URL rebuilt from the id, whatever form the
            // input link took.
            String page = download("https://www.youtube.com/watch?v=" + videoId);
            int start = page.indexOf(PLAYER_RESPONSE);
            if (start < 0)
                return null;
            // JSONTokener reads only one value starting after the marker, so the rest of the
            // script after the object's closing brace is ignored. A value that is not an object
            // throws ClassCastException, which is caught below.
            JSONObject response = (JSONObject) new JSONTokener(page.substring(start + PLAYER_RESPONSE.length())).nextValue();
            JSONObject details = response.optJSONObject("videoDetails");
            // The title stays null when videoDetails or its title is missing.
            videoTitle = details != null ? details.optString("title", null) : null;
            JSONObject streaming = response.optJSONObject("streamingData");
            if (streaming == null)
                return null;
            SparseArray<YtFile> files = new SparseArray<>();
            addFormats(files, streaming.optJSONArray("formats"));
            // Adaptive formats are added after the plain ones, so an itag present in both lists
            // keeps the adaptive link, because SparseArray.put replaces.
            if (parseDashManifest)
                addFormats(files, streaming.optJSONArray("adaptiveFormats"));
            return files;
        } catch (IOException | JSONException | ClassCastException e) {
            Log.e("YouTubeUriExtractor", "cannot read " + videoId + ": " + e.getLocalizedMessage());
            return null;
        }
    }

    private void addFormats(SparseArray<YtFile> files, JSONArray formats) {
        // A missing array means the loop body never runs.
        for (int i = 0; formats != null && i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            String url = format == null ? null : format.optString("url", null);
            // When mimeType is absent, optString gives an empty string, so the format is kept even
            // with WebM excluded.
            if (url != null && (includeWebM || !format.optString("mimeType").contains("webm")))
                files.put(format.optInt("itag"), new YtFile(url));
        }
    }

    /**
     * Reads the whole response body as UTF-8. An error status makes getInputStream throw an
     * IOException, which doInBackground turns into null.
     */
    private static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36");
        connection.setRequestProperty("Accept-Language", "en");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1)
                page.append(buffer, 0, read);
            reader.close();
            return page.toString();
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        // On failure videoId can be null (no match) or set, and videoTitle can be null, so
        // receivers must check all three.
        onUrisAvailable(videoId, videoTitle, ytFiles);
    }
}
