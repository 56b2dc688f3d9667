/*
 * Builds the feedback tile, either as a steady-state view that only recolours its title or as a
 * configurable view styled from a map. The map constructor can download a background image with a
 * spinner, hiding the feedback icon while it does. It then hands the same map to the inherited
 * background, alpha, title and footer helpers.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class FeedbackTile extends AbstractTile {
    public FeedbackTile(Context context) {
        super(context, R.layout.tile_feedback_steadystate);
        TextView tileTitle = ((TextView) findViewById(R.id.tile_feedback_title));
        tileTitle.setTextColor(textColor);
    }

    public FeedbackTile(Context context,Map<String,String> tileEntry) {
        super(context, R.layout.tile_feedback);

        TextView tileTitle = ((TextView) findViewById(R.id.tile_feedback_title));
        TextView footerTextView = (TextView) findViewById(R.id.tile_feedback_footer);
        RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.tile_total_feedback);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);
        ImageView backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
        ImageView feedbackImageView = (ImageView)findViewById(R.id.feedbackImageview);

        // Needs a non-null map whose IMAGE_URL value is non-blank after trimming. An empty or
        // whitespace-only value keeps the icon visible and starts no request.
        if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
            progressBar.setVisibility(View.VISIBLE);
            feedbackImageView.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(tileEntry.get(GymConstants.IMAGE_URL))
                    .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
                    .into(backgroundImage, new Callback() {
                        // Both callbacks only hide the spinner. The placeholder shown meanwhile
                        // comes from tilePlaceholderImage, using the entry's KEY_BLOCK_WIDTH.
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

        // Styling is applied even when no image was requested and when the map is null.
        setTileBackgroundColor(feedbackLayout, tileEntry);
        setTileBackgroundAlpha(feedbackLayout, tileEntry);
        setTileTitleProperties(tileTitle, tileEntry);
        setTileFooterProperties(footerTextView, tileEntry);
    }

    @Override
    public TileType getType() {
        return TileType.Feedback;
    }

    @Override
    public void startTimer() {}


}
