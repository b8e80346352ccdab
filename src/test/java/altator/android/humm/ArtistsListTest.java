/*
 * Checks the artist list screen under each of its strategies. A user's recommended list, a name
 * search and similar artists each show the expected names. Tapping a row opens that artist's page,
 * titled with the artist's name. A search with no matches replaces the list with a no-content
 * text.
 */
package altator.android.humm;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArtistsListTest extends ServerTest {

    @Test
    public void followedArtistsRowTapOpensArtistPage() throws Exception {
        startHumm(null);
        ArtistsFragment f = show(ArtistsFragment.newInstance("u1", ArtistsFragment.ARTISTS_STRATEGY_USER_RECOMMENDED));
        List<String> names = rows(f, R.id.similarListView, R.id.columnSimilarName);
        assertEquals(new HashSet<>(Arrays.asList("The Lanterns", "Nina Vale")), new HashSet<>(names));
        // Names are compared as sets because row order is not fixed, but the title check uses the
        // tapped row's own name at index 1.
        tap(list(f, R.id.similarListView), 1);
        assertTrue(current() instanceof ShowArtistFragmentFlexibleList);
        assertEquals(names.get(1), a.getSupportActionBar().getTitle());
    }

    @Test
    public void searchSimilarAndEmptyResultShowsNoContent() throws Exception {
        startHumm(null);
        assertEquals(Collections.singletonList("Maya Sol"), rows(show(ArtistsFragment.newInstance("sol",
                ArtistsFragment.ARTISTS_STRATEGY_SEARCH)), R.id.similarListView, R.id.columnSimilarName));
        assertEquals(Collections.singletonList("Static Wolves"), rows(show(ArtistsFragment.newInstance("a1",
                ArtistsFragment.ARTISTS_STRATEGY_SIMILAR)), R.id.similarListView, R.id.columnSimilarName));

        final ArtistsFragment f = show(ArtistsFragment.newInstance("zzz", ArtistsFragment.ARTISTS_STRATEGY_SEARCH));
        // Waits until the list view has been removed, then reads the fragment root's first child
        // as the empty-state text.
        await(() -> f.getView().findViewById(R.id.similarListView) == null);
        TextView empty = (TextView) ((ViewGroup) f.getView()).getChildAt(0);
        assertEquals(a.getString(R.string.no_content), empty.getText().toString());
    }
}
