/*
 * Shows a gym's promotions as swipeable image pages with a page counter, a share control and an
 * action button. The button's label and action follow the current promotion's target string: phone
 * call, email, purchase for a money value, or otherwise a website. currentIndex is the shared
 * state here: the page-change listener sets it, every action, share and purchase path reads it,
 * and onPause saves it to SharedPreferences. On creation the screen also checks for a stored
 * promotion purchase, asks the server for its state, and then opens the completed-purchase screen
 * or deletes the local record. Flurry gets a session event on start, and a count of viewed pages
 * when the screen stops.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.TransactionManager;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.android.migym.Data.Info.Transaction;
import com.syterel.com.android.migym.Utility.PagerContainer;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.adapters.PromoViewPagerAdapter;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionsActivity extends BaseSherlockActivity
{
    /**
     * Bounding box in pixels for the share image; Glide's fitCenter scales the image to fit inside
     * it and keeps the aspect ratio.
     */
    private static final int PROMOTION_SHARE_IMAGE_WIDTH = 700;
    private static final int PROMOTION_SHARE_IMAGE_HEIGHT = 700;

    private PagerContainer pageContainer;
    private ViewPager awesomePager;
    private DrawerLayout mDrawerLayout;
    /**
     * Zero-based position of the page on screen, read by the button, share and purchase handlers.
     */
    private int currentIndex = GymConstants.ZERO;
    private List<Promotion> promotionsDatas;
    private TextView maxPage;
    private TextView currentPage;
    private LinearLayout.LayoutParams buttonParams;
    /**
     * Keys are the page positions the user has reached, one entry per distinct page, so its size
     * is the number of different promotions seen.
     */
    private HashMap<Integer, Integer> viewedImagesMap;
    /**
     * One URL per promotion, in the same order as promotionsDatas, so a pager position is also an
     * index into the promotion list.
     */
    private List<String> imageURLs = null;
    private int numOfPromos = GymConstants.ZERO;
    /**
     * One-based number of the page last selected; it starts at one because the first page is
     * showing on open.
     */
    private int maxIndex = GymConstants.ONE;
    /**
     * Used both as the SharedPreferences file name and as the key inside it.
     */
    private final String CURRENT_INDEX = "currentIndex";
    private ImageView shareButton;
    private TextView ofLabelText;

    private LinearLayout shareLayout;
    private TextView shareText;
    private String promotionUrl;

    private MiGymButton promotionTargetButton;
    /**
     * Sent as the request code to the purchase screen and reused as the result code this screen
     * returns to its own caller.
     */
    private final int FINISH_REQUEST_CODE = 9;

    private SocializeImplementation socializeAlert;

    /**
     * Bitmap produced by the latest share download; it is also attached to the current promotion
     * before the share dialog opens.
     */
    private Bitmap downloadedBitmap = null;
    /**
     * Kept apart from the inherited progressDialog, which the purchase status check uses.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.init(this);

        // Publishes this screen's class name in a static field of GymManager.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();

        // initViews reads views that activityInitialzation looks up, such as currentPage,
        // shareText and promotionTargetButton, so those must be assigned before this call.
        initViews();
        checkForExistingPurchase();
        // sharePromotion relies on this helper, so it must exist before any share dialog can call
        // back.
        socializeAlert = new SocializeImplementation(getCurrentContext(), "");
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    /**
     * Finishes this screen after starting the new one, so Back does not return here.
     */
    protected void startActivityForClass(Class<?> c){
        Intent i = new Intent(this, c);
        startActivity(i);
        finish();
    }

    private void initViews()
    {
        gymManager.setRunningActivity(this);
        viewedImagesMap = new HashMap<Integer, Integer>();
        // Loading also builds the pager adapter and sets the page labels, so it has to come before
        // the button and share label are set up.
        loadPromotions();

        String currentTarget;
        // With no promotions only the share layout still needs hiding here; loadPromotions has
        // already hidden the counters, button and pager and shown the placeholder.
        if (promotionsDatas != null && GymConstants.ZERO != promotionsDatas.size())
        {
            // currentIndex here is the value read from preferences during loading, which the reset
            // in searchForPromotions_Images leaves at zero.
            currentTarget = getCurrentTarget(currentIndex);
            if (currentTarget != null && GymConstants.ZERO != currentTarget.trim().length())
            {
                createButtonForPromotions(currentTarget);
            } else
            {
                promotionTargetButton.setVisibility(View.GONE);
            }
        } else
        {
            if (shareLayout != null)
            {
                shareLayout.setVisibility(View.GONE);
            }
        }

        // On an empty list the check returns false, so the label falls back to the plain share
        // text.
        if (isSocilaShareUrlExist(currentIndex))
        {
            shareText.setText(getResources().getString(R.string.share_promotion_refer));
        } else
        {
            shareText.setText(getResources().getString(R.string.share_promotion_share));
        }
    }

    private void setButtonParams()
    {
        // Built once and then reused for every button update; the margins are raw pixel values.
        if (buttonParams == null)
        {
            buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(10, 10, 10, 10);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        String flurryKey =  GymConfig.getInstance().getFlurry_product_key();
        // Without a configured Flurry key no session starts and no screen event is logged.
        if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withLogLevel(Log.INFO)
                    .build(this, flurryKey);
            FlurryAgent.onStartSession(this);

            Map<String, String> params = new HashMap<String, String>();
            // A location parameter is added only in the aggregate app and only when a gym name is
            // known.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {

                params.put("location", GymConstants.GYM_NAME);

            }
            FlurryAgent.logEvent("View promotions screen", params);
            FlurryAgent.onPageView();
        }

    }

    @Override
    protected void onStop()
    {
        Map<String, String> params = new HashMap<String, String>();
        if (maxIndex == numOfPromos)
        {
            params.put("promo viewed", "all");
        } else
        {
            for (int i = GymConstants.ZERO; i < maxIndex; i++)
            {
                params.put("promo viewed", (i + " of " + numOfPromos));
            }
        }

        // The viewed-pages event is logged before the session ends so that it counts toward this
        // session.
        flurryForViewedPromotions();
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    private void loadPromotions()
    {
        try
        {
            // Fills selectedGym with its promotions; the list is then read back from the gym
            // rather than returned by this call.
            gymManager.readPromotionsForGym(selectedGym);

            promotionsDatas = selectedGym.getPromotions();
            // Builds the URL list and the pager adapter; this runs even when the list is empty,
            // which leaves a pager with zero pages.
            searchForPromotions_url();
            if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO)
            {
                // The label is one-based, so the first page shows as 1.
                currentPage.setText("" + GymConstants.ONE);
                numOfPromos = promotionsDatas.size();
            }
            else
            {
                // With no promotions, the counter, "of" label, action button and pager container
                // are hidden, and a themed placeholder message is shown instead.
                findViewById(R.id.currentPageNumber).setVisibility(View.GONE);
                findViewById(R.id.maxPageNumber).setVisibility(View.GONE);
                findViewById(R.id.of_label).setVisibility(View.GONE);

                findViewById(R.id.promotion_target_button).setVisibility(View.GONE);
                findViewById(R.id.relativePromo).setVisibility(View.GONE);

                FrameLayout placeholderLayout = (FrameLayout) findViewById(R.id.placeholder_frame);
                placeholderLayout.setBackgroundColor(Utilities.getBackgroundColor());
                placeholderLayout.setVisibility(View.VISIBLE);

                TextView placeholderTextview = (TextView) findViewById(R.id.textview_placeholder);
                placeholderTextview.setVisibility(View.VISIBLE);
                placeholderTextview.setTextColor(GymConfig.getInstance().getTheme_text_color());
                placeholderTextview.setText("No promotions currently available for this location");

            }

        }catch (Exception e){
            // Any failure is logged and swallowed, which leaves the screen in whatever state it
            // had reached.
            Crashlytics.log(Log.ERROR, " Exception PromotionsActivity loadPromotions", e.getMessage());

        }
    }

    private void searchForPromotions_url()
    {
        pageContainer = (PagerContainer) findViewById(R.id.pagerContainer);
        // Reads the list again from selectedGym, so this method works even when promotionsDatas
        // has not been set.
        promotionsDatas = selectedGym.getPromotions();

        imageURLs = new ArrayList<String>();
        imageURLs.clear();
        try
        {
            // Fills imageURLs and first resets any stored index to zero, so the read below yields
            // zero whenever the key exists.
            searchForPromotions_Images(promotionsDatas);
            SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
            if (indexPrefs.contains(CURRENT_INDEX))
            {
                currentIndex = indexPrefs.getInt(CURRENT_INDEX, GymConstants.ZERO);
            }
            addPagerAdapter();

        }catch (Exception e){
            Crashlytics.log(Log.ERROR, " Exception PromotionsActivity searchForPromotions_url", e.getMessage());
        }

    }

    private void addPagerAdapter()
    {

        PromoViewPagerAdapter pagerAdapter = new PromoViewPagerAdapter(getCurrentContext(), imageURLs);
        awesomePager = pageContainer.getViewPager();

        // Equals the promotion count, because exactly one URL is added per promotion.
        numOfPromos = imageURLs.size();
        maxPage.setText("" + numOfPromos);

        // With the offscreen limit equal to the page count, no page is ever destroyed; for
        // example, 5 promotions keep up to 5 pages alive on each side of the current one.
        awesomePager.setOffscreenPageLimit(numOfPromos);
        awesomePager.setPadding(GymConstants.ZERO, GymConstants.ZERO, GymConstants.ZERO, GymConstants.ZERO);
        // Turning off child clipping, together with the page margin, lets pages draw beyond the
        // pager's bounds.
        awesomePager.setClipChildren(false);
        awesomePager.setAdapter(pagerAdapter);

        currentPage.setText("" + GymConstants.ONE);
        // The first page is counted as viewed as soon as the adapter is attached, because it shows
        // without a page-change event.
        if (viewedImagesMap != null)
        {
            viewedImagesMap.put(GymConstants.ZERO, GymConstants.ZERO);
        }

        awesomePager.setPageMargin(GymConstants.PROMOTION_PAGER_MARGIN);
        pagerListener();

    }

    private void pagerListener()
    {
        // Each touch event refreshes the button for currentIndex, which still holds the previous
        // page until onPageSelected runs; returning false leaves the touch to the pager so swiping
        // still works.
        awesomePager.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                String currentTarget = getCurrentTarget(currentIndex);
                if (currentTarget != null && currentTarget.trim().length() != GymConstants.ZERO)
                {
                    createButtonForPromotions(currentTarget);
                } else
                {
                    promotionTargetButton.setVisibility(View.GONE);
                }
                return false;
            }
        });

        awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg)
            {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // position is zero-based and the label one-based; for example, position 2 shows
                // "3".
                currentIndex = position;
                int currentPageNum = position + GymConstants.ONE;
                if (currentIndex < currentPageNum)
                {
                    // maxIndex takes the number of the page just selected, so it tracks the last
                    // page reached, not the highest.
                    maxIndex = currentPageNum;
                }
                Log.d("onpage", "index " + position);
                currentPage.setText("" + currentPageNum);

                String currentTarget;
                currentTarget = getCurrentTarget(position);
                if (currentTarget != null && GymConstants.ZERO != currentTarget.trim().length())
                {
                    createButtonForPromotions(currentTarget);

                    Log.d("button", "on page selected target: " + currentTarget);
                } else
                {
                    promotionTargetButton.setVisibility(View.GONE);

                }
                // Revisiting a page adds nothing, so the viewed count only grows when a new page
                // is reached.
                if (!viewedImagesMap.containsKey(position))
                {
                    viewedImagesMap.put(position, position);
                }

                // promotionUrl holds the selected promotion's image URL, which the action handlers
                // also send with their analytics.
                promotionUrl = promotionsDatas.get(position).getPromotionUrl();
                Log.d("promotionUrl", promotionUrl);

                // Promotions that have their own social share URL get the refer wording; all
                // others get the share wording.
                if (isSocilaShareUrlExist(currentIndex))
                {
                    shareText.setText(getResources().getString(R.string.share_promotion_refer));
                } else
                {
                    shareText.setText(getResources().getString(R.string.share_promotion_share));
                }
            }
        });
    }

    /**
     * Records which contact channel was used and the promotion's image URL as the identifier.
     */
    private void flurryDataForActOnPromotion(String contactVia, String url)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("promotions", url);
        params.put("Contact via", contactVia);
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {

            params.put("location", GymConstants.GYM_NAME);

        }
        FlurryAgent.logEvent("Act on promotion", params);

    }

    private void flurryForViewedPromotions() {
        String flurryMessage = "1";
        // The total is parsed back from the max-page label that addPagerAdapter set, so that label
        // must hold a number.
        int maxPageCount = Integer.parseInt(maxPage.getText().toString().trim());
        Map<String, String> params = new HashMap<String, String>();
        if (viewedImagesMap != null) {
            // For example, 3 distinct pages seen out of 5 gives "3 of 5", and all 5 gives "all";
            // if the map is null, the message stays "1".
            if (viewedImagesMap.size() == maxPageCount) {
                flurryMessage = "all";
            } else {
                flurryMessage = (viewedImagesMap.size() + " of " + maxPage.getText().toString().trim());
            }

        }
        params.put("count", flurryMessage);
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {

            params.put("location", GymConstants.GYM_NAME);

        }
        FlurryAgent.logEvent("View other promotions", params);
    }

    private String getCurrentTarget(int position)
    {
        // Returns an empty string when there are no promotions, so callers hide the action button.
        String currentTarget = "";
        if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO)
        {
            currentTarget = promotionsDatas.get(position).getTarget();
        }
        return currentTarget;
    }

    private boolean isSocilaShareUrlExist(int position)
    {
        String socilaShareUrl = "";
        if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO)
        {
            socilaShareUrl = promotionsDatas.get(position).getSocialShareUrl();
        }
        boolean isSocilaShareUrl;
        // The literal text "null", in any case, counts as missing, the same as null or empty.
        if (TextUtils.isEmpty(socilaShareUrl) || "null".equalsIgnoreCase(socilaShareUrl))
        {
            isSocilaShareUrl = false;
        } else
        {
            isSocilaShareUrl = true;
        }
        return isSocilaShareUrl;
    }

    private Promotion getCurrentPromotion(int position)
    {
        // Returns null when there are no promotions.
        Promotion currentPromo = null;
        if (promotionsDatas != null && promotionsDatas.size() > GymConstants.ZERO)
        {
            currentPromo = promotionsDatas.get(position);
        }
        return currentPromo;
    }

    private void searchForPromotions_Images(List<Promotion> promotionDatas)
    {
        try {

            // Resets a saved position to zero when the key is present, so a fresh load always
            // starts from the first promotion.
            SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
            if (indexPrefs.contains(CURRENT_INDEX)) {

                SharedPreferences.Editor editor = indexPrefs.edit();
                editor.putInt(CURRENT_INDEX, GymConstants.ZERO);
                editor.commit();
            }

            // Keeps the list order, so pager position i shows promotionDatas.get(i).
            for (int i = GymConstants.ZERO; i < promotionDatas.size(); i++) {

                Promotion promotionsData = promotionDatas.get(i);
                imageURLs.add(promotionsData.getPromotionUrl());
            }
        }catch(Exception e){
            Crashlytics.log(Log.ERROR, " Exception PromotionsActivity searchForPromotions_Images", e.getMessage());
        }
    }

    private void createButtonForPromotions(String promoTarget)
    {
        // The button is shown only here; the callers hide it when the target is empty.
        promotionTargetButton.setVisibility(View.VISIBLE);
        promotionTargetButton.setText(setTitleForButton(promoTarget));

        setButtonParams();
        // Every call resets the layout params to the shared wrap-content params with margins.
        promotionTargetButton.setLayoutParams(buttonParams);

        Log.d("button", "after set text");
    }

    private String setTitleForButton(String promoTarget)
    {
        // The checks run in the same order as the click handler's dispatch, so the label always
        // matches the action the tap performs.
        if (Utilities.isPhoneNumber(promoTarget))
        {
            return getResources().getString(R.string.promotion_call_button);
        } else if (Utilities.isEmailAddress(promoTarget))
        {
            return getResources().getString(R.string.promotion_email_button);
        } else if (Utilities.isMonetaryValue(promoTarget)) {
            return getResources().getString(R.string.promotion_redeem_button);
        }
        else
        {
            return getResources().getString(R.string.promotion_website_button);
        }
    }

    private void goToEmail(String emailID)
    {
        try
        {

                // Refreshes promotionUrl for the current page so the analytics event names the
                // promotion that was acted on.
                promotionUrl = promotionsDatas.get(currentIndex).getPromotionUrl();
                flurryDataForActOnPromotion("Email", promotionUrl);
                // The subject joins the enquiry text, the app name and the selected gym's address,
                // separated by spaces.
                String subject = getResources().getString(R.string.promotion_enquery)
                                + " " + getResources().getString(R.string.app_name)
                                + " " + selectedGym.getAddress();
                Utilities.sendMail(getCurrentContext(), subject, emailID, "", "", GymConstants.EMAIL_REQ_CODE);

        } catch (ActivityNotFoundException ex)
        {
            // When no app can handle the request, the error is only logged and the user sees
            // nothing.
            Crashlytics.log(Log.ERROR, "ActivityNotFoundException PromotionsActivity goToEmail", ex.getMessage());

        }
    }

    private void goToPhone(String phoneNumber)
    {

        // The analytics event is logged before the dialer is launched.
        promotionUrl = promotionsDatas.get(currentIndex).getPromotionUrl();
        flurryDataForActOnPromotion("Phone", promotionUrl);
        Utilities.callPhoneNumber(getCurrentContext(), phoneNumber);
    }

    private void goToWebsite(String webID)
    {
        promotionUrl = promotionsDatas.get(currentIndex).getPromotionUrl();
        flurryDataForActOnPromotion("Website", promotionUrl);
        String www = webID;
        if (!www.contains("http"))
            www = "http://" + www;

        Utilities.goToWebsite(www,getCurrentContext());
    }



    @Override
    protected void onPause()
    {
        super.onPause();

        // Saves the page position so onResume can read it back after the screen returns.
        SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
        SharedPreferences.Editor indexEditor = indexPrefs.edit();
        indexEditor.putInt(CURRENT_INDEX, currentIndex);
        indexEditor.commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences indexPrefs = getSharedPreferences(CURRENT_INDEX, 0);
        // Restores the index only when a value was saved; otherwise the current value is kept.
        if (indexPrefs.contains(CURRENT_INDEX))
        {
            currentIndex = indexPrefs.getInt(CURRENT_INDEX, GymConstants.ZERO);
        }
    }

   @Override
   public  void refreshScreen(){
       Log.d("refreshScreen", "====loadPromotions====");
       // Reloads the data and rebuilds the adapter; the button and share label update on the next
       // touch or page change.
       loadPromotions();
   }

    @Override
    public void activityInitialzation(){



        // The title prefix is the configured gym name for aggregate apps with a single-gym chain,
        // otherwise the selected gym's name; with no gym or short name the plain title is used.
        if (selectedGym!=null && selectedGym.getShortName()!=null) {

            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_promotion_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_promotion_title);

            }
        }
        else{
            secondTitle = getResources().getString(R.string.slider_promotion_title);

        }


        setTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The inflated layout becomes child 0 of the DrawerLayout, the position DrawerLayout uses
        // for the main content beneath the drawer panels.
        View v = getLayoutInflater().inflate(R.layout.activity_promo, mDrawerLayout, false);
        mDrawerLayout.addView(v, GymConstants.ZERO);

        findViewById(R.id.relativePromo).setBackgroundColor(Utilities.getBackgroundColor());
        findViewById(R.id.button_layout).setBackgroundColor(Utilities.getBackgroundColor());

        maxPage = (TextView) findViewById(R.id.maxPageNumber);
        currentPage = (TextView) findViewById(R.id.currentPageNumber);

        maxPage.setTextColor(appTextColor);
        currentPage.setTextColor(appTextColor);

        shareButton = (ImageView) findViewById(R.id.promotion_share_image);
        shareButton.setBackgroundColor(Utilities.brandColor());
        shareText = (TextView) findViewById(R.id.share_promotion_text);
        shareButton.setBackgroundColor(Utilities.brandColor());
        shareLayout = (LinearLayout) findViewById(R.id.share_promotion_layout);
        shareLayout.setBackgroundColor(Utilities.brandColor());

        ofLabelText = (TextView) findViewById(R.id.of_label);
        ofLabelText.setTextColor(Utilities.getBackgroundColor());
        // The cast assumes the label's background drawable is a GradientDrawable; it is tinted
        // with the app text color to contrast with the label text.
        GradientDrawable drawable = (GradientDrawable) ofLabelText.getBackground();
        drawable.setColor(appTextColor);

        // The icon and text color follow the brand setting so they stay readable on the
        // brand-colored share layout.
        if (gymConfig.isBrandTextColorWhite())
        {
            shareButton.setImageResource(R.drawable.promotion_share_white);
            shareText.setTextColor(Color.WHITE);
        } else
        {

            shareButton.setImageResource(R.drawable.promotion_share_dark);
            shareText.setTextColor(Color.BLACK);
        }

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while offline does nothing.
                if (Utilities.internetOn(PromotionsActivity.this))
                    loadPromotionBitmapImageAndShare();
            }
        });

        promotionTargetButton = (MiGymButton) findViewById(R.id.promotion_target_button);
        promotionTargetButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The tap dispatches on the current target in this order: phone number, email
                // address, money value, and anything else as a website.
                if (promotionsDatas.size() > GymConstants.ZERO)
                {
                    String currentTarget = getCurrentTarget(currentIndex);
                    if (Utilities.isPhoneNumber(currentTarget))
                    {
                        goToPhone(currentTarget.trim());
                    } else if (Utilities.isEmailAddress(currentTarget))
                    {
                        goToEmail(currentTarget.trim());
                    }
                    else if (Utilities.isMonetaryValue(currentTarget)) {
                        goToPurchasePromotion();
                    }
                    else
                    {
                        goToWebsite(currentTarget.trim());
                    }
                } else
                {
                    Log.d("Promotion", "No promotion datas");
                }
            }
        });

    }

    private void checkForExistingPurchase() {
        // Looks for a stored promotion transaction in the processing, successful, failed or
        // expired state; without one no server call is made.
        Transaction t = TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(getCurrentContext(), PurchaseType.Promotion);
        if (t != null) {
            // The dialog blocks the screen until the request returns, and both callbacks dismiss
            // it.
            setProgressDialogMessage(R.string.dialog_purchase_checking_status);
            progressDialog.show();

            PurchaseService service = new PurchaseService(getCurrentContext(), GymConfig.getInstance().getCloud_db_directory());
            service.getPurchaseStateForMiGymPurchase(PurchaseType.Promotion, t.getTransactionId(),selectedGym.getGymResultId(), new PurchaseService.PurchaseStateResponse() {
                @Override
                public void onReceivedState(MiGymPurchaseReceipt receipt) {
                    progressDialog.dismiss();
                    handleSuccessfulStatusResponse(receipt);
                }

                @Override
                public void onError(VolleyError error) {
                    progressDialog.dismiss();
                    handleFailedStatusResponse(error, t);
                }
            });
        }
        }

    private void handleSuccessfulStatusResponse(MiGymPurchaseReceipt receipt) {
        // Any of the four listed states updates the stored transaction and opens the
        // completed-purchase screen, which finishes this one; any other state deletes the local
        // transaction.
        switch (receipt.getState()) {
            case Success:
            case Processing:
            case Failed:
            case Expired:
                TransactionManager.updateTransaction(getCurrentContext(), receipt.getTransactionId(), receipt.getState());
                goToCompletedPurchase(receipt);
                break;
            default:
                TransactionManager.deleteTransaction(getCurrentContext(), receipt.getTransactionId());
                break;
        }
    }

    private void handleFailedStatusResponse(VolleyError error, Transaction t) {
        // With no network response, the user gets a network alert and the transaction is kept for
        // the next check; a 404 deletes it; any other status code does nothing.
        if (error.networkResponse == null) {
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
        } else if(error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND){
            TransactionManager.deleteTransaction(getCurrentContext(), t.getTransactionId());
        }
    }

    private void goToCompletedPurchase(MiGymPurchaseReceipt receipt) {
        // The receipt is paired with the promotion at currentIndex at the moment the response
        // arrives.
        receipt.setPurchaseObject(promotionsDatas.get(currentIndex));
        Intent i = new Intent(this, PurchaseCompletedCheckoutActivity.class);
        i.putExtra("key_purchase_receipt", receipt);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    private void goToPurchasePromotion() {

        Intent i = new Intent(this, PurchaseSelectPromoActivity.class);
        // Opens the purchase screen for the current promotion and waits for its result.
        i.putExtra("key_purchasable_promo", promotionsDatas.get(currentIndex));
        startActivityForResult(i, FINISH_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only when the purchase screen reports didCompletePurchase as true, and
        // the flag is passed on to this screen's caller; otherwise it stays open.
        if (requestCode == FINISH_REQUEST_CODE && data != null) {
            boolean shouldFinish = data.getBooleanExtra("didCompletePurchase", false);
            if (shouldFinish) {
                prepareOnResultIntent(shouldFinish);
                finish();
            }
        }
    }

    private void prepareOnResultIntent(boolean shouldFinish)
    {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("didCompletePurchase", shouldFinish);
        // The result code is FINISH_REQUEST_CODE rather than RESULT_OK, so the caller must compare
        // against that value.
        setResult(FINISH_REQUEST_CODE, resultIntent);
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    private void loadPromotionBitmapImageAndShare()
    {

        Promotion promo = getCurrentPromotion(currentIndex);
        // The non-cancelable dialog stays up until one of Glide's callbacks dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        String shareUrl = promo.getSocialShareUrl();
        // Fall back to the promotion image when no social share url is set.
        if (shareUrl == null || shareUrl.trim().equals("") || "null".equalsIgnoreCase(shareUrl.trim()))
            shareUrl = promo.getPromotionUrl();

        // The image is loaded as a bitmap scaled to fit inside 700 by 700 pixels.
        Glide.with(this).load(shareUrl).asBitmap()
                .fitCenter()
                .override(PROMOTION_SHARE_IMAGE_WIDTH,PROMOTION_SHARE_IMAGE_HEIGHT)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // The bitmap is copied before Glide.clear, because clearing the target
                        // hands the original back to Glide; ARGB_8888 is used when the source
                        // reports no config.
                        downloadedBitmap = resource.copy(resource.getConfig() != null ? resource.getConfig() : Bitmap.Config.ARGB_8888, false);
                        Glide.clear(this);
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if(downloadedBitmap != null){
                            // The bitmap is attached to the promotion so the share dialog, which
                            // receives the Promotion, has the image.
                            getCurrentPromotion(currentIndex).setPromoShareImage(downloadedBitmap);
                            shareCurrentPromotion();
                        }

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // On a failed load the dialog is dismissed and a short toast asks the user
                        // to retry; nothing is shared.
                        Toast.makeText(PromotionsActivity.this, "Network error. Please try again", Toast.LENGTH_SHORT).show();
                    }
        });
    }

    private void shareCurrentPromotion(){

        // Get the display dimensions to produce a resized image that fits on the current screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Promotion p = getCurrentPromotion(currentIndex);

        // The dialog gets the current promotion and the screen size in pixels so it can size the
        // image to fit the display.
        PromotionShareDialogFragment dialog = PromotionShareDialogFragment.newInstance(
                                        p,
                                        metrics.widthPixels,
                                        metrics.heightPixels);
        dialog.show(getSupportFragmentManager(),null);
    }

    /**
     * Passes the message, bitmap and image URL on to the social helper created in onCreate.
     */
    public void sharePromotion( Bitmap promoImage, String messageToShare, String promoImageUrl){
        socializeAlert.creatingSocializeAlertView(messageToShare, promoImage, promoImageUrl);
    }

}
