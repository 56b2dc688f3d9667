/*
 * Builds the check-in tile in three sizes, each with a steady-state layout and a configurable
 * layout. The two newInstance factories map a size code to a layout and call the matching private
 * constructor. The constructor taking a map loads an optional background image, then passes the
 * same map to the inherited background, alpha, title and footer helpers.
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

public class CheckInTile extends AbstractTile {
    /**
     * Steady-state form: it only recolours the title with the inherited textColor.
     */
    private CheckInTile(Context context, int layout) {
        super(context, layout);
        TextView tileTitle = ((TextView) findViewById(R.id.tile_checkin_title));
        tileTitle.setTextColor(textColor);
    }

    private CheckInTile(Context context, int layout,Map<String, String> tileEntry) {
        super(context, layout);
        TextView tileTitle = ((TextView) findViewById(R.id.tile_checkin_title));
        TextView footerTextView = (TextView) findViewById(R.id.tile_checkin_footer);
        RelativeLayout checkInLayout = (RelativeLayout) findViewById(R.id.tile_total_checkin);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        LinearLayout checkInImageLayout = (LinearLayout) findViewById(R.id.checkinImageLayout);
        ImageView bottomImage = (ImageView) findViewById(R.id.checkinBottomImage);

        // Runs only when the map has an IMAGE_URL value that is non-blank after trimming. Both the
        // check-in icon container and the bottom image are hidden so the downloaded picture shows,
        // and the spinner stays up until Picasso reports success or failure.
        if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
            progressBar.setVisibility(View.VISIBLE);
            checkInImageLayout.setVisibility(View.GONE);
            bottomImage.setVisibility(View.GONE);
            Picasso.with(context).load(tileEntry.get(GymConstants.IMAGE_URL))
                    .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
                    .into(backgroundImage, new Callback() {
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

        // Applied in every case, including when the map is null or has no image URL.
        setTileBackgroundColor(checkInLayout, tileEntry);
        setTileBackgroundAlpha(checkInLayout, tileEntry);
        setTileTitleProperties(tileTitle, tileEntry);
        setTileFooterProperties(footerTextView, tileEntry);
    }

    /**
     * Size 1 picks small and size 2 picks medium. Every other value, for example 0, 3 or -1, falls
     * through to the large layout.
     */
    public static CheckInTile newInstance(Context context, int size) {
        int layout;
        switch(size) {
            case 1:
                layout = R.layout.tile_checkin_small_steadystate;
                break;
            case 2:
                layout = R.layout.tile_checkin_medium_steadystate;
                break;
            default:
                layout = R.layout.tile_checkin_large_steadystate;
                break;
        }
        return new CheckInTile(context, layout);
    }
    /**
     * Uses the same size mapping as the steady-state factory, but with the full layouts, and
     * forwards the map to the styling constructor.
     */
    public static CheckInTile newInstance(Context context, int size,Map<String, String> tileEntry) {
        int layout;
        switch(size) {
            case 1:
                layout = R.layout.tile_checkin_small;
                break;
            case 2:
                layout = R.layout.tile_checkin_medium;
                break;
            default:
                layout = R.layout.tile_checkin_large;
                break;
        }
        return new CheckInTile(context, layout,tileEntry);
    }    @Override
    public TileType getType() {
        return TileType.CheckIn;
    }

    /**
     * Empty because the check-in tile has nothing to start on a timer.
     */
    @Override
    public void startTimer() {}
}
