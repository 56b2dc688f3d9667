/*
 * Builds the notification tile and keeps its text label current by polling. Each constructor
 * inflates a layout and finds its views. It then creates a Handler that fades the label to new
 * text, and only after that starts the timer. The timer task asks dataListener for a string,
 * passing an iteration count that grows each run. It stores the result in notificationText and
 * posts a message, and the handler compares that field with the label. The Map constructor can
 * also load a background image from IMAGE_URL through Picasso and styles the tile from the same
 * map.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.View.FadingTextView;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;
import java.util.TimerTask;

public class NotificationTile  extends AbstractTile {
	
	/**
	 * Shown whenever the fetched text is null or empty, so the label never goes blank.
	 */
	private String DEFAULT_NO_NOTIFICATIONS = "No notifications.";
    private int TIMER_PERIOD = 4000;
    
    private FadingTextView notificationTextView;
	private String notificationText;

    
    /**
     * Replaced with a fresh task by createNewTask on every startTimer call.
     */
    protected TimerTask updateNotificationsTask;
    /**
     * Passed to primaryStringForTile and then incremented on each run, so successive polls ask for
     * 0, 1, 2 and so on; nothing here resets it.
     */
    private int totalIterations = 0;
    
    private Handler viewHandler;
    
    public NotificationTile(Context context) {
        super(context, R.layout.tile_notification_steadystate);
        notificationTextView = (FadingTextView) findViewById(R.id.tile_notification_text);
        notificationTextView.setTextColor(textColor);
        TextView title = (TextView) findViewById(R.id.tile_notification_title);
        title.setTextColor(textColor);
        // Must be assigned before startTimer below, because the task's run method posts to
        // viewHandler. The no-argument Handler constructor binds it to the thread running this
        // constructor. For example, with notificationText null and the label already showing "No
        // notifications.", the strings are equal and nothing animates.
        viewHandler = new Handler() {
            public void handleMessage(Message message) {
                // If the notification text has changed, update the label and "flip" the tile.
                if (!notificationTextView.getText().toString().equals(TextUtils.isEmpty(notificationText) ? DEFAULT_NO_NOTIFICATIONS : notificationText)) {
                	if(TextUtils.isEmpty(notificationText)){
                		notificationTextView.startFadeAnimation(DEFAULT_NO_NOTIFICATIONS);
                	}
                    else {
                        notificationTextView.startFadeAnimation(notificationText);
                    }
                }
            }
        };
        
        // Called last so that viewHandler already exists when the task first runs.
        startTimer();
    }
    
    
    public NotificationTile(Context context, Map<String, String> tileEntry) {
        super(context, R.layout.tile_notification);
        notificationTextView= (FadingTextView) findViewById(R.id.tile_notification_text);
        notificationTextView.setTextColor(textColor);
        notificationTextView.bringToFront();
        TextView title = (TextView) findViewById(R.id.tile_notification_title);
        TextView footerTextView = (TextView) findViewById(R.id.tile_notification_footer);
        final RelativeLayout parent =(RelativeLayout)findViewById(R.id.tile_total_notification);
        final ProgressBar progressBar =(ProgressBar)findViewById(R.id.tile_logo_Progress);
        ImageView imageView=(ImageView)findViewById(R.id.backgroundImage);
        LinearLayout notificationLayout =(LinearLayout)findViewById(R.id.notificationLayout);
        
        if(tileEntry!=null&&
      		 tileEntry.containsKey(GymConstants.IMAGE_URL)&&
      		 tileEntry.get(GymConstants.IMAGE_URL)!=null&&
      		 !tileEntry.get(GymConstants.IMAGE_URL).trim().equals("")){
       	 // A non-blank URL shows the spinner and hides the text layout. A URL made only of spaces
       	 // fails the trim check and leaves the text visible.
       	 progressBar.setVisibility(View.VISIBLE);
       	 notificationLayout.setVisibility(View.GONE);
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
        // These styling calls run whether or not an image was requested, and they receive
        // tileEntry even when it is null.
        setTileBackgroundColor(parent, tileEntry);
        setTileBackgroundAlpha(parent, tileEntry);
        setTileTitleProperties(title, tileEntry);
    	setTileFooterProperties(footerTextView, tileEntry);
   
        // Same compare-then-fade logic as the steady-state constructor, bound to this
        // constructor's thread.
        viewHandler = new Handler() {
            public void handleMessage(Message message) {
                // If the notification text has changed, update the label and "flip" the tile.
                if (!notificationTextView.getText().toString().equals(TextUtils.isEmpty(notificationText) ? DEFAULT_NO_NOTIFICATIONS : notificationText)) {
                	if(TextUtils.isEmpty(notificationText)){
                		notificationTextView.startFadeAnimation(DEFAULT_NO_NOTIFICATIONS);
                	}
                    else {
                        notificationTextView.startFadeAnimation(notificationText);
                    }
                }
            }
        };
         
        startTimer();
    }

	@Override
	public TileType getType() {
		
		return TileType.Notification;
	}
	
	private void createNewTask() {
        updateNotificationsTask = new TimerTask() {

            @Override
            public void run() {
                // The post-increment is evaluated before the call, so the counter advances even if
                // primaryStringForTile throws. On ParseException, notificationText keeps its
                // previous value.
                try {
					notificationText = dataListener.primaryStringForTile(getType(), totalIterations++);
				} catch (ParseException e1) {				
					e1.printStackTrace();
				}
                // The message carries no data. handleMessage reads notificationText directly,
                // which this task writes and the handler reads.
                viewHandler.obtainMessage(1).sendToTarget();
            }
        };
    }
    
	@Override
    public void startTimer() {
        createNewTask();
        // TIMER_PERIOD, 4000, is handed to setUpdateTimer as the period for the new task.
        setUpdateTimer(updateNotificationsTask, TIMER_PERIOD);
    }

}
