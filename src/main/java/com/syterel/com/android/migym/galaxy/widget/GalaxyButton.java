/*
 * A button that adds nothing to MiGymButton; each of its three constructors passes its arguments
 * straight to the matching superclass constructor, so it looks and behaves exactly as MiGymButton
 * does.
 */
package com.syterel.com.android.migym.galaxy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syterel.com.android.migym.View.MiGymButton;

/**
 * Button of the fitness-tracking screens: the app's branded button.
 */
public class GalaxyButton extends MiGymButton {

    public GalaxyButton(Context context) {
        super(context);
    }

    public GalaxyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalaxyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
