/*
 * Shows the member's reward points. Both constructors ask the data listener for an update, and
 * update(response) parses a JSON object for "points" and "pointsToNextReward" and fills them into
 * a description template. When either value is empty or the JSON can't be read, showEmptyView
 * fills the same template with zeros. The map constructor also loads an optional background image
 * with a progress spinner, hiding the points layout, and applies colour, alpha, title and footer
 * from the map.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GiveRewardTile extends AbstractTile {
	/**
	 * Field initializers run after the base constructor returns, so the lookup happens once the
	 * chosen layout is in place; both layouts must contain this text view for the constructors to
	 * set its colour.
	 */
	private TextView description = (TextView) findViewById(R.id.tile_give_reward_text);
	
	public GiveRewardTile(Context context) {
		super(context, R.layout.tile_give_reward_steadystate);    	
		description.setTextColor(textColor);
		((TextView) findViewById(R.id.tile_give_reward_title)).setTextColor(textColor);
		// Asks the data listener for data right after the steady-state view is built.
		dataListener.tileRequestsUpdate(this);
	}

	public GiveRewardTile(Context context,Map<String, String> tile) {
		super(context, R.layout.tile_give_reward);
		description.setTextColor(textColor);
		dataListener.tileRequestsUpdate(this);
		TextView tileTitle = (TextView) findViewById(R.id.tile_give_reward_title);
		TextView tileFooter = (TextView) findViewById(R.id.tile_give_reward_footer);
		RelativeLayout tileTotalReward = (RelativeLayout) findViewById(R.id.tile_total_give_reward);
		final ProgressBar tileLogoProgress = (ProgressBar) findViewById(R.id.tile_logo_Progress);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		final LinearLayout giveRewardLayout = (LinearLayout) findViewById(R.id.giveRewardLayout);
		if (tile != null && tile.containsKey(GymConstants.IMAGE_URL) && tile.get(GymConstants.IMAGE_URL) != null && !tile.get(GymConstants.IMAGE_URL).trim().equals("")) {
			tileLogoProgress.setVisibility(View.VISIBLE);
			// Hides the points layout so only the background image shows; it is not made visible
			// again here.
			giveRewardLayout.setVisibility(View.GONE);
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
		// Styling from the map applies whether or not an image was requested.
		setTileBackgroundColor(tileTotalReward,tile);
		setTileBackgroundAlpha(tileTotalReward, tile);
		setTileTitleProperties(tileTitle, tile);
		setTileFooterProperties(tileFooter, tile);
	}

	@Override
	public void startTimer() {

	}

	@Override
	public TileType getType() {
		return TileType.GiveReward;
	}

	public void update(String response) {
		try {
			// getString throws JSONException when a key is missing, so a missing field ends in the
			// catch block just like malformed JSON.
			JSONObject  jsonObj = new JSONObject(response);
			String points = jsonObj.getString("points");
			String pointsToNextReward = jsonObj.getString("pointsToNextReward");
			// An empty string for either value is treated like missing data and shows zeros.
			if (!TextUtils.isEmpty(pointsToNextReward) && !TextUtils.isEmpty(points)) {
				// "{1}" takes the points and "{2}" the points still needed; e.g. points "120" and
				// pointsToNextReward "30" fill those two slots with 120 and 30.
				description.setText(getResources().getString(R.string.tile_give_reward_description).replace("{1}", points).replace("{2}", pointsToNextReward));
			}
			else {
				showEmptyView();
			}
		} 
		catch (JSONException e) {
			showEmptyView();
			Log.d("Exception Give reward tile Update", ""+e);
		}

	}
	
	/**
	 * Both placeholders become "0", so the text reads as no points and none to go.
	 */
	private void showEmptyView() {
		description.setText(getResources().getString(R.string.tile_give_reward_description).replace("{1}", "0").replace("{2}", "0"));
	}
}
