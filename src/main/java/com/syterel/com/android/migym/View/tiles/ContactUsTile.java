/*
 * Builds the contact-us tile in a small or medium size. The factories turn a size code into a
 * layout id and call one of two public constructors. The constructor with a map loads an optional
 * background image and hands the map to the inherited background, alpha, title and footer helpers.
 * The other constructor only recolours the title.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class ContactUsTile extends AbstractTile {
    /**
     * Recolours the title only for the small and medium full layouts. The steady-state ids passed
     * by newInstance(Context, int) match neither case, so their title keeps the layout's colour.
     */
    public ContactUsTile(Context context, int layout) {
        super(context, layout);
        switch (layout) {
            case R.layout.tile_contactus_small:
                ((TextView) findViewById(R.id.tile_contactus_title)).setTextColor(textColor);
                break;
            case R.layout.tile_contactus_medium:
                ((TextView) findViewById(R.id.tile_contactus_title)).setTextColor(textColor);
                break;
        }

    }

    public ContactUsTile(Context context, int layout,Map<String, String> tileEntry) {
        super(context, layout);
        TextView tileTitle = ((TextView) findViewById(R.id.tile_contactus_title));
        TextView footerTextView = (TextView) findViewById(R.id.tile_contactus_footer);
        RelativeLayout contactUsRelativeLayout = (RelativeLayout) findViewById(R.id.tile_total_contactus);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
        LinearLayout contactUsLayout = (LinearLayout) findViewById(R.id.contactusLayout);

        // Loading starts only for a non-null map whose IMAGE_URL value is non-blank after
        // trimming. The contact icon container is then hidden and the spinner is shown until the
        // download succeeds or fails.
        if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
            progressBar.setVisibility(View.VISIBLE);
            contactUsLayout.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(tileEntry.get(GymConstants.IMAGE_URL))
                    .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
                    .into(backgroundImage, new Callback() {
                        // Both outcomes hide the spinner; the placeholder stays chosen from the
                        // entry's KEY_BLOCK_WIDTH.
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // Styling runs even without an image, using the same possibly-null map.
        setTileBackgroundColor(contactUsRelativeLayout, tileEntry);
        setTileBackgroundAlpha(contactUsRelativeLayout, tileEntry);
        setTileTitleProperties(tileTitle, tileEntry);
        setTileFooterProperties(footerTextView, tileEntry);
    }

    /**
     * Size 1 selects the small steady-state layout; any other value, such as 2 or 0, selects
     * medium.
     */
    public static ContactUsTile newInstance(Context context, int size) {
        int layout;
        switch(size) {
            case 1:
                layout = R.layout.tile_contactus_small_steadystate;
                break;
            default:
                layout = R.layout.tile_contactus_medium_steadystate;
                break;
        }
        return new ContactUsTile(context, layout);
    }

    /**
     * Applies the same size rule as the steady-state factory to the full layouts and forwards the
     * map.
     */
    public static ContactUsTile newInstance(Context context, int size,Map<String, String> tileEntry) {
        int layout;
        switch(size) {
            case 1:
                layout = R.layout.tile_contactus_small;
                break;
            default:
                layout = R.layout.tile_contactus_medium;
                break;
        }
        return new ContactUsTile(context, layout,tileEntry);
    }

    @Override
    public TileType getType() {
        return TileType.ContactUs;
    }

    @Override
    public void startTimer() {}
}
