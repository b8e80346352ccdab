/*
 * Subclasses PlayerActivity without adding or overriding any members, so it behaves exactly like
 * its parent.
 */
package altator.android.humm.player.youtube;

import altator.android.humm.player.PlayerActivity;

public class YoutubePlayerActivity extends PlayerActivity {
}
