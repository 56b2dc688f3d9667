/*
 * Places an ImageView in a new RelativeLayout with a centred ProgressBar and loads a URL into it
 * with Glide, hiding the bar when the load ends or fails. The public size and placeholder
 * constants are offered to callers. The load requests a fit-centred image, shows a half-size
 * thumbnail first, cross-fades in, caches the transformed result on disk, and shows the
 * placeholder until then.
 */
package com.syterel.com.android.migym.Utility;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syterel.com.migym.memberme.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadingUtils {

    public static final int PROMOTIONS_IMG_WIDTH = 300;
    public static final int PROMOTIONS_IMG_HEIGHT = 300;

    public static final int HOMESCREEN_GALLERY_IMG_WIDTH = 600;
    public static final int HOMESCREEN_GALLERY_IMG_HEIGHT = 400;

    public static final int HOMESCREEN_GALLERY_PLACEHOLDER = R.drawable.placeholder_image_gallery;
    public static final int PROMOTIONS_PLACEHOLDER = R.drawable.placeholder_image_promotions;


    /**
     * The returned layout must be added to the caller's view hierarchy. A passed ImageView that
     * already has a parent makes addView throw IllegalStateException. A null one is replaced by a
     * new ImageView.
     */
    public static RelativeLayout loadImageFromURLWithProgressBar(ImageView baseImageView, final String inputImageURL, final int placeholderImg, int imgWidth, int imgHeight, final Context context) {
        RelativeLayout imageViewBaseLayout = new RelativeLayout(context);

        baseImageView = (baseImageView != null) ? baseImageView : new ImageView(context);
        final ProgressBar progressBar = new ProgressBar(context);

        // The bar is 90 by 90 pixels (not dp) and centred over the image.
        RelativeLayout.LayoutParams progressBarRellayout = new RelativeLayout.LayoutParams(90, 90);
        progressBarRellayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageViewBaseLayout.addView(baseImageView);
        imageViewBaseLayout.addView(progressBar, progressBarRellayout);

        progressBar.setVisibility(View.VISIBLE);

        loadImageUsingGlide(inputImageURL, placeholderImg, baseImageView, progressBar, context);
        return imageViewBaseLayout;
    }


    private static void loadImageUsingGlide(final String inputImageURL, final int placeholderImg, final ImageView baseImageView, final ProgressBar progressBar, final Context context) {

        try {
            // Uses the Glide 3 listener API. Both callbacks return false, so Glide still sets the
            // image or error drawable on the view itself.
            Glide.with(context).load(inputImageURL).fitCenter().thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(placeholderImg).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                    return false; 				 //if returned false Glide will call target.onException(e);
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    System.out.println("Is From memoryCache >> " + isFromMemoryCache);
                    // A result that did not come from the memory cache triggers the same load
                    // again. The repetition stops once a load reports isFromMemoryCache true.
                    if (!isFromMemoryCache) {
                        loadImageUsingGlide(inputImageURL, placeholderImg, baseImageView, progressBar, context);
                    }
                    return false;
                }
            }).into(baseImageView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
