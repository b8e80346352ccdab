/*
 * Tests the For You page. Each carousel must hold as many items as the matching server call
 * returns with limit 15 and offset 0. One "similar to" row per followed artist is added in batches
 * as the page scrolls, and the page's child count checks those rows as FIXED views plus two per
 * row. A second test covers the artist row's paging and checks that pausing and resuming reloads
 * the rows without duplicating them.
 */
package altator.android.humm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.junit.Test;

import java.util.List;

import humm.android.api.HummAPI;
import humm.android.api.Model.Playlist;

import static org.junit.Assert.assertEquals;

/** The For You screen. */
public class ForYouTest extends ServerTest {

    private static void awaitChildren(LinearLayout l, int n) throws Exception {
        await(() -> l.getChildCount() == n);
    }

    private static final int FIXED = 13; // the page's own views; each "similar to" row adds two before the last

    @Test
    @SuppressWarnings("unchecked")
    public void rowsComeFromServerAndSimilarRowsLoadAsPageScrolls() throws Exception {
        prefs().edit().putStringSet("user_artists_following", set("a1", "a2", "a3", "a4", "a5", "a6")).commit();
        startHumm(null);
        Object artists = reply(l -> HummAPI.getInstance().getUser().discoverArtists(15, 0, l));
        Object releases = reply(l -> HummAPI.getInstance().getUser().discoverRealeses(15, 0, l));
        Object playlists = reply(l -> HummAPI.getInstance().getUser().discoverPlaylists(15, 0, l));
        Object picks = reply(l -> HummAPI.getInstance().getPlaylists().getStaffPicks(15, 0, l));
        awaitCount(a.findViewById(R.id.artists_recycler_view), ids(artists).size());
        awaitCount(a.findViewById(R.id.albums_recycler_view), ids(releases).size());
        awaitCount(a.findViewById(R.id.playlists_recycler_view), ids(playlists).size());
        awaitCount(a.findViewById(R.id.recycler_view_staff_picks), ids(picks).size());
        LinearLayout page = (LinearLayout) a.findViewById(R.id.foryouLinearLayout);
        // Six followed artists with a first batch of four gives 13 + 2 × 4 = 21 children;
        // scrolling to the end adds the other two rows, giving 13 + 2 × 6 = 25.
        awaitChildren(page, FIXED + 2 * 4);
        ((ObservableScrollView) a.findViewById(R.id.foryouScrollView)).scrollTo(0, 100000);
        awaitChildren(page, FIXED + 2 * 6);
        // Child count − 2 is the second view of the newest row, which must hold one item.
        awaitCount(page.getChildAt(page.getChildCount() - 2), 1);
        tapPlaylist(a.findViewById(R.id.recycler_view_staff_picks), 0, ((List<Playlist>) picks).get(0).getTitle());
    }

    @Test
    public void pagingOffsetsFollowBatchesAndResume() throws Exception {
        prefs().edit().putStringSet("user_artists_following", set("a1", "a5")).commit();
        startHumm(null);
        RecyclerView artists = (RecyclerView) a.findViewById(R.id.artists_recycler_view);
        // Six artists fill less than a 15-item page, so the later request at offset 15 returns
        // nothing and the count stays at 6.
        awaitCount(artists, 6);
        final LinearLayout page = (LinearLayout) a.findViewById(R.id.foryouLinearLayout);
        awaitChildren(page, FIXED + 2 * 2); // fewer than four followed: all in the first batch
        // the row's end asks for the next page (offset 15: nothing more), not the first again
        artists.scrollToPosition(5);
        ((ObservableScrollView) a.findViewById(R.id.foryouScrollView)).scrollTo(0, 100000);
        settle();
        assertEquals(6, artists.getAdapter().getItemCount());
        assertEquals(FIXED + 2 * 2, page.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.avloadingIndicatorView).getVisibility());
        // coming back to the screen reloads the rows without repeating them
        controller.pause().resume();
        final RecyclerView picks = (RecyclerView) a.findViewById(R.id.recycler_view_staff_picks);
        await(() -> picks.getAdapter().getItemCount() >= 4 && page.getChildCount() >= FIXED + 2 * 2);
        settle();
        assertEquals(4, picks.getAdapter().getItemCount());
        assertEquals(FIXED + 2 * 2, page.getChildCount());
    }
}
