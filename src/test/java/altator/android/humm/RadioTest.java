/*
 * Starts the radio screen as demo and checks that each station replaces the player queue with the
 * songs the server picks. Queues are compared as sets of song ids.
 */
package altator.android.humm;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** The radio; demo follows a1 and a5 (similar: a6, a4). */
public class RadioTest extends ServerTest {

    @Test
    public void stationsPlayTheSongsTheServerPicksAndNoneGivesToast() throws Exception {
        startHumm(new RadioFragment());
        a.findViewById(R.id.buttonRadioRecommended).performClick();
        awaitQueue(set("s1", "s2", "s3", "s4", "s10", "s11", "s12", "s13", "s14", "s15", "s16", "s17"));
        a.findViewById(R.id.buttonRadioDiscovery).performClick();
        awaitQueue(set("s10", "s11", "s16", "s17"));
        a.findViewById(R.id.radioButtonRock).performClick();
        Set<String> rock = set("s1", "s2", "s3", "s4", "s16", "s17");
        awaitQueue(rock);
        a.findViewById(R.id.radioButtonHiphop).performClick();
        // A station with no songs only shows the no_songs toast and leaves the rock queue as it
        // was.
        awaitToast(a.getString(R.string.no_songs));
        assertEquals(rock, new HashSet<>(ids(a.getHummMusicService().getPlaylist())));
    }
}
