package altator.android.humm;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import altator.android.humm.player.PlayerActivity;
import humm.android.api.HummAPI;
import humm.android.api.Model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongPopupTest extends HummScreenTest {

    private SongPopupMenuActivity popup(Song song, int buttonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPopupMenuActivity.class).putExtra(PlayerActivity.KEY_SONG, song);
        SongPopupMenuActivity p = Robolectric.buildActivity(SongPopupMenuActivity.class, intent).setup().get();
        p.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
        return p;
    }

    private List<String> queue() {
        List<String> ids = new ArrayList<>();
        for (Song s : service.getPlaylist()) ids.add(s.get_id());
        return ids;
    }

    @Test
    public void playNextAddToQueueAndAddToPlaylist() throws Exception {
        bindPlayer();
        service.setPlaylist((ArrayList<Song>) reply(l -> HummAPI.getInstance().getPlaylists().getSongs("p1", 0, 0, l)), 0);
        List<Song> p8 = (List<Song>) reply(l -> HummAPI.getInstance().getPlaylists().getSongs("p8", 0, 0, l));

        popup(p8.get(0), R.id.playNextSongPopupMenu);
        assertEquals(Arrays.asList("s1", "s20", "s2", "s4"), queue());
        popup(p8.get(1), R.id.addQueueSongPopupMenu);
        assertEquals(Arrays.asList("s1", "s20", "s2", "s4", "s21"), queue());
        assertEquals("s1", service.getCurrentSong().get_id());

        Intent next = shadowOf(popup(p8.get(1), R.id.addPlaylistSongPopupMenu)).getNextStartedActivity();
        assertEquals(MyPlaylistsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s21", ((Song) next.getParcelableExtra(PlayerActivity.KEY_SONG)).get_id());
        assertEquals("u1", next.getStringExtra(PlayerActivity.KEY_ID_USER));
    }
}
