package altator.android.humm;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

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
        List<Class<?>> screens = Arrays.<Class<?>>asList(ForYouFragment.class, RadioFragment.class, HummActivity.SearchFragment.class,
                ShowWeeklyPlaylistFragment.class, MyMusicPlaylistsFragment.class, SongsFragment.class, ArtistsFragment.class,
                PlaylistsFragment.class, SettingsFragment.class);
        assertEquals(screens.size(), menu.getAdapter().getCount());
        for (int i = 1; i < screens.size(); i++) {
            View row = row(menu, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.textViewUpperMenu)).getText().toString());
            row.performClick();
            assertEquals(screens.get(i), current().getClass());
            assertEquals(titles[i], a.getSupportActionBar().getTitle());
            assertEquals(i, a.getSupportFragmentManager().getBackStackEntryCount());
        }
        a.onBackPressed();
        assertEquals(PlaylistsFragment.class, current().getClass());
        row(menu, 0).performClick();
        assertEquals(ForYouFragment.class, current().getClass());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void homeGoesBackOrOpensMenuAndScrollHidesPlayerBar() throws Exception {
        startHumm(null);
        show(SongsFragment.newInstance("u1", SongsFragment.SONGS_STRATEGY_USER));
        a.displayBack();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(ForYouFragment.class, current().getClass());

        SongsFragment songs = show(SongsFragment.newInstance("u1", SongsFragment.SONGS_STRATEGY_USER));
        a.hideBack();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(songs, current());
        // The drawer slides as frames are drawn: one late frame ends the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(((DrawerLayout) a.findViewById(R.id.hummDrawerLayout)).isDrawerOpen(GravityCompat.START));

        songs.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertEquals(View.GONE, a.findViewById(R.id.hummPlayerBar).getVisibility());
        songs.onUpOrCancelMotionEvent(ScrollState.UP);
        assertEquals(View.VISIBLE, a.findViewById(R.id.hummPlayerBar).getVisibility());
    }
}
