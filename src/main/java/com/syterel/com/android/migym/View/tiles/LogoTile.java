/*
 * Builds the logo tile in one of two ways: the context-only constructor shows the logo URL from
 * the shared GymConfig through its own background task, while the map constructor styles the tile
 * from a tile entry and takes its image from the first usable source among the entry's URL, the
 * entry's Base64 data and the config logo. A download shows the progress bar, which is hidden
 * again when loading finishes or fails. The imgURL field is how the constructors hand the address
 * to LoadImageFromURL, so it must be assigned before execute() is called.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class LogoTile extends AbstractTile {
	private ImageView tileLogo;
	private ProgressBar progressBar;
	/**
	 * Address read by LoadImageFromURL.doInBackground; the task ignores its execute() arguments,
	 * so this field is its only input.
	 */
	private String imgURL;
	private GymConfig gymConfig;

	public LogoTile(Context context) {
		super(context, R.layout.tile_logo);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.tile_logo_layout);
		layout.setBackgroundColor(Utilities.brandColor());

		tileLogo = (ImageView) findViewById(R.id.tile_logo);
		progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);

		// Both branches load the same config logo URL when one is set; only the non-aggregate
		// branch also paints the image view's background and stretches the fallback icon with
		// FIT_XY.
		if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)){
			gymConfig = GymConfig.getInstance();
			if (gymConfig.getTileLogoURL() != null) {	
				imgURL = gymConfig.getTileLogoURL();
				progressBar.setVisibility(View.VISIBLE);
				// Each tile starts its own task, and the result is applied in onPostExecute on the
				// UI thread, so the spinner stays visible until then.
				LoadImageFromURL loadImage = new LoadImageFromURL();
				loadImage.execute();
			} else {
				tileLogo.setImageResource(R.drawable.tile_icon);											
			}
		}else{
			gymConfig = GymConfig.getInstance();
			tileLogo.setBackgroundColor(Utilities.getBackgroundColor());    				
			if (gymConfig.getTileLogoURL() != null) {	
				imgURL = gymConfig.getTileLogoURL();
				progressBar.setVisibility(View.VISIBLE);
				LoadImageFromURL loadImage = new LoadImageFromURL();
				loadImage.execute();
			} else {
				tileLogo.setImageResource(R.drawable.tile_icon);
				tileLogo.setScaleType(ImageView.ScaleType.FIT_XY);	
			}

		}
	}

	public LogoTile(Context context, Map<String, String> tileEntry) {
		super(context,R.layout.tile_logo);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.tile_logo_layout);
		layout.setBackgroundColor(Utilities.brandColor());

		tileLogo = (ImageView) findViewById(R.id.tile_logo);
		progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		TextView titleTextView = (TextView) findViewById(R.id.tile_logo_title);
		TextView footerTextView = (TextView) findViewById(R.id.tile_logo_footer);
		// Same view id as layout above, so the colour chosen below replaces the brand colour just
		// applied.
		RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.tile_logo_layout);

		// set tile background color
		if (tileEntry != null && tileEntry.containsKey((GymConstants.KEY_TILE_BACKGROUND_COLOR))) {
			setTileBackgroundColor (imageLayout, tileEntry);
		}
		else {
			imageLayout.setBackgroundColor(Utilities.getBackgroundColor());
		}		

		// background tile image alpha
		setTileBackgroundAlpha(imageLayout, tileEntry);

		// set tile title properties
		setTileTitleProperties (titleTextView, tileEntry);

		// set tile footer properties
		setTileFooterProperties (footerTextView, tileEntry);

		// set tile icon image
		if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !(tileEntry.get(GymConstants.IMAGE_URL)).trim().equals("")) {
			// An entry URL takes priority over every other source; a null or whitespace-only value
			// such as " " trims to empty and falls through to the Base64 check. The placeholder is
			// chosen from the entry's block width.
			progressBar.setVisibility(View.VISIBLE);
			Picasso
			.with(context).load(tileEntry.get(GymConstants.IMAGE_URL))
			.placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
			.into(tileLogo, new com.squareup.picasso.Callback() {
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}
				public void onError() {
					progressBar.setVisibility(View.GONE);
				}
			});
		}

		else if (tileEntry != null && tileEntry.containsKey(GymConstants.KEY_TILE_IMAGE_URL) && tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL) != null && !(tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL)).trim().equals("")) {
			// The value under this key is decoded as Base64 image bytes, not used as an address;
			// decoding runs synchronously here, so no progress bar is shown.
			String base64 = tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL);
			byte[] data = Base64.decode(base64, Base64.DEFAULT);

			// decodeByteArray returns null for bytes that are not a supported image, and
			// setImageBitmap(null) then leaves the view empty rather than showing tile_icon.
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			tileLogo.setImageBitmap(bmp);

		}else {
			// With no image in the entry, only the aggregate app falls back to the config logo;
			// other apps keep whatever the layout shows.
			if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
				gymConfig = GymConfig.getInstance();
				if (gymConfig.getTileLogoURL() != null) {
					imgURL = gymConfig.getTileLogoURL().replace("http:/a",
							"http://a").trim();
					progressBar.setVisibility(View.VISIBLE);

					// Resolute chain logos are loaded at a fixed size
					if(GymConstants.chainName.contains("Resolute")){
						// Matching chains get the logo resized to 600 by 300 pixels and on error
						// only lose the spinner; other chains load at natural size and switch to
						// tile_icon on error.
						Picasso
						.with(context)
						.load(imgURL)
						.resize(600, 300)
						.into(tileLogo, new com.squareup.picasso.Callback() {
							public void onSuccess() {
								progressBar.setVisibility(View.GONE);
							}

							public void onError() {
								progressBar.setVisibility(View.GONE);
							}
						});
					}else{
						progressBar.setVisibility(View.VISIBLE);
						// fall back to the default icon if Picasso fails
						Picasso
						.with(context)
						.load(imgURL)
						.into(tileLogo, new com.squareup.picasso.Callback() {
							public void onSuccess() {
								progressBar.setVisibility(View.GONE);
							}

							public void onError() {
								progressBar.setVisibility(View.GONE);
								tileLogo.setImageResource(R.drawable.tile_icon);
							}
						});
					}
				} else {
					tileLogo.setImageResource(R.drawable.tile_icon);
				}

			}
		}
	}

	/**
	 * Downloads imgURL off the UI thread and decodes it to a Bitmap; doInBackground yields null on
	 * a malformed URL, an I/O error or undecodable data, and onPostExecute turns that null into
	 * the tile_icon fallback.
	 */
	public class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				URL url = new URL(imgURL);
				URLConnection connection = url.openConnection();
				InputStream is = null;
				try {
					is = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					return bitmap;
				} finally {
					// Runs whether decoding returned or threw, so the stream is closed and an HTTP
					// connection released before a catch below prints the error.
					if (is != null) {
						is.close();
					}
					if (connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				tileLogo.setImageBitmap(result);
			} else {
				tileLogo.setImageResource(R.drawable.tile_icon);
			}
			// Hidden in both outcomes, so the spinner stops whether or not a bitmap arrived.
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void startTimer() {
		//no-op
	}
	@Override
	public TileType getType() {
		return TileType.Logo;
	}
	/**
	 * Same success-or-fallback handling as onPostExecute, for a loader that reports through
	 * OnImageLoadedListener.
	 */
	OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {

		@Override
		public void onImageLoadedFinished(Bitmap bitmap) {
			if(bitmap!= null){
				tileLogo.setImageBitmap(bitmap);
			}else {
				tileLogo.setImageResource(R.drawable.tile_icon);
			}
			progressBar.setVisibility(View.GONE);		    
		}
	};

}
