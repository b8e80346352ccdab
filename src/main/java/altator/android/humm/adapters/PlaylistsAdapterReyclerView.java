/*
 * Feeds a RecyclerView with playlist rows, and in my-playlists mode adds two extra rows. One is a
 * weekly playlist inserted at index 0 of the list by the five-argument constructor. The other is a
 * trailing add-playlist button placed beyond the end of the list. In that mode getItemCount
 * reports one more than the list size, getItemViewType returns 1 inside the list and 2 for the
 * slot after it, and onCreateViewHolder picks a playlist holder or a button holder from that type.
 * Playlist holders share the adapter's list and report clicks to the listener, while the button
 * holder forwards to onAddPlaylistClicked.
 */
package altator.android.humm.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import humm.android.api.Model.Playlist;

import java.util.ArrayList;
import java.util.Random;

import altator.android.humm.R;

public class PlaylistsAdapterReyclerView extends RecyclerView.Adapter {

    private ArrayList<Playlist> mDataset;
    private Context context;
    private OnRecyclerViewElementClicked listener;

    /**
     * Passed to the click listener as its flag; in my-playlists mode a normal row reports true
     * whatever this holds.
     */
    private boolean isAlbum;

    /**
     * When true, index 0 holds the weekly row and a button row follows the list; only the
     * five-argument constructor can set it.
     */
    private boolean isMyPlaylists;

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mPlaylistName;
        public TextView mArtistName;
        public ImageView mImageView;

        private OnRecyclerViewElementClicked mListener;

        /**
         * The same list object the adapter binds from, so getAdapterPosition indexes the same
         * rows, including the inserted weekly entry.
         */
        private ArrayList<Playlist> mDataset;
        private boolean mIsAlbum;

        private boolean mIsMyPlaylists;


        public MyViewHolder(View v, OnRecyclerViewElementClicked listener, ArrayList<Playlist> dataSet, boolean isAlbum,boolean isMyPlaylists) {
            super(v);
            v.setOnClickListener(this);

            mPlaylistName = (TextView)v.findViewById(R.id.columnPlaylistForYouName);
            mArtistName = (TextView)v.findViewById(R.id.columnPlaylistForYouArtist);
            mImageView = (ImageView)v.findViewById(R.id.columnPlaylistForYouImageView);
            mListener = listener;

            mDataset = dataSet;
            mIsAlbum = isAlbum;
            mIsMyPlaylists = isMyPlaylists;
        }

        @Override
        public void onClick(View v) {
            if(mListener!=null) {
                Playlist elementClicked = mDataset.get(getAdapterPosition());
                // The weekly row at index 0 is reported as a null playlist with the plain album
                // flag, so the listener has to accept null; other rows pass their playlist and a
                // flag that is true for albums or in my-playlists mode.
                if(mIsMyPlaylists&&getAdapterPosition()==0){
                    mListener.onPlaylistClicked(null,mIsAlbum);
                }else{
                    mListener.onPlaylistClicked(elementClicked, mIsAlbum || mIsMyPlaylists);
                }
            }
        }
    }

    /**
     * Non-static because its click handler reads the adapter's listener field.
     */
    public class ViewHolderButton extends RecyclerView.ViewHolder{
        public ImageButton addPlaylistButton;


        public ViewHolderButton(View v) {
            super(v);

            addPlaylistButton = (ImageButton)v.findViewById(R.id.mymusicAddToPlaylist);

            addPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddPlaylistClicked();
                }
            });
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public PlaylistsAdapterReyclerView(Context myContext, ArrayList<Playlist> myDataset, OnRecyclerViewElementClicked mListener,boolean isAlbum) {
        mDataset = myDataset;
        context = myContext;
        listener = mListener;
        this.isAlbum = isAlbum;
        // No weekly row is inserted here, so the item count equals the list size and every
        // position gets view type 1.
        this.isMyPlaylists = false;
    }

    public PlaylistsAdapterReyclerView(Context myContext, ArrayList<Playlist> myDataset, OnRecyclerViewElementClicked mListener,boolean isAlbum,boolean isMyPlaylists) {
        mDataset = myDataset;
        context = myContext;
        listener = mListener;
        this.isAlbum = isAlbum;
        this.isMyPlaylists = isMyPlaylists;
        if(isMyPlaylists){
            Playlist weeklyPlaylist = new Playlist() {
                @Override
                public String getOwnerName() {
                    return "Humm";
                }

                @Override
                public String getOwnerUid() {
                    return null;
                }

                @Override
                public String getOwnerAvatar() {
                    return null;
                }
            };

            weeklyPlaylist.setTitle(context.getString(R.string.weekly_playlist));
            // The entry goes into the list the caller passed in, so the caller sees it at index 0,
            // and each adapter built this way on the same list adds one more.
            mDataset.add(0,weeklyPlaylist);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        RecyclerView.ViewHolder holder ;
        // Type 1 comes from getItemViewType for positions inside the list; any other type builds
        // the add-playlist button holder.
        if(viewType==1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.column_playlist, parent, false);

            holder = new MyViewHolder(v, listener, mDataset,isAlbum,isMyPlaylists);
        }else{
            View vButton = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_playlist, parent, false);

            holder = new ViewHolderButton(vButton);
        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if(holder instanceof  MyViewHolder) {

            // Only playlist holders are bound; the button holder needs no data.
            MyViewHolder myholder = (MyViewHolder) holder;

            Playlist playlist = mDataset.get(position);

            myholder.mPlaylistName.setText(playlist.getTitle());
            myholder.mArtistName.setText(playlist.getOwnerName());


            // The weekly row shows a bundled drawable instead of loading a cover.
            if(isMyPlaylists && position == 0){
                myholder.mImageView.setImageResource(R.drawable.ic_weekly_playlist);
            }else {
                // Shows a randomly chosen placeholder while the cover loads and a broken-image
                // icon if loading fails.
                Picasso.with(context).load(playlist.getCover())
                        .error(R.drawable.ic_broken_image_black_24dp)
                        .placeholder(getRandomPlaceHolder())
                        .into(myholder.mImageView);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With n playlists in my-playlists mode, positions 0 to n-1 return 1 and position n, the
        // extra slot, returns 2; outside that mode position never reaches n.
        if(position < mDataset.size()){

            return 1;
        } else {
            return 2;

        }

    }

    private int getRandomPlaceHolder(){
        int drawableId = R.drawable.plc_4;

        Random rn = new Random();
        // range is 3, so nextInt yields 0 to 2 and randomValue is 4, 5 or 6; for example, 1 gives
        // 5 and plc_5.
        int range = 6 - 4 + 1;
        int  randomValue = rn.nextInt(range) + 4;

        switch (randomValue){
            case 4:   drawableId = R.drawable.plc_4;
                break;
            case 5:  drawableId = R.drawable.plc_5;
                break;
            case 6:  drawableId = R.drawable.plc_6;
                break;
        }

        return drawableId;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The extra one is the trailing add-playlist button row.
        if(isMyPlaylists){
            return mDataset.size()+1;
        }else {
            return mDataset.size();
        }
    }


}
