/*
 * Builds menu rows, each showing an icon and a title taken from a map of entries, and passes row
 * taps to an OnMenuItemClicked listener as the row's position. Rows are recycled through a holder
 * kept in the view's tag. The click listener is set again on every getView call, so it always
 * reports the position the row currently shows.
 */
package altator.android.humm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import altator.android.humm.R;

public class MenuAdapter extends BaseAdapter {
    public interface OnMenuItemClicked {
        void onItemClicked(int position);
    }

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<HashMap<String,Object>> mData = new ArrayList<>();
    private OnMenuItemClicked listener;
    /**
     * Map keys every row must carry: TITLE holds a String, and ICON holds an Integer drawable
     * resource id.
     */
    private final static String TITLE   = "title";
    private final static String ICON  = "icon";

    public MenuAdapter(Context mContext, List<HashMap<String,Object>> data, OnMenuItemClicked listener) {
        this.mContext = mContext;
        this.mData=data;
        this.listener=listener;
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
        // so the tag is set before it is read below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.column_upper_menu, parent , false);
            holder.image = (ImageView) rowView.findViewById(R.id.imageViewUpperMenu);
            holder.title = (TextView) rowView.findViewById(R.id.textViewUpperMenu);

            rowView.setTag(holder);
        }
        else
            rowView = convertView;

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        final HashMap<String,Object> model = mData.get(position);

        viewHolder.title.setText((String)model.get(TITLE));
        // The ICON value is unboxed to int, so a missing entry throws NullPointerException and a
        // value that is not an Integer throws ClassCastException.
        viewHolder.image.setImageDrawable( mContext.getResources()
                .getDrawable((int)model.get(ICON)));
        if(listener !=null) {
            // The listener is replaced on every bind, so a recycled row reports the position it
            // now shows rather than the one it was created for.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position);
                }
            });
        }



        return rowView;
    }



    class ViewHolder {
        ImageView image;
        TextView title;


    }

}
