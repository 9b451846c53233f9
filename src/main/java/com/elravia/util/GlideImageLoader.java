/*
 * Lets the gallery picker library draw its images through Glide, by implementing the picker's
 * ImageLoader interface.
 */
package com.elravia.util;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.R;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

public class GlideImageLoader implements ImageLoader {
    private static final String TAG = "GlideImageLoader";
    @Override
    public void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height) {
        // Center-crops the image into the view, shows the loading drawable until it arrives, and
        // keeps both the source and the resized image in Glide's disk cache.
        RequestOptions requestOptions=new RequestOptions().centerCrop()
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(path).apply(requestOptions).into(galleryImageView);
    }

    @Override
    public void clearMemoryCache() {

    }
}
