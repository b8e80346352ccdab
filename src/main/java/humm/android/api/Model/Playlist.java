/*
 * Abstract playlist with an id, a title and a cover, of which only the title can be changed; each
 * subclass supplies the owner's avatar, name and uid from the form the owner data takes.
 */
package humm.android.api.Model;

/**
 * Subclasses tell how the owner arrives (an object or an id).
 */
public abstract class Playlist extends HummResult {

    protected String _id;
    protected String title;
    protected String cover;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public abstract String getOwnerAvatar();

    public abstract String getOwnerName();

    public abstract String getOwnerUid();
}
