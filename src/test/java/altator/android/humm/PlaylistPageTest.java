/*
 * Opens the playlist page inside HummActivity, signed in as demo. The test checks the page's
 * header, its song rows, playing the whole list and playing one row. It then checks the subscribe
 * button against both the stored favourite set and the server's subscriptions for u1, including a
 * failing request.
 */
package altator.android.humm;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import humm.android.api.HummAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The playlist page. */
public class PlaylistPageTest extends ServerTest {

    private static List<String> subscriptions() throws Exception {
        // These are u1's subscription ids as the server returns them, in its order.
        return ids(reply(l -> HummAPI.getInstance().getUser().getSubscriptions("u1", l)));
    }

    @Test
    public void showsPlaylistPlaysItAndSubscribes() throws Exception {
        // The set is seeded so the test can show that p6 is added to the existing favourites
        // rather than replacing them.
        prefs().edit().putStringSet("user_playlists_favourites", set("p2", "p5")).commit();
        // The cover address is built from the app's humm_api_url resource.
        String cover = RuntimeEnvironment.getApplication().getString(R.string.humm_api_url) + "img/p6.png";
        // The fourth argument is false here and true in the next test, where the button starts as
        // unsubscribe.
        startHumm(ShowPlaylistFragmentFlexible.newInstance("p6", "Electric Mornings", cover, false, "u3", "Humm Editors", false, true));
        assertEquals("Electric Mornings", text(a, R.id.playlistTitleTextView));
        assertEquals("Humm Editors", text(a, R.id.playlistOwnerTextView));
        assertNotNull(((ImageView) a.findViewById(R.id.playlistCoverImageView)).getDrawable());
        ListView list = (ListView) a.findViewById(R.id.playlistSongsList);
        List<String> songs = Arrays.asList("s7", "s8", "s9", "s5");
        // The rows load from the server; the test waits until the data rows are s7, s8, s9 and s5
        // in this order.
        awaitRows(list, songs);
        // Play queues the whole list in order and starts its first song.
        a.findViewById(R.id.playPlaylistButton).performClick();
        assertEquals(songs, ids(a.getHummMusicService().getPlaylist()));
        assertEquals("s7", a.getHummMusicService().getCurrentSong().get_id());
        list.performItemClick(null, 3, 3); // the third song, after the header
        // Playing one row keeps the same queue and only moves the current song.
        assertEquals(songs, ids(a.getHummMusicService().getPlaylist()));
        assertEquals("s9", a.getHummMusicService().getCurrentSong().get_id());

        TextView favourite = (TextView) a.findViewById(R.id.favouritePlaylistButton);
        // The button settles to its first label asynchronously.
        awaitText(favourite, R.string.subscribe);
        favourite.performClick();
        awaitText(favourite, R.string.unsubscribe);
        // Subscribing adds p6 both to the stored set and, last in order, to the server's list;
        // unsubscribing removes it from both.
        assertEquals(set("p2", "p5", "p6"), prefs().getStringSet("user_playlists_favourites", null));
        assertEquals(Arrays.asList("p2", "p5", "p6"), subscriptions());
        favourite.performClick();
        awaitText(favourite, R.string.subscribe);
        assertEquals(set("p2", "p5"), prefs().getStringSet("user_playlists_favourites", null));
        assertEquals(Arrays.asList("p2", "p5"), subscriptions());
    }

    @Test
    public void favouriteFlagShowsRemoveAndFailureKeepsStoredSet() throws Exception {
        startHumm(ShowPlaylistFragmentFlexible.newInstance("p5", "Sunday Soul", null, true, "u3", "Humm Editors", false, true));
        TextView favourite = (TextView) a.findViewById(R.id.favouritePlaylistButton);
        awaitText(favourite, R.string.unsubscribe);
        // Clearing the token makes the unsubscribe request fail.
        HummAPI.getInstance().setToken(null);
        favourite.performClick();
        settle();
        assertEquals(a.getString(R.string.communication_error), ShadowToast.getTextOfLatestToast());
        // After the failure the button still reads unsubscribe, and no set was ever written under
        // the key.
        awaitText(favourite, R.string.unsubscribe);
        assertNull(prefs().getStringSet("user_playlists_favourites", null));
    }
}
