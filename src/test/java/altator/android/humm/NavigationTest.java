/*
 * Tests the main activity's navigation. Each side-menu row opens its screen, pushes it on the back
 * stack and sets the toolbar title. The toolbar's home button goes back after displayBack and
 * opens the drawer after hideBack. Dragging the For You page hides the player bar or shows it
 * again. The progress of the drawer-arrow icon tells which home icon is showing.
 */
package altator.android.humm;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends ServerTest {

    @Test
    public void menuRowsOpenEveryScreenOnTheBackStack() throws Exception {
        startHumm(null);
        ListView menu = (ListView) a.findViewById(R.id.hummMenuListView);
        String[] titles = a.getResources().getStringArray(R.array.column_upper_menu);
        // Listed in menu order: index i must match menu row i and entry i of the title array.
        List<Class<?>> screens = Arrays.<Class<?>>asList(ForYouFragment.class, RadioFragment.class, HummActivity.SearchFragment.class,
                ShowWeeklyPlaylistFragment.class, MyMusicPlaylistsFragment.class, SongsFragment.class, ArtistsFragment.class,
                PlaylistsFragment.class, SettingsFragment.class);
        assertEquals(screens.size(), menu.getAdapter().getCount());
        // Starts at 1 because row 0 is the page already shown; each later row adds one back-stack
        // entry, so after row i the stack holds i entries.
        for (int i = 1; i < screens.size(); i++) {
            View row = row(menu, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.textViewUpperMenu)).getText().toString());
            row.performClick();
            assertEquals(screens.get(i), current().getClass());
            assertEquals(titles[i], a.getSupportActionBar().getTitle());
            assertEquals(i, a.getSupportFragmentManager().getBackStackEntryCount());
        }
        // One step back from the last screen, index 8, returns to index 7.
        a.onBackPressed();
        assertEquals(PlaylistsFragment.class, current().getClass());
        assertToolbar(titles[7], 0);
        // Back from a page the list opened gives the list its title and the menu icon again
        row(menu, 6).performClick();
        Fragment artists = current();
        String artist = rows(artists, R.id.similarListView, R.id.columnSimilarName).get(0);
        tap(list(artists, R.id.similarListView), 0);
        assertToolbar(artist, 1);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(artists, current());
        assertToolbar(titles[6], 0);
        // The first row empties the back stack rather than adding to it, so the count drops to 0.
        row(menu, 0).performClick();
        assertEquals(ForYouFragment.class, current().getClass());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void homeGoesBackOrOpensMenu() throws Exception {
        startHumm(null);
        show(SongsFragment.newInstance("u1", SongsFragment.SONGS_STRATEGY_USER));
        // With the back arrow shown, home pops back to the screen beneath.
        a.displayBack();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(ForYouFragment.class, current().getClass());

        SongsFragment songs = show(SongsFragment.newInstance("u1", SongsFragment.SONGS_STRATEGY_USER));
        // With the arrow hidden, home leaves the fragment in place and opens the drawer instead.
        a.hideBack();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(songs, current());
        // The drawer slides as frames are drawn: one late frame ends the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the decor view once onto a 1×1 bitmap supplies that frame.
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(((DrawerLayout) a.findViewById(R.id.hummDrawerLayout)).isDrawerOpen(GravityCompat.START));

    }

    @Test
    public void draggingForYouDownTheListHidesPlayerBarAndBackUpShowsIt() throws Exception {
        startHumm(null);
        View page = a.findViewById(R.id.foryouScrollView);
        drag(page, -300);
        assertEquals(View.GONE, a.findViewById(R.id.hummPlayerBar).getVisibility());
        drag(page, 300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.hummPlayerBar).getVisibility());
    }

    /** A finger's drag by dy pixels (negative: up the screen, reading further down). */
    private static void drag(View v, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
        // Ten moves 10 ms apart spread dy evenly: for dy −300 the finger goes from y 350 to 320,
        // 290 and on down to 50, and lifts at 50 after 110 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 350 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 350 + dy, 0));
        idle();
    }

    /** The toolbar's title and icon (1: back arrow, 0: menu). */
    private void assertToolbar(String title, float arrow) {
        assertEquals(title, a.getSupportActionBar().getTitle());
        // Progress 0 is the menu icon and 1 is the back arrow; the delta of 0 demands an exact
        // match.
        assertEquals(arrow, ((DrawerArrowDrawable) ((Toolbar) a.findViewById(R.id.hummToolbar)).getNavigationIcon()).getProgress(), 0);
    }
}
