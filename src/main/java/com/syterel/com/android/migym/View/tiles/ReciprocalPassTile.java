/*
 * Builds the reciprocal pass tile, which shows fixed content and starts no timer. The steady-state
 * constructor colours the title and content text. The Map constructor colours the content and may
 * replace the text layout with a background image loaded from IMAGE_URL through Picasso. It then
 * applies background colour, alpha, title and footer settings taken from the entry.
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

import java.util.Map;

public class ReciprocalPassTile extends AbstractTile {
	
	/**
	 * Only text colours are set here; there is no image or map styling.
	 */
	public ReciprocalPassTile(Context context) {
        super(context, R.layout.tile_reciprocalpass_steadystate);
        TextView title = (TextView) findViewById(R.id.tile_reciprocalpass_title);
        title.setTextColor(textColor);
        TextView content = (TextView) findViewById(R.id.tile_reciprocalpass_content);
        content.setTextColor(textColor);
    }
	
	 /**
	  * Content gets textColor directly, while the title's look is left to setTileTitleProperties
	  * below.
	  */
	 public ReciprocalPassTile(Context context,Map<String, String> tileEntry) {
	        super(context, R.layout.tile_reciprocalpass);
	        TextView content = (TextView) findViewById(R.id.tile_reciprocalpass_content);
	        content.setTextColor(textColor);
	        TextView title = (TextView) findViewById(R.id.tile_reciprocalpass_title);
	        TextView footer= (TextView) findViewById(R.id.tile_reciprocalpass_footer);
	        final RelativeLayout parent =(RelativeLayout)findViewById(R.id.tile_total_reciprocalpass);
	        final ProgressBar progressBar =(ProgressBar)findViewById(R.id.tile_logo_Progress);
	        ImageView imageView=(ImageView)findViewById(R.id.backgroundImage);
	        LinearLayout reciprocalpasslayout =(LinearLayout)findViewById(R.id.reciprocalpassLayout);
	        
	        
	        
	        // A non-blank IMAGE_URL shows the spinner and hides the text layout. Missing, null or
	        // space-only values keep the text visible.
	        if(tileEntry!=null&&
	        		 tileEntry.containsKey(GymConstants.IMAGE_URL)&&
	        		 tileEntry.get(GymConstants.IMAGE_URL)!=null&&
	        		 !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
	         	 progressBar.setVisibility(View.VISIBLE);
	         	reciprocalpasslayout.setVisibility(View.GONE);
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
	    	setTileFooterProperties(footer, tileEntry);

	    }
	

	
	@Override
	public TileType getType() {
		return TileType.ReciprocalPass;
	}

	@Override
	public void startTimer() {
		// Reciprocal pass does not display any dynamic info; no timer needed.
	}
}
