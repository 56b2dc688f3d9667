/*
 * Keeps one process-wide, mutable set of chain settings: getInstance creates the single object
 * lazily under a lock, loaders then push values in through setters, and screens read them back
 * through getters. Apart from the constructor's time stamp, each field holds exactly what was last
 * stored, or its default until then: null text (selectApp starts empty), false flags, zero ints,
 * -1 theme colours and a white text colour. Only getCloud_db_directory derives a result, switching
 * to GymConstants.chainName for the aggregate app, so its answer depends on setSelectApp having
 * been called first. Setters neither validate nor keep related fields in step, so the loader has
 * to set each value and its matching flag itself.
 */
package com.syterel.com.android.migym.Data.Info;

import android.graphics.Color;

import com.syterel.com.android.migym.Config.GymConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide holder of the chain's configuration: the build settings from the asset plist and
 * the chain features from the database. Every reader shares the one instance from getInstance.
 */
public class GymConfig {

    /**
     * Created on the first getInstance call and never replaced, so every reader sees writes made
     * through any other reference.
     */
    private static GymConfig gymConfig;
    /**
     * A dedicated lock, so the null check and the creation happen for one caller at a time and two
     * threads racing on the first call cannot each build an instance.
     */
    private static final Object sLock = new Object();

    /**
     * Build settings read from the asset plist (XMLPropertyListConfiguration). They are not in
     * the chain database.
     */
    private String selectApp = "";
    /**
     * Returned only when the app is not the aggregate one; getCloud_db_directory otherwise ignores
     * it.
     */
    private String cloud_db_directory;
    private String chain_ID;
    private String flurry_product_key;
    /**
     * Three separate components stored as given; nothing here combines them into brandColor or
     * checks their range, so brandColor has to be set on its own.
     */
    private int brand_color_red;
    private int brand_color_green;
    private int brand_color_blue;
    private String link_in_slider_label;
    private String link_in_slider_url;
    private String member_perks_label;
    private String member_perks_url;
    /**
     * Read back through isBrandTextColorWhite and set through a method named after the field
     * itself.
     */
    private boolean text_color_is_white;

    /**
     * Theme and brand colours. The theme colours start at -1, read as "not configured" (the text
     * colour's -1 is opaque white). The boolean flags tell whether a theme colour was configured.
     */
    private int theme_primary_color = -1;
    /**
     * Color.WHITE is the int -1 (every bit set, alpha included), so a theme colour configured as
     * opaque white equals the unset default; only the matching boolean flag separates the two.
     */
    private int theme_secondary_color = -1;
    private int theme_tertiary_color = -1;
    /**
     * Starts equal to the theme colours' -1, because Color.WHITE and -1 are the same int.
     */
    private int theme_text_color = Color.WHITE;
    /**
     * Each flag is set apart from its colour: theme_primary_color(int) leaves primaryColor
     * untouched, so loaders have to call setPrimaryColor as well, and the same holds for secondary
     * and tertiary.
     */
    private boolean primaryColor;
    private boolean secondaryColor;
    private boolean tertiaryColor;
    private boolean lightTheme;
    /**
     * Zero until setBrandColor runs, and as a colour int 0 is fully transparent black, so an unset
     * brand colour draws as nothing.
     */
    private int brandColor;

    /**
     * Chain features from the Chain_Features table (StartUpManager / DownloadandUnzipManager).
     */
    private String barcode_type;
    /**
     * Chain-feature values are stored as the given text; no comparison against known booking or
     * login kinds happens here.
     */
    private String booking_type;
    private String chain_name;
    private String default_screen;
    private String login_type;
    private String netpulse_brand_name;
    private String promotion_name;
    /**
     * Publish and subscribe keys are kept as plain strings in memory and handed out unchanged by
     * their getters.
     */
    private String pubnub_pub_key;
    private String pubnub_sub_key;
    private String weblink_image_url;
    private String weblink_label;
    private String weblink_target_url;
    /**
     * Feature flags start false, so any feature the loader does not set reads as disabled.
     */
    private boolean admin_notification_enabled;
    private boolean barcode_enabled;
    private boolean complimentary_class_enabled;
    private boolean feedback_enabled;
    private boolean feedback_flow_enabled;
    private boolean gamification_enabled;
    private boolean login_flow_enabled_on_download;
    private boolean netpulse_one_enabled;
    private boolean search_by_instructor_enabled;
    private boolean setting_schedule_home_enabled;
    private boolean toolbar_change_location_enabled;
    private boolean toolbar_day_select_enabled;
    private boolean toolbar_filter_enabled;
    private boolean toolbar_free_events_enabled;
    private boolean toolbar_schedule_home_enabled;
    private boolean validate_barcode_enabled;

