/*
 * Shows artists in a RecyclerView, each cell inflated from the small artist layout with the name
 * as text and the avatar loaded by Picasso. The adapter and every view holder it creates share one
 * artist list and one click listener. A tap on a cell looks up the artist at the holder's current
 * adapter position and passes it to onArtistsClicked. With a null listener, taps do nothing.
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

import humm.android.api.Model.Artist;

import java.util.ArrayList;

import altator.android.humm.R;

public class ArtistAdapterReyclerView extends RecyclerView.Adapter<ArtistAdapterReyclerView.ViewHolder> {

    /**
     * The same list object is handed to every view holder, so the count, the binding and the click
     * lookups all read one shared list, and changes the caller makes to it show up in all three.
     */
    private ArrayList<Artist> mDataset;

    private Context context;
    private OnRecyclerViewElementClicked listener;


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private OnRecyclerViewElementClicked mListener;
        private ArrayList<Artist> mDataset;
        public TextView mTextView;
        public ImageView mImageView;



        public ViewHolder(View v, OnRecyclerViewElementClicked mListener, ArrayList<Artist> dataSet) {
            super(v);
            this.mListener=mListener;
            this.mDataset=dataSet;
            v.setOnClickListener(this);
            mTextView = (TextView) v.findViewById(R.id.recommendedArtistName1);
            mImageView=(ImageView) v.findViewById(R.id.columnArtistImage);
        }

        @Override
        public void onClick(View v) {
                if(mListener!=null){
                    // getAdapterPosition gives the holder's current place in the adapter, not the
                    // position it was bound at, so the lookup follows later inserts or removals.
                    Artist elementClicked=mDataset.get(getAdapterPosition());
                    mListener.onArtistsClicked(elementClicked);
                }
        }


    }

    public ArtistAdapterReyclerView(Context myContext, ArrayList<Artist> myDataset, OnRecyclerViewElementClicked mListener) {
        mDataset = myDataset;
        this.context=myContext;
        this.listener=mListener;
    }

    @Override
    public ArtistAdapterReyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.column_artist_small, parent, false);
        ViewHolder vh = new ViewHolder(v, listener, mDataset);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Artist artist=mDataset.get(position);
        holder.mTextView.setText(artist.getName());
        // Picasso shows plc_a while the avatar loads and the broken-image icon if loading fails,
        // and it writes into the holder's own ImageView.
        Picasso.with(context).load(artist.getAvatar()).error(R.drawable.ic_broken_image_black_24dp).placeholder(R.drawable.plc_a).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
