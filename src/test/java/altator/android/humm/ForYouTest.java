package altator.android.humm;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import altator.android.humm.player.HummPlayerService;
import humm.android.api.HummAPI;
import humm.android.api.Model.Artist;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J5 For You; also the helpers of the screen tests. */
public class ForYouTest extends ServerTest {

    /** Signs in as demo, binds the player service and starts HummActivity showing f (if any). */
    static ActivityController<HummActivity> start(Fragment f) throws Exception {
        signIn("demo@humm.local", "demo1234");
        Application app = RuntimeEnvironment.getApplication();
        HummPlayerService service = Robolectric.buildService(HummPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HummPlayerService.class), service.onBind(null));
        ActivityController<HummActivity> c = Robolectric.buildActivity(HummActivity.class).setup();
        if (f != null) c.get().replaceFragment(f);
        settle();
        return c;
    }

    static HummActivity humm(Fragment f) throws Exception {
        return start(f).get();
    }

    /** A client reply; get() awaits it. */
    static class Reply implements OnActionFinishedListener {
        Object v;
        public void actionFinished(Object o) { v = o; }
        public void onError(Exception e) { v = e; }
        Object get() throws Exception {
            await(() -> v != null);
            return v;
        }
    }

    static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    static List<String> ids(Object list) {
        List<String> r = new ArrayList<>();
        for (Object o : (List<?>) list) {
            r.add(o instanceof Song ? ((Song) o).get_id() : o instanceof Artist ? ((Artist) o).get_id() : ((Playlist) o).get_id());
        }
        return r;
    }

    /** The ids of the rows a list shows. */
    static List<String> rows(ListView l) {
        ListAdapter ad = l.getAdapter();
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        List<Object> r = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) r.add(ad.getItem(i));
        return ids(r);
    }

    static void awaitRows(ListView l, List<String> want) throws Exception {
        await(() -> rows(l).equals(want));
    }

    static void awaitQueue(HummActivity a, Set<String> want) throws Exception {
        await(() -> new HashSet<>(ids(a.getHummMusicService().getPlaylist())).equals(want));
    }

    static void awaitCount(View r, int n) throws Exception {
        await(() -> ((RecyclerView) r).getAdapter().getItemCount() == n);
    }

    static void awaitText(TextView t, int text) throws Exception {
        await(() -> t.getText().toString().equals(t.getContext().getString(text)));
    }

    private static void awaitChildren(LinearLayout l, int n) throws Exception {
        await(() -> l.getChildCount() == n);
    }

    private static final int FIXED = 13; // the page's own views; each "similar to" row adds two before the last

    @Test
    public void rowsComeFromServerAndSimilarRowsLoadAsPageScrolls() throws Exception {
        prefs().edit().putStringSet("user_artists_following", set("a1", "a2", "a3", "a4", "a5", "a6")).commit();
        HummActivity a = humm(null);
        Reply artists = new Reply(), releases = new Reply(), playlists = new Reply(), picks = new Reply();
        HummAPI.getInstance().getUser().discoverArtists(15, 0, artists);
        HummAPI.getInstance().getUser().discoverRealeses(15, 0, releases);
        HummAPI.getInstance().getUser().discoverPlaylists(15, 0, playlists);
        HummAPI.getInstance().getPlaylists().getStaffPicks(15, 0, picks);
        awaitCount(a.findViewById(R.id.artists_recycler_view), ids(artists.get()).size());
        awaitCount(a.findViewById(R.id.albums_recycler_view), ids(releases.get()).size());
        awaitCount(a.findViewById(R.id.playlists_recycler_view), ids(playlists.get()).size());
        awaitCount(a.findViewById(R.id.recycler_view_staff_picks), ids(picks.get()).size());
        LinearLayout page = (LinearLayout) a.findViewById(R.id.foryouLinearLayout);
        awaitChildren(page, FIXED + 2 * 4);
        ((ObservableScrollView) a.findViewById(R.id.foryouScrollView)).scrollTo(0, 100000);
        awaitChildren(page, FIXED + 2 * 6);
        awaitCount(page.getChildAt(page.getChildCount() - 2), 1);
    }

    @Test
    public void pagingOffsetsFollowBatchesAndResume() throws Exception {
        prefs().edit().putStringSet("user_artists_following", set("a1", "a5")).commit();
        ActivityController<HummActivity> c = start(null);
        HummActivity a = c.get();
        RecyclerView artists = (RecyclerView) a.findViewById(R.id.artists_recycler_view);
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
        c.pause().resume();
        final RecyclerView picks = (RecyclerView) a.findViewById(R.id.recycler_view_staff_picks);
        await(() -> picks.getAdapter().getItemCount() >= 4 && page.getChildCount() >= FIXED + 2 * 2);
        settle();
        assertEquals(4, picks.getAdapter().getItemCount());
        assertEquals(FIXED + 2 * 2, page.getChildCount());
    }
}
