/*
 * Feeds a grid with cells built from two parallel arrays, pairing the label at index i with the
 * drawable resource id at index i. The item count is the label array's length, so the image array
 * must be at least as long, or binding a cell throws ArrayIndexOutOfBoundsException. getItem and
 * getItemId return the fixed values null and 0, so callers must look up items by position.
 */
package ch.velrerio.expomelfapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.velrerio.expomelfapp.R;

public class CustomGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private final String[] gridViewString;
    private final int[] gridViewImageId;


    public CustomGridViewAdapter(Context context, String[] gridViewString, int[] gridViewImageId) {
        mContext = context;
        this.gridViewImageId = gridViewImageId;
        this.gridViewString = gridViewString;
    }

    @Override
    public int getCount() {
        return gridViewString.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the stored context on each call rather than cached.
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        if (convertView == null) {
            // Inflating with a null parent skips attaching and ignores the layout root's layout
            // params.
            gridView = layoutInflater.inflate(R.layout.gridview_layout, null);
        }

        else
        {
            gridView = (View) convertView;
        }

        // Bind on every call so recycled views show the current position
        TextView textView = gridView
                .findViewById(R.id.android_gridview_text);
        ImageView imageView = gridView
                .findViewById(R.id.android_gridview_image);
        textView.setText(gridViewString[position]);
        imageView.setImageResource(gridViewImageId[position]);

        return gridView;
    }
}
