/*
 * BaseAdapter for a grid of fixed entries given as three parallel arrays: titles, web addresses
 * and image resource ids. The row count comes from the address array, so the other two arrays must
 * be at least as long. getView inflates grid_default_view when no recycled view is given, then
 * fills its image, title and address from index i.
 */
package com.pridalin.BF;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalin.R;

public class CustomGrid extends BaseAdapter {
    private Context mContext;
    private final String[] mTitle;
    private final String[] mWebAddress;
    private final int[] mImageId;

    public CustomGrid(Context c, String[] title, String[] webAddress, int[] imageId) {
        mContext = c;
        mTitle = title;
        mWebAddress = webAddress;
        mImageId = imageId;

    }
    @Override
    public int getCount() {
        return mWebAddress.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return null and 0 for every position, so callers must use the
        // position to index the arrays.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = new View(mContext);
            // Inflated with a null parent, so the layout root's params are not resolved against
            // the grid.
            view = layoutInflater.inflate(R.layout.grid_default_view, null);
        }
        // bind every time so recycled views show the current item
        ImageView imageView = view.findViewById(R.id.grid_image_vew);
        TextView titleView = view.findViewById(R.id.grid_title_text_view);
        TextView addressView = view.findViewById(R.id.grid_web_address_text);
        titleView.setText(mTitle[i]);
        addressView.setText(mWebAddress[i]);
        imageView.setImageResource(mImageId[i]);

        return view;
    }
}
