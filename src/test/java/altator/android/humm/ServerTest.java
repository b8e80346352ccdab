/*
 * Base of every test: HummServer is started on port 8734 and the client's token is cleared before
 * each test. Helpers then poll the main looper for the client's asynchronous replies. reply turns
 * one callback call into a returned value, and await polls a condition while idling. startHumm
 * signs in as demo, binds a real player service and builds HummActivity, storing them in the
 * fields that show, current and the tests read.
 */
package altator.android.humm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import altator.android.humm.player.HummPlayerService;
import humm.android.api.HummAPI;
import humm.android.api.Model.Artist;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;
import hummserver.HummServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the stand-in server on this machine, signed out, a wait for replies, and the shared helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * These stay null until startHumm or bindPlayer assigns them.
     */
    ActivityController<HummActivity> controller;
    HummActivity a;
    HummPlayerService service;

    @Before
    public void startServer() throws Exception {
        HummServer.start(8734);
        // The client is a shared instance, so the token is cleared to keep one test's sign-in from
        // carrying over into the next.
        HummAPI.getInstance().setToken(null);
    }

    static void idle() {
        // Runs the tasks due now on the main looper, where the client's replies and UI work are
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the client's replies come in. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and fails after 10 s. The condition is checked after each idle, so a
        // condition that is true on the third poll returns after about 30 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    /** Idles the main looper long enough for pending replies to arrive. */
    static void settle() throws Exception {
        // Runs 30 rounds of idling and 10 ms sleeps, about 300 ms. It is used where nothing
        // specific can be awaited, such as showing that nothing more changes.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** The client's result for one call, or its exception. */
    static Object reply(Consumer<OnActionFinishedListener> call) throws Exception {
        // Success and error both count as a reply. An exception is returned, not thrown, so
        // callers check the type, as signIn does.
        final List<Object> result = new ArrayList<>();
        call.accept(new OnActionFinishedListener() {
            public void actionFinished(Object o) { result.add(o); }

            public void onError(Exception e) { result.add(e); }
        });
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Song> songs(String playlistId) throws Exception {
        return (ArrayList<Song>) reply(l -> HummAPI.getInstance().getPlaylists().getSongs(playlistId, 0, 0, l));
    }

    /** The ids of a list of songs, artists or playlists. */
    static List<String> ids(Object list) {
        List<String> r = new ArrayList<>();
        for (Object o : (List<?>) list) {
            // Anything that is neither a Song nor an Artist is cast to Playlist, so any other type
            // throws ClassCastException.
            r.add(o instanceof Song ? ((Song) o).get_id() : o instanceof Artist ? ((Artist) o).get_id() : ((Playlist) o).get_id());
        }
        return r;
    }

    static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    static SharedPreferences prefs() {
        // These are the file and keys that the app's preferences are read from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    /** Signs in through the client, as the login screen does, and stores the user as it does. */
    static String signIn(String email, String password) throws Exception {
        Object uid = reply(l -> HummAPI.getInstance().getUser().login(email, password, l));
        // A failed login returns the exception, and the assertion message shows it.
        assertTrue(String.valueOf(uid), uid instanceof String);
        prefs().edit().putString("user_id", (String) uid).putString("user_name", email)
                .putString("user_password", password).commit();
        return (String) uid;
    }

    /** Makes the app's bindService reach a real player service. */
    void bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started. Its binder is registered so that the app's
        // bindService for HummPlayerService reaches this very instance, which the tests then use
        // as service.
        service = Robolectric.buildService(HummPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HummPlayerService.class), service.onBind(null));
    }

    /** Signs in as demo, binds the player service and starts HummActivity showing first (if not null). */
    void startHumm(Fragment first) throws Exception {
        signIn("demo@humm.local", "demo1234");
        bindPlayer();
        // setup runs create, start and resume. settle then gives the first fragment's loads time
        // to arrive.
        controller = Robolectric.buildActivity(HummActivity.class).setup();
        a = controller.get();
        if (first != null) a.replaceFragment(first);
        settle();
    }

    <T extends Fragment> T show(T f) {
        a.replaceFragment(f);
        // Idling applies the pending transaction before the fragment's view is used.
        idle();
        return f;
    }

    Fragment current() {
        idle();
        // Idling first applies any pending transaction, so the fragment returned is the one in the
        // container now.
        return a.getSupportFragmentManager().findFragmentById(R.id.hummFragmentContainer);
    }

    static AdapterView<?> list(Fragment f, int listId) {
        return (AdapterView<?>) f.getView().findViewById(listId);
    }

    static View row(AdapterView<?> list, int position) {
        // Builds a new row from the adapter with no view to reuse, not the one on screen, so it
        // works for rows that are not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(AdapterView<?> list, int position) {
        // The position is passed as both the position and the id.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** Waits for the list's rows and gives the text of textId in each. */
    static List<String> rows(Fragment f, int listId, int textId) throws Exception {
        AdapterView<?> list = list(f, listId);
        await(() -> list.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(text(row(list, i), textId));
        return texts;
    }

    /** The ids of the items a list shows. */
    static List<String> rowIds(ListView l) {
        ListAdapter ad = l.getAdapter();
        // The header wrapper is unwrapped so that header rows are not counted and item indexes are
        // data positions.
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        List<Object> r = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) r.add(ad.getItem(i));
        return ids(r);
    }

    static void awaitRows(ListView l, List<String> want) throws Exception {
        await(() -> rowIds(l).equals(want));
    }

    void awaitQueue(Set<String> want) throws Exception {
        await(() -> new HashSet<>(ids(a.getHummMusicService().getPlaylist())).equals(want));
    }

    /** Taps a RecyclerView's item as a user does and checks the playlist page opened shows the title. */
    void tapPlaylist(View r, int position, String title) throws Exception {
        // A view holder exists only after layout, so the test waits for it before clicking its
        // item view.
        await(() -> ((RecyclerView) r).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) r).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        assertEquals(ShowPlaylistFragmentFlexible.class, current().getClass());
        assertEquals(title, a.getSupportActionBar().getTitle());
        assertEquals(title, text(a, R.id.playlistTitleTextView));
    }

    static void awaitCount(View r, int n) throws Exception {
        await(() -> ((RecyclerView) r).getAdapter().getItemCount() == n);
    }

    static void awaitText(TextView t, int text) throws Exception {
        // Compares against the resource string resolved from the view's own context.
        await(() -> t.getText().toString().equals(t.getContext().getString(text)));
    }

    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity has finished (it does so after starting the next screen). */
    static void awaitFinish(Activity activity) throws Exception {
        await(() -> activity.isFinishing());
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The songs of demo's playlist with this title (null when there is none). */
    static List<String> songsOf(String title) throws Exception {
        // Lists demo's playlists, as user u1, and returns the song ids of the first playlist with
        // a matching title.
        for (Playlist p : (List<Playlist>) reply(l -> HummAPI.getInstance().getUser().getPlaylists("u1", 0, 0, l))) {
            if (p.getTitle().equals(title)) return ids(songs(p.get_id()));
        }
        return null;
    }

    /** Types the name into the open NewPlaylistDialog and accepts it. */
    static void newPlaylist(FragmentActivity activity, String name) throws Exception {
        // Settling gives the dialog time to be shown; it is found by the tag
        // fragment_new_playlist.
        settle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_new_playlist");
        ((EditText) d.getDialog().findViewById(R.id.editTextDialogNewPlaylist)).setText(name);
        d.getDialog().findViewById(R.id.buttonDialogNewPlaylist).performClick();
    }
}
