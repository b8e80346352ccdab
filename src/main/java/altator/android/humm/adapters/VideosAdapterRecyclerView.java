/*
 * Binds songs to video cards in a RecyclerView, loading each card's image as a YouTube thumbnail
 * built from the song's YouTube id. Each holder shares the adapter's list and cover flag.
 * onBindViewHolder stores the bound position on the holder, so a click can report the song, that
 * position and the flag to the listener.
 */
package altator.android.humm.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import humm.android.api.Model.Song;

import java.util.ArrayList;

import altator.android.humm.R;

public class VideosAdapterRecyclerView extends RecyclerView.Adapter<VideosAdapterRecyclerView.ViewHolder> {

    private ArrayList<Song> mDataset;
    private Context context;
    private OnRecyclerViewElementClicked listener;

    private boolean isCover;

    private int position;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on each bind and passed to onSongClicked, while the song itself is looked up through
         * getAdapterPosition.
         */
        public int position;
        public TextView mSongName;
        public ImageView mImageView;
        public TextView mSongArtist;
        private OnRecyclerViewElementClicked mListener;

        private ArrayList<Song> mDataset;

        /**
         * Copied from the adapter's isCover when the holder is created and forwarded unchanged
         * with every click.
         */
        private boolean cover;


        public ViewHolder(View v, OnRecyclerViewElementClicked listener, ArrayList<Song> dataSet, boolean isCover) {
            super(v);
            v.setOnClickListener(this);

            mSongName = (TextView)v.findViewById(R.id.columnSongName);
            mImageView = (ImageView)v.findViewById(R.id.columnSongImageView);
            mSongArtist = (TextView)v.findViewById(R.id.columnSongArtist);
            mListener = listener;

            mDataset = dataSet;

            cover = isCover;
        }

        @Override
        public void onClick(View v) {
            // Without a listener, clicks do nothing.
            if(mListener!=null) {
                Song elementClicked = mDataset.get(getAdapterPosition());
                mListener.onSongClicked(elementClicked,position,cover);
            }
        }


    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public VideosAdapterRecyclerView(Context myContext, ArrayList<Song> myDataset, OnRecyclerViewElementClicked mListener, boolean isCover) {
        mDataset = myDataset;
        context = myContext;
        listener = mListener;

        this.isCover = isCover;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public VideosAdapterRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.column_song, parent, false);

        // Every holder gets the same list, listener and flag; viewType is ignored because there is
        // only one layout.
        ViewHolder vh = new ViewHolder(v,listener,mDataset,isCover);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(VideosAdapterRecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        Song song = mDataset.get(position);

        holder.mSongName.setText(song.getTitle());
        holder.mSongArtist.setText(song.getArtistName());
        // Stored because onClick reports this value instead of asking the adapter for it.
        holder.position = position;
        // The image address places the song's YouTube id between a fixed prefix and /0.jpg; plc_a
        // serves as both the loading image and the failure image.
        Picasso.with(context).load("http://img.youtube.com/vi/"+song.getYoutubeId()+"/0.jpg").error(R.drawable.plc_a).placeholder(R.drawable.plc_a).into(holder.mImageView);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
