/*
 * Lists songs in swipeable rows, marks favourites with a heart and shows the song matching
 * currentSong in red. Favourite ids are kept in an in-memory list that refreshFavourites loads
 * from the UserPreferences key user_song_favourites, and the constructor calls it before any row
 * is filled. fillValues checks each row's id against that list. A heart tap calls the HummAPI
 * user's addFavourites, toggles the returned song's id in the list, writes the whole list back to
 * preferences and redraws all rows. The menu icon opens the playlist picker through
 * addSongToPlaylist.
 */
package altator.android.humm.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import humm.android.api.HummAPI;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import altator.android.humm.MyPlaylistsActivity;
import altator.android.humm.R;
import altator.android.humm.player.HummPlayerService;
import altator.android.humm.player.PlayerActivity;

/**
 * SongAdapter
 * Purpose:
 *
 * Handler of the list of the different music/videos
 *
 * Extends from BaseSwipeAdapter from https://github.com/daimajia/AndroidSwipeLayout
 *
 */

public class SongAdapter extends BaseSwipeAdapter {

  private final List<Song> mData;
  private final Context mContext;

  /**
   * Changed only by refreshFavourites and the heart callback; fillValues reads it for each row.
   */
  private List<String> idsSongFavourites = new ArrayList<>();

  /**
   * A row whose id matches this one, ignoring case, is drawn in red; null leaves every row black.
   */
  private Song currentSong;

  private HummPlayerService hummMusicService;



  public SongAdapter(Context context, List<Song> data,HummPlayerService hummMusicService) {
    mData = data;
    mContext = context;
    this.hummMusicService = hummMusicService;
    refreshFavourites();
  }

  public SongAdapter(Context context, List<Song> data,Song currentSong,HummPlayerService hummMusicService) {
    this(context,data,hummMusicService);
    this.currentSong = currentSong;
  }

  public void refreshFavourites(){
    // Removing the list's own elements empties it, so the reload replaces the contents instead of
    // merging into them.
    idsSongFavourites.removeAll(idsSongFavourites);
    SharedPreferences sp = mContext.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    // A missing key yields an empty set, leaving every heart unfilled.
    Set<String> hs = sp.getStringSet("user_song_favourites", new HashSet<String>());
    idsSongFavourites.addAll(hs);
  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public Object getItem(int position) {
    return mData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getSwipeLayoutResourceId(int position) {
    // Every row uses the same swipe layout id inside swipe_grid_item.
    return R.id.swipe;
  }

  @Override
  public View generateView(int position, ViewGroup parent) {
    return LayoutInflater.from(mContext).inflate(R.layout.swipe_grid_item, null);
  }

  @Override
  public boolean isEmpty() {
    // Always false, so the hosting list never treats the adapter as empty, even with zero songs.
    return false;
  }

  @Override
  public void fillValues(final int position, View convertView) {
    final Song songBean = mData.get(position);
    final TextView title = (TextView) convertView.findViewById(R.id.titleSongRow);
    final TextView artistName = (TextView) convertView.findViewById(R.id.artistSongRow);
    final ImageView imageFavourite = (ImageView)convertView.findViewById(R.id.rowFavouriteImageView);
    final ImageView imageMenu = (ImageView)convertView.findViewById(R.id.rowMenuImageView);

    title.setText(songBean.getTitle());
    artistName.setText(songBean.getArtistName());

    // Both branches set the icon, so a row view filled again for another song doesn't keep the old
    // heart.
    if(idsSongFavourites.contains(songBean.get_id())){
      imageFavourite.setImageResource(R.drawable.ic_heart_filled_wh_36);
    }else{
      imageFavourite.setImageResource(R.drawable.ic_heart_fino_wh_48);
    }

    imageFavourite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HummAPI.getInstance().getUser().addFavourites(songBean.get_id(), new OnActionFinishedListener() {
          @Override
          public void actionFinished(Object o) {
            Song songResult = (Song)o;
            // The same addFavourites call is made whether the heart was filled or not; the local
            // list toggles on the returned song's id, so tapping a favourite removes it here.
            if(idsSongFavourites.contains(songResult.get_id())){
              idsSongFavourites.remove(songResult.get_id());
            }else{
              idsSongFavourites.add(songResult.get_id());
            }
            SharedPreferences sp = mContext.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // A fresh set is built from the list instead of changing the one getStringSet
            // returned, and commit writes it synchronously before the rows are redrawn.
            Set<String> set = new HashSet<String>();

            for(String idSongFavourite:idsSongFavourites){
              set.add(idSongFavourite);
            }

            ed.putStringSet("user_song_favourites",set);
            ed.commit();

            // Redraws every row so the hearts match the toggled list.
            SongAdapter.this.notifyDataSetChanged();
          }

          @Override
          public void onError(Exception e) {
            Crashlytics.log("User addFavourites  error  [ "+songBean.get_id()+" ]" + e.getLocalizedMessage());
            if(mContext!=null) Toast.makeText(mContext,R.string.communication_error,Toast.LENGTH_SHORT).show();
          }
        });
      }
    });

    imageMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addSongToPlaylist(songBean);
      }
    });

    // The else branch resets both colours to black so a reused row doesn't stay red.
    if(currentSong!=null && currentSong.get_id().equalsIgnoreCase(songBean.get_id())) {
      artistName.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
      title.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
    }else{
      artistName.setTextColor(mContext.getResources().getColor(android.R.color.black));
      title.setTextColor(mContext.getResources().getColor(android.R.color.black));
    }


  }

  private void addSongToPlaylist(Song song) {
    Intent intentAddToPlaylist = new Intent(mContext, MyPlaylistsActivity.class);
    intentAddToPlaylist.putExtra(PlayerActivity.KEY_SONG, song);
    SharedPreferences mPreferences = mContext.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    // Without a stored user id the picker isn't opened and only an error toast appears.
    String userId = mPreferences.getString("user_id", null);
    if (userId != null) {
      intentAddToPlaylist.putExtra(PlayerActivity.KEY_ID_USER, userId);
      mContext.startActivity(intentAddToPlaylist);
    } else {
      Toast.makeText(this.mContext, R.string.error_adding_song, Toast.LENGTH_SHORT).show();
    }
  }

}
