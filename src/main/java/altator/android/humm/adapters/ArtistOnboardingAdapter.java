/*
 * Shows artists in a BaseAdapter-backed list or grid during selection, one small artist cell per
 * entry with the name and a Picasso-loaded avatar. Artists found in the selections list get a blue
 * border 10 wide, and all others get no border. The selection state is read fresh on every getView
 * call, so a change to the selections appears only when rows are drawn again.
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

import de.hdodenhof.circleimageview.CircleImageView;

import humm.android.api.Model.Artist;

import java.util.ArrayList;

import altator.android.humm.R;

public class ArtistOnboardingAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Artist> mData;
    /**
     * Artists that are drawn highlighted. The list starts empty, so nothing is highlighted until
     * setSelections supplies one.
     */
    private ArrayList<Artist> selections;
    public ArtistOnboardingAdapter(Context context, ArrayList<Artist> mData) {
        mContext = context;
        this.mData=mData;
        selections=new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes later are seen at the next
     * getView. Because the type is raw, nothing checks that the elements are Artist.
     */
    public void setSelections(ArrayList selections) {
        this.selections = selections;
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
        // Inflates the view and stores a new holder in its tag only when no recycled view is
        // offered. Otherwise the holder that an earlier call put in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.column_artist_small, parent , false);
            holder.image = (ImageView) rowView.findViewById(R.id.columnArtistImage);
            holder.name = (TextView) rowView.findViewById(R.id.recommendedArtistName1);

            rowView.setTag(holder);
        }
        else
            rowView = convertView;

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        final Artist artist = mData.get(position);
        Picasso.with(mContext).load(artist.getAvatar()).error(R.drawable.ic_broken_image_black_24dp).placeholder(R.drawable.ic_musical_note).into(viewHolder.image);
        viewHolder.name.setText(artist.getName());

        // Looks up the same view as holder.image, cast to CircleImageView, so the
        // column_artist_small layout must use that class for this id or the cast throws
        // ClassCastException.
        CircleImageView circularImageView=(CircleImageView)rowView.findViewById(R.id.columnArtistImage);
        // Membership goes through List.contains, so it depends on Artist.equals.
        if(selections.contains(artist)) {
            circularImageView.setBorderColor(mContext.getResources().getColor(android.R.color.holo_blue_light));
            circularImageView.setBorderWidth(10);
        }else{
            // The width is reset to 0 because a recycled row may still carry the border of a
            // selected artist it showed before.
            circularImageView.setBorderWidth(0);
        }



        return rowView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
    }

}
