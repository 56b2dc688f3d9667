/*
 * Builds the schedule tile. Each constructor fills the text once from dataListener, passing -1 as
 * the iteration argument where the polling tiles count 0, 1, 2. No timer refreshes it. The first
 * constructor takes the layout as a parameter. The Map constructor uses a fixed layout, may load a
 * background image from IMAGE_URL through Picasso, and styles the tile from the entry.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;

public class ScheduleTile extends AbstractTile {

	/**
	 * The caller chooses the layout, which must contain tile_schedule_text and
	 * tile_schedule_title. dataListener must already be set when this runs, since it is used right
	 * away.
	 */
	public ScheduleTile(Context context, int startingLayout) {
        super(context, startingLayout);
        
        TextView oText = (TextView) findViewById(R.id.tile_schedule_text);
        // If parsing fails, the stack trace is printed and the label keeps whatever the layout
        // provided, but its colour is still set below.
        try {    
          oText.setText(dataListener.primaryStringForTile(getType(), -1));
	    } catch (ParseException e) {
		e.printStackTrace();
	   }
        oText.setTextColor(textColor);

        TextView title = (TextView) findViewById(R.id.tile_schedule_title);
        title.setTextColor(textColor);
    }
	
	 /**
	  * Text is filled before the image check, so it is in place even when the schedule layout is
	  * hidden.
	  */
	 public ScheduleTile(Context context,Map<String, String> tileEntry) {
	        super(context, R.layout.tile_schedule);
	        
	        TextView oText = (TextView) findViewById(R.id.tile_schedule_text);
	        try {    
	          oText.setText(dataListener.primaryStringForTile(getType(), -1));
		    } catch (ParseException e) {
			e.printStackTrace();
		   }
	        oText.setTextColor(textColor);

	        TextView title = (TextView) findViewById(R.id.tile_schedule_title);
	        TextView footerTextView = (TextView) findViewById(R.id.tile_schedule_footer);
	        final RelativeLayout parent =(RelativeLayout)findViewById(R.id.tile_total_schedule);
	        final ProgressBar progressBar =(ProgressBar)findViewById(R.id.tile_logo_Progress);
	        ImageView imageView=(ImageView)findViewById(R.id.backgroundImage);
	        LinearLayout schedulelayout =(LinearLayout)findViewById(R.id.scheduleLayout);
	        
	        
	        
	        // A non-blank IMAGE_URL hides the schedule layout and shows the spinner. The spinner
	        // is removed on both success and error.
	        if(tileEntry!=null&&
	        		 tileEntry.containsKey(GymConstants.IMAGE_URL)&&
	        		 tileEntry.get(GymConstants.IMAGE_URL)!=null&&
	        		 !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
	         	 progressBar.setVisibility(View.VISIBLE);
	         	schedulelayout.setVisibility(View.GONE);
	         	 Picasso.with(context).load(tileEntry.get(GymConstants.IMAGE_URL))
	              .placeholder(tilePlaceholderImage(tileEntry.get(GymConstants.KEY_BLOCK_WIDTH))) 
	           	    .into(imageView, new Callback() {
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
	        // These calls run for every entry, including a null one.
	        setTileBackgroundColor(parent, tileEntry);
	        setTileBackgroundAlpha(parent, tileEntry);
	    	setTileTitleProperties(title, tileEntry);
	    	setTileFooterProperties(footerTextView, tileEntry);
       }

	@Override
	public TileType getType() {
		return TileType.Schedule;
	}

	@Override
	public void startTimer() {
		// Schedule text is set once on creation; no timer needed.
	}
}
