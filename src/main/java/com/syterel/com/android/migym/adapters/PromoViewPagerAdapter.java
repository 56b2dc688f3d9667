/*
 * Builds one page per image URL for a ViewPager. instantiateItem makes an image view and passes
 * it, with the URL and the promotion size, to ImageLoadingUtils. The layout that comes back is
 * added to the pager and returned as the page key. isViewFromObject matches views to keys by
 * identity, and destroyItem removes the key as a view, so the key must stay that same added
 * layout.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syterel.com.android.migym.Utility.ImageLoadingUtils;

import java.util.List;

/**
 * Promotion pages: each page shows the promotion image downloaded from its URL, with a spinner
 * and the promotion placeholder until it arrives.
 */
public class PromoViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imageUrls;

    public PromoViewPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // The page count is read from the list on each call; an empty list gives a pager with no
        // pages, and imageUrls must not be null.
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image view is given its layout params only after this call, as RelativeLayout
        // params, because it is shown inside the returned RelativeLayout.
        RelativeLayout page = ImageLoadingUtils.loadImageFromURLWithProgressBar(imageView, imageUrls.get(position),
                ImageLoadingUtils.PROMOTIONS_PLACEHOLDER, ImageLoadingUtils.PROMOTIONS_IMG_WIDTH,
                ImageLoadingUtils.PROMOTIONS_IMG_HEIGHT, context);
        // The image fills the page; the spinner stays centred on it.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout that instantiateItem returned, so the cast holds and the very view
        // that was added is the one removed.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
