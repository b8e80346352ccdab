/*
 * Checks the song popup's three buttons against the player service's queue. popup opens
 * SongPopupMenuActivity with a song as its parcelable extra and clicks one button; the activity
 * must then finish. Play-next and add-to-queue change the playlist already set in the service.
 * Add-to-playlist hands the song and the user's id on to MyPlaylistsActivity.
 */
package altator.android.humm;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import altator.android.humm.player.PlayerActivity;
import humm.android.api.Model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SongPopupTest extends ServerTest {

    private SongPopupMenuActivity popup(Song song, int buttonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPopupMenuActivity.class).putExtra(PlayerActivity.KEY_SONG, song);
        SongPopupMenuActivity p = Robolectric.buildActivity(SongPopupMenuActivity.class, intent).setup().get();
        p.findViewById(buttonId).performClick();
        idle();
        assertTrue(p.isFinishing());
        return p;
    }

    @Test
    public void playNextAddToQueueAndAddToPlaylist() throws Exception {
        signIn("demo@humm.local", "demo1234");
        bindPlayer();
        service.setPlaylist(songs("p1"), 0);
        List<Song> p8 = songs("p8");

        popup(p8.get(0), R.id.playNextSongPopupMenu);
        // s1 is current at index 0 of p1's songs, so play-next puts s20 at index 1, ahead of s2
        // and s4.
        assertEquals(Arrays.asList("s1", "s20", "s2", "s4"), ids(service.getPlaylist()));
        popup(p8.get(1), R.id.addQueueSongPopupMenu);
        // Add-to-queue appends s21 after the last song instead of inserting it after the current
        // one.
        assertEquals(Arrays.asList("s1", "s20", "s2", "s4", "s21"), ids(service.getPlaylist()));
        // Neither action changes the song being played.
        assertEquals("s1", service.getCurrentSong().get_id());

        Intent i = next(popup(p8.get(1), R.id.addPlaylistSongPopupMenu));
        assertEquals(MyPlaylistsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("s21", ((Song) i.getParcelableExtra(PlayerActivity.KEY_SONG)).get_id());
        // u1 is the id that the demo user's sign-in stores.
        assertEquals("u1", i.getStringExtra(PlayerActivity.KEY_ID_USER));
    }
}
