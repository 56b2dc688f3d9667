/*
 * Builds the news/info tile: the context-only constructor inflates a steady-state layout and
 * colours its title, while the map constructor chooses an image from the tile entry and then
 * applies the entry's background colour, alpha, title and footer styling. An entry URL is
 * downloaded into the background image view with a progress bar and hides the news icon. Failing
 * that, Base64 data under the tile-image key is decoded into the icon; with neither, the layout's
 * own icon stays.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class NewsInfoTile extends AbstractTile {
	
	/**
	 * Assigned only by the map constructor, so it stays null for tiles built from a context alone.
	 */
	private ImageView tileBookit;

	public NewsInfoTile(Context context) {
		super(context, R.layout.tile_news_info_steadystate);
		TextView titleTextView = (TextView) findViewById(R.id.tile_news_title);
		titleTextView.setTextColor(textColor);
	}
	
	public NewsInfoTile(Context context, Map<String, String> tileEntry) {
		super(context,R.layout.tile_news_info);
		
		TextView titleTextView = (TextView) findViewById(R.id.tile_news_title );
		TextView footerTextView = (TextView) findViewById(R.id.tile_news_footer);
		tileBookit = (ImageView) findViewById(R.id.tile_news);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.tile_total_bookit);
		// News Info tile support Tile Image URL
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		// set tile icon image
		if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !(tileEntry.get(GymConstants.IMAGE_URL)).trim().equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			// Hidden before loading starts so the icon does not cover the background picture; it
			// is not shown again if the download fails.
			tileBookit.setVisibility(View.GONE);
			Picasso.with(context).load(tileEntry.get(GymConstants.IMAGE_URL))
					.placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
					.into(backgroundImage, new com.squareup.picasso.Callback() {
						public void onSuccess() {
							progressBar.setVisibility(View.GONE);
						}

						public void onError() {
							progressBar.setVisibility(View.GONE);
						}
					});
		}else if (tileEntry != null && tileEntry.containsKey(GymConstants.KEY_TILE_IMAGE_URL)
				&& tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL) != null
				&& !(tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL)).trim().equals("")) {
			// Decoding runs synchronously on the calling thread, so this path shows no progress
			// bar.
			String base64 = tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL);
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not a supported image, and the icon
			// is then cleared.
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			tileBookit.setImageBitmap(bmp);
		}

		// set tile background color
		setTileBackgroundColor (layout, tileEntry);

		// background tile image alpha
		setTileBackgroundAlpha(layout, tileEntry);
		
		// set tile title properties
		setTileTitleProperties (titleTextView, tileEntry);

		// set tile footer properties
		setTileFooterProperties (footerTextView, tileEntry);
	}
		
	@Override
	public void startTimer() {
		//no-op
	}
	
	@Override
	public TileType getType() {
		return TileType.NewsInfoTile;
	}
	
	OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        
		@Override
        public void onImageLoadedFinished(Bitmap bitmap) {
			// Sets the bitmap as given; a null bitmap clears the icon.
			tileBookit.setImageBitmap(bitmap);
		}
	};
}
