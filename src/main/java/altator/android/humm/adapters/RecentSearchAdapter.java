package altator.android.humm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import altator.android.humm.R;

/**
 * Rows of recent search strings. Tapping a row's image reports that row's position to the
 * listener.
 */
public class RecentSearchAdapter extends BaseAdapter {

    /**
     * The position is an index into the list passed to the constructor.
     */
    public interface OnExtendSearchListener{
        void onExtendSearch(int position);
    }

    private Context mContext;
    static class ViewHolder {
        TextView search;
        ImageView image;
    }


    private ArrayList<String> mData;

    private OnExtendSearchListener mOnExtendSearchListener;

    /**
     * Without a listener, taps on the row image do nothing.
     */
    public RecentSearchAdapter(Context context,ArrayList<String> data) {
        mContext = context;
        mData = data;
    }

    public RecentSearchAdapter(Context context,ArrayList<String> data,OnExtendSearchListener listener) {
        mContext = context;
        mData = data;

        mOnExtendSearchListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null. Callers must read the search string from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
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

            rowView = inflater.inflate(R.layout.row_recent_search, parent ,false);

            holder.image = (ImageView) rowView.findViewById(R.id.editImageViewSearchRecentRow);
            holder.search = (TextView) rowView.findViewById(R.id.recentTextViewSearchRow);
            // Cache the viewHolder object inside the fresh view
            rowView.setTag(holder);

        } else {
            rowView = convertView;
        }

        // Fill in specific data to the ViewHolder Views

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        // The list is shared with the caller, so changes to it must be followed by
        // notifyDataSetChanged.
        String recentSearch = mData.get(position);

        viewHolder.search.setText(recentSearch);



        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was inflated for.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnExtendSearchListener!=null)mOnExtendSearchListener.onExtendSearch(position);
            }
        });



        return rowView;
    }
}
