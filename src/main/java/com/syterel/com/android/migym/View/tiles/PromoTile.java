/*
 * Builds the promotion tile and cycles its text by polling. Each constructor sets the title from a
 * string resource and colours the learn-more label with the brand colour. It then creates a
 * Handler that fades the label to the current promoText, and only after that starts the timer.
 * Each timer run fetches a string from dataListener for the next iteration index, stores it in
 * promoText and posts a message to the handler. The Map constructor can also load a resized
 * background image from IMAGE_URL through Picasso and styles the tile from the map.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.View.FadingTextView;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;
import java.util.TimerTask;

public class PromoTile extends AbstractTile {
	private int TIMER_PERIOD = 4000;
	/**
	 * Used as the index for primaryStringForTile and advanced after every run, even one whose
	 * fetch threw.
	 */
	private int totalIterations = 0;
	
	 private TextView titleText;
	 protected TimerTask updatePromosTask;
	 private FadingTextView promoTextView;
	 private Handler viewHandler;
	 /**
	  * Sentinel compared with promoText: the literal four-character string "null", as opposed to a
	  * real null reference, selects the tile_promotion_maybe message instead of being shown as
	  * text.
	  */
	 private String emptyText= "null";
	 /**
	  * Written by the timer task and read by the handler. Null and the emptyText sentinel each map
	  * to a resource string rather than being displayed.
	  */
	 private String promoText;
	/**
	 * Steady-state form: no image handling, just text, colours and the polling timer.
	 */
	public PromoTile(Context context) {
		super(context, R.layout.tile_promotion_steadystate);
		titleText = (TextView) findViewById(R.id.tile_promo_title);
		titleText.setText(getResources().getString(R.string.tile_yogaworks_promotion));
		titleText.setTextColor(textColor);
		promoTextView = (FadingTextView) findViewById(R.id.tile_promo_text);
		promoTextView.setTextColor(textColor);
		TextView learnMoreView = (TextView) findViewById(R.id.tile_promo_text_learn_more);
		learnMoreView.setTextColor(Utilities.brandColor());
		
		// Skips the fade when the label already shows the text that promoText maps to.
		viewHandler = new Handler() {
            // Three cases: null fades to tile_promotion_none, the string "null" fades to
            // tile_promotion_maybe, and anything else fades to itself. For example, promoText
            // "null" while the label already shows the maybe string fails the third test, so
            // nothing animates. The same value with any other label text fades to the maybe
            // string.
            public void handleMessage(Message message) {
                // If the promo text has changed, update the label and "flip" the tile.
                if (!promoTextView.getText().equals(promoText) && 
                		!(promoText == null && promoTextView.getText().equals(getResources().getString(R.string.tile_promotion_none))) &&
                		!(emptyText.equals(promoText) && promoTextView.getText().equals(getResources().getString(R.string.tile_promotion_maybe)))) {
                	if(promoText == null){
                		promoTextView.startFadeAnimation(getResources().getString(R.string.tile_promotion_none));
                	}
                	else if (promoText.equals(emptyText)) {
                		promoTextView.startFadeAnimation(getResources().getString(R.string.tile_promotion_maybe));
                	}
                	else
                	promoTextView.startFadeAnimation(promoText);
                }
            }
        };
        
        // Runs after viewHandler is assigned, since the task posts to it.
        startTimer();
	}
	
	 public PromoTile(Context context, Map<String, String> tileEntry) {
	        super(context, R.layout.tile_promotion);
	        titleText = (TextView) findViewById(R.id.tile_promo_title);
	        titleText.setText(getResources().getString(R.string.tile_yogaworks_promotion));
			titleText.setTextColor(textColor);
	        promoTextView = (FadingTextView) findViewById(R.id.tile_promo_text);
			promoTextView.setTextColor(textColor);
			TextView learnMoreView = (TextView) findViewById(R.id.tile_promo_text_learn_more);
			learnMoreView.setTextColor(Utilities.brandColor());
	        // Looks up the same view id as titleText. setTileTitleProperties below therefore acts
	        // on the view already given its text and textColor, and it is applied after them.
	        TextView title = (TextView) findViewById(R.id.tile_promo_title);
	        TextView footer= (TextView) findViewById(R.id.tile_promo_footer);
	        final RelativeLayout parent =(RelativeLayout)findViewById(R.id.tile_total_promo);
	        final ProgressBar progressBar =(ProgressBar)findViewById(R.id.tile_logo_Progress);
	        ImageView imageView=(ImageView)findViewById(R.id.backgroundImage);
	        LinearLayout promotionlayout =(LinearLayout)findViewById(R.id.promotionLayout);
	        
	        
	        
	        // A non-blank IMAGE_URL shows the spinner and hides the promo text layout. Missing,
	        // null or whitespace-only values skip the image entirely.
	        if(tileEntry!=null&&
	        		 tileEntry.containsKey(GymConstants.IMAGE_URL)&&
	        		 tileEntry.get(GymConstants.IMAGE_URL)!=null&&
	        		 !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
	         	 progressBar.setVisibility(View.VISIBLE);
	         	 promotionlayout.setVisibility(View.GONE);
	         	 // Unlike the other tiles, the image is resized to 600 by 300 pixels before it is
	         	 // placed into the background view.
	         	 Picasso.with(context).load(tileEntry.get(GymConstants.IMAGE_URL))
	              .resize(600, 300)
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
	        // These styling calls run for every entry, including a null one.
	        setTileBackgroundColor(parent, tileEntry);
	        setTileBackgroundAlpha(parent, tileEntry);
	    	setTileTitleProperties(title, tileEntry);
	    	setTileFooterProperties(footer, tileEntry);
       
	        // Same three-case compare-then-fade logic as the steady-state constructor.
	        viewHandler = new Handler() {
                public void handleMessage(Message message) {
                    // If the promo text has changed, update the label and "flip" the tile.
                	if (!promoTextView.getText().equals(promoText) && 
                    		!(promoText == null && promoTextView.getText().equals(getResources().getString(R.string.tile_promotion_none))) &&
                    		!(emptyText.equals(promoText) && promoTextView.getText().equals(getResources().getString(R.string.tile_promotion_maybe)))) {
                    	if(promoText == null){
                    		promoTextView.startFadeAnimation(getResources().getString(R.string.tile_promotion_none));
                    	}
                    	else if (promoText.equals(emptyText)) {
                    		promoTextView.startFadeAnimation(getResources().getString(R.string.tile_promotion_maybe));
                    	}
                    	else
                    	promoTextView.startFadeAnimation(promoText);
                    }
                }
            };
             
            startTimer();
	    }
	 private void createNewTask() {
	        updatePromosTask = new TimerTask() {

	            @Override
	            public void run() {
	                // On ParseException promoText keeps its last value. totalIterations still
	                // advances because the increment follows the try block, so the next run asks
	                // for the following index.
	                try {
						promoText = dataListener.primaryStringForTile(getType(), totalIterations);
					} catch (ParseException e) {
						e.printStackTrace();
				     }
					totalIterations++;
					 // Send message to let Handler know that promoText has been set appropriately.
	                viewHandler.obtainMessage(1).sendToTarget();
	            }
	        };
	    }
	    
		@Override
	    public void startTimer() {
	        createNewTask();
	        // Builds a new task each time and hands it to setUpdateTimer with the 4000 period.
	        setUpdateTimer(updatePromosTask, TIMER_PERIOD);
	    }
	    
	    @Override
		public TileType getType() {
			return TileType.Promo;
		}

}
