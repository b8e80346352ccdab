/*
 * Supplies a Playlist's owner details from a string map rather than separate fields; each owner
 * getter looks up one fixed key and returns null when the map or that key is absent.
 */
package humm.android.api.Model;

import java.util.HashMap;

public class PlaylistOwnerHashMap extends Playlist{

    protected HashMap<String,String> owner;

    public HashMap<String, String> getOwner() {
        return owner;
    }

    public void setOwner(HashMap<String, String> owner) {
        this.owner = owner;
    }

    @Override
    public String getOwnerAvatar() {
        // The null check on owner comes first, so an unset map yields null instead of throwing.
        if(owner != null && owner.get("avatar") != null){
            return owner.get("avatar");
        }
        return null;
    }

    @Override
    public String getOwnerName() {
        if(owner != null && owner.get("name") != null){
            return owner.get("name");
        }
        return null;
    }

    @Override
    public String getOwnerUid() {
        if(owner != null && owner.get("uid") != null){
            return owner.get("uid");
        }
        return null;
    }
}