    /**
     * Settings derived while the configuration is read.
     */
    private boolean corePower;
    /**
     * Derived settings are also plain stored flags; each stays false until the code that derives
     * it calls its setter.
     */
    private boolean homeTileEnabled;
    private boolean isMemberPerks;
    private boolean isMyYogaWorks;
    private boolean subcategoriesEnabled;
    private boolean myScheduleEnabled;
    private boolean myScheduleFreeClassFilterEnabled;
    private boolean newsInfoEnabled;
    private boolean onlyOneGym;
    private boolean outOfMarketEnabled;
    private boolean reciprocalPassEnabled;
    private boolean schedulesEnabled;
    private boolean travelPassEnabled;
    private boolean webLinkEnabled;

    /**
     * The current time and the download URL (set at run time), the text to share, and the tile and
     * weblink settings copied from the chain features.
     */
    private String dateNow;
    /**
     * Null until setDburlPath runs; getCloud_db_directory does not consult it.
     */
    private String dburlPath;
    private String shareMessage;
    /**
     * Tile layouts for in-market and out-of-market use are kept as opaque text and not parsed
     * here.
     */
    private String tileConfigForInMarket;
    private String tileConfigForOutOfMarket;
    private String tileLogoURL;
    private String weblinkMenuImageUrl;

    /**
     * Private, so getInstance is the only way to obtain a GymConfig.
     */
    private GymConfig() {
        // Until a download manager sets it, "now" is the time the configuration was created, in
        // the database's "yyyy-MM-dd HH:mm" form.
        dateNow = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
    }

    /**
     * The first call builds the instance; every later call finds the field set and returns the
     * same object.
     */
    public static GymConfig getInstance() {
        synchronized (sLock) {
            if (gymConfig == null) {
                gymConfig = new GymConfig();
            }
        }
        return gymConfig;
    }

    public String getSelectApp() {
        return selectApp;
    }

    /**
     * Changing this switches getCloud_db_directory between the plist directory and
     * GymConstants.chainName on its next call.
     */
    public void setSelectApp(String selectApp) {
        this.selectApp = selectApp;
    }

    /**
     * The aggregate app's plist names no directory: its chain is the one picked and downloaded,
     * GymConstants.chainName.
     */
    public String getCloud_db_directory() {
        // The constant is on the left, so a null selectApp gives false rather than an exception;
        // with the default empty string the plist value is returned. GymConstants.chainName is
        // read at each call, so a later change to it shows up here.
        return GymConstants.AggregateApp.equals(selectApp) ? GymConstants.chainName : cloud_db_directory;
    }

    public void setCloud_db_directory(String cloud_db_directory) {
        this.cloud_db_directory = cloud_db_directory;
    }

    public String getChain_ID() {
        return chain_ID;
    }

    public void setChain_ID(String chain_ID) {
        this.chain_ID = chain_ID;
    }

    public String getFlurry_product_key() {
        return flurry_product_key;
    }

    public void setFlurry_product_key(String flurry_product_key) {
        this.flurry_product_key = flurry_product_key;
    }

    /**
     * Returns 0 until set, as do the green and blue components.
     */
    public int getBrand_color_red() {
        return brand_color_red;
    }

    /**
     * Accepts any int; no clamping to a colour channel range happens here.
     */
    public void setBrand_color_red(int brand_color_red) {
        this.brand_color_red = brand_color_red;
    }

    public int getBrand_color_green() {
        return brand_color_green;
    }

    public void setBrand_color_green(int brand_color_green) {
        this.brand_color_green = brand_color_green;
    }

    public int getBrand_color_blue() {
        return brand_color_blue;
    }

    public void setBrand_color_blue(int brand_color_blue) {
        this.brand_color_blue = brand_color_blue;
    }

    public String getLink_in_slider_label() {
        return link_in_slider_label;
    }

