/*
 * Turns a list of PlaylistOwnerInt into rows that show a cover and a title, reusing row views
 * through a ViewHolder kept in each row's tag.
 */
package altator.android.humm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import humm.android.api.Model.PlaylistOwnerInt;

import java.util.ArrayList;

import altator.android.humm.R;

/**
 * Rows of the user's own playlists: cover and title.
 */
public class UserPlaylistAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private ArrayList<PlaylistOwnerInt> mData;

    /**
     * Caches a row's two child views so that a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView image;
        TextView title;
    }

    public UserPlaylistAdapter(Context context, ArrayList<PlaylistOwnerInt> data) {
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
        // The id is simply the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A row is inflated and given a holder only when there is no view to recycle; a recycled
        // row already carries its holder in the tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_user_playlist, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) rowView.findViewById(R.id.userPlaylistImageView);
            holder.title = (TextView) rowView.findViewById(R.id.userPlaylistTitle);
            rowView.setTag(holder);
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        PlaylistOwnerInt playlist = mData.get(position);

        // Picasso rejects an empty path, so a playlist without cover shows the placeholder.
        if (playlist.getCover() != null && !playlist.getCover().isEmpty()) {
            Picasso.with(mContext).load(playlist.getCover()).placeholder(R.drawable.plc_a).error(R.drawable.plc_a).into(viewHolder.image);
        } else {
            // A recycled row may still show an earlier cover, so the placeholder is set
            // explicitly.
            viewHolder.image.setImageResource(R.drawable.plc_a);
        }
        viewHolder.title.setText(playlist.getTitle());

        return rowView;
    }
}
