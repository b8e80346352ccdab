/*
 * Callback through which lists pass taps: an artist, a playlist with an album flag, a song with
 * its position and a cover flag, or an add-playlist action.
 */
package altator.android.humm.adapters;

import humm.android.api.Model.Artist;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;

public interface OnRecyclerViewElementClicked {
    void onArtistsClicked(Artist artist);
    void onPlaylistClicked(Playlist playlist, boolean isAlbum);
    void onSongClicked(Song song, int position, boolean isCover);
    void onAddPlaylistClicked();
}