    public void setLink_in_slider_label(String link_in_slider_label) {
        this.link_in_slider_label = link_in_slider_label;
    }

    public String getLink_in_slider_url() {
        return link_in_slider_url;
    }

    public void setLink_in_slider_url(String link_in_slider_url) {
        this.link_in_slider_url = link_in_slider_url;
    }

    public String getMember_perks_label() {
        return member_perks_label;
    }

    public void setMember_perks_label(String member_perks_label) {
        this.member_perks_label = member_perks_label;
    }

    public String getMember_perks_url() {
        return member_perks_url;
    }

    public void setMember_perks_url(String member_perks_url) {
        this.member_perks_url = member_perks_url;
    }

    public boolean isBrandTextColorWhite() {
        return text_color_is_white;
    }

    /**
     * Set through a method named after the field, like the other plist and chain-feature setters,
     * rather than a set-prefixed one.
     */
    public void text_color_is_white(boolean text_color_is_white) {
        this.text_color_is_white = text_color_is_white;
    }

    public int getTheme_primary_color() {
        return theme_primary_color;
    }

    /**
     * Stores the int unchecked; passing -1 puts the colour back to its unset default.
     */
    public void theme_primary_color(int theme_primary_color) {
        this.theme_primary_color = theme_primary_color;
    }

    public int getTheme_secondary_color() {
        return theme_secondary_color;
    }

    public void theme_secondary_color(int theme_secondary_color) {
        this.theme_secondary_color = theme_secondary_color;
    }

    public int getTheme_tertiary_color() {
        return theme_tertiary_color;
    }

    public void theme_tertiary_color(int theme_tertiary_color) {
        this.theme_tertiary_color = theme_tertiary_color;
    }

    public int getTheme_text_color() {
        return theme_text_color;
    }

    public void theme_text_color(int theme_text_color) {
        this.theme_text_color = theme_text_color;
    }

    public boolean isPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(boolean primaryColor) {
        this.primaryColor = primaryColor;
    }

    public boolean isSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(boolean secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public boolean isTertiaryColor() {
        return tertiaryColor;
    }

    public void setTertiaryColor(boolean tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }

    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
    }

    public int getBrandColor() {
        return brandColor;
    }

    public void setBrandColor(int brandColor) {
        this.brandColor = brandColor;
    }

    public String getBarcode_type() {
        return barcode_type;
    }

