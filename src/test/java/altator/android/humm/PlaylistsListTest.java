/*
 * Checks the playlists grid under its user, search and artist strategies, signed in as demo (u1).
 * The titles come from the server, and a tap on a grid row opens the playlist page.
 */
package altator.android.humm;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlaylistsListTest extends ServerTest {

    @Test
    public void subscribedGridTapOpensPlaylistPage() throws Exception {
        startHumm(null);
        PlaylistsFragment f = show(PlaylistsFragment.newInstance("u1", PlaylistsFragment.PLAYLISTS_STRATEGY_USER));
        List<String> titles = rows(f, R.id.playlistsGridView, R.id.columnPlaylistForYouName);
        // The titles are compared as a set because their order is not fixed; the tap below uses
        // titles.get(1), whatever it holds.
        assertEquals(new HashSet<>(Arrays.asList("Sol y Marea", "Sunday Soul")), new HashSet<>(titles));
        assertEquals(2, ((GridView) f.getView().findViewById(R.id.playlistsGridView)).getNumColumns());
        // Tapping row 1 opens ShowPlaylistFragmentFlexible with that row's title in the action
        // bar.
        tap(list(f, R.id.playlistsGridView), 1);
        assertTrue(current() instanceof ShowPlaylistFragmentFlexible);
        assertEquals(titles.get(1), a.getSupportActionBar().getTitle());
    }

    @Test
    public void searchArtistAndEmptyResultShowsNoContent() throws Exception {
        startHumm(null);
        assertEquals(Collections.singletonList("Night Drive"), rows(show(PlaylistsFragment.newInstance("drive",
                PlaylistsFragment.PLAYLISTS_STRATEGY_SEARCH)), R.id.playlistsGridView, R.id.columnPlaylistForYouName));
        // The artist's album first, then the playlists holding its songs.
        List<String> titles = rows(show(PlaylistsFragment.newInstance("a5", PlaylistsFragment.PLAYLISTS_STRATEGY_ARTIST)),
                R.id.playlistsGridView, R.id.columnPlaylistForYouName);
        assertEquals("Velvet Sessions", titles.get(0));
        assertTrue(titles.containsAll(Arrays.asList("Night Drive", "Sunday Soul")));

        // A search with no results removes the grid; the fragment's first child then shows
        // no_content. The wait is for the grid to disappear, since results arrive asynchronously.
        final PlaylistsFragment f = show(PlaylistsFragment.newInstance("zzz", PlaylistsFragment.PLAYLISTS_STRATEGY_SEARCH));
        await(() -> f.getView().findViewById(R.id.playlistsGridView) == null);
        TextView empty = (TextView) ((ViewGroup) f.getView()).getChildAt(0);
        assertEquals(a.getString(R.string.no_content), empty.getText().toString());
    }
}
