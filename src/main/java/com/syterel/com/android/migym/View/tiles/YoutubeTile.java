/*
 * Builds a video-link tile in one of two sizes, chosen by the static factories from the column
 * span: span 1 gives the small layout and any other span gives the medium one. The constructors
 * are private, so every instance comes from newInstance. newInstance passes a steady-state layout
 * when it gets no data map and a data layout when it does. Each constructor switches on the layout
 * id to reach the views that layout holds. With data, a non-blank IMAGE_URL is loaded into the
 * background behind a progress bar. Only the small layout also falls back to a Base64
 * KEY_TILE_IMAGE_URL. Inherited styling is then applied.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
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

public class YoutubeTile extends AbstractTile{	
	/**
	 * The text views are looked up inside the switch because each layout holds a different set:
	 * the medium case has a text view and a title view, the small case only a title.
	 */
	private YoutubeTile(Context context, int ResourceID) {
		super(context, ResourceID);

		switch(ResourceID){
		case R.layout.tile_youtube_medium:			
			((TextView) findViewById(R.id.tile_youtube_text)).setTextColor(textColor);
			((TextView) findViewById(R.id.tile_you_tube_title)).setTextColor(textColor);
			break;

		case R.layout.tile_youtube_small: 
			((TextView) findViewById(R.id.tile_you_tube_title)).setTextColor(textColor);
			break;
		}
	}
	
	private YoutubeTile(Context context, int ResourceID, Map<String, String> data) {
		super(context, ResourceID);

		// Each case declares its own final views, which the Picasso callbacks capture; the two
		// layouts hold different view sets.
		switch(ResourceID){
		case R.layout.tile_youtube_medium:
			((TextView) findViewById(R.id.tile_youtube_text)).setTextColor(textColor);
			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
			final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
			final LinearLayout youtubeLayout =  (LinearLayout) findViewById(R.id.youtubeLayout);

			//Download Youtube tile image and show the progressbar while loading
			if(data != null && data.containsKey(GymConstants.IMAGE_URL) && data.get(GymConstants.IMAGE_URL) != null && !data.get(GymConstants.IMAGE_URL).trim().equals("")){
				progressBar.setVisibility(View.VISIBLE);
				// While downloading, the medium layout hides its content layout, whereas the small
				// case hides the foreground image.
				youtubeLayout.setVisibility(View.GONE);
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
			}
			break;

		case R.layout.tile_youtube_small: 
			final ImageView tileYoutube = (ImageView) findViewById(R.id.tile_youtube_image);
			final ProgressBar progressBars = (ProgressBar) findViewById(R.id.tile_logo_Progress);
			final ImageView backgroundImages = (ImageView) findViewById(R.id.backgroundImage);
			
			//Download Youtube tile image and show the progressbar while loading
			if(data != null && data.containsKey(GymConstants.IMAGE_URL) && data.get(GymConstants.IMAGE_URL) != null && !data.get(GymConstants.IMAGE_URL).trim().equals("")){
				progressBars.setVisibility(View.VISIBLE);
				tileYoutube.setVisibility(View.GONE);
				Picasso.with(context).load(data.get(GymConstants.IMAGE_URL)).placeholder(tilePlaceholderImage(data.get(GymConstants.KEY_BLOCK_WIDTH))).into(backgroundImages, new Callback() {
					   @Override
					    public void onSuccess() {
						   progressBars.setVisibility(View.GONE);
					    }
					   @Override
					    public void onError() {
						   progressBars.setVisibility(View.GONE);
					    }
					});
			}else if (data != null && data.containsKey(GymConstants.KEY_TILE_IMAGE_URL) && data.get(GymConstants.KEY_TILE_IMAGE_URL) != null && !data.get(GymConstants.KEY_TILE_IMAGE_URL).trim().equals("")){
				// Reached only when IMAGE_URL is absent, null or blank. The value is decoded as
				// Base64 image bytes, and an undecodable payload gives a null bitmap.
				String encodedImage = data.get(GymConstants.KEY_TILE_IMAGE_URL);
				byte[] b = Base64.decode(encodedImage, Base64.DEFAULT);
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				tileYoutube.setImageBitmap(bmp);
			}
			break;
		}

		// Looked up once after the switch for either data layout; a null data map still reaches
		// the styling helpers below.
		TextView title = (TextView) findViewById(R.id.tile_you_tube_title);		
		TextView footer = (TextView) findViewById(R.id.tile_you_tube_footer);		
		RelativeLayout tileYoutubeLayout = (RelativeLayout) findViewById(R.id.tile_total_youtube);

		setTileBackgroundColor(tileYoutubeLayout, data);
		setTileBackgroundAlpha(tileYoutubeLayout, data);
		
		setTileTitleProperties(title, data);		
		setTileFooterProperties(footer, data);		
	}

	@Override
	public void startTimer() {		
	}

	@Override
	public TileType getType() {
		return TileType.Youtube;
	}
	
	//Select tile layout based on column span
	public static YoutubeTile newInstance(Context context, int colSpan){
		// Medium is the default: colSpan 1 gives small, while 0, 2 or 3 all keep medium.
		int tileLayoutId = R.layout.tile_youtube_medium_steadystate;
		
		switch(colSpan){
		case 1: //Small
			tileLayoutId = R.layout.tile_youtube_small_steadystate;
			break;
		}
		
		return new YoutubeTile(context, tileLayoutId);
	}
	//Select tile layout based on column span
	public static YoutubeTile newInstance(Context context, int colSpan,Map<String, String> data){
		// Same span rule as the steady-state factory, but it uses the layouts whose constructor
		// loads images from data.
		int tileLayoutId = R.layout.tile_youtube_medium;
		
		switch(colSpan){
		case 1://Small
			tileLayoutId = R.layout.tile_youtube_small;
			break;
		}
		
		return new YoutubeTile(context, tileLayoutId, data);
	}
}
