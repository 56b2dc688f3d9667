/*
 * Builds the reward tile, which shows fixed content and starts no timer. The steady-state
 * constructor colours the title and reward text. The Map constructor colours the reward text and
 * may swap the text layout for a background image fetched from IMAGE_URL through Picasso. It then
 * applies background colour, alpha, title and footer settings from the entry.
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

public class RewardTile extends AbstractTile {
	/**
	 * Sets text colours only; no image or map styling.
	 */
	public RewardTile(Context context) {
        super(context, R.layout.tile_reward_steadystate);
        TextView title = (TextView) findViewById(R.id.tile_reward_title);
        title.setTextColor(textColor);
        TextView otext = (TextView) findViewById(R.id.tile_reward_text);
        otext.setTextColor(textColor);
        
    }
	
	 /**
	  * The reward text takes textColor here, while the title is styled by setTileTitleProperties
	  * at the end.
	  */
	 public RewardTile(Context context,Map<String, String> tileEntry) {
	        super(context, R.layout.tile_reward);
	        TextView otext = (TextView) findViewById(R.id.tile_reward_text);
	        otext.setTextColor(textColor);
	        TextView title = (TextView) findViewById(R.id.tile_reward_title);
	        TextView footerTextView = (TextView) findViewById(R.id.tile_reward_footer);
	        final RelativeLayout parent =(RelativeLayout)findViewById(R.id.tile_total_reward);
	        final ProgressBar progressBar =(ProgressBar)findViewById(R.id.tile_logo_Progress);
	        ImageView imageView=(ImageView)findViewById(R.id.backgroundImage);
	        LinearLayout rewardlayout =(LinearLayout)findViewById(R.id.rewardLayout);
	        
	        
	        
	        // Only a non-blank IMAGE_URL triggers the load. That hides the reward layout and shows
	        // the spinner until Picasso reports back.
	        if(tileEntry!=null&&
	        		 tileEntry.containsKey(GymConstants.IMAGE_URL)&&
	        		 tileEntry.get(GymConstants.IMAGE_URL)!=null&&
	        		 !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
	         	 progressBar.setVisibility(View.VISIBLE);
	         	rewardlayout.setVisibility(View.GONE);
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
	        // Styling is applied whether or not an image was requested, and tileEntry may be null
	        // here.
	        setTileBackgroundColor(parent, tileEntry);
	        setTileBackgroundAlpha(parent, tileEntry);
	    	setTileTitleProperties(title, tileEntry);
	    	setTileFooterProperties(footerTextView, tileEntry);
       }

	@Override
	public TileType getType() {
		return TileType.Reward;
	}

	@Override
	public void startTimer() {
		// Reward tile does not display any dynamic info; no timer needed.
	}
}
