/*
 * Pager adapter showing one full-size, centre-cropped ImageView per local file path, loaded by
 * Glide with a square placeholder and error image. Pages are built on demand in instantiateItem
 * and removed in destroyItem; the returned view serves as the page key itself.
 */
package com.pridalin.CV;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pridalin.R;

import java.io.File;
import java.util.ArrayList;

public class IA extends PagerAdapter {
    private Context context;
    private ArrayList<String> GalImages;
    RequestOptions requestOptions;

    /**
     * Package-private; keeps the caller's path list by reference and builds the shared Glide
     * options once for every page.
     */
    IA(Context context, ArrayList<String> GalImages) {
        this.GalImages = GalImages;
        this.context = context;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);
    }

    @Override
    public int getCount() {
        return GalImages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int pos) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only exceptions thrown while starting the request land here, such as new File throwing
        // NullPointerException for a null path; failures of the later asynchronous load show the
        // error drawable instead.
        try {
            Glide.with(context).setDefaultRequestOptions(requestOptions)
                    .asBitmap().load(new File(GalImages.get(pos)))
                    .into(view);
        } catch (Exception e) {
            Log.e("instantiateItem: ", e.getMessage());
            view.setImageResource(R.color.dark_background);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check, because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

}
