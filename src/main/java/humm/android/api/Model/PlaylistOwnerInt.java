/*
 * Playlist whose owner field holds only an id, so getOwnerUid returns that id while the owner's
 * name and avatar always come back null.
 */
package humm.android.api.Model;

/**
 * Owner data is only the owner's id (the user's own playlists), so name and avatar are unknown.
 */
public class PlaylistOwnerInt extends Playlist {

    protected String owner;

    @Override
    public String getOwnerAvatar() {
        return null;
    }

    @Override
    public String getOwnerName() {
        return null;
    }

    @Override
    public String getOwnerUid() {
        return owner;
    }
}
