/*
 * Builds the motivation tile, whose text comes from the inherited dataListener when it is asked
 * for this tile's type. The layout-id constructor only fills that text and colours the text and
 * title, so any layout passed in must contain the motivation text and title ids. The map
 * constructor uses the fixed tile_motivation layout and swaps the text block for a downloaded
 * background picture when the entry has a URL. It then applies the entry's colour, alpha, title
 * and footer styling.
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
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;

public class MotivationTile extends AbstractTile {

	public MotivationTile(Context context, int currentLayout) throws ParseException {
		super(context, currentLayout);
		TextView motivationText = (TextView) findViewById(R.id.tile_motivation_text);
		// The text is requested by tile type, so the data source decides the wording; this
		// constructor applies no entry-based styling.
		motivationText.setText(dataListener.primaryStringForTile(getType(), -1));
		motivationText.setTextColor(textColor);
		
		TextView titleTextView = (TextView) findViewById(R.id.tile_motivation_title);
		titleTextView.setTextColor(textColor);
		
	}
    
	public MotivationTile(Context context, Map<String, String> tileEntry) throws ParseException {
		super(context, R.layout.tile_motivation);

		TextView motivationText = (TextView) findViewById(R.id.tile_motivation_text);
		// Filled before any entry check, so the text is set even when an image URL later hides the
		// block that holds it.
		motivationText.setText(dataListener.primaryStringForTile(getType(), -1));
		motivationText.setTextColor(textColor);
		
		TextView titleTextView  = (TextView) findViewById(R.id.tile_motivation_title);
		TextView footerTextView = (TextView) findViewById(R.id.tile_motivation_footer);
		RelativeLayout layout   = (RelativeLayout) findViewById(R.id.tile_total_motivation);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView bgImage 		= (ImageView) findViewById(R.id.backgroundImage);
		LinearLayout motivationLayout = (LinearLayout) findViewById (R.id.motivationLayout);
		
		// check for image url
		if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !(tileEntry.get(GymConstants.IMAGE_URL)).trim().equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			// The text block is removed while the picture loads and stays removed even if the
			// download fails; only the spinner is hidden on error.
			motivationLayout.setVisibility(View.GONE);
			Picasso.with(context)
					.load(tileEntry.get(GymConstants.IMAGE_URL))
					.placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH))).into(bgImage, new com.squareup.picasso.Callback() {
								public void onSuccess() {
										progressBar.setVisibility(View.GONE);
								}
								public void onError() {
										progressBar.setVisibility(View.GONE);
								}
							});
		}
		// set tile background color
		setTileBackgroundColor(layout, tileEntry);

		// background tile image alpha
		setTileBackgroundAlpha(layout, tileEntry);

		// set tile title properties
		setTileTitleProperties(titleTextView, tileEntry);	
		// set tile footer properties
		setTileFooterProperties(footerTextView, tileEntry);
		
	}

	@Override
	public void startTimer() {
		//no-op
	}
	
	@Override
	public TileType getType() {
		return TileType.Motivation;
	}
}
