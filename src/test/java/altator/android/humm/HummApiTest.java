/*
 * Exercises HummAPI directly through reply, whose result is either the decoded data or a
 * HummException, and the tests tell the two apart with instanceof. The tests cover a server error
 * message reaching the caller, calls that need sign-in, and how search limit and offset slice the
 * results.
 */
package altator.android.humm;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import humm.android.api.HummAPI;
import humm.android.api.HummException;
import humm.android.api.Model.Artist;
import humm.android.api.Model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The client's rules, through the real client against the stand-in server. */
public class HummApiTest extends ServerTest {

    private static Object discoverArtists() throws Exception {
        return reply(l -> HummAPI.getInstance().getUser().discoverArtists(5, 0, l));
    }

    private static Object searchSongs(int limit, int offset) throws Exception {
        // Searches with an empty query and a null fourth argument, so the results depend only on
        // limit and offset.
        return reply(l -> HummAPI.getInstance().getSongs().search("", limit, offset, null, l));
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        Object e = reply(l -> HummAPI.getInstance().getArtist().getSimilar("nobody", 0, 0, l));
        assertTrue(String.valueOf(e), e instanceof HummException);
        assertEquals("Unknown artist: nobody", ((HummException) e).getMessage());
    }

    /** A call that needs sign-in fails without it and after a wrong password, and works once signed in. */
    @Test
    public void signInRules() throws Exception {
        assertEquals("Sign-in required", ((HummException) discoverArtists()).getMessage());

        Object wrong = reply(l -> HummAPI.getInstance().getUser().login("demo@humm.local", "wrong", l));
        assertTrue(String.valueOf(wrong), wrong instanceof HummException);
        // A failed login must not leave a usable session behind, so the next call still fails.
        assertTrue(discoverArtists() instanceof HummException);

        signIn("demo@humm.local", "demo1234");
        Object artists = discoverArtists();
        assertTrue(String.valueOf(artists), artists instanceof ArrayList);
    }

    /** A search without matches gives an empty list; limit/offset give the next page; past the end, empty. */
    @Test
    public void listRules() throws Exception {
        assertEquals(new ArrayList<Artist>(), reply(l -> HummAPI.getInstance().getArtist().search("no such artist", 0, 0, l)));

        List<Song> songs = (List<Song>) searchSongs(5, 0);
        assertEquals(5, songs.size());
        // Every page must be a slice of the same five-song list: limit 2 at offset 0 gives items
        // 0–1, offset 2 gives items 2–3, and offset 100 lies past the end, so the page is empty.
        assertEquals(songs.subList(0, 2), searchSongs(2, 0));
        assertEquals(songs.subList(2, 4), searchSongs(2, 2));
        assertEquals(new ArrayList<Song>(), searchSongs(2, 100));
    }
}
