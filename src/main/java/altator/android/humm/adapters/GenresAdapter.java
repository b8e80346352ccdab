/*
 * Shows genres as radio-style text buttons in a BaseAdapter-backed list or grid. A genre found in
 * the selections list gets the selected button drawable, and every other genre gets the plain one.
 * Rows are recycled through a holder kept in the view's tag, and the selection state is read fresh
 * on each getView call.
 */
package altator.android.humm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import altator.android.humm.R;
import altator.android.humm.beans.GenreBean;

public class GenresAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<GenreBean> mData;
    /**
     * Genres that are drawn as selected. The list starts empty, so nothing is selected until
     * setSelections supplies one.
     */
    private ArrayList<GenreBean> selections;
    private int backgroundColor;

    public GenresAdapter(Context context, ArrayList<GenreBean> mData) {
        mContext = context;
        this.mData=mData;
        selections=new ArrayList<>();
        backgroundColor=android.R.color.white;
    }

    public GenresAdapter(Context context, ArrayList<GenreBean> mData, int backgroundColor) {
        this(context, mData);
        this.backgroundColor=backgroundColor;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes later are seen at the next
     * getView. Because the type is raw, nothing checks that the elements are GenreBean.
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
        return null;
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
            rowView = inflater.inflate(R.layout.column_radio, parent , false);
            holder.title = (TextView) rowView.findViewById(R.id.columnRadioTextView);

            rowView.setTag(holder);
        }
        else
            rowView = convertView;

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        final GenreBean model = mData.get(position);

        final String genre= model.getGenre();
        viewHolder.title.setText(genre);
        // Membership goes through List.contains, so it depends on GenreBean.equals.
        if(selections.contains(model)){
            rowView.findViewById(R.id.columnRadioTextView).setBackgroundResource(R.drawable.button_shape_radio_selected);
        }else{
            // The plain background is set explicitly because a recycled row may still carry the
            // selected drawable.
            rowView.findViewById(R.id.columnRadioTextView).setBackgroundResource(R.drawable.button_shape_radio);
        }

        return rowView;
    }



    static class ViewHolder {
        TextView title;
    }

}
