/*
 * Shows a link tile whose picture appears in one of four image views: a bleed view, a scaled view,
 * a full view and a view used only in the isInstagram case. Each set* method makes its own view
 * visible and hides the other three, so the most recent call decides what shows. update picks the
 * method from whether a label and an image URL are present and from the isInstagram flag. Both
 * constructors bind the views and then ask the inherited dataListener for an update. The map
 * constructor also loads a remote background behind a progress bar and applies colour, alpha,
 * title and footer styling.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class WebLinkTile  extends AbstractTile
{
	private Context 	mContext;
	protected TextView 	title;
	private ImageView 	bleedImage;
	private ImageView 	scaledImage;
	private ImageView 	fullImage;
	private ImageView	instagramImage;
	/**
	 * Shared with LoadImageFromURL, which reads this field when its background work starts rather
	 * than taking the URL as an execute argument.
	 */
	private String 		imgURL;

	public WebLinkTile(Context context)
	{
		super(context, R.layout.tile_weblink_steadystate);

		this.mContext = context;
		bleedImage 		= (ImageView) findViewById(R.id.tile_weblink_bleedimage);
		scaledImage 	= (ImageView) findViewById(R.id.tile_weblink_scaledimage);
		fullImage 		= (ImageView) findViewById(R.id.tile_weblink_fullimage);
		instagramImage 	= (ImageView) findViewById(R.id.tile_instagram_weblink);
		title 			= (TextView) findViewById(R.id.tile_weblink_title);
		title.setTextColor(textColor);

		// Made only after every view field is assigned, so update can run against them as soon as
		// the listener responds.
		dataListener.tileRequestsUpdate(this);
	}

	public WebLinkTile(Context context, Map<String,String> linkData)
	{
		super(context, R.layout.tile_weblink);

		this.mContext = context;
		bleedImage 		= (ImageView) findViewById(R.id.tile_weblink_bleedimage);
		scaledImage 	= (ImageView) findViewById(R.id.tile_weblink_scaledimage);
		fullImage 		= (ImageView) findViewById(R.id.tile_weblink_fullimage);
		instagramImage 	= (ImageView) findViewById(R.id.tile_instagram_weblink);
		title 			= (TextView) findViewById(R.id.tile_weblink_title);
		title.setTextColor(textColor);

		dataListener.tileRequestsUpdate(this);

		TextView title = (TextView) findViewById(R.id.tile_weblink_title);
		TextView footer = (TextView) findViewById(R.id.tile_weblink_footer);
		RelativeLayout tileSideScrollerLayout = (RelativeLayout) findViewById(R.id.tile_total_weblink);
		// Raises both text views above their siblings, so the background image loaded below does
		// not cover them.
		title.bringToFront();
		footer.bringToFront();
		//Download webLink tile image and show the progressbar while loading
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		final ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		final RelativeLayout weblinkLayout = (RelativeLayout) findViewById(R.id.weblinkLayout);
		if(linkData != null && linkData.containsKey(GymConstants.IMAGE_URL) && linkData.get(GymConstants.IMAGE_URL) != null && !linkData.get(GymConstants.IMAGE_URL).trim().equals("")){
			progressBar.setVisibility(View.VISIBLE);
			weblinkLayout.setVisibility(View.GONE);
			Picasso.with(context).load(linkData.get(GymConstants.IMAGE_URL)).placeholder(tilePlaceholderImage(linkData.get(GymConstants.KEY_BLOCK_WIDTH))).into(backgroundImage, new Callback() {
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


		setTileBackgroundColor(tileSideScrollerLayout, linkData);
		setTileBackgroundAlpha(tileSideScrollerLayout, linkData);
		setTileTitleProperties(title, linkData);
		setTileFooterProperties(footer, linkData);		
	}

	/**
	 * Examples: isInstagram with label "Gym" sets the title and shows the scaled view with the
	 * icon as its fallback. isInstagram with a null label uses the isInstagram view, which also
	 * hides the title. Otherwise, a null label with a URL gives an empty title and a full image. A
	 * label alone gives a bleed default. Both give a scaled image through the background task.
	 * Neither gives an empty title and a bleed default.
	 */
	public void update(String label, String image, boolean isInstagram)
	{
		//Instagram images use the instagram icon as fallback
		if(isInstagram){			    
			if(label!=null){
				title.setText(label);
				this.setScaledImage(R.drawable.instagram_icon, image);
			}else{
				this.setInstagramFullImage(R.drawable.instagram_icon, image);
			}    		
		}
		else{
			if(label==null && image!=null)
			{
				title.setText("");
				this.setFullImage(image,R.drawable.weblink);
			}
			else if(label!=null && image == null)
			{
				title.setText(label);
				this.setBleedImage(R.drawable.weblink);
			}
			else if(label!=null && image!=null)
			{
				title.setText(label);
				// Uses the one-argument overload, which fetches through LoadImageFromURL with no
				// fallback drawable, so a failed fetch sets a null bitmap.
				this.setScaledImage(image);
			}
			else if(label==null && image==null)
			{
				title.setText("");
				this.setBleedImage(R.drawable.weblink);
			}
		}	
	}

	@Override
	public void startTimer() {

	}

	@Override
	public TileType getType() {

		return TileType.WebLink;
	}

	/*
	 * adds image to fill the entire tile 
	 */

	protected void setBleedImage(int resourceID)
	{
		bleedImage.setVisibility(View.VISIBLE);
		bleedImage.setImageResource(resourceID);
		fullImage.setVisibility(View.GONE);
		scaledImage.setVisibility(View.GONE);
		instagramImage.setVisibility(View.GONE);


	}

	/*
	 * adds image on the left of tile with width/height = tile's height
	 */

	protected void setScaledImage(final int resourceID, String ResourceURL)
	{
		scaledImage.setVisibility(View.VISIBLE);
		// Clears any earlier picture first, because the download below completes later and the old
		// image would otherwise show until then.
		scaledImage.setImageResource(android.R.color.transparent);
		//Download and set image
		if(ResourceURL==null){
			scaledImage.setImageResource(resourceID);
		}
		else{
			Picasso.with(getContext()).load(ResourceURL).error(resourceID).into(scaledImage, new Callback() {
				
				@Override
				public void onSuccess() {
					Log.v("Success","Success");
				}
				
				@Override
				public void onError() {
					scaledImage.setImageResource(resourceID);
					Log.v("Error","Error");					
				}
			});
		}
		fullImage.setVisibility(View.GONE);
		bleedImage.setVisibility(View.GONE);
		instagramImage.setVisibility(View.GONE);
	}

	/*
	 * adds image on the left of tile with width/height = tile's height
	 */

	protected void setScaledImage(String ResourceURL)
	{
		scaledImage.setVisibility(View.VISIBLE);
		try
		{
			// Must be stored before execute, because the task reads imgURL rather than its
			// parameters.
			imgURL = ResourceURL;
			LoadImageFromURL loadImgTask = new LoadImageFromURL();
			// An AsyncTask instance can be executed only once, so a new task is created on each
			// call; execute must run on the main thread.
			loadImgTask.execute();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		fullImage.setVisibility(View.GONE);
		bleedImage.setVisibility(View.GONE);
		instagramImage.setVisibility(View.GONE);
	}

	/**
	 * Fetches imgURL through a plain URLConnection off the main thread and posts the decoded
	 * bitmap to scaledImage; any failure yields null.
	 */
	public class LoadImageFromURL extends AsyncTask<String,Void,Bitmap>
	{	
		public LoadImageFromURL() 
		{
		}
		@Override
		protected Bitmap doInBackground(String... params) { 
			Bitmap img = null;
			InputStream is = null;
			try {
				// A null or malformed imgURL throws MalformedURLException, and the method returns
				// null.
				URL url = new URL(imgURL);
				URLConnection conn = url.openConnection();
				is = conn.getInputStream();
				img = BitmapFactory.decodeStream(is);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closed in finally, so the stream is released on both the success path and the
				// exception paths.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return img;			
		}

		@Override
		protected void onPostExecute(Bitmap result) { 
			super.onPostExecute(result);
			// Runs on the main thread, so the view may be touched here; a null result clears the
			// scaled view.
			scaledImage.setImageBitmap(result);
		}
	}
	/* 
	 * adds image to fill the entire tile 
	 */
	protected void  setFullImage(String ResourceURL,final int resourceID)
	{   
		//Download and set image
		fullImage.setVisibility(View.VISIBLE);
		fullImage.setImageResource(android.R.color.transparent);
		// No null check on the URL here; update calls this only when image is non-null.
		Picasso.with(getContext()).load(ResourceURL).error(resourceID).into(fullImage, new Callback() {
            @Override
            public void onSuccess() {
            	Log.v("Success","Success");
            }
            @Override
            public void onError() {
            	Log.v("Error","Error");
            	fullImage.setImageResource(resourceID);
            }
        });
		instagramImage.setVisibility(View.GONE);
		scaledImage.setVisibility(View.GONE);
		bleedImage.setVisibility(View.GONE);
	}

	/* 
	 * downloads and displays an instagram image filling the tile
	 */
	protected void  setInstagramFullImage(final int resourceID, String ResourceURL)
	{    	
		// Only this mode hides the title; the other set* methods leave its visibility as they find
		// it.
		title.setVisibility(View.GONE);
		instagramImage.setVisibility(View.VISIBLE);
		instagramImage.setImageResource(android.R.color.transparent);
		//Download and set image
		if(ResourceURL==null){
			instagramImage.setImageResource(resourceID);
		}
		else{
			Picasso.with(getContext()).load(ResourceURL).error(resourceID).into(instagramImage, new Callback() {
				
				@Override
				public void onSuccess() {
					Log.v("Success","Success");
				}
				
				@Override
				public void onError() {
					instagramImage.setImageResource(resourceID);
					Log.v("Error","Error");					
				}
			});
		}
		fullImage.setVisibility(View.GONE);
		scaledImage.setVisibility(View.GONE);
		bleedImage.setVisibility(View.GONE);
	}
}
