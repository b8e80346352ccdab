/*
 * Shows artists in a BaseAdapter-backed list or grid, each row inflated from the similar-artist
 * layout with the name and a Picasso-loaded avatar. Rows are recycled: a holder kept in the view's
 * tag saves repeating the view lookups.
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

import humm.android.api.Model.Artist;

import java.util.ArrayList;

import altator.android.humm.R;

public class ArtistsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Artist> mData;

    public ArtistsAdapter(Context context, ArrayList<Artist> mData) {
        mContext = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView;
        // Inflates the view and stores a holder in its tag only when no recycled view is offered,
        // so the tag is always set before it is read below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.column_similar, parent , false);
            holder.image = (ImageView) rowView.findViewById(R.id.columnSimilarImageView);
            holder.title = (TextView) rowView.findViewById(R.id.columnSimilarName);

            rowView.setTag(holder);
        }
        else
            rowView = convertView;

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        final Artist artist = mData.get(position);
        // plc_a serves as both the placeholder and the error image, so a failed load looks the
        // same as one still in progress.
        Picasso.with(mContext).load(artist.getAvatar()).error(R.drawable.plc_a).placeholder(R.drawable.plc_a).into(viewHolder.image);
        viewHolder.title.setText(artist.getName());
        return rowView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
    }

}
