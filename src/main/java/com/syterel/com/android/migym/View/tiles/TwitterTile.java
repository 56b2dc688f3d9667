/*
 * Builds a dashboard tile from a string map of settings. The data constructor picks one image
 * source: a non-blank IMAGE_URL is loaded by Picasso into the background view behind a progress
 * bar; otherwise a non-blank KEY_TILE_IMAGE_URL is decoded as Base64 bytes into the foreground
 * image. Colour, alpha, title and footer styling are then handed to inherited helpers with the
 * same map. The context-only constructor inflates a steady-state layout and only recolours the
 * title.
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

public class TwitterTile extends AbstractTile {
	private ImageView tileTwitter;

	public TwitterTile(Context context, Map<String, String> data) {
		super(context, R.layout.tile_twitter);
		TextView title = (TextView) findViewById(R.id.tile_twitter_title);
		TextView footer = (TextView) findViewById(R.id.tile_twitter_footer);
		tileTwitter = (ImageView) findViewById(R.id.tile_twitter_image);
		RelativeLayout tileTwitterLayout = (RelativeLayout) findViewById(R.id.tile_total_twitter);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);

		//Download twitter tile image and show the progressbar while loading
		if(data != null && data.containsKey(GymConstants.IMAGE_URL) && data.get(GymConstants.IMAGE_URL) != null && !data.get(GymConstants.IMAGE_URL).trim().equals("")){
			// Blank values such as "  " fail the trim check and fall through to the Base64 branch.
			progressBar.setVisibility(View.VISIBLE);
			tileTwitter.setVisibility(View.GONE);
			// Both callbacks hide the bar, so it never stays visible after a failed download.
			Picasso.with(context).load(data.get(GymConstants.IMAGE_URL)).placeholder(tilePlaceholderImage(data.get(GymConstants.KEY_BLOCK_WIDTH))).into(backgroundImage, new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onError() {
					progressBar.setVisibility(View.GONE);
				}
			});
		} else if (data != null && data.containsKey(GymConstants.KEY_TILE_IMAGE_URL) && data.get(GymConstants.KEY_TILE_IMAGE_URL) != null && !data.get(GymConstants.KEY_TILE_IMAGE_URL).trim().equals("")){
			String encodedImage = data.get(GymConstants.KEY_TILE_IMAGE_URL);
			// If the bytes are not a decodable image, decodeByteArray returns null and the view is
			// left empty.
			byte[] b = Base64.decode(encodedImage, Base64.DEFAULT);
			Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
			tileTwitter.setImageBitmap(bmp);
		}

		// Runs after either image branch, and also when neither matched or data is null.
		setTileBackgroundColor(tileTwitterLayout, data);
		setTileBackgroundAlpha(tileTwitterLayout, data);
		setTileTitleProperties(title, data);
		setTileFooterProperties(footer, data);
	}
	public TwitterTile(final Context context) {
		super(context, R.layout.tile_twitter_steadystate);
		((TextView) findViewById(R.id.tile_twitter_title))
		.setTextColor(textColor);
	}


	OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
		@Override
		public void onImageLoadedFinished(Bitmap value) {
			TwitterTile.this.tileTwitter.setImageBitmap(value);
		}

	};



	public void startTimer() {
		//no-op
	}

	@Override
	public TileType getType() {
		return TileType.Twitter;
	}
}
