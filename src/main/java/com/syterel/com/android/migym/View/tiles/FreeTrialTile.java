/*
 * Builds the free-trial tile in one of two forms: a steady-state layout whose title only takes the
 * theme text colour, or a configurable layout styled from a settings map. In the configurable
 * form, a non-blank image URL hides the built-in trial image, shows a progress spinner and loads
 * the URL into the background image with Picasso. The spinner is hidden again on success or on
 * failure. Background colour, alpha, title and footer then come from the same map whatever the
 * image outcome.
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

public class FreeTrialTile extends AbstractTile {
	public FreeTrialTile(Context context) {
		super(context, R.layout.tile_freetrial_steadystate);
		((TextView) findViewById(R.id.tile_freetrial_title)).setTextColor(textColor);   
	}
	
	public FreeTrialTile(Context context,Map<String, String> tile){
		super(context, R.layout.tile_freetrial);
		TextView tileTitle = (TextView) findViewById(R.id.tile_freetrial_title);
		TextView tileFooter = (TextView) findViewById(R.id.tile_freetrial_footer);
		RelativeLayout tileTotalFreeTrail = (RelativeLayout) findViewById(R.id.tile_total_freetrial);
		final ProgressBar tileLogoProgress = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		final ImageView freetrialImageView = (ImageView) findViewById(R.id.freeTrialImageView);
		// The key must be present, with a non-null value that is not blank after trimming; a null
		// map skips this branch.
		if (tile != null && tile.containsKey(GymConstants.IMAGE_URL) && tile.get(GymConstants.IMAGE_URL) != null && !tile.get(GymConstants.IMAGE_URL).trim().equals("")) {
			tileLogoProgress.setVisibility(View.VISIBLE);
			// The trial image is hidden so the loaded background is not covered; it stays hidden
			// even if loading fails.
			freetrialImageView.setVisibility(View.GONE);
			// The placeholder drawable is picked from the map's block-width value while the
			// download runs.
			Picasso.with(context).load(tile.get(GymConstants.IMAGE_URL)).placeholder(tilePlaceholderImage(tile.get(GymConstants.KEY_BLOCK_WIDTH))).into(backgroundImage, new Callback() {
				@Override
				public void onSuccess() {
					tileLogoProgress.setVisibility(View.GONE);
				}
				@Override
				public void onError() {
					tileLogoProgress.setVisibility(View.GONE);
				}
			});
		}
		// These run even when tile is null, so the helpers get the raw map as given.
		setTileBackgroundColor(tileTotalFreeTrail,tile);
		setTileBackgroundAlpha(tileTotalFreeTrail, tile);
		setTileTitleProperties(tileTitle, tile);
		setTileFooterProperties(tileFooter, tile);
	}
	
	/**
	 * The tile has no timed behaviour, so this override is empty.
	 */
	@Override
	public void startTimer() {
	}

	@Override
	public TileType getType() {
		return TileType.FreeTrial;
	}
}
