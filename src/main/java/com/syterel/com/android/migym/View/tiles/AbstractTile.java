/*
 * Base for home-screen tiles: it hosts one content layout plus a back view, routes clicks, long
 * clicks and data requests to the hosting context, and styles itself from string maps of tile
 * settings. Both constructors put the content view at child index 0 before setup inflates the back
 * view, which setup then reads at index 1. Touches drive a press animation that insets the tile
 * through padding, plus a seven-second hold timer; the framework's own handling still delivers
 * click and long click. Subclasses supply getType and startTimer, and may run a TimerTask through
 * setUpdateTimer until cancelTimer stops it.
 */
package com.syterel.com.android.migym.View.tiles;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.View.Views.HomeActivity;
import com.syterel.com.migym.memberme.R;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

abstract public class AbstractTile extends RelativeLayout {

    protected ViewGroup contentView;

    protected DataRequestListener dataListener;

    /**
     * Replaced in setup by the theme text color, and used for the title when no title text is
     * configured.
     */
    protected int textColor = 0x000;
    /**
     * Non-null only while a task scheduled by setUpdateTimer is active; cancelTimer sets it back
     * to null so a later setUpdateTimer can schedule again.
     */
    protected Timer updateTimer = null;

    /**
     * With a root given, inflate attaches the layout and returns this tile, so child 0 is the
     * layout's own root and becomes the content view.
     */
    public AbstractTile(Context context, int childResourceId) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(childResourceId, this);
        contentView = (ViewGroup) ((ViewGroup) view ).getChildAt(0);

