/*
 * Tests the user's playlist screen in two modes. When browsing, a tapped playlist opens its songs.
 * When picking, the activity is started with a song, and a tapped or newly created playlist
 * receives that song before the activity closes. songsOf gives a playlist's song ids by title, or
 * null while no such playlist exists.
 */
package altator.android.humm;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import altator.android.humm.player.PlayerActivity;
import humm.android.api.HummAPI;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;

import static org.junit.Assert.assertEquals;

/** My playlists (changes only the playlists it creates). */
public class MyPlaylistsTest extends ServerTest {

    /** Waits for the list to show demo's playlists and taps the one with this title. */
    private static void tapPlaylist(ListView list, String title) throws Exception {
        // Waiting for all of u1's playlists first means the loop below sees the full list; every
        // row with a matching title is tapped.
        awaitRows(list, ids(reply(l -> HummAPI.getInstance().getUser().getPlaylists("u1", 0, 0, l))));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Playlist) list.getAdapter().getItem(i)).getTitle().equals(title)) tap(list, i);
        }
        settle();
    }

    private static MyPlaylistsActivity pick(Song song) throws Exception {
        // KEY_SONG carries the Song through the intent in its Parcelable form.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyPlaylistsActivity.class)
                .putExtra(PlayerActivity.KEY_SONG, song).putExtra(PlayerActivity.KEY_ID_USER, "u1");
        return Robolectric.buildActivity(MyPlaylistsActivity.class, i).setup().get();
    }

    @Test
    public void listsOpensAndCreatesPlaylists() throws Exception {
        startHumm(MyMusicPlaylistsFragment.newInstance("u1", null));
        tapPlaylist((ListView) a.findViewById(R.id.userPlaylistsListview), "Night Drive");
        assertEquals("Night Drive", text(a, R.id.playlistTitleTextView));
        // The user's own playlist hides the favourite button.
        assertEquals(View.GONE, a.findViewById(R.id.favouritePlaylistButton).getVisibility());
        awaitRows((ListView) a.findViewById(R.id.playlistSongsList), Arrays.asList("s7", "s12", "s16"));
        a.onBackPressed();
        settle();
        a.findViewById(R.id.userNewPlaylistButton).performClick();
        newPlaylist(a, "T2 mine");
        // Creation is asynchronous, so the test waits until the server knows the playlist before
        // looking for its row.
        await(() -> songsOf("T2 mine") != null);
        tapPlaylist((ListView) a.findViewById(R.id.userPlaylistsListview), "T2 mine");
        assertEquals("T2 mine", text(a, R.id.playlistTitleTextView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.playlistNoSongsTextView).getVisibility());
    }

    @Test
    public void withSongAddsItToNewOrTappedPlaylistAndCloses() throws Exception {
        signIn("demo@humm.local", "demo1234");
        List<Song> songs = (List<Song>) reply(l -> HummAPI.getInstance().getArtist().getTopSongs("a7", 0, 0, "track", false, l));
        MyPlaylistsActivity m = pick(songs.get(0));
        settle();
        m.findViewById(R.id.userNewPlaylistButton).performClick();
        newPlaylist(m, "T2 picks");
        awaitFinish(m);
        assertEquals(Arrays.asList("s18"), songsOf("T2 picks"));
        m = pick(songs.get(1));
        tapPlaylist((ListView) m.findViewById(R.id.userPlaylistsListview), "T2 picks");
        awaitFinish(m);
        // The second song comes first, so adding a song puts it at the head of the playlist.
        assertEquals(Arrays.asList("s19", "s18"), songsOf("T2 picks"));
    }
}
