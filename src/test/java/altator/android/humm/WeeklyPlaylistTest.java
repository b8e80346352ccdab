/*
 * Checks ShowWeeklyPlaylistFragment against the server's weekly radio. Its list must match the
 * weekly songs, play must fill the player with those songs in order, and save-as must create a
 * playlist holding them. A second save is made with the client's token cleared and the page left
 * at once, and no playlist may result. The last test signs in a user who follows no artist and
 * expects a no-songs toast and an empty player.
 */
package altator.android.humm;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

import humm.android.api.HummAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The weekly playlist. */
public class WeeklyPlaylistTest extends ServerTest {

    @Test
    public void weeklySongsPlayAndSaveAsNewPlaylist() throws Exception {
        startHumm(ShowWeeklyPlaylistFragment.newInstance("Weekly playlist", null));
        List<String> songs = ids(reply(l -> HummAPI.getInstance().getRadio().weeklyPlaylist(l)));
        // The server caps the weekly list at ten songs, so this holds only while the demo user's
        // followed and similar artists supply at least ten.
        assertEquals(10, songs.size());
        awaitRows((ListView) a.findViewById(R.id.list), songs);
        a.findViewById(R.id.playPlaylistButton).performClick();
        assertEquals(songs, ids(a.getHummMusicService().getPlaylist()));
        a.findViewById(R.id.addMyMusicPlaylistButton).performClick();
        newPlaylist(a, "T2 weekly");
        // Waits until the new playlist exists and has all ten songs, since the save finishes after
        // the click returns.
        await(() -> songsOf("T2 weekly") != null && songsOf("T2 weekly").size() == 10);
        // Compared as sets, because the order of the saved songs is not checked.
        assertEquals(new HashSet<>(songs), new HashSet<>(songsOf("T2 weekly")));
        // a save that fails once the page is left
        HummAPI.getInstance().setToken(null);
        a.findViewById(R.id.addMyMusicPlaylistButton).performClick();
        newPlaylist(a, "T2 lost");
        a.onBackPressed();
        settle();
        // With no token the server refuses to create a playlist, so nothing may be found under
        // this title.
        assertNull(songsOf("T2 lost"));
    }

    @Test
    public void playingAnEmptyWeekSaysNoSongs() throws Exception {
        startHumm(null);
        signIn("new@humm.local", "new12345"); // follows no artist: no weekly songs
        a.replaceFragment(ShowWeeklyPlaylistFragment.newInstance("Weekly playlist", null));
        settle();
        a.findViewById(R.id.playPlaylistButton).performClick();
        assertEquals(a.getString(R.string.no_songs), ShadowToast.getTextOfLatestToast());
        // The no-songs case must leave the player's playlist empty instead of setting an empty one
        // and starting it.
        assertEquals(0, a.getHummMusicService().getPlaylist().size());
    }
}
