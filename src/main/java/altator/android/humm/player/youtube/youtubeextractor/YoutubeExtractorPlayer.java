package altator.android.humm.player.youtube.youtubeextractor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import humm.android.api.Model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import altator.android.humm.HummActivity;
import altator.android.humm.R;
import altator.android.humm.player.HummPlayerService;
import altator.android.humm.player.OnPlayerInteractionListener;
import altator.android.humm.player.PlayerActivity;
import altator.android.humm.player.URLSCache;
import altator.android.humm.youtubeExtractor.YouTubeUriExtractor;
import altator.android.humm.youtubeExtractor.YtFile;

/**
 * Versión del reproductor que funciona utilizando download links del video de YouTube. Los download links
 * se extraen mediante la librería YoutubeExtractor.
 */
public class YoutubeExtractorPlayer implements OnPlayerInteractionListener {

    // Context
    private Context mContext;
    // Music service
    private HummPlayerService mHummMusicService;

    // itags aceptados
    private int[] youtubeItags =
            {
                    83, 82, 18,
                    43, 100, 101,
                    44, 22, 84, 45, 102,
                    37, 85,
                    46, 38,
            };


    /**
     * Constructor. Recibe el context y el servicio de la aplicación.
     *
     * @param context context
     * @param hummService servicio de la aplicación
     */
    public YoutubeExtractorPlayer(Context context, HummPlayerService hummService) {
        mContext = context;
        mHummMusicService = hummService;
    }

