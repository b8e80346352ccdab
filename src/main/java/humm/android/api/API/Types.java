/*
 * Holds the Gson element types for the list answers, shared by the API classes in this package.
 */
package humm.android.api.API;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import humm.android.api.Model.Artist;
import humm.android.api.Model.PlaylistOwnerHashMap;
import humm.android.api.Model.PlaylistOwnerInt;
import humm.android.api.Model.Song;

/**
 * Result types of the calls that answer lists.
 */
class Types {
    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson builds Artist objects
     * rather than plain maps.
     */
    static final Type ARTISTS = new TypeToken<ArrayList<Artist>>() {}.getType();
    static final Type SONGS = new TypeToken<ArrayList<Song>>() {}.getType();
    static final Type PLAYLISTS = new TypeToken<ArrayList<PlaylistOwnerHashMap>>() {}.getType();
    /**
     * User playlists are parsed as PlaylistOwnerInt, while every other playlist list uses
     * PlaylistOwnerHashMap.
     */
    static final Type USER_PLAYLISTS = new TypeToken<ArrayList<PlaylistOwnerInt>>() {}.getType();
}