        setup(context);

    }

    /**
     * The given group is added before setup runs, so it takes index 0 and the back view lands at
     * index 1.
     */
    public AbstractTile(Context context, ViewGroup childsViewGroup) {
        super(context);

        contentView = childsViewGroup;
        addView(contentView);

        setup(context);
    }

    /**
     * Colors the content view rather than the tile itself, so the back view keeps its own look.
     */
    public void setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;
        // With global tile padding on, the press animation and hold timer are skipped and touches
        // go straight to the framework.
        if(!GymConstants.isTilePadding) {
            boolean isReleased = false;
            boolean isPressed = false;

            // CANCEL also releases the tile; the framework clicks only on UP.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isReleased = true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isPressed = true;
            }

            // Release: restore padding and drop the pending hold; the framework's handling below
            // then clicks, unless its long press (onLongClick) has fired.
            if (isReleased) {
                releaseTile();
                stopLongClickHandler();
            }

            // DOWN starts the inset animation and arms the hold that runs longClickRunnable after
            // LONG_CLICK_MILLIS.
            if (isPressed) {
                pressTileDown();
                startLongClickHandler();
            }
        }
        // Every action also goes to the framework, which arms the long press on DOWN and clicks on UP.
        eventHandled = super.onTouchEvent(event);
        return eventHandled;
    }

    /**
     * Plays the back view out and the content in together; both sets are built in setup, which
     * each constructor calls.
     */
    public void flipInView() {
        flipToFrontAnimation.start();
    }

    public void flipOutView() {
        flipToBackAnimation.start();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is cleared and
     * setUpdateTimer will create a new one.
     */
    public void cancelTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Subclasses start any periodic refresh here; this class never calls it itself.
     */
    public abstract void startTimer();

    // Differentiate between tiles.
    public enum TileType {
        /**
         * Each constant carries a unique number from 0 to 28, which is the key used by
         * valueOf(int).
         */
        DayPass(0), Logo(1), Promo(2), Schedule(3), Motivation(4), WebLink(5),
        Youtube(6), FitFriends(7), MemberCard(8),CheckIn(9),QRScanner(10),
        Notification(11),Facebook(12),Twitter(13),BookIt(14),ReciprocalPass(15),ChangeLocation(16),ContactUs(17),FreeTrial(18),Feedback(19),MySchedule(20),Reward(21),MyYogaWorks(22),GiveReward(23),HomeScreenImage(24),Blank(25),GymWeblinkTile(26),NewsInfoTile(27),Image(28);

        private final int number;

        TileType(int value) {
            number = value;
        }

        private static Map<Integer, TileType> map = new HashMap<Integer, TileType>();

        // Populate the map.
        static {
            for (TileType tile : TileType.values()){
                map.put(tile.getInt(), tile);
            }
        }

        public int getInt() {
            return number;
        }

        /**
         * Looks up by number; a number with no constant, such as 29, gives null. Taking an int, it
         * does not clash with the enum's own valueOf(String).
         */
        public static TileType valueOf(int number){
            return (TileType)map.get(number);
        }
    }

    abstract public TileType getType();

    /**
     * Implemented by the hosting context; setup casts the context to it.
     */
    public interface DataRequestListener {
        // So the AbstractTile can send data requests to the HomeActivity Class.
        public void tileRequestsUpdate(AbstractTile tile);

        // So the HomeActivity's tileBlocks provide info for the tiles.
        public String primaryStringForTile(TileType type,int clickCount) throws ParseException ;
    }

    /**
     * Runs only when a background color is set: it installs tile_shape, then tints its
     * GradientDrawable and optionally adds a border.
     */
    public void setTileBackgroundColor(RelativeLayout tileRelativeLayout,Map<String,String> entry){
        if(entry.containsKey(GymConstants.KEY_TILE_BACKGROUND_COLOR)){
            tileRelativeLayout.setBackgroundResource(R.drawable.tile_shape);
            GradientDrawable gd = (GradientDrawable)tileRelativeLayout.getBackground().getCurrent();

            String backgroundColor = entry.get(GymConstants.KEY_TILE_BACKGROUND_COLOR);
            // Takes the text between the first '(' and the last character, so "rgb(10, 20, 30)"
            // splits into "10", " 20", " 30", each trimmed before parsing; without '(' indexOf
            // gives -1 and the text starts at 0.
            String[] bgrgbValue  = backgroundColor.substring(backgroundColor.indexOf('(')+1, backgroundColor.length()-1).split(",");

            // Fewer than three parts or a non-number leaves tile_shape's own color; parts past the
            // third are ignored.
            if (bgrgbValue.length >= 3) {
                try {
                    gd.setColor(Color.rgb(Integer.parseInt(bgrgbValue[0].trim()),Integer.parseInt(bgrgbValue[1].trim()),Integer.parseInt(bgrgbValue[2].trim())));
                }
                catch (NumberFormatException nfe){
                    nfe.printStackTrace();
                }
            }
            // The border is read only inside the background branch, so a border color without a
            // background color has no effect.
            if(entry.containsKey(GymConstants.KEY_TILE_BORDER_COLOR)){

                String borderColor = entry.get(GymConstants.KEY_TILE_BORDER_COLOR);
                bgrgbValue  = borderColor.substring(borderColor.indexOf('(')+1, borderColor.length()-1).split(",");

                if (bgrgbValue.length >= 3) {
                    try {
                        // The stroke is 2 pixels wide.
                        gd.setStroke(2, Color.rgb(Integer.parseInt(bgrgbValue[0].trim()), Integer.parseInt(bgrgbValue[1].trim()), Integer.parseInt(bgrgbValue[2].trim())));
                    }
                    catch (NumberFormatException nfe){
                        nfe.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Alpha is a fraction: 0.5 gives (int)127.5 = 127 of 255. It acts on the current background,
     * so it must run after setTileBackgroundColor, as BookItTile does.
     */
    public void setTileBackgroundAlpha(RelativeLayout tileRelativeLayout,Map<String,String> entry){
        if(entry.containsKey(GymConstants.KEY_TILE_BACKGROUND_ALPHA)) {
            try {
                float alpha = Float.parseFloat(entry.get(GymConstants.KEY_TILE_BACKGROUND_ALPHA));
                tileRelativeLayout.getBackground().setAlpha(((int) (alpha * 255)));
            }
            catch (NumberFormatException noe){
                noe.printStackTrace();
            }
        }
    }

    /**
     * Applies the same pixel value to all four sides of the given layout.
     */
    public void setTilePadding(RelativeLayout tileRelativeLayout,Map<String,String> entry){
        if(entry.containsKey(GymConstants.KEY_TILE_PADDING)) {
            try {
                int padding = Integer.parseInt(entry.get(GymConstants.KEY_TILE_PADDING));
                tileRelativeLayout.setPadding(padding,padding,padding,padding);
            }
            catch (NumberFormatException noe){
                noe.printStackTrace();
            }
        }
    }

    /**
     * With no map or no text key, the title keeps its visibility and takes the theme text color;
     * blank text hides it; otherwise the text is shown and the size and color overrides apply.
     */
    public void setTileTitleProperties(TextView titleTextView,Map<String,String> tileTitleProperties){
        if(tileTitleProperties != null && tileTitleProperties.containsKey(GymConstants.KEY_TILE_TITLE_TXT)) {
            if (tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_TXT) != null && !tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_TXT).trim().equals("")) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_TXT));

                if ((tileTitleProperties.containsKey(GymConstants.KEY_TILE_TITLE_FONT) && tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT) != null) && !tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT).trim().equals("")) {

                }
                if (tileTitleProperties.containsKey(GymConstants.KEY_TILE_TITLE_FONT_SIZE) && tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT_SIZE) != null && !tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT_SIZE).trim().equals("")) {
                    // A size such as "14px" becomes 14, which setTextSize(float) reads as scaled
                    // pixels; a non-number throws NumberFormatException, which is not caught here.
                    String fontsize = tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT_SIZE).trim().replace("px", "");
                    titleTextView.setTextSize(Float.parseFloat(fontsize));
                }

                if (tileTitleProperties.containsKey(GymConstants.KEY_TILE_TITLE_FONT_COLOR) && tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT_COLOR) != null && !tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT_COLOR).trim().equals("")) {

                    String titleColor = tileTitleProperties.get(GymConstants.KEY_TILE_TITLE_FONT_COLOR);
                    // Same "rgb(r, g, b)" parsing as the background color.
                    String[] bgrgbValue = titleColor.substring(titleColor.indexOf('(') + 1, titleColor.length() - 1).split(",");

                    if (bgrgbValue.length >= 3) {
                        try {
                            titleTextView.setTextColor(Color.rgb(Integer.parseInt(bgrgbValue[0].trim()), Integer.parseInt(bgrgbValue[1].trim()), Integer.parseInt(bgrgbValue[2].trim())));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                }
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        }else {
            titleTextView.setTextColor(textColor);
        }

    }

    /**
     * Unlike the title, the footer is hidden when the map is null, lacks the text key or holds
     * blank text, and it gets no default color.
     */
    public void setTileFooterProperties(TextView footerTextView,Map<String,String> tileFooterPropertes){
        if(tileFooterPropertes != null && tileFooterPropertes.containsKey(GymConstants.KEY_TILE_FOOTER_TXT)) {
            if (tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_TXT) != null && !tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_TXT).trim().equals("")) {
                footerTextView.setText(tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_TXT));

                if ((tileFooterPropertes.containsKey(GymConstants.KEY_TILE_FOOTER_FONT) && tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT) != null) && !tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT).trim().equals("")) {

                }
                if (tileFooterPropertes.containsKey(GymConstants.KEY_TILE_FOOTER_FONT_SIZE) && tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT_SIZE) != null && !tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT_SIZE).trim().equals("")) {
                    String fontsize = tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT_SIZE).trim().replace("px", "");
                    footerTextView.setTextSize(Float.parseFloat(fontsize));
                }

                if (tileFooterPropertes.containsKey(GymConstants.KEY_TILE_FOOTER_FONT_COLOR) && tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT_COLOR) != null && !tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT_COLOR).trim().equals("")) {
                    String footerColor = tileFooterPropertes.get(GymConstants.KEY_TILE_FOOTER_FONT_COLOR);
                    String[] bgrgbValue = footerColor.substring(footerColor.indexOf('(') + 1, footerColor.length() - 1).split(",");

                    if (bgrgbValue.length >= 3) {
                        try {
                            footerTextView.setTextColor(Color.rgb(Integer.parseInt(bgrgbValue[0].trim()), Integer.parseInt(bgrgbValue[1].trim()), Integer.parseInt(bgrgbValue[2].trim())));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                }
            } else {
                footerTextView.setVisibility(View.GONE);
            }
        }else{
            footerTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Ignored while a timer exists. The first run comes after 500 ms, then one every
     * periodInMillis at a fixed rate, on the timer's own thread rather than the UI thread.
     */
    protected void setUpdateTimer(TimerTask task, int periodInMillis) {
        if (updateTimer == null) {
            updateTimer = new Timer();
            updateTimer.scheduleAtFixedRate(task, 500, periodInMillis);
        }
    }

    /**
     * Swaps the content view in place: inflating without attaching returns the new layout's root,
     * and re-adding it at the old index keeps the back view at index 1 and the drawing order
     * unchanged.
     */
    protected void inflateNewLayout(int newLayoutResourceId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int oldViewIndex = indexOfChild(contentView);
        removeView(contentView);

        View v = inflater.inflate(newLayoutResourceId, this, false);
        contentView = (ViewGroup)v;
        this.addView(contentView, oldViewIndex);

        contentView.setBackgroundColor(Utilities.getBackgroundColor());
    }

    /**
     * The context must implement View.OnClickListener, View.OnLongClickListener and
     * DataRequestListener, or these casts throw ClassCastException.
     */
    private void setup(Context context) {
        setPadding(0,0,0,0);
        this.setFocusable(true);

        this.setOnClickListener((View.OnClickListener) context);
        this.setOnLongClickListener((View.OnLongClickListener) context);
        setDataRequestListener((DataRequestListener) context);

        contentView.setBackgroundColor(Utilities.getBackgroundColor());
        textColor = GymConfig.getInstance().getTheme_text_color();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this appends after the content view, so getChildAt(1) is the back
        // layout's root.
        View inflatedView = inflater.inflate(R.layout.tile_back_view, this);
        this.backView = ((ViewGroup) inflatedView).getChildAt(1);

        isPressed = false;
        // Both animations change this tile's padding, not the content view's: 100 ms to press in,
        // 50 ms to release.
        down = new DownAnimation(this);
        down.setDuration(100);

        up = new UpAnimation(this);
        up.setDuration(50);

        AnimatorSet flipBackOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_down_out);
        flipBackOut.setTarget(backView);

        AnimatorSet flipContentIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_up_in);
        flipContentIn.setTarget(contentView);

        // Front flip: the back view flips down and out while the content flips up and in, started
        // together.
        flipToFrontAnimation = new AnimatorSet();
        flipToFrontAnimation.playTogether(flipBackOut, flipContentIn);

        AnimatorSet flipBackIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_down_in);
        flipBackIn.setTarget(backView);

        AnimatorSet flipContentOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.tile_flip_up_out);
        flipContentOut.setTarget(contentView);

        // Back flip: the back view flips down and in while the content flips up and out.
        flipToBackAnimation = new AnimatorSet();
        flipToBackAnimation.playTogether(flipBackIn, flipContentOut);
    }

    // Animation
    private AnimatorSet flipToFrontAnimation;
    private AnimatorSet flipToBackAnimation;
    /**
     * Maximum press inset in pixels.
     */
    private static final int BUTTON_PADDING = 12;
    /**
     * Hold time in milliseconds before longClickRunnable runs; a release or cancel before then
     * removes it.
     */
    private static final int LONG_CLICK_MILLIS = 7000;
    private View backView;
    private boolean isPressed;
    private DownAnimation down;
    private UpAnimation up;

    /**
     * Acts only when the content's first child is a ViewFlipper and the context is a HomeActivity,
     * and then calls setUpViewWithoutHomeImage on it.
     */
    private Runnable longClickRunnable = new Runnable() {
        public void run() {
            View subView = AbstractTile.this.contentView.getChildAt(0);
            if (subView instanceof ViewFlipper) {
                Context tileContext = AbstractTile.this.getContext();
                if (tileContext instanceof HomeActivity) {
                    ((HomeActivity) tileContext).setUpViewWithoutHomeImage();
                }
            }
        }
    };
    /**
     * Bound to the looper of the thread that builds the tile, so the hold runnable runs on that
     * thread.
     */
    private Handler longClickHandler = new Handler();


    /**
     * The flag keeps repeated DOWN events from restarting the inset.
     */
    private void pressTileDown() {
        if (isPressed == false) {
            isPressed = true;
            contentView.startAnimation(down);
        }
    }

    private void releaseTile() {
        // Cancelling the press animation first stops it from pushing the padding back up while the
        // release animation shrinks it.
        down.cancel();
        contentView.startAnimation(up);
        isPressed = false;
        if(GymConstants.isTilePadding) {
            setPadding(GymConstants.tilePadding,GymConstants.tilePadding,GymConstants.tilePadding,GymConstants.tilePadding);
        }
    }

    private void startLongClickHandler() {
        longClickHandler.postDelayed(longClickRunnable, LONG_CLICK_MILLIS);
    }

    private void stopLongClickHandler() {
        longClickHandler.removeCallbacks(longClickRunnable);
    }

    private void setDataRequestListener(DataRequestListener listener) {
        dataListener = listener;
    }

    private class DownAnimation extends Animation {

        private ViewGroup container;

        public DownAnimation(ViewGroup content) {
            super();
            container = content;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Padding grows linearly with time: at 0.5 it is (int)(0.5 * 12) = 6 px.
            int resolvedPadding = (int) (interpolatedTime * BUTTON_PADDING);
            container.setPadding(resolvedPadding, resolvedPadding, resolvedPadding, resolvedPadding);
        }
    }

    private class UpAnimation extends Animation {

        private ViewGroup container;

        public UpAnimation(ViewGroup content) {
            super();
            container = content;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float inverseTime = 1.0f - interpolatedTime;
            int originalPadding = container.getPaddingLeft();
            int resolvedPadding = (int) (inverseTime * BUTTON_PADDING);
            resolvedPadding = (resolvedPadding < 0) ? 0 : resolvedPadding;
            // Padding never grows on release: released at 6 px, time 0.25 gives 9, so 6 stays;
            // time 0.75 gives 3; it reaches 0 at the end.
            int finalPadding = (originalPadding < resolvedPadding) ? originalPadding : resolvedPadding;

            container.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
        }
    }

    /**
     * Width "1", "2" or "3" picks the matching placeholder, any other integer uses the one-width
     * image, and a non-integer throws NumberFormatException.
     */
    protected int tilePlaceholderImage(String currentTileWidth) {
        int tileImage = R.drawable.placeholder_image_one_width;
        int tileWidth = Integer.valueOf(currentTileWidth);

        switch (tileWidth) {
            case 1:
                tileImage = R.drawable.placeholder_image_one_width;
                break;
            case 2:
                tileImage = R.drawable.placeholder_image_two_width;
                break;
            case 3:
                tileImage = R.drawable.placeholder_image_three_width;
                break;

        }
        return tileImage;
    }
}
