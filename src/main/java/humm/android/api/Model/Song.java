/*
 * Song record that is passed between components as a Parcelable. The artist is kept as a string
 * map, and getArtistName reads its name key, returning null when there is no map. Songs compare
 * and hash by _id alone. writeToParcel flattens the map to its _id and name strings, and CREATOR
 * reads the six strings back in the same order, rebuilding a two-key map, so any other artist keys
 * are lost.
 */
package humm.android.api.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The artist arrives as a string map with the keys _id and name.
 */
public class Song extends HummResult implements Parcelable {

    protected String _id;
    protected String title;
    protected HashMap<String, String> artist;
    protected String youtube;
    protected String cover;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artist != null ? artist.get("name") : null;
    }

    public String getYoutubeId() {
        return youtube;
    }

    public String getYoutubeURL() {
        return youtube != null ? "https://www.youtube.com/watch?v=" + youtube : null;
    }

    public String getPlaylistCover() {
        return cover;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && _id != null && _id.equals(((Song) o)._id);
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(artist != null ? artist.get("_id") : null);
        dest.writeString(getArtistName());
        dest.writeString(youtube);
        dest.writeString(cover);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            Song song = new Song();
            song._id = in.readString();
            song.title = in.readString();
            // A map is always rebuilt here, so a song written without an artist comes back with a
            // map of null values, and getArtistName still gives null.
            song.artist = new HashMap<String, String>();
            song.artist.put("_id", in.readString());
            song.artist.put("name", in.readString());
            song.youtube = in.readString();
            song.cover = in.readString();
            return song;
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