    /**
     * Stores the text unchanged; null is allowed and comes back as null from getBarcode_type.
     */
    public void barcode_type(String barcode_type) {
        this.barcode_type = barcode_type;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void booking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public String getChain_name() {
        return chain_name;
    }

    public void chain_name(String chain_name) {
        this.chain_name = chain_name;
    }

    public String getDefault_screen() {
        return default_screen;
    }

    /**
     * Kept as text; which screen it names is decided by its readers, not here.
     */
    public void default_screen(String default_screen) {
        this.default_screen = default_screen;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void login_type(String login_type) {
        this.login_type = login_type;
    }

    public String getNetpulse_brand_name() {
        return netpulse_brand_name;
    }

    public void netpulse_brand_name(String netpulse_brand_name) {
        this.netpulse_brand_name = netpulse_brand_name;
    }

    public String getPromotion_name() {
        return promotion_name;
    }

    public void promotion_name(String promotion_name) {
        this.promotion_name = promotion_name;
    }

    public String getPubnub_pub_key() {
        return pubnub_pub_key;
    }

    public void pubnub_pub_key(String pubnub_pub_key) {
        this.pubnub_pub_key = pubnub_pub_key;
    }

    public String getPubnub_sub_key() {
        return pubnub_sub_key;
    }

    public void pubnub_sub_key(String pubnub_sub_key) {
        this.pubnub_sub_key = pubnub_sub_key;
    }

    public String getWeblink_image_url() {
        return weblink_image_url;
    }

    public void weblink_image_url(String weblink_image_url) {
        this.weblink_image_url = weblink_image_url;
    }

    public String getWeblink_label() {
        return weblink_label;
    }

    public void weblink_label(String weblink_label) {
        this.weblink_label = weblink_label;
    }

    public String getWeblink_target_url() {
        return weblink_target_url;
    }

    public void weblink_target_url(String weblink_target_url) {
        this.weblink_target_url = weblink_target_url;
    }

    public void admin_notification_enabled(boolean admin_notification_enabled) {
        this.admin_notification_enabled = admin_notification_enabled;
    }

    public boolean isBarcode_enabled() {
        return barcode_enabled;
    }

    public void barcode_enabled(boolean barcode_enabled) {
        this.barcode_enabled = barcode_enabled;
    }

    public void complimentary_class_enabled(boolean complimentary_class_enabled) {
        this.complimentary_class_enabled = complimentary_class_enabled;
    }

    public void feedback_enabled(boolean feedback_enabled) {
        this.feedback_enabled = feedback_enabled;
    }

    public boolean isFeedback_flow_enabled() {
        return feedback_flow_enabled;
    }

    public void feedback_flow_enabled(boolean feedback_flow_enabled) {
        this.feedback_flow_enabled = feedback_flow_enabled;
    }

    public boolean isGamification_enabled() {
        return gamification_enabled;
    }

    public void gamification_enabled(boolean gamification_enabled) {
        this.gamification_enabled = gamification_enabled;
    }

    public boolean isLogin_flow_enabled_on_download() {
        return login_flow_enabled_on_download;
    }

    public void login_flow_enabled_on_download(boolean login_flow_enabled_on_download) {
        this.login_flow_enabled_on_download = login_flow_enabled_on_download;
    }

    public void netpulse_one_enabled(boolean netpulse_one_enabled) {
        this.netpulse_one_enabled = netpulse_one_enabled;
    }

    public boolean isSearch_by_instructor_enabled() {
        return search_by_instructor_enabled;
    }

    public void search_by_instructor_enabled(boolean search_by_instructor_enabled) {
        this.search_by_instructor_enabled = search_by_instructor_enabled;
    }

    public void setting_schedule_home_enabled(boolean setting_schedule_home_enabled) {
        this.setting_schedule_home_enabled = setting_schedule_home_enabled;
    }

    public boolean isToolbar_change_location_enabled() {
        return toolbar_change_location_enabled;
    }

    public void toolbar_change_location_enabled(boolean toolbar_change_location_enabled) {
        this.toolbar_change_location_enabled = toolbar_change_location_enabled;
    }

    public boolean isToolbar_day_select_enabled() {
        return toolbar_day_select_enabled;
    }

    public void toolbar_day_select_enabled(boolean toolbar_day_select_enabled) {
        this.toolbar_day_select_enabled = toolbar_day_select_enabled;
    }

    public boolean isToolbar_filter_enabled() {
        return toolbar_filter_enabled;
    }

    public void toolbar_filter_enabled(boolean toolbar_filter_enabled) {
        this.toolbar_filter_enabled = toolbar_filter_enabled;
    }

    public boolean isToolbar_free_events_enabled() {
        return toolbar_free_events_enabled;
    }

    public void toolbar_free_events_enabled(boolean toolbar_free_events_enabled) {
        this.toolbar_free_events_enabled = toolbar_free_events_enabled;
    }

    public boolean isToolbar_schedule_home_enabled() {
        return toolbar_schedule_home_enabled;
    }

    public void toolbar_schedule_home_enabled(boolean toolbar_schedule_home_enabled) {
        this.toolbar_schedule_home_enabled = toolbar_schedule_home_enabled;
    }

    /**
     * Named isValidate_barcode but backed by validate_barcode_enabled, which is set through
     * validate_barcode_enabled(boolean).
     */
    public boolean isValidate_barcode() {
        return validate_barcode_enabled;
    }

    public void validate_barcode_enabled(boolean validate_barcode_enabled) {
        this.validate_barcode_enabled = validate_barcode_enabled;
    }

    public boolean isCorePower() {
        return corePower;
    }

    public void setCorePower(boolean corePower) {
        this.corePower = corePower;
    }

    public boolean isHomeTileEnabled() {
        return homeTileEnabled;
    }

    public void setHomeTileEnabled(boolean homeTileEnabled) {
        this.homeTileEnabled = homeTileEnabled;
    }

    public void setIsMemberPerks(boolean isMemberPerks) {
        this.isMemberPerks = isMemberPerks;
    }

    /**
     * A get-prefixed getter on a boolean, paired with setIsMyYogaWorks.
     */
    public boolean getIsMyYogaWorks() {
        return isMyYogaWorks;
    }

    public void setIsMyYogaWorks(boolean isMyYogaWorks) {
        this.isMyYogaWorks = isMyYogaWorks;
    }

    public boolean isSubcategoriesEnabled() {
        return subcategoriesEnabled;
    }

    public void setIsSubcategoriesEnabled(boolean subcategoriesEnabled) {
        this.subcategoriesEnabled = subcategoriesEnabled;
    }

    public boolean isMyScheduleEnabled() {
        return myScheduleEnabled;
    }

    public void setMyScheduleEnabled(boolean myScheduleEnabled) {
        this.myScheduleEnabled = myScheduleEnabled;
    }

    public boolean isMyScheduleFreeClassFilterEnabled() {
        return myScheduleFreeClassFilterEnabled;
    }

    public void setMyScheduleFreeClassFilterEnabled(boolean myScheduleFreeClassFilterEnabled) {
        this.myScheduleFreeClassFilterEnabled = myScheduleFreeClassFilterEnabled;
    }

    public void setNewsInfoEnabled(boolean newsInfoEnabled) {
        this.newsInfoEnabled = newsInfoEnabled;
    }

    public boolean isOnlyOneGym() {
        return onlyOneGym;
    }

    /**
     * Set by whatever derives it; this class does not count gyms itself.
     */
    public void setOnlyOneGym(boolean onlyOneGym) {
        this.onlyOneGym = onlyOneGym;
    }

    public boolean isOutOfMarketEnabled() {
        return outOfMarketEnabled;
    }

    public void setOutOfMarketEnabled(boolean outOfMarketEnabled) {
        this.outOfMarketEnabled = outOfMarketEnabled;
    }

    public boolean isReciprocalPassEnabled() {
        return reciprocalPassEnabled;
    }

    public void setReciprocalPassEnabled(boolean reciprocalPassEnabled) {
        this.reciprocalPassEnabled = reciprocalPassEnabled;
    }

    public boolean isSchedulesEnabled() {
        return schedulesEnabled;
    }

    public void setSchedulesEnabled(boolean schedulesEnabled) {
        this.schedulesEnabled = schedulesEnabled;
    }

    public void setTravelPassEnabled(boolean travelPassEnabled) {
        this.travelPassEnabled = travelPassEnabled;
    }

    public void setWebLinkEnabled(boolean webLinkEnabled) {
        this.webLinkEnabled = webLinkEnabled;
    }

    /**
     * The value is captured once when the instance is built and does not advance; it stays at that
     * moment until setDateNow replaces it, even across midnight in a long-lived process. Because
     * every part of yyyy-MM-dd HH:mm is zero-padded and ordered from year down to minute, such
     * texts compare as strings in time order, so 09:05 sorts before 10:00 on the same day.
     */
    public String getDateNow() {
        return dateNow;
    }

    /**
     * Keeps whatever text is passed without checking its form; readers that compare it with
     * yyyy-MM-dd HH:mm values rely on the same layout being used.
     */
    public void setDateNow(String dateNow) {
        this.dateNow = dateNow;
    }

    public String getDburlPath() {
        return dburlPath;
    }

    /**
     * Stored as given; nothing here builds or validates the URL.
     */
    public void setDburlPath(String dburlPath) {
        this.dburlPath = dburlPath;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getTileConfigForInMarket() {
        return tileConfigForInMarket;
    }

    public void setTileConfigForInMarket(String tileConfigForInMarket) {
        this.tileConfigForInMarket = tileConfigForInMarket;
    }

    public String getTileConfigForOutOfMarket() {
        return tileConfigForOutOfMarket;
    }

    public void setTileConfigForOutOfMarket(String tileConfigForOutOfMarket) {
        this.tileConfigForOutOfMarket = tileConfigForOutOfMarket;
    }

    public String getTileLogoURL() {
        return tileLogoURL;
    }

    public void setTileLogoURL(String tileLogoURL) {
        this.tileLogoURL = tileLogoURL;
    }

    /**
     * Kept apart from weblink_image_url; setting one does not change the other.
     */
    public void setWeblinkMenuImageUrl(String weblinkMenuImageUrl) {
        this.weblinkMenuImageUrl = weblinkMenuImageUrl;
    }

}
