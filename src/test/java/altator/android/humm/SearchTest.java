/*
 * Checks search from two ways in: an ACTION_SEARCH intent delivered to the running HummActivity,
 * and the recent-queries list on the search screen. submit searches through the box and waits
 * until SearchSuggestionProvider holds the query, so the recent list is filled before it is read.
 */
package altator.android.humm;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class SearchTest extends ServerTest {

    @Test
    public void searchIntentShowsArtistsSongsAndPlaylistsFound() throws Exception {
        startHumm(null);
        // newIntent hands the search to the activity that is already running, which then shows its
        // SearchFragment.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sol"));
        Fragment results = current();
        assertEquals(HummActivity.SearchFragment.class, results.getClass());
        // The results screen holds one child fragment per frame: artists, songs and playlists.
        assertEquals(Collections.singletonList("Maya Sol"), rows(child(results, R.id.searchArtistsFrame),
                R.id.similarListView, R.id.columnSimilarName));
        assertEquals(Arrays.asList("Marea Alta", "Sol de Enero"), rows(child(results, R.id.searchSongsFrame),
                R.id.tracksListView, R.id.titleSongRow));
        assertEquals(Collections.singletonList("Sol y Marea"), rows(child(results, R.id.searchPlaylistsFrame),
                R.id.playlistsGridView, R.id.columnPlaylistForYouName));
    }

    @Test
    public void recentQueriesSearchAgainOrRefillTheBox() throws Exception {
        startHumm(null);
        submit("night");
        submit("sol");
        Fragment recent = show(HummActivity.SearchFragment.newInstance(null));
        // The most recent query comes first.
        assertEquals(Arrays.asList("sol", "night"), rows(recent, R.id.searchRecentListView, R.id.recentTextViewSearchRow));

        // The edit icon only refills the box with the query; tapping the row searches again.
        row(list(recent, R.id.searchRecentListView), 1).findViewById(R.id.editImageViewSearchRecentRow).performClick();
        assertEquals("night", searchBox(recent).getQuery().toString());

        tap(list(recent, R.id.searchRecentListView), 1);
        assertEquals("night", searchBox(current()).getQuery().toString());
        assertEquals(Collections.singletonList("Night Drive"), rows(child(current(), R.id.searchPlaylistsFrame),
                R.id.playlistsGridView, R.id.columnPlaylistForYouName));
    }

    /** Types the query in the search screen's box and waits until the suggestions provider holds it. */
    private void submit(final String query) throws Exception {
        // Passing true submits the query, not only typing it.
        searchBox(show(HummActivity.SearchFragment.newInstance(null))).setQuery(query, true);
        await(() -> {
            // Asks the provider for rows whose query equals this text, and requires exactly one of
            // them.
            Cursor c = a.getContentResolver().query(Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions"),
                    null, "query = ?", new String[]{query}, null);
            boolean saved = c.getCount() == 1;
            c.close();
            return saved;
        });
    }

    private static SearchView searchBox(Fragment f) {
        return (SearchView) f.getView().findViewById(R.id.searchView);
    }

    private static Fragment child(Fragment f, int frameId) {
        return f.getChildFragmentManager().findFragmentById(frameId);
    }
}
