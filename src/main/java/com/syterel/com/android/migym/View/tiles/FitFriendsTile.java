/*
 * Shows the fit-friends tile, built either from a steady-state layout or from a configurable
 * layout styled by a settings map, and both constructors ask the data listener for an update. In
 * the map form, a non-blank image URL hides the content layout, shows a spinner and loads the URL
 * into the background with Picasso; the spinner hides again on success or error. update(...) then
 * either writes a sign-in or usage prompt into message, or removes case-insensitive duplicate chat
 * ids and swaps in a chat layout with up to three profile pictures. Once the chat layout is shown,
 * message is null and later prompts are skipped.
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
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FitFriendsTile extends AbstractTile {
	/**
	 * Caps how many profile pictures setupChatView fills; the loop only has branches for indexes 0
	 * to 2, so raising this alone shows nothing extra.
	 */
	private int MAX_CHATS = 3;
	private TextView message;
	private ImageView profileImageOne, profileImageTwo, profileImageThree;
	/**
	 * The "{1}" placeholder is replaced by one chat id per picture in setupChatView.
	 */
	private String PROFILE_PIC_URL = "http://api.example/fitFriendsService/gymmembers/{1}/picture";

	public FitFriendsTile(Context context) {
		super(context, R.layout.tile_fitfriends_steadystate);
		((TextView) findViewById(R.id.tile_fitfriends_title)).setTextColor(textColor);   
		message = (TextView) findViewById(R.id.tile_fitfriends_text);
		message.setTextColor(textColor);   
		// Asks the tile's data listener for data as soon as the steady-state view is built.
		dataListener.tileRequestsUpdate(this);
	}

	public FitFriendsTile(Context context,Map<String, String> tile){
		super(context, R.layout.tile_fitfriends);
		message = (TextView) findViewById(R.id.tile_fitfriends_text);
		message.setTextColor(textColor);
		dataListener.tileRequestsUpdate(this);
		TextView tileTitle = (TextView) findViewById(R.id.tile_fitfriends_title);
		TextView tileFooter = (TextView) findViewById(R.id.tile_fitfriends_footer);
		RelativeLayout tileTotalFitFriends = (RelativeLayout) findViewById(R.id.tile_total_fitfriends);
		final ProgressBar tileLogoProgress = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		final LinearLayout fitfriendsLayout = (LinearLayout) findViewById(R.id.fitFriendsLayout);
		// The image branch needs the key present, its value non-null and non-blank after trimming;
		// otherwise the layout is shown with only the styling below.
		if (tile != null && tile.containsKey(GymConstants.IMAGE_URL) && tile.get(GymConstants.IMAGE_URL) != null && !tile.get(GymConstants.IMAGE_URL).trim().equals("")) {
			tileLogoProgress.setVisibility(View.VISIBLE);
			// The content layout is hidden so only the background image shows; nothing in this
			// class makes it visible again.
			fitfriendsLayout.setVisibility(View.GONE);
			Picasso.with(context).load(tile.get(GymConstants.IMAGE_URL)).placeholder(tilePlaceholderImage(tile.get(GymConstants.KEY_BLOCK_WIDTH))).into(backgroundImage, new Callback() {
				@Override
				public void onSuccess() {
					tileLogoProgress.setVisibility(View.GONE);
				}
				@Override
				public void onError() {
					tileLogoProgress.setVisibility(View.GONE);
				}
			});
		}
		// Styling from the map runs whether or not an image was requested, and these helpers
		// receive the map even when it is null.
		setTileBackgroundColor(tileTotalFitFriends,tile);
		setTileBackgroundAlpha(tileTotalFitFriends, tile);
		setTileTitleProperties(tileTitle, tile);
		setTileFooterProperties(tileFooter, tile);
	}


	@Override
	public void startTimer() {

	}

	public void update(boolean isLogged,List<String> chats) {
		if (isLogged) {
			if (chats != null && chats.size() > 0) {
				// A TreeSet using CASE_INSENSITIVE_ORDER drops ids that differ only in case and
				// sorts the rest, keeping the first one inserted; e.g. ["b7","A1","a1"] becomes
				// ["A1","b7"].
				Set<String> noDupes = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
				noDupes.addAll(chats);
				List<String> list = new ArrayList<String>(noDupes);
				setupChatView(list.toArray(new String[list.size()]));
			}
			else if (message!=null) {
				message.setText(getResources().getString(R.string.tile_fitfriends_use));
			}
		}
		else if (message!=null) {
			message.setText(getResources().getString(R.string.tile_fitfriends_signin));
		}
	}

	private void setupChatView(String[] ids) {
		// Update the view and listeners for the case when someone is signed in.
		inflateNewLayout(R.layout.tile_fitfriends_chats);    	
		// Nulling message marks that the chat layout has replaced the one holding the prompt text,
		// so update no longer writes prompts into it.
		message = null;
		((TextView) findViewById(R.id.tile_fitfriends_title_chat)).setTextColor(textColor);   

		profileImageOne = ((ImageView)findViewById(R.id.tile_fitfriends_image01));
		profileImageTwo = (ImageView)findViewById(R.id.tile_fitfriends_image02);
		profileImageThree = (ImageView)findViewById(R.id.tile_fitfriends_image03);
		// Each picture gets its own listener instance, and all three behave the same.
		profileImageOne.setOnClickListener(new OnImageClickListener());
		profileImageTwo.setOnClickListener(new OnImageClickListener());
		profileImageThree.setOnClickListener(new OnImageClickListener());			
		// Stops at whichever is smaller, MAX_CHATS or ids.length; with two ids only the first two
		// images are made visible and loaded, and the third keeps the layout's default visibility.
		for(int i=GymConstants.ZERO; i<MAX_CHATS && i<ids.length;i++){
			if(i == GymConstants.ZERO){
				profileImageOne.setVisibility(View.VISIBLE);
				Picasso.with(getContext()).load(PROFILE_PIC_URL.replace("{1}", ids[i])).placeholder(R.drawable.profile_placeholder).into(profileImageOne);
			}else if(i == GymConstants.ONE){
				profileImageTwo.setVisibility(View.VISIBLE);
				Picasso.with(getContext()).load(PROFILE_PIC_URL.replace("{1}", ids[i])).placeholder(R.drawable.profile_placeholder).into(profileImageTwo);
			}else if(i == GymConstants.TWO){
				profileImageThree.setVisibility(View.VISIBLE);
				Picasso.with(getContext()).load(PROFILE_PIC_URL.replace("{1}", ids[i])).placeholder(R.drawable.profile_placeholder).into(profileImageThree);
			}
		}
	}

	@Override
	public TileType getType() {
		return TileType.FitFriends;
	}

	private class OnImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Preferences.setForceFitFriendsMessageHistory( getContext(), true) ;
			// The preference flag is set first, and then the outer tile's inherited performClick
			// runs, so the tile's own click handling fires from a tap on any picture.
			FitFriendsTile.super.performClick();
		}
	}

}
