/*
 * Lists songs in SongsFragment under each of its strategies and exercises a row's tap, heart and
 * menu. songTitles shows a fragment for a server id and a strategy, and reads back the titles in
 * its list. The first test seeds the local favourites, plays from a tapped row, toggles the heart
 * twice and opens the add-to-playlist screen from the row menu. The second checks the artist,
 * search and playlist listings, a list with a header view, and a playlist the server does not
 * know.
 */
package altator.android.humm;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import altator.android.humm.player.PlayerActivity;
import humm.android.api.HummAPI;
import humm.android.api.Model.Song;

import static org.junit.Assert.assertEquals;

public class SongsListTest extends ServerTest {

    private List<String> songTitles(String serverData, String strategy) throws Exception {
        return rows(show(SongsFragment.newInstance(serverData, strategy)), R.id.tracksListView, R.id.titleSongRow);
    }

    @Test
    public void favouritesPlayFromTappedRowHeartAndMenu() throws Exception {
        startHumm(null);
        // The local favourites set is seeded here; the heart clicks below must change both this
        // copy and the server's.
        prefs().edit().putStringSet("user_song_favourites", new HashSet<>(Arrays.asList("s1", "s13"))).commit();
        List<String> titles = songTitles("u1", SongsFragment.SONGS_STRATEGY_USER);
        // The titles are compared as sets because row order is not checked in this test.
        assertEquals(new HashSet<>(Arrays.asList("Paper Skies", "Slow Rain")), new HashSet<>(titles));
        // The index comes from the order shown on screen, so the later taps and clicks reach the
        // row for s13.
        int slowRain = titles.indexOf("Slow Rain");
        Fragment f = current();

        tap(list(f, R.id.tracksListView), slowRain);
        assertEquals("s13", service.getCurrentSong().get_id());
        // Tapping a row queues the whole listed pair of songs and starts playing the tapped one.
        assertEquals(2, service.getPlaylist().size());

        AdapterView<?> list = list(f, R.id.tracksListView);
        row(list, slowRain).findViewById(R.id.rowFavouriteImageView).performClick();
        await(() -> !prefs().getStringSet("user_song_favourites", null).contains("s13"));
        // One heart click removes s13 locally, and the server's list drops from the two shown
        // above to one.
        assertEquals(1, ((List<?>) reply(l -> HummAPI.getInstance().getUser().getFavourites("u1", l))).size());
        row(list, slowRain).findViewById(R.id.rowFavouriteImageView).performClick();
        // A second click adds s13 back, leaving both copies as they were for later tests.
        await(() -> prefs().getStringSet("user_song_favourites", null).contains("s13"));

        row(list, slowRain).findViewById(R.id.rowMenuImageView).performClick();
        Intent i = next(a);
        assertEquals(MyPlaylistsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("s13", ((Song) i.getParcelableExtra(PlayerActivity.KEY_SONG)).get_id());
        assertEquals("u1", i.getStringExtra(PlayerActivity.KEY_ID_USER));
    }

    @Test
    public void artistSearchAndPlaylistStrategiesAndUnknownPlaylist() throws Exception {
        startHumm(null);
        // These orders are compared exactly, so they depend on the order in which the server
        // returns each listing.
        assertEquals(Arrays.asList("Paper Skies", "Harbour Lights", "Heroes"), songTitles("a1", SongsFragment.SONGS_STRATEGY_ARTIST));
        assertEquals(Arrays.asList("Velvet Night", "Velvet Night (Live)"), songTitles("velvet", SongsFragment.SONGS_STRATEGY_SEARCH));
        assertEquals(Arrays.asList("Slow Rain", "At Last", "Muddy Water"), songTitles("p5", SongsFragment.SONGS_STRATEGY_PLAYLIST));

        SongsFragment withHeader = SongsFragment.newInstance("p5", SongsFragment.SONGS_STRATEGY_PLAYLIST);
        withHeader.setHeaderView(new View(a));
        ListView l = (ListView) list(show(withHeader), R.id.tracksListView);
        awaitRows(l, ids(songs("p5")));
        tap(l, 0); // the header plays nothing
        // With the header at position 0, row 1 holds the playlist's first song.
        tap(l, 1);
        assertEquals(songs("p5").get(0), service.getCurrentSong());

        final SongsFragment f = show(SongsFragment.newInstance("p404", SongsFragment.SONGS_STRATEGY_PLAYLIST));
        // The server answers 404 for p404, and the fragment must then show its empty text and a
        // communication-error toast.
        await(() -> f.getView().findViewById(R.id.tracksEmptyTextView).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.communication_error), ShadowToast.getTextOfLatestToast());
    }
}
