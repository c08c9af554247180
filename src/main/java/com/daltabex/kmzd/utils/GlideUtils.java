/*
 * Singleton helper that loads an image URL into an ImageView with Glide, rounding its corners.
 */
package com.daltabex.kmzd.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {
    private static final GlideUtils INSTANCE = new GlideUtils();

    public static GlideUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the image with its corners rounded by radius dp.
     */
    public void loadCircleBitmap(Context context, ImageView imageView, String url, int radius) {
        // radius is in dp and is turned into pixels first: 8 dp at density 2.0 gives (int)(16 +
        // 0.5) = 16 px of corner radius.
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtil.dip2px(context, radius))))
                .into(imageView);
    }
}
