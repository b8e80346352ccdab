/*
 * Shows an artist list in a RecyclerView where a tap on an avatar toggles that artist in or out of
 * a selection list and reports the change to an OnArtistSelected listener. The adapter records the
 * ids of the artists given at construction or through addArtists. Artists inserted with
 * addRelatedArtists have no recorded id and are drawn on a light-gray background. Selected artists
 * get a blue border 10 wide when bound. The data list is edited in place, and neither add method
 * notifies the RecyclerView itself.
 */
package altator.android.humm.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import humm.android.api.Model.Artist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import altator.android.humm.R;

public class ArtistsExpandedAdapterRecyclerView extends RecyclerView.Adapter<ArtistsExpandedAdapterRecyclerView.ViewHolder> implements  View.OnClickListener{
    public interface OnArtistSelected{
        void onArtistSelected(Artist artist);
        void onArtistDeSelected(Artist artist);
    }

    /**
     * This must be a mutable list such as ArrayList, because addArtists and addRelatedArtists add
     * to it directly and an unmodifiable list would throw UnsupportedOperationException.
     */
    private final List<Artist> data;
    private Context context;
    private ArrayList<Artist> artistsSelected= new ArrayList<>();
    /**
     * Ids of the artists passed to the constructor or to addArtists. An artist whose id is missing
     * here is drawn on a gray background.
     */
    private Set<String> idOriginalArtists;

    private OnArtistSelected listener;


    public ArtistsExpandedAdapterRecyclerView(List<Artist> data, OnArtistSelected mListener) {
        this.data=data;
        this.idOriginalArtists = new HashSet<>();
        for(Artist artist: data){
            this.idOriginalArtists.add(artist.get_id());
        }
        listener=mListener;
    }

    public void addArtists(List<Artist> artists){
        data.addAll(artists);
        // Only the new artists are recorded, so related artists already in the list stay gray.
        for(Artist artist: artists){
            idOriginalArtists.add(artist.get_id());
        }
    }

    /**
     * Inserts at position without recording the id, so this artist is drawn gray. position must be
     * between 0 and the list size, or List.add throws IndexOutOfBoundsException.
     */
    public void addRelatedArtists(Artist artist, int position){
        data.add(position, artist);
    }

    /**
     * Returns the live list, so callers see later toggles, and any change they make alters what is
     * drawn as selected.
     */
    public ArrayList<Artist> getArtistsSelected() {
        return artistsSelected;
    }

    @Override
    public ArtistsExpandedAdapterRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here and used in onBindViewHolder. RecyclerView creates a holder
        // before it binds one, so the context is set by the first bind.
        context=parent.getContext();
        ViewHolder vh = new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.column_artist_expandable, parent, false)
        );
        return vh;
    }



    @Override
    public void onBindViewHolder(final ArtistsExpandedAdapterRecyclerView.ViewHolder holder, final int position) {
        final Artist item = data.get(position);
        holder.textView.setText(item.getName());
        Picasso.with(context).load(item.getAvatar()).error(R.drawable.ic_broken_image_black_24dp).placeholder(R.drawable.plc_a).into(holder.mImageView);
        // A new click listener replaces the old one on each bind, so a recycled holder toggles the
        // artist it now shows. The border is not redrawn here and changes only when the item is
        // bound again. listener must be non-null, or a tap throws NullPointerException.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership goes through List.contains and remove, so it depends on
                // Artist.equals.
                if(artistsSelected.contains(item)) {
                    artistsSelected.remove(item);
                    listener.onArtistDeSelected(item);
                }else{
                    artistsSelected.add(item);
                    listener.onArtistSelected(item);
                }
            }
        });

        // Example: the constructor gets artists A and B, and C is inserted by addRelatedArtists. A
        // and B get a transparent background and C gets light gray.
        if(!idOriginalArtists.contains(item.get_id()))
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        else{
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        if(artistsSelected.contains(item)) {
            holder.mImageView.setBorderColor(context.getResources().getColor(android.R.color.holo_blue_light));
            holder.mImageView.setBorderWidth(10);
        }else{
            // The width is reset to 0 because a recycled holder may still carry the border of a
            // selected artist it showed before.
            holder.mImageView.setBorderWidth(0);
        }
    }

    private void setArtistSelected(Artist artistRecommended1, CircleImageView imageViewRecommended1) {
        if(artistsSelected.contains(artistRecommended1)) {
            artistsSelected.remove(artistRecommended1);
            imageViewRecommended1.setBorderColor(context.getResources().getColor(android.R.color.holo_blue_light));
            imageViewRecommended1.setBorderWidth(10);
        }else{
            artistsSelected.add(artistRecommended1);
            imageViewRecommended1.setBorderWidth(0);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public CircleImageView mImageView;
        public LinearLayout rootLayout;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.recommendedArtistName1);
            mImageView=(CircleImageView) v.findViewById(R.id.columnArtistImage);
            rootLayout=(LinearLayout)v.findViewById(R.id.columnLayout);
        }
    }

}
