package com.syterel.com.android.migym.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that changes its text with a fade: the old text fades out, the new text is set and
 * fades in. Used by the promotion and notification tiles to cycle their messages.
 */
public class FadingTextView extends TextView {

    /**
     * Duration of each half of the change (fade out, then fade in), in milliseconds.
     */
    private static final int FADE_DURATION = 400;

    /**
     * Text to show when the running fade out ends.
     */
    private String pendingText = null;
    private boolean isFadingOut = false;

    public FadingTextView(Context context) {
        super(context);
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fades the current text out, then shows newText fading in. With no text shown yet, the new
     * text only fades in. A call while the old text is still fading out replaces the text that
     * comes next.
     */
    public void startFadeAnimation(String newText) {
        pendingText = newText;
        if (isFadingOut) {
            return;
        }

        if (getText() == null || getText().length() == 0) {
            showPendingText();
            return;
        }

        isFadingOut = true;
        // The property animator runs on the animation clock whether or not the tile is drawn, so
        // the text is swapped even while the tile is off screen.
        animate().alpha(0.0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isFadingOut = false;
                showPendingText();
            }
        });
    }

    private void showPendingText() {
        setText(pendingText);
        pendingText = null;
        setAlpha(0.0f);
        // The fade out's listener stays on the animator unless it is cleared.
        animate().alpha(1.0f).setDuration(FADE_DURATION).setListener(null);
    }
}
