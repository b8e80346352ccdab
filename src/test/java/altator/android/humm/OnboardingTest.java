/*
 * Drives onboarding as a new user, from the main screen's Next button to the artist picker, and
 * checks that the picked artists end up followed. It checks both the preference set the app stores
 * and the server's list of follows. Robolectric only records the intent that Next starts, so the
 * test builds the picker itself after signing in.
 */
package altator.android.humm;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;

import altator.android.humm.adapters.ArtistOnboardingAdapter;
import de.hdodenhof.circleimageview.CircleImageView;
import humm.android.api.HummAPI;
import humm.android.api.Model.Artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OnboardingTest extends ServerTest {

    /** new@humm.local follows nobody; the test unfollows what it followed. */
    @Test
    public void pickedArtistsAreFollowed() throws Exception {
        OnboardingMainActivity m = Robolectric.buildActivity(OnboardingMainActivity.class).setup().get();
        // Next on the main screen must start OnboardingStep1Activity; next() reads the intent that
        // was recorded, not a running screen.
        m.findViewById(R.id.nextStepMainButton).performClick();
        assertEquals(OnboardingStep1Activity.class.getName(), next(m).getComponent().getClassName());

        // The sign-in comes before the picker is built, so the follows made on Next are made for
        // this uid, which is the uid checked against the server below.
        String uid = signIn("new@humm.local", "new12345");
        OnboardingStep1Activity a = Robolectric.buildActivity(OnboardingStep1Activity.class).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.onboardingArtistsGridView);
        assertTrue(grid.getAdapter() instanceof ArtistOnboardingAdapter);
        // The grid fills from the server asynchronously; ring() needs laid-out children, so the
        // test waits until all 8 are attached.
        await(() -> grid.getChildCount() == 8);
        // The first and third artists shown are the two picked below; their ids form the expected
        // follow set.
        String first = ((Artist) grid.getAdapter().getItem(0)).get_id();
        String third = ((Artist) grid.getAdapter().getItem(2)).get_id();
        // Each tap toggles the pick. The first tap draws a ring of width 10, the second clears it
        // to 0, and the third leaves position 0 picked again.
        tap(grid, 0);
        assertEquals(10, ring(grid, 0));
        tap(grid, 0);
        assertEquals(0, ring(grid, 0));
        tap(grid, 0);
        tap(grid, 2);
        assertEquals(10, ring(grid, 2));
        // The finally block undoes both follows even when an assertion fails, so the account still
        // follows nobody on the next run.
        try {
            a.findViewById(R.id.nextStepOneButton).performClick();
            // Following is asynchronous. The test waits for the picker to finish before reading
            // the started intent and the stored set.
            awaitFinish(a);
            assertEquals(HummActivity.class.getName(), next(a).getComponent().getClassName());
            // Both sides must hold exactly {first, third}: the local set under
            // user_artists_following and the server's follows. Both are compared as sets, so order
            // does not matter.
            assertEquals(set(first, third), prefs().getStringSet("user_artists_following", null));
            assertEquals(set(first, third), new HashSet<>(ids(reply(l -> HummAPI.getInstance().getUser().getFollows(uid, 0, 0, l)))));
        } finally {
            reply(l -> HummAPI.getInstance().getArtist().removeFollowers(first, l));
            reply(l -> HummAPI.getInstance().getArtist().removeFollowers(third, l));
        }
    }

    /** Border width of the row's artist image: the ring of a picked artist. */
    private static int ring(GridView grid, int position) {
        // getChildAt counts only attached views, so the position must be among the laid-out rows;
        // the wait for 8 children ensures this for 0 and 2.
        View row = grid.getChildAt(position);
        return ((CircleImageView) row.findViewById(R.id.columnArtistImage)).getBorderWidth();
    }
}
