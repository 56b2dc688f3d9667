/*
 * Web-link tile preset with a fixed "Register" label and logo image, reporting itself as
 * TileType.GymWeblinkTile.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;

public class GymWeblinkTile extends WebLinkTile {

	public GymWeblinkTile(Context context) {
		super(context);
		update("Register", "http://gym.example/shared/images/logo_white.png", false);
	}
	
	@Override
	public TileType getType() {
		return TileType.GymWeblinkTile;
	}

}
