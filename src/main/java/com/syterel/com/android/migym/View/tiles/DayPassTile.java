/*
 * Builds the day-pass tile in a single size, either as a steady-state view with a recoloured title
 * and body text or as a configurable view styled from a map. The map constructor loads an optional
 * background image with a spinner. It then passes the map to the inherited background, alpha,
 * title and footer helpers.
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

public class DayPassTile extends AbstractTile {
    /**
     * Recolours both the title and the body text with the inherited textColor.
     */
    public DayPassTile(Context context) {
        super(context, R.layout.tile_daypass_steadystate);
        ((TextView) findViewById(R.id.tile_travelpass_title)).setTextColor(textColor);
        ((TextView) findViewById(R.id.tile_travelpass_text)).setTextColor(textColor);
    }

    public DayPassTile(Context context,Map<String, String> entry) {
        super(context, R.layout.tile_daypass);
        TextView tileTitle = ((TextView) findViewById(R.id.tile_travelpass_title));
        TextView footerTextView = (TextView) findViewById(R.id.tile_travelpass_footer);
        RelativeLayout dayPassLayout = (RelativeLayout) findViewById(R.id.tile_total_daypass);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
        LinearLayout tilePassLayout = (LinearLayout) findViewById(R.id.tilePassLayout);

        // The image path needs a non-null map and an IMAGE_URL value that is non-blank once
        // trimmed. The pass icon container is hidden so the picture is visible, and either
        // callback hides the spinner again.
        if (entry != null && entry.containsKey(GymConstants.IMAGE_URL) && entry.get(GymConstants.IMAGE_URL) != null && !entry.get(GymConstants.IMAGE_URL).trim().equals("")){
            progressBar.setVisibility(View.VISIBLE);
            tilePassLayout.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(entry.get(GymConstants.IMAGE_URL))
                    .placeholder(tilePlaceholderImage(entry.get(GymConstants.KEY_BLOCK_WIDTH)))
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

        // Applied regardless of whether an image was requested, with the same map that may be
        // null.
        setTileBackgroundColor(dayPassLayout, entry);
        setTileBackgroundAlpha(dayPassLayout, entry);
        setTileTitleProperties(tileTitle, entry);
        setTileFooterProperties(footerTextView, entry);
    }

    @Override
    public TileType getType() {
        return TileType.DayPass;
    }

    @Override
    public void startTimer() {}
}
