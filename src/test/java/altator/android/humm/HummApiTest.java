package altator.android.humm;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import humm.android.api.HummAPI;
import humm.android.api.HummException;
import humm.android.api.Model.Artist;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The client's rules, through the real client against the stand-in server. */
public class HummApiTest extends ServerTest {

    /** A listener that keeps the answer (a result or an Exception); get() waits for it. */
    static class Reply implements OnActionFinishedListener {
        private Object value;
        private boolean done;

        public void actionFinished(Object result) { value = result; done = true; }

        public void onError(Exception e) { value = e; done = true; }

        Object get() throws Exception {
            await(new Callable<Boolean>() {
                public Boolean call() { return done; }
            });
            return value;
        }
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        Reply r = new Reply();
        HummAPI.getInstance().getArtist().getSimilar("nobody", 0, 0, r);
        Object e = r.get();
        assertTrue(String.valueOf(e), e instanceof HummException);
        assertEquals("Unknown artist: nobody", ((HummException) e).getMessage());
    }

    /** A call that needs sign-in fails without it and after a wrong password, and works once signed in. */
    @Test
    public void signInRules() throws Exception {
        Reply r = new Reply();
        HummAPI.getInstance().getUser().discoverArtists(5, 0, r);
        assertEquals("Sign-in required", ((HummException) r.get()).getMessage());

        r = new Reply();
        HummAPI.getInstance().getUser().login("demo@humm.local", "wrong", r);
        assertTrue(String.valueOf(r.get()), r.get() instanceof HummException);
        r = new Reply();
        HummAPI.getInstance().getUser().discoverArtists(5, 0, r);
        assertTrue(r.get() instanceof HummException);

        signIn("demo@humm.local", "demo1234");
        r = new Reply();
        HummAPI.getInstance().getUser().discoverArtists(5, 0, r);
        assertTrue(String.valueOf(r.get()), r.get() instanceof ArrayList);
    }

    /** A search without matches gives an empty list; limit/offset give the next page; past the end, empty. */
    @Test
    public void listRules() throws Exception {
        Reply r = new Reply();
        HummAPI.getInstance().getArtist().search("no such artist", 0, 0, r);
        assertEquals(new ArrayList<Artist>(), r.get());

        Reply all = new Reply(), page1 = new Reply(), page2 = new Reply(), past = new Reply();
        HummAPI.getInstance().getSongs().search("", 5, 0, null, all);
        HummAPI.getInstance().getSongs().search("", 2, 0, null, page1);
        HummAPI.getInstance().getSongs().search("", 2, 2, null, page2);
        HummAPI.getInstance().getSongs().search("", 2, 100, null, past);
        List<Song> songs = (List<Song>) all.get();
        assertEquals(5, songs.size());
        assertEquals(songs.subList(0, 2), page1.get());
        assertEquals(songs.subList(2, 4), page2.get());
        assertEquals(new ArrayList<Song>(), past.get());
    }
}
