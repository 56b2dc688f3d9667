/*
 * Shows a web-link tile as a fixed picture: both constructors run the parent WebLinkTile setup,
 * then hide its inherited title view and set the bundled my_yoga_works drawable through
 * setScaledImage.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.view.View;

import com.syterel.com.migym.memberme.R;

import java.util.Map;

public class MyYogaWorksTile extends WebLinkTile {

	public MyYogaWorksTile(Context context) {
		super(context);
		title.setVisibility(View.GONE);
		setScaledImage(R.drawable.my_yoga_works, null);
	}

	public MyYogaWorksTile(Context context, Map<String, String> tileEntry) {
		super(context, tileEntry);
		title.setVisibility(View.GONE);
		setScaledImage(R.drawable.my_yoga_works, null);
	}

    @Override
    public TileType getType(){
		return TileType.MyYogaWorks;
	}
	
}
