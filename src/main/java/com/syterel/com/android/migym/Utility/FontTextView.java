/*
 * A TextView that forces bold white text in the font returned by
 * Utilities.getCustomFontsRobotoLight, whichever constructor inflates it.
 */
package com.syterel.com.android.migym.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;

public class FontTextView extends TextView
{

	public FontTextView(Context context)
	{
		super(context);
		// Runs after super has applied any XML attributes, so this typeface and the white colour
		// replace a font or textColor set in the layout.
		this.setTypeface(Utilities.getCustomFontsRobotoLight(context), Typeface.BOLD);
		setTextColor(Color.WHITE);
	}

	public FontTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setTypeface(Utilities.getCustomFontsRobotoLight(context), Typeface.BOLD);
		this.setTextColor(Color.WHITE);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setTypeface(Utilities.getCustomFontsRobotoLight(context), Typeface.BOLD);
		this.setTextColor(Color.WHITE);
	}

	/**
	 * Only delegates to TextView, so drawing is unchanged.
	 */
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
}
