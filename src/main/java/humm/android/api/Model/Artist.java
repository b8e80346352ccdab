/*
 * Holds an artist's id, name and avatar as read-only fields behind getters, with no setters or
 * logic.
 */
package humm.android.api.Model;

public class Artist extends HummResult {

    protected String _id;
    protected String name;
    protected String avatar;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
