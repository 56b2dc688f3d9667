package com.syterel.com.android.migym.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.GymConfig;

/**
 * Tooltip popup with a pointer that points at the view it explains. It opens below its anchor,
 * or above it when there is no room below, and closes on a tap. Closing the toolbar tip or the My
 * Schedule tip records that the user has seen it.
 */
public class MiGymToolBarPopup extends PopupWindow {

    /**
     * How the popup is placed sideways: DEFAULT starts it at the anchor's left edge, CENTER_FIX
     * centres it on the screen and AUTO_OFFSET centres it on the anchor, shifted as far as needed
     * to stay on the screen. In every mode the pointer sits over the anchor's centre.
     */
    public enum AlignMode {
        DEFAULT, CENTER_FIX, AUTO_OFFSET
    }

    private static final int PADDING_DP = 12;

    private final Context context;
    private final int popupWidth;
    private boolean isToolBar;
    private AlignMode alignMode = AlignMode.DEFAULT;

    private final LinearLayout body;
    private final TextView titleView;
    private final ImageView topPointer;
    private final ImageView bottomPointer;

    /**
     * @param width     the popup's width in pixels
     * @param isToolBar true for the toolbar tip, false for the My Schedule tip
     */
    public MiGymToolBarPopup(Context context, int width, boolean isToolBar) {
        super(context);
        this.context = context;
        this.popupWidth = width;
        this.isToolBar = isToolBar;

        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        topPointer = new ImageView(context);
        root.addView(topPointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(GymConfig.getInstance().getTheme_text_color());
        body.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        bottomPointer = new ImageView(context);
        // The same pointer image turned half a circle points down at an anchor below the popup.
        bottomPointer.setRotation(180);
        root.addView(bottomPointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window itself stays transparent so only the body and the pointer show; a background
        // is needed for touches outside the popup to close it.
        super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        // Not focusable, so the activity keeps the window focus while the tip shows.
        setFocusable(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (MiGymToolBarPopup.this.isToolBar) {
                    Preferences.setDidViewToolBarInfoPopup(MiGymToolBarPopup.this.context);
                } else {
                    Preferences.setDidViewMySchedulesInfoPopup(MiGymToolBarPopup.this.context);
                }
            }
        });
    }

    /**
     * Background of the tip's body; the pointer keeps its own image.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (body != null) {
            body.setBackgroundDrawable(background);
        }
    }

    public void setPointerImageRes(int resId) {
        topPointer.setImageResource(resId);
        bottomPointer.setImageResource(resId);
    }

    public void setAlignMode(AlignMode alignMode) {
        this.alignMode = alignMode;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the popup next to anchor with the pointer at the anchor's centre.
     *
     * @param isToolBar true when the tip explains the toolbar, false for the My Schedule tip
     */
    public void showAsPointer(View anchor, boolean isToolBar) {
        this.isToolBar = isToolBar;

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int anchorCenterX = anchorLocation[0] + anchor.getWidth() / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        int x;
        switch (alignMode) {
            case CENTER_FIX:
                x = (screenWidth - popupWidth) / 2;
                break;
            case AUTO_OFFSET:
                x = anchorCenterX - popupWidth / 2;
                break;
            default:
                x = anchorLocation[0];
                break;
        }
        // Keeps the popup on the screen.
        x = Math.max(0, Math.min(x, screenWidth - popupWidth));

        // Measured with both pointers shown; only one of them is shown below.
        topPointer.setVisibility(View.VISIBLE);
        bottomPointer.setVisibility(View.VISIBLE);
        View root = getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int pointerHeight = topPointer.getMeasuredHeight();
        int popupHeight = root.getMeasuredHeight() - pointerHeight;

        int belowY = anchorLocation[1] + anchor.getHeight();
        boolean showBelow = belowY + popupHeight <= screenHeight || anchorLocation[1] < popupHeight;
        ImageView pointer = showBelow ? topPointer : bottomPointer;
        topPointer.setVisibility(showBelow ? View.VISIBLE : View.GONE);
        bottomPointer.setVisibility(showBelow ? View.GONE : View.VISIBLE);

        LinearLayout.LayoutParams pointerParams = (LinearLayout.LayoutParams) pointer.getLayoutParams();
        int pointerWidth = pointer.getMeasuredWidth();
        pointerParams.leftMargin = Math.max(0, Math.min(anchorCenterX - x - pointerWidth / 2, popupWidth - pointerWidth));
        pointer.setLayoutParams(pointerParams);

        int y = showBelow ? belowY : anchorLocation[1] - popupHeight;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
