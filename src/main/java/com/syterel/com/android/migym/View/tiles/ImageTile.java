/*
 * Shows an image tile in one of two forms: a steady-state layout whose title takes the theme text
 * colour, or a configurable layout driven by a settings map. In the map form, a non-blank image
 * URL takes precedence: a spinner shows while Picasso loads the URL into the background image, and
 * the tile image view is hidden. Without it, a non-blank KEY_TILE_IMAGE_URL value is decoded as
 * Base64 image bytes straight into the tile image view. Background colour, alpha, title and footer
 * then come from the map in either case. onImageLoadedListener puts a supplied bitmap into the
 * same image view.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class ImageTile extends AbstractTile {

	/**
	 * Only the map constructor assigns this view.
	 */
	private ImageView tileBookit;

	public ImageTile(Context context) {
		super(context, R.layout.tile_image_steadystate);
		((TextView) findViewById(R.id.tile_image_title)).setTextColor(textColor);
	}

	public ImageTile(Context context,Map<String, String> tile){
		super(context, R.layout.tile_image);
		TextView tileTitle = (TextView) findViewById(R.id.tile_image_title);
		TextView tileFooter = (TextView) findViewById(R.id.tile_image_footer);
		tileBookit = (ImageView) findViewById(R.id.tile_image);
		RelativeLayout tileTotalImage = (RelativeLayout) findViewById(R.id.tile_total_bookit);
		final ProgressBar tileLogoProgress = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		if (tile != null && tile.containsKey(GymConstants.IMAGE_URL) && tile.get(GymConstants.IMAGE_URL) != null && !tile.get(GymConstants.IMAGE_URL).trim().equals("")) {
			tileLogoProgress.setVisibility(View.VISIBLE);
			// Hidden so the downloaded background is visible; the Base64 branch below is skipped
			// whenever this runs.
			tileBookit.setVisibility(View.GONE);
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
		} else if (tile != null && tile.containsKey(GymConstants.KEY_TILE_IMAGE_URL) && tile.get(GymConstants.KEY_TILE_IMAGE_URL) != null && !tile.get(GymConstants.KEY_TILE_IMAGE_URL).trim().equals("")) {
			String data = tile.get(GymConstants.KEY_TILE_IMAGE_URL);
			// Base64.decode throws IllegalArgumentException on malformed input, and
			// decodeByteArray returns null when the bytes aren't a decodable image, which leaves
			// the view without a bitmap.
			byte[] b = Base64.decode(data, Base64.DEFAULT);
			Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
			tileBookit.setImageBitmap(bmp);
		}
		// Styling from the map applies whichever image branch ran, or neither.
		setTileBackgroundColor(tileTotalImage,tile);
		setTileBackgroundAlpha(tileTotalImage, tile);
		setTileTitleProperties(tileTitle, tile);
		setTileFooterProperties(tileFooter, tile);
	}

	@Override
	public void startTimer() {
	}

	@Override
	public TileType getType() {
		return TileType.Image;
	}

	/**
	 * Puts a bitmap delivered through onImageLoadedFinished into the same tile image view used by
	 * the Base64 branch.
	 */
	OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {		
		@Override
		public void onImageLoadedFinished(Bitmap bitmap) {
			tileBookit.setImageBitmap(bitmap);			
		}
	};
}
