package com.syterel.com.android.migym.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.syterel.com.android.migym.Config.Utilities;

/**
 * Button in the gym's branding: a rounded background in the brand colour with the brand text
 * colour, unless setBackgroundAndTextColor gives other colours. disable() greys it out and stops
 * clicks, enable() brings it back.
 */
public class MiGymButton extends Button {

    /**
     * Corner radius of the background, in dp.
     */
    private static final float CORNER_RADIUS_DP = 4f;
    /**
     * Opacity of a disabled button; its text and background stay in their colours, dimmed.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    private GradientDrawable background;

    public MiGymButton(Context context) {
        super(context);
        init();
    }

    public MiGymButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiGymButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(CORNER_RADIUS_DP * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(background);

        // The layout editor has no gym configuration to read the colours from.
        if (!isInEditMode()) {
            setBackgroundAndTextColor(Utilities.brandColor(), Utilities.textColor());
        }
    }

    /**
     * Colours the button's background and text.
     */
    public void setBackgroundAndTextColor(int backgroundColor, int textColor) {
        background.setColor(backgroundColor);
        setTextColor(textColor);
    }

    /**
     * Makes the button clickable again and shows it at full opacity.
     */
    public void enable() {
        setEnabled(true);
        setAlpha(1.0f);
    }

    /**
     * Stops the button from taking clicks and dims it.
     */
    public void disable() {
        setEnabled(false);
        setAlpha(DISABLED_ALPHA);
    }
}
