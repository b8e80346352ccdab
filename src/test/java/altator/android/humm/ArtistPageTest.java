/*
 * Drives the artist page end to end. Song rows load, and the more button asks for a page that adds
 * nothing. The footer's carousels fill with albums, similar artists, covers and live entries. The
 * header's play, radio and follow buttons all act. Follow state lives both in the preference set
 * user_artists_following and on the server, and after each tap the test checks that the two agree.
 * It also checks that a failed follow leaves the stored set alone.
 */
package altator.android.humm;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import humm.android.api.HummAPI;
import humm.android.api.Model.Playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The artist page. */
public class ArtistPageTest extends ServerTest {

    /**
     * Asks the server for u1's followed artists with limit and offset 0, so it checks the server
     * side of a follow rather than the stored set.
     */
    private static boolean follows(String artist) throws Exception {
        return ids(reply(l -> HummAPI.getInstance().getUser().getFollows("u1", 0, 0, l))).contains(artist);
    }

    /** The list's header (0) or footer (-1) view. */
    private View part(int which) {
        // A negative value picks the adapter's last position, where the footer row sits; any other
        // value picks position 0, the header.
        ListView list = (ListView) a.findViewById(R.id.mymusicSongsList);
        return row(list, which < 0 ? list.getAdapter().getCount() - 1 : 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sectionsPlayRadioAndFollowUnfollow() throws Exception {
        // Seeds a1 as followed, which is why the header below must show unfollow.
        prefs().edit().putStringSet("user_artists_following", set("a1", "a5")).commit();
        startHumm(ShowArtistFragmentFlexibleList.newInstance("a1", "The Lanterns", null));
        ListView list = (ListView) a.findViewById(R.id.mymusicSongsList);
        View header = part(0), footer = part(-1);
        awaitRows(list, Arrays.asList("s1", "s2"));
        a.findViewById(R.id.showArtistsMoreButton).performClick();
        settle();
        assertEquals(Arrays.asList("s1", "s2"), rowIds(list)); // the next page (offset 5) is empty
        // The album count comes from the server itself, so the footer's carousel check follows
        // whatever playlists a1 has.
        Object artistPlaylists = reply(l -> HummAPI.getInstance().getArtist().getPlaylists("a1", 0, 0, l));
        List<String> albums = ids(artistPlaylists);
        assertTrue(albums.containsAll(Arrays.asList("p1", "p7")));
        awaitCount(footer.findViewById(R.id.myplaylists_mymusic_recycler_view), albums.size());
        awaitCount(footer.findViewById(R.id.similar_my_music_recycler_view), 1);
        awaitCount(footer.findViewById(R.id.covers_artist_recycler_view), 1);
        awaitCount(footer.findViewById(R.id.live_artist_recycler_view), 1);
        header.findViewById(R.id.playButtonArtist).performClick();
        assertEquals(Arrays.asList("s1", "s2"), ids(a.getHummMusicService().getPlaylist()));
        header.findViewById(R.id.radioButtonArtist).performClick();
        // Radio queues the artist's songs together with others; only the set of ids is checked,
        // not their order.
        awaitQueue(set("s1", "s2", "s3", "s4", "s16", "s17"));
        awaitText((TextView) header.findViewById(R.id.followButtonArtist), R.string.unfollow);
        // the cover heads the header, above the title and the buttons
        View cover = header.findViewById(R.id.artistCoverFlexibleImageView), title = header.findViewById(R.id.title);
        assertEquals(0, cover.getTop());
        assertTrue(cover.getBottom() > 0 && cover.getBottom() <= title.getTop());
        assertTrue(title.getBottom() <= ((View) header.findViewById(R.id.playButtonArtist).getParent()).getTop());
        // Scrolls to the footer so that its carousel rows are laid out before one is tapped.
        list.setSelection(list.getAdapter().getCount() - 1);
        tapPlaylist(footer.findViewById(R.id.myplaylists_mymusic_recycler_view), 0, ((List<Playlist>) artistPlaylists).get(0).getTitle());
        a.onBackPressed();

        a.replaceFragment(ShowArtistFragmentFlexibleList.newInstance("a2", "Maya Sol", null));
        settle();
        TextView follow = (TextView) part(0).findViewById(R.id.followButtonArtist);
        awaitText(follow, R.string.follow);
        follow.performClick();
        awaitText(follow, R.string.unfollow);
        assertEquals(set("a1", "a5", "a2"), prefs().getStringSet("user_artists_following", null));
        assertTrue(follows("a2"));
        follow.performClick();
        awaitText(follow, R.string.follow);
        assertEquals(set("a1", "a5"), prefs().getStringSet("user_artists_following", null));
        assertFalse(follows("a2"));
        // without the server's consent the stored set stays as it is
        HummAPI.getInstance().setToken(null);
        follow.performClick();
        settle();
        assertEquals(a.getString(R.string.communication_error), ShadowToast.getTextOfLatestToast());
        awaitText(follow, R.string.follow);
        assertEquals(set("a1", "a5"), prefs().getStringSet("user_artists_following", null));
        // radio tapped, then the page left before its songs arrive
        signIn("demo@humm.local", "demo1234");
        // Leaving before the radio reply arrives: nothing is asserted afterwards, so the test
        // passes as long as settle() finishes without an exception.
        part(0).findViewById(R.id.radioButtonArtist).performClick();
        a.onBackPressed();
        settle();
    }
}