    @Override
    public void playSong(final Song song, final boolean isInitialSong) {

        // The controls are disabled before any asynchronous lookup starts. They are enabled again
        // only through songIsReadyToplay.
        disablePlayer();

        // On a cache hit the song plays at once with no extraction. On a miss the URL is resolved
        // asynchronously and stored in the cache before playback.
        if (URLSCache.getInstance().getURL(song.get_id()) == null) {
            String youtubeURL = song.getYoutubeURL();
            if (youtubeURL != null) {
                // Se extrae el url d ela canción
                YouTubeUriExtractor ytEx = new YouTubeUriExtractor(mContext) {
                    @Override
                    public void onUrisAvailable(String videoId, String videoTitle,
                                                SparseArray<YtFile> ytFiles) {
                        String extraURL = null;
                        if (ytFiles != null) {
                            // Iterate over itags
                            extraURL = findYoutubeURL(ytFiles);
                        }

                        // If extraction gives no accepted itag, it falls back to a YouTube search.
                        if (extraURL == null) {
                            searchVideo(song, true, isInitialSong);

                        } else {
                            URLSCache.getInstance().putURL(song.get_id(), extraURL);
                            mHummMusicService.playSongFromURL(extraURL, isInitialSong);

                            // Only the first song of a playlist triggers prefetching URLs for the
                            // whole playlist, so later songs can usually be served from the cache.
                            if (isInitialSong) {
                                extractYoutubeURLs(mHummMusicService.getPlaylist());
                            }
                        }
                    }
                };

                ytEx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, youtubeURL);
            } else {
                // Without a YouTube URL the video is searched for by title and artist.
                searchVideo(song, true, isInitialSong);
            }
        } else {
            mHummMusicService.playSongFromURL(URLSCache.getInstance().getURL(song.get_id()), isInitialSong);
        }
    }

    /**
     * Searches YouTube for the song's video by title and artist. The arguments must stay in the
     * order title, artist, id, because SearchVideoTask reads them by position.
     */
    private void searchVideo(Song song, boolean playSong, boolean isInitialSong) {
        SearchVideoTask searchVideoTask = new SearchVideoTask();
        searchVideoTask.setPlaySong(playSong);
        searchVideoTask.setIsInitialSong(isInitialSong);
        searchVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, song.getTitle(),
                song.getArtistName(), song.get_id());
    }

    /**
     * Deshabilita las vistas del reproductor.
     */
    private void disablePlayer() {
        if (mContext instanceof PlayerActivity) {
            ((PlayerActivity) mContext).showProgressBar();
            ((PlayerActivity) mContext).disableButtons();
        } else if (mContext instanceof HummActivity) {
            ((HummActivity) mContext).disablePlayerButtons();
        }
    }

    @Override
    public void songIsReadyToplay() {
        enablePlayer();
    }

    /**
     * Vuelve a habilitar las vistas del reproductor.
     */
    private void enablePlayer() {
        if (mContext instanceof PlayerActivity) {
            ((PlayerActivity) mContext).updateUI();
            ((PlayerActivity) mContext).hideProgressBar();
            ((PlayerActivity) mContext).enableButtons();
        } else if (mContext instanceof HummActivity) {
            ((HummActivity) mContext).enablePlayerButtons();
        }
    }

    /**
     * Starts one extractor per uncached song that has a YouTube URL. Songs already cached or
     * without a URL are skipped, and an empty list does nothing. The results are only stored in
     * the cache; nothing is played here.
     */
    public void extractYoutubeURLs(ArrayList<Song> songsList) {
        for (final Song song : songsList) {
            if (URLSCache.getInstance().getURL(song.get_id()) == null) {
                String youtubeURL = song.getYoutubeURL();
                if (youtubeURL != null) {
                    YouTubeUriExtractor ytEx = new YouTubeUriExtractor(mContext) {
                        @Override
                        public void onUrisAvailable(String videoId, String videoTitle,
                                                    SparseArray<YtFile> ytFiles) {
                            // Choosing the itag is handed to a background task, which falls back
                            // to a search when no accepted itag is found.
                            FindYoutubeURLTask youtubeTask = new FindYoutubeURLTask();
                            youtubeTask.setSong(song);
                            youtubeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ytFiles);
                        }
                    };
                    ytEx.setParseDashManifest(false);
                    ytEx.setIncludeWebM(true);
                    ytEx.execute(youtubeURL);
                }
            }
        }
    }

    /**
     * Busca una URL entre la lista de URLs de las distintas calidades de video que entrega el
     * YoutubeExtractor.
     *
     * @param ytFiles arreglo de itags y sus respectivas URLs
     * @return la URL del primer archivo cuyo itag está entre los aceptados, o null
     */
    private String findYoutubeURL(SparseArray<YtFile> ytFiles) {
        String url = null;
        // Se recorren los archivos en orden y se detiene en el primero cuyo itag está en youtubeItags
        boolean urlFound = false;
        // SparseArray keys are iterated in ascending order, so this picks the lowest accepted itag
        // present, not the first in youtubeItags. For example, if files for itags 18 and 22 exist,
        // the URL for 18 is returned.
        for (int i = 0; i < ytFiles.size(); i++) {
            int key = ytFiles.keyAt(i);
            for (int j = 0; j < youtubeItags.length; j++) {
                if (key == youtubeItags[j]) {
                    url = ytFiles.valueAt(i).getUrl();
                    urlFound = true;
                }
            }
            if (urlFound) {
                break;
            }
        }
        return url;
    }

    /**
     * Tarea asíncrona que se encarga de buscar la URL del video entre las URLs de las diferentes
     * calidades de video que entrega el YoutubeExtractor.
     */
    private class FindYoutubeURLTask extends AsyncTask<SparseArray<YtFile>, Void, String> {

        private Song song;

        public Song getSong() {
            return song;
        }

        public void setSong(Song song) {
            this.song = song;
        }

        @Override
        protected String doInBackground(SparseArray<YtFile>... params) {
            SparseArray<YtFile> ytFiles = params[0];
            String extraURL = null;
            if (ytFiles != null) {
                extraURL = findYoutubeURL(ytFiles);
            }
            return extraURL;
        }

        @Override
        protected void onPostExecute(String extraURL) {
            super.onPostExecute(extraURL);

            // Si fue encontrada una URL, se guarda en el caché; si no, se busca el video
            if (extraURL == null) {
                searchVideo(song, false, false);

            } else {
                URLSCache.getInstance().putURL(song.get_id(), extraURL);
            }
        }
    }

    /**
     * Tarea asíncrona que se encarga de buscar un video en Youtube mediante la API de Youtube, cuando
     * la librería YoutubeExtractor no fue capaz de entregarnos un link directo a alguno de los videos
     * de ese vídeo.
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

        public boolean isInitialSong() {
            return isInitialSong;
        }

        public void setIsInitialSong(boolean isInitialSong) {
            this.isInitialSong = isInitialSong;
        }

        @Override
        protected String doInBackground(String... params) {
            // The song id is kept in a field because the extractor callback in onPostExecute needs
            // it after doInBackground has returned.
            idSong = params [2];

            YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new GsonFactory(), new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) throws IOException {
                }
            }).setApplicationName(mContext.getString(R.string.app_name)).build();

            String videoURL = null;
            try {
                // Define the API request for retrieving search results.
                YouTube.Search.List search = youtube.search().list("id,snippet");

                // API Key
                search.setKey(HummActivity.YOUTUBE_API_KEY);
                search.setType("video");
                // To increase efficiency, only retrieve the fields that the
                // application uses.
                search.setFields("items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)");

                // The search query is "title artist", built from the first two task arguments.
                search.setQ(params[0] + " " + params[1]);

                // Call the API.
                SearchListResponse searchResponse = search.execute();

                List<SearchResult> searchResultList = searchResponse.getItems();

                Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
                // Se extrae el URL del primer resultado de la búsqueda, que suele ser el más cercano
                if (iteratorSearchResults.hasNext()) {
                    SearchResult singleVideo = iteratorSearchResults.next();
                    videoURL = "http://www.youtube.com/watch?v=" + singleVideo.getId().getVideoId();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ERROR", "youtube search exception : " + e.getLocalizedMessage());
            }
            return videoURL;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // With no video found, a song that was to be played is skipped; a prefetch is dropped.
            if (s == null) {
                if (playSong)
                    mHummMusicService.nextSong();
                return;
            }

            final YouTubeUriExtractor ytEx = new YouTubeUriExtractor(mContext) {
                @Override
                public void onUrisAvailable(String videoId, String videoTitle,
                                            SparseArray<YtFile> ytFiles) {
                    String extraURL = null;
                    if (ytFiles != null) {
                        // Iterate over itags
                        extraURL = findYoutubeURL(ytFiles);
                    }
                    // The result is cached under the id taken from the task arguments, whether or
                    // not an accepted itag was found.
                    URLSCache.getInstance().putURL(idSong, extraURL);
                    if (playSong) {
                        // The extractor callback may not run on the main thread, so playback is
                        // posted to the main looper.
                        Handler mainHandler = new Handler(mContext.getMainLooper());

                        final String finalExtraURL = extraURL;
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mHummMusicService.playSongFromURL(finalExtraURL, isInitialSong);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }

                    if (isInitialSong) {
                        extractYoutubeURLs(mHummMusicService.getPlaylist());
                    }
                }
            };

            // Same extractor settings as extractYoutubeURLs: no DASH manifest parsing, and WebM
            // formats included.
            ytEx.setParseDashManifest(false);
            ytEx.setIncludeWebM(true);
            ytEx.execute(s);
        }
    }
}
