/*
 * Builds the location tile, choosing between a change-location layout and a find-studio layout
 * from the configured cloud database directory. Each static newInstance picks a layout and calls
 * one of two private constructors. The one without a map prepares a steady-state tile. The one
 * taking a map also loads an optional background image and passes that map to the inherited
 * background, alpha, title and footer helpers. Both constructors end by calling updateText, which
 * reads the tileDescription field the constructors assign, so that field must be set before the
 * call.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class ChangeLocationTile extends AbstractTile {

    /**
     * Assigned only by the first constructor's find-studio branch and null in every other case.
     */
    private TextView tileTitle;
    /**
     * Read by updateText. It is set in the find-studio branches of both constructors and stays
     * null for every other layout.
     */
    private TextView tileDescription;

    private ChangeLocationTile(Context context, int layout) {
        super(context, layout);

        // Only these three layouts do any lookups. Any other id, including the
        // tile_find_studio_steadystate id that newInstance(Context) can pass, matches no case, so
        // nothing is recoloured and both fields stay null.
        switch (layout) {
            case R.layout.tile_change_location_steadystate:
            case R.layout.tile_change_location:
                TextView changeTitleView = (TextView) findViewById(R.id.tile_changelocation_title);
                changeTitleView.setTextColor(textColor);
                break;
            case R.layout.tile_find_studio:
                tileTitle = (TextView) findViewById(R.id.tile_find_studio_title);
                tileTitle.setTextColor(textColor);
                tileDescription = (TextView) findViewById(R.id.tile_find_studio_text);
                break;
        }
        // Placed after the switch because it relies on tileDescription already being assigned for
        // the find-studio layout.
        updateText(context, layout);
    }

    private ChangeLocationTile(Context context, int layout,Map<String, String> tileEntry) {
        super(context, layout);
        // Handles only the two full layouts that newInstance(Context, Map) can pass. Image, colour
        // and text settings are repeated in each branch because each layout uses its own view ids.
        switch (layout) {
            case R.layout.tile_change_location:

                TextView titleTextView = (TextView) findViewById(R.id.tile_changelocation_title);
                TextView footerTextView = (TextView) findViewById(R.id.tile_changelocation_footer);
                RelativeLayout changeLocationLayout = (RelativeLayout) findViewById(R.id.tile_total_change_location);
                final ProgressBar progressBar = (ProgressBar)findViewById(R.id.tile_logo_Progress);
                ImageView backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
                ImageView locationImageView = (ImageView)findViewById(R.id.locationImageview);

                // Loading starts only when the map exists and holds an IMAGE_URL value that is
                // non-blank after trimming. A value of "   " or a missing key leaves the location
                // icon visible and leaves the progress bar untouched.
                if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
                    // The spinner is shown and the icon hidden before the asynchronous load
                    // starts. The placeholder comes from the inherited tilePlaceholderImage, using
                    // the entry's KEY_BLOCK_WIDTH value.
                    progressBar.setVisibility(View.VISIBLE);
                    locationImageView.setVisibility(View.GONE);
                    Picasso.with(context)
                            .load(tileEntry.get(GymConstants.IMAGE_URL))
                            .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
                            .into(backgroundImage, new Callback() {
                                // The spinner is hidden whether the download succeeds or fails.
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
                // These run whether or not an image URL was given, and they receive the same map,
                // which may be null.
                setTileBackgroundColor(changeLocationLayout, tileEntry);
                setTileBackgroundAlpha(changeLocationLayout, tileEntry);
                setTileTitleProperties(titleTextView, tileEntry);
                setTileFooterProperties(footerTextView, tileEntry);

                break;
            case R.layout.tile_find_studio:
                TextView titleFindStudioTextView = (TextView) findViewById(R.id.tile_find_studio_title);
                TextView footerFindStudioTextView = (TextView) findViewById(R.id.tile_find_studio_footer);
                RelativeLayout layoutFind = (RelativeLayout) findViewById(R.id.tile_total_find_studio);
                final ProgressBar progressBarStudio = (ProgressBar)findViewById(R.id.tile_logo_Progress);
                ImageView backgroundImageStudio = (ImageView)findViewById(R.id.backgroundImage);
                LinearLayout locationImage = (LinearLayout) findViewById(R.id.locationLayout);

                // Uses the same non-blank IMAGE_URL test as the change-location branch, but here
                // the whole locationLayout container is hidden rather than a single icon.
                if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
                    progressBarStudio.setVisibility(View.VISIBLE);
                    locationImage.setVisibility(View.GONE);
                    Picasso.with(context)
                            .load(tileEntry.get(GymConstants.IMAGE_URL))
                            .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
                            .into(backgroundImageStudio, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBarStudio.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBarStudio.setVisibility(View.GONE);
                                }
                            });
                }
                setTileBackgroundColor(layoutFind, tileEntry);
                setTileBackgroundAlpha(layoutFind, tileEntry);
                setTileTitleProperties(titleFindStudioTextView, tileEntry);
                setTileFooterProperties(footerFindStudioTextView, tileEntry);
                // Must be assigned here, before updateText below, which writes into it for this
                // layout.
                tileDescription = (TextView) findViewById(R.id.tile_find_studio_text);
                break;
        }
        updateText(context, layout);
    }

    /**
     * Defaults to tile_change_location_steadystate. It switches to tile_find_studio_steadystate
     * when the cloud database directory equals either GymConstants app identifier, ignoring case.
     */
    public static ChangeLocationTile newInstance(Context context) {
        int layout = R.layout.tile_change_location_steadystate;
        String appLocation = GymConfig.getInstance().getCloud_db_directory();

        if (GymConstants.YOGAWORKS_APP.equalsIgnoreCase(appLocation)
                || GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(appLocation))
            layout = R.layout.tile_find_studio_steadystate;

        return new ChangeLocationTile(context, layout);
    }

    /**
     * Applies the same directory test as the steady-state factory, but picks the full layouts and
     * passes the map on so the tile can be styled from it.
     */
    public static ChangeLocationTile newInstance(Context context, Map<String, String> tileEntry) {
        int layout = R.layout.tile_change_location;
        String appLocation = GymConfig.getInstance().getCloud_db_directory();

        if (GymConstants.YOGAWORKS_APP.equalsIgnoreCase(appLocation)
                || GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(appLocation))
            layout = R.layout.tile_find_studio;

        return new ChangeLocationTile(context, layout,tileEntry);
    }

    @Override
    public TileType getType() {
        return TileType.ChangeLocation;
    }

    /**
     * Only writes a debug log line; this tile has no timed behaviour.
     */
    @Override
    public void startTimer() {
        Log.d("Start Timer", "Start Timer");
    }

    /**
     * Sets the description from the tile_find_studio_text string, but only for tile_find_studio
     * and only when the directory matches the second identifier tested in newInstance. Every other
     * layout or directory keeps the layout's own text. For tile_find_studio, both constructors
     * have already assigned tileDescription before reaching this call.
     */
    private void updateText(Context context, int layout) {
        switch (layout) {
            case R.layout.tile_find_studio:
                if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory()))
                    tileDescription.setText(context.getString(R.string.tile_find_studio_text));
                break;
        }
    }
}
