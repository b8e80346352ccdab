package altator.android.humm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import humm.android.api.Model.Playlist;

import java.util.ArrayList;
import java.util.Random;

import altator.android.humm.R;

/**
 * Playlist rows for AdapterView widgets, using the same column_playlist layout as the recycler
 * adapter.
 */
public class PlaylistsImageAdapter extends BaseAdapter {


    private Context mContext;
    static class ViewHolder {
        TextView title;
        TextView artist;
        ImageView image;
    }

    private ArrayList<Playlist> mData;
    public PlaylistsImageAdapter(Context context,ArrayList<Playlist> data) {
        mContext = context;
        mData = data;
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
        // Every item reports id 0, so rows can be told apart only by position.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccesary calls
        // to findViewById() on each row.
        ViewHolder holder = null;
        View rowView = null;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.column_playlist, parent ,false);

            holder.image = (ImageView) rowView.findViewById(R.id.columnPlaylistForYouImageView);
            holder.title = (TextView) rowView.findViewById(R.id.columnPlaylistForYouName);
            holder.artist = (TextView) rowView.findViewById(R.id.columnPlaylistForYouArtist);
            // Cache the viewHolder object inside the fresh view
            rowView.setTag(holder);

        } else {
            // A recycled view must already carry the ViewHolder tag set when it was inflated
            // above.
            rowView = convertView;
        }

        // Fill in specific data to the ViewHolder Views

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        Playlist playlist = mData.get(position);

        // Here plc_a shows while loading, and a random plc_4..plc_6 image shows only if the load
        // fails.
        Picasso.with(mContext).load(playlist.getCover()).error(getRandomPlaceHolder()).placeholder(R.drawable.plc_a).into(viewHolder.image);
        viewHolder.title.setText(playlist.getTitle());
        viewHolder.artist.setText(playlist.getOwnerName());


        return rowView;
    }

    /**
     * Same mapping as in the recycler adapter: nextInt(3) + 4 yields 4..6.
     */
    private int getRandomPlaceHolder(){
        int drawableId = R.drawable.plc_4;

        Random rn = new Random();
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

}
