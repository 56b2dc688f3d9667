/*
 * Builds the schedule tile, showing text that the inherited dataListener supplies for this tile's
 * type next to a clock image. Both constructors place the clock the same way. When the GymConfig
 * cloud DB directory equals GymConstants.YOGAWORKS_APP, ignoring case, the clock is centred with
 * FIT_CENTER; otherwise it is pinned to the bottom with FIT_END. The map constructor adds the same
 * choice between a downloaded picture and the text as the other tiles. It then applies the entry's
 * background colour, alpha, title and footer styling.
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
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;

public class MyScheduleTile extends AbstractTile {

	/**
	 * Any layout id passed here must contain the schedule text, title and clock ids, or
	 * findViewById returns null and the calls below throw.
	 */
	public MyScheduleTile(Context context, int currentLayout) throws ParseException {
		super(context, currentLayout);

        TextView scheduleText = (TextView) findViewById(R.id.tile_myschedule_text);
        scheduleText.setText(dataListener.primaryStringForTile(getType(), -1));
        scheduleText.setTextColor(textColor);
        
        TextView titleTextView  = (TextView) findViewById(R.id.tile_myschedule_title);
        titleTextView.setTextColor(textColor);
        
        // Aligning clock image based on application
		ImageView myScheduleClock = (ImageView) findViewById(R.id.my_schedule_clock);
		// The cast holds only while the clock's parent is a RelativeLayout; the rules added below
		// are RelativeLayout rules.
		RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) myScheduleClock.getLayoutParams();
        if (GymConstants.YOGAWORKS_APP.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory())){
        	// -1 is RelativeLayout.TRUE, which turns the rule on; addRule leaves the other rules
        	// already in the params as they are.
        	imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        	myScheduleClock.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
        	imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        	myScheduleClock.setScaleType(ImageView.ScaleType.FIT_END);
        }
        // Setting the params again makes the view request a new layout, so the changed rules take
        // effect.
        myScheduleClock.setLayoutParams(imageViewParams);
        
	}
    
	public MyScheduleTile(Context context, Map<String, String> tileEntry) throws ParseException {
		super(context,R.layout.tile_myschedule);
		
        TextView scheduleText = (TextView) findViewById(R.id.tile_myschedule_text);
        scheduleText.setText(dataListener.primaryStringForTile(getType(), -1));
        scheduleText.setTextColor(textColor);
        
        TextView titleTextView = (TextView) findViewById(R.id.tile_myschedule_title);
        titleTextView.setTextColor(textColor);
        
        // Aligning clock image based on application
		ImageView myScheduleClock = (ImageView) findViewById(R.id.my_schedule_clock);
		RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) myScheduleClock.getLayoutParams();
        // Same placement logic as the layout-id constructor, repeated because this constructor
        // inflates tile_myschedule itself.
        if (GymConstants.YOGAWORKS_APP.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory())){
        	imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        	myScheduleClock.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
        	imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        	myScheduleClock.setScaleType(ImageView.ScaleType.FIT_END);
        }
        myScheduleClock.setLayoutParams(imageViewParams);
		
		TextView footerTextView = (TextView) findViewById(R.id.tile_myschedule_footer);
		RelativeLayout layout   = (RelativeLayout) findViewById(R.id.tile_total_myschedule);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView bgImage 		= (ImageView) findViewById(R.id.backgroundImage);
		LinearLayout myScheduleLayout = (LinearLayout) findViewById(R.id.myScheduleLayout);
		
		// check for image url
		if (tileEntry != null && tileEntry.containsKey(GymConstants.IMAGE_URL) && tileEntry.get(GymConstants.IMAGE_URL) != null && !(tileEntry.get(GymConstants.IMAGE_URL)).trim().equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			// Hiding the text block lets the downloaded picture fill the tile; on failure only the
			// spinner is hidden and the text stays hidden.
			myScheduleLayout.setVisibility(View.GONE);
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
		return TileType.MySchedule;
	}
	
}
