package altator.android.humm;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

import humm.android.api.HummAPI;
import humm.android.api.Model.Playlist;

import static altator.android.humm.ForYouTest.*;
import static org.junit.Assert.assertEquals;

/** J9 weekly playlist. */
public class WeeklyPlaylistTest extends ServerTest {

    /** The songs of demo's playlist with this title (null when there is none). */
    static List<String> songsOf(String title) throws Exception {
        Reply mine = new Reply();
        HummAPI.getInstance().getUser().getPlaylists("u1", 0, 0, mine);
        for (Playlist p : (List<Playlist>) mine.get()) {
            if (p.getTitle().equals(title)) {
                Reply songs = new Reply();
                HummAPI.getInstance().getPlaylists().getSongs(p.get_id(), 0, 0, songs);
                return ids(songs.get());
            }
        }
        return null;
    }

    /** Types the name into the open NewPlaylistDialog and accepts it. */
    static void newPlaylist(FragmentActivity a, String name) throws Exception {
        settle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_new_playlist");
        ((EditText) d.getDialog().findViewById(R.id.editTextDialogNewPlaylist)).setText(name);
        d.getDialog().findViewById(R.id.buttonDialogNewPlaylist).performClick();
    }

    @Test
    public void weeklySongsPlayAndSaveAsNewPlaylist() throws Exception {
        HummActivity a = humm(ShowWeeklyPlaylistFragment.newInstance("Weekly playlist", null));
        Reply weekly = new Reply();
        HummAPI.getInstance().getRadio().weeklyPlaylist(weekly);
        List<String> songs = ids(weekly.get());
        assertEquals(10, songs.size());
        awaitRows((ListView) a.findViewById(R.id.list), songs);
        a.findViewById(R.id.playPlaylistButton).performClick();
        assertEquals(songs, ids(a.getHummMusicService().getPlaylist()));
        a.findViewById(R.id.addMyMusicPlaylistButton).performClick();
        newPlaylist(a, "T2 weekly");
        await(() -> songsOf("T2 weekly") != null && songsOf("T2 weekly").size() == 10);
        assertEquals(new HashSet<>(songs), new HashSet<>(songsOf("T2 weekly")));
    }

    @Test
    public void playingAnEmptyWeekSaysNoSongs() throws Exception {
        HummActivity a = humm(null);
        signIn("new@humm.local", "new12345"); // follows no artist: no weekly songs
        a.replaceFragment(ShowWeeklyPlaylistFragment.newInstance("Weekly playlist", null));
        settle();
        a.findViewById(R.id.playPlaylistButton).performClick();
        assertEquals(a.getString(R.string.no_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.getHummMusicService().getPlaylist().size());
    }
}
