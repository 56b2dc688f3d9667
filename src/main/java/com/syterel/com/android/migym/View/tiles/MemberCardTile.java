/*
 * Builds the member-card tile: the context-only constructor inflates a steady-state layout and
 * only colours its title, while the map constructor chooses an image from the tile entry and then
 * applies the entry's background colour, alpha, title and footer styling through inherited
 * helpers. An entry URL loads into the background image view with a progress bar and hides the
 * card icon. Otherwise, Base64 data from the entry is decoded into the card icon.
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

public class MemberCardTile extends AbstractTile {
	/**
	 * Assigned only by the map constructor; the context-only constructor leaves it null.
	 */
	private ImageView tileMemberCard;
	public MemberCardTile(Context context) {
		super(context, R.layout.tile_member_card_steadystate);
		TextView titleTextView = (TextView) findViewById(R.id.tile_card_title);
		// textColor is an inherited field, applied here after super() has inflated the layout.
		titleTextView.setTextColor(textColor);
	}

	public MemberCardTile(Context context, Map<String, String> tileEntry) {
		super(context,R.layout.tile_member_card);
		
		TextView titleTextView = (TextView) findViewById(R.id.tile_card_title);
		TextView footerTextView = (TextView) findViewById(R.id.tile_card_footer);
		tileMemberCard = (ImageView) findViewById(R.id.tile_member_card);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.tile_total_member_card);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		// set tile icon image 
		if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !(tileEntry.get(GymConstants.IMAGE_URL)).trim().equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			// The card icon is removed from layout so it does not cover the downloaded picture in
			// backgroundImage, and it stays removed even if the download fails.
			tileMemberCard.setVisibility(View.GONE);
			Picasso
			.with(context).load(tileEntry.get(GymConstants.IMAGE_URL))
			.placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH)))
			.into(backgroundImage, new com.squareup.picasso.Callback() {
				public void onSuccess() {
						progressBar.setVisibility(View.GONE);
				}
				public void onError() {
						progressBar.setVisibility(View.GONE);
				}
			});
		}
		
		else if (tileEntry != null && tileEntry.containsKey(GymConstants.KEY_TILE_IMAGE_URL) && tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL) != null && !(tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL)).trim().equals("")) {
			// Reached only without a usable URL; if neither key holds a non-blank value, the icon
			// keeps the layout's own drawable. A byte array that is not a supported image decodes
			// to null and clears the icon.
			String base64 = tileEntry.get(GymConstants.KEY_TILE_IMAGE_URL);
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			tileMemberCard.setImageBitmap(bmp);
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
		return TileType.MemberCard;
	}
	
	OnImageLoadedListener onImageLoadedListener = new OnImageLoadedListener() {
        
		@Override
        public void onImageLoadedFinished(Bitmap bitmap) {
			// Sets the bitmap as given; a null bitmap clears the card icon.
			tileMemberCard.setImageBitmap(bitmap);
		}
	};
}
