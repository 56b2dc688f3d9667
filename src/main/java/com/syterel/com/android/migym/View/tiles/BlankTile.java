package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Empty tile that keeps its place in the home grid free. It shows nothing, asks for no data and
 * has no timer.
 */
public class BlankTile extends AbstractTile {

    public BlankTile(Context context) {
        super(context, new FrameLayout(context));
    }

    @Override
    public TileType getType() {
        return TileType.Blank;
    }

    @Override
    public void startTimer() {
    }
}
