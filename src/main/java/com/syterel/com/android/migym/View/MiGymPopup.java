package com.syterel.com.android.migym.View;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;

/**
 * Information popup in the gym's colours with a title and a message. A tap on it, or outside it,
 * closes it; the dismiss listener set by the caller then runs.
 */
public class MiGymPopup extends PopupWindow {

    private static final int PADDING_DP = 12;

    private TextView titleView;
    private TextView messageView;

    /**
     * @param activity      the activity the popup is shown over
     * @param widthFraction the popup's width as a fraction of the screen's width (1.0 is the full
     *                      width)
     */
    public MiGymPopup(Activity activity, float widthFraction) {
        super(activity);

        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (PADDING_DP * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Utilities.getSecondaryColor());

        titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(GymConfig.getInstance().getTheme_text_color());
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(activity);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(GymConfig.getInstance().getTheme_text_color());
        messageView.setPadding(0, padding / 2, 0, 0);
        content.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(content);
        setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * widthFraction));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for touches outside the popup to close it.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
    }

    /**
     * Can be called before or after the popup is shown.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Can be called before or after the popup is shown.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
