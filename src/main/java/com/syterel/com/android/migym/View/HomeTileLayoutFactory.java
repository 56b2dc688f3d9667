/*
 * Builds the home screen's three-column GridLayout of tiles from one of three sources: a
 * comma-separated configuration string such as promo(1-2), a caller-supplied tile list, or one of
 * two built-in default lists for in-market and out-of-market users. Every tile is described by a
 * string map holding a numeric tile type, a block height and a block width. The public layout
 * methods pick the list and set the tile dimensions for a home or non-home grid. They then pass
 * the list through the Promo/DayPass override flags, and layoutFromTileList counts rows, creates
 * each tile view through tileForEnum and places it with span-based LayoutParams. Screen size and
 * density-scaled pixel values are measured once in the constructor and kept in instance fields
 * that every later layout call reads and partly overwrites.
 */
package com.syterel.com.android.migym.View;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.GridLayout;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.HomeScreenImages;
import com.syterel.com.android.migym.View.tiles.AbstractTile;
import com.syterel.com.android.migym.View.tiles.AbstractTile.TileType;
import com.syterel.com.android.migym.View.tiles.BlankTile;
import com.syterel.com.android.migym.View.tiles.BookItTile;
import com.syterel.com.android.migym.View.tiles.ChangeLocationTile;
import com.syterel.com.android.migym.View.tiles.CheckInTile;
import com.syterel.com.android.migym.View.tiles.ContactUsTile;
import com.syterel.com.android.migym.View.tiles.DayPassTile;
import com.syterel.com.android.migym.View.tiles.FacebookTile;
import com.syterel.com.android.migym.View.tiles.FeedbackTile;
import com.syterel.com.android.migym.View.tiles.FitFriendsTile;
import com.syterel.com.android.migym.View.tiles.FreeTrialTile;
import com.syterel.com.android.migym.View.tiles.GiveRewardTile;
import com.syterel.com.android.migym.View.tiles.HomeScreenImageTile;
import com.syterel.com.android.migym.View.tiles.ImageTile;
import com.syterel.com.android.migym.View.tiles.LogoTile;
import com.syterel.com.android.migym.View.tiles.MemberCardTile;
import com.syterel.com.android.migym.View.tiles.MotivationTile;
import com.syterel.com.android.migym.View.tiles.MyScheduleTile;
import com.syterel.com.android.migym.View.tiles.MyYogaWorksTile;
import com.syterel.com.android.migym.View.tiles.NewsInfoTile;
import com.syterel.com.android.migym.View.tiles.NotificationTile;
import com.syterel.com.android.migym.View.tiles.PromoTile;
import com.syterel.com.android.migym.View.tiles.QRScannerTile;
import com.syterel.com.android.migym.View.tiles.ReciprocalPassTile;
import com.syterel.com.android.migym.View.tiles.RewardTile;
import com.syterel.com.android.migym.View.tiles.ScheduleTile;
import com.syterel.com.android.migym.View.tiles.TwitterTile;
import com.syterel.com.android.migym.View.tiles.WebLinkTile;
import com.syterel.com.android.migym.View.tiles.YoutubeTile;
import com.syterel.com.migym.memberme.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-instance measurement state (size, tile widths, tileHeight, tilePadding) and two
 * override flags, so one instance should be configured and then asked for layouts; each layout
 * call recomputes the widths and heights before placing tiles.
 */
public class HomeTileLayoutFactory{
    /**
     * In dp; only used, multiplied by display density, when the stored action bar height is below
     * 1.
     */
    private static final int DEFAULT_ACTION_BAR_HEIGHT = 48;

    /**
     * Keys shared by every tile entry map; all values are strings, so the tile type is stored as
     * its number in text form and parsed back during layout.
     */
    private static String KEY_TILE_TYPE = "tileType";
    private static String KEY_BLOCK_WIDTH = "tileWidth";
    private static String KEY_BLOCK_HEIGHT = "tileHeight";

    /**
     * Names accepted in configuration strings, compared ignoring case by
     * tileTypeAsIntFromConfigString; ihrsa and daypass both resolve to the DayPass type.
     */
    private static String ID_DAYPASS = "daypass";
    private static String ID_IHRSA = "ihrsa";
    private static String ID_LOGO = "logo";
    private static String ID_PROMO = "promo";
    private static String ID_SCHEDULE = "schedule";
    private static String ID_MOTIVATION = "motivation";

    private static String ID_WEBLINK = "weblink";

    private static String ID_YOUTUBE = "youtube";
    private static String ID_FITFRIENDS = "fitfriends";
    private static String ID_MEMBERCARD = "membercard";
    private static String ID_CHECKIN = "checkin";
    private static String ID_QRSCANNER = "qrscanner";
    private static String ID_NOTIFICATION = "notification";
    private static String ID_FACEBOOK = "facebook";
    private static String ID_TWITTER = "twitter";
    private static String ID_BOOKIT = "bookit";
    private static String ID_RECIPROCALPASS = "reciprocalpass";
    private static String ID_CHANGELOCATION = "changelocation";
    private static String ID_FREETRIAL = "freetrial";
    private static String ID_CONTACTUS = "contactus";
    private static String ID_FEEDBACK = "feedback";
    private static String ID_MYSCHEDULE = "myschedule";
    private static String ID_REWARD = "rewards";
    private static String ID_MYYOGAWORKS = "myyogaworks";
    private static String ID_GIVEREWARD = "givereward";
    private static String ID_HOMESCREENIMAGE = "gallery";
    private static String ID_BLANKTILE = "blank";
    private static String ID_NEWSANDINFOTILE = "newsandinfo";
    private static String ID_IMAGETILE = "image";

    /**
     * Both values are in dp: TILE_PADDING becomes the per-side margin of non-home tiles,
     * TILE_EXTRA_TRIM is subtracted from non-home tile widths.
     */
    private static int TILE_PADDING = 2;
    private static int TILE_EXTRA_TRIM = 6;

    /**
     * Fractions of the usable screen height given to one row; used for tileHeight and for the
     * height of one-row tiles.
     */
    private static float ROW_HEIGHT_MODIFIER_GREATER_THAN_5 = .185f;
    private static float ROW_HEIGHT_MODIFIER_EQUAL_LESS_THAN_5 = .185f;

    /**
     * Pixel widths for tiles spanning one, two or three columns, plus the base row height used for
     * taller tiles; all reset by setTileDimensionsForWindow before each layout.
     */
    private int smallTileWidth, mediumTileWidth, largeTileWidth, tileHeight;
    /**
     * Density-scaled pixels from the constructor; tilePadding is reassigned for every tile in
     * layoutFromTileList, so its constructor value only matters until the first layout.
     */
    private int tilePadding, extraSideTrim;

    /**
     * Screen width in x and screen height minus the action bar in y, measured once at construction
     * and not refreshed on rotation.
     */
    private Point size;


    /**
     * Fallback layouts used when no usable configuration is given; they are wrapped unmodifiable,
     * so replaceTilesForOverrideFlags must copy before swapping entries.
     */
    private static List<Map<String, String>> defaultInMarket, defaultOutOfMarket;
    String testStringAway = "promo(1-2),myschedule(1-3),changelocation(1-2),contactus(1-1),qrscanner(1-1),youtube(1-2),facebook(1-1),youtube(1-2),facebook(1-3),youtube(1-2)";
    String testStringNear = "promo(1-2),myschedule(1-3),changelocation(1-2),contactus(1-1),qrscanner(1-1),youtube(1-2),facebook(1-1),youtube(1-2),facebook(1-3),youtube(1-2)";

    static{
        // Default in-market layout. Widths 1,2 | 1,2 | 3 | 1,2 | 3 fill five full rows of three
        // columns, each row one block high.
        List<Map<String, String>> nearList = new ArrayList<Map<String, String>>();
        {
            Map<String, String> tileOne = new HashMap<String, String>();
            tileOne.put(KEY_TILE_TYPE, "" + TileType.MemberCard.getInt());
            tileOne.put(KEY_BLOCK_WIDTH, "1");
            tileOne.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileOne);
        }
        {
            Map<String, String> tileTwo = new HashMap<String, String>();
            tileTwo.put(KEY_TILE_TYPE, "" + TileType.CheckIn.getInt());
            tileTwo.put(KEY_BLOCK_WIDTH, "2");
            tileTwo.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileTwo);
        }
        {
            Map<String, String> tileThree = new HashMap<String, String>();
            tileThree.put(KEY_TILE_TYPE, "" + TileType.Logo.getInt());
            tileThree.put(KEY_BLOCK_WIDTH, "1");
            tileThree.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileThree);
        }
        {
            Map<String, String> tileFour = new HashMap<String, String>();
            tileFour.put(KEY_TILE_TYPE, "" + TileType.Promo.getInt());
            tileFour.put(KEY_BLOCK_WIDTH, "2");
            tileFour.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileFour);
        }
        {
            Map<String, String> tileFive = new HashMap<String, String>();
            tileFive.put(KEY_TILE_TYPE, "" + TileType.Schedule.getInt());
            tileFive.put(KEY_BLOCK_WIDTH, "3");
            tileFive.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileFive);
        }
        {
            Map<String, String> tileSix = new HashMap<String, String>();
            tileSix.put(KEY_TILE_TYPE, "" + TileType.QRScanner.getInt());
            tileSix.put(KEY_BLOCK_WIDTH, "1");
            tileSix.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileSix);
        }
        {
            Map<String, String> tileSeven = new HashMap<String, String>();
            tileSeven.put(KEY_TILE_TYPE, "" + TileType.Youtube.getInt());
            tileSeven.put(KEY_BLOCK_WIDTH, "2");
            tileSeven.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileSeven);
        }
        {
            Map<String, String> tileEight = new HashMap<String, String>();
            tileEight.put(KEY_TILE_TYPE, "" + TileType.FitFriends.getInt());
            tileEight.put(KEY_BLOCK_WIDTH, "3");
            tileEight.put(KEY_BLOCK_HEIGHT, "1");
            nearList.add(tileEight);
        }
        // Wrapping makes set or add on this list throw UnsupportedOperationException, which
        // protects the shared default from per-instance overrides.
        defaultInMarket = Collections.unmodifiableList(nearList);

        // Default out-of-market layout. Widths 3 | 1,2 | 3 | 1,2 | 3 also give five full rows.
        List<Map<String, String>> awayList = new ArrayList<Map<String, String>>();
        {
            Map<String, String> nearMeTileOne = new HashMap<String, String>();
            nearMeTileOne.put(KEY_TILE_TYPE, "" + TileType.DayPass.getInt());
            nearMeTileOne.put(KEY_BLOCK_WIDTH, "3");
            nearMeTileOne.put(KEY_BLOCK_HEIGHT, "1");
            awayList.add(nearMeTileOne);
        }
        {
            Map<String, String> nearMeTileTwo = new HashMap<String, String>();
            nearMeTileTwo.put(KEY_TILE_TYPE, "" + TileType.Logo.getInt());
            nearMeTileTwo.put(KEY_BLOCK_WIDTH, "1");
            nearMeTileTwo.put(KEY_BLOCK_HEIGHT, "1");
            awayList.add(nearMeTileTwo);
        }

        {
            Map<String, String> nearMeTileThree = new HashMap<String, String>();
            nearMeTileThree.put(KEY_TILE_TYPE, "" + TileType.Promo.getInt());
            nearMeTileThree.put(KEY_BLOCK_WIDTH, "2");
            nearMeTileThree.put(KEY_BLOCK_HEIGHT, "1");
            awayList.add(nearMeTileThree);
        }

        {
            Map<String, String> nearMeTileFour = new HashMap<String, String>();
            nearMeTileFour.put(KEY_TILE_TYPE, "" + TileType.Motivation.getInt());
            nearMeTileFour.put(KEY_BLOCK_WIDTH, "3");
            nearMeTileFour.put(KEY_BLOCK_HEIGHT, "1");
            awayList.add(nearMeTileFour);
        }
        {
            Map<String, String> nearMeTileFive = new HashMap<String, String>();
            nearMeTileFive.put(KEY_TILE_TYPE, "" + TileType.Facebook.getInt());
            nearMeTileFive.put(KEY_BLOCK_WIDTH, "1");
            nearMeTileFive.put(KEY_BLOCK_HEIGHT, "1");
            awayList.add(nearMeTileFive);
        }

        {
            Map<String, String> nearMeTileSix = new HashMap<String, String>();
            nearMeTileSix.put(KEY_TILE_TYPE, "" + TileType.Youtube.getInt());
            nearMeTileSix.put(KEY_BLOCK_WIDTH, "2");
            nearMeTileSix.put(KEY_BLOCK_HEIGHT, "1");
            awayList.add(nearMeTileSix);
        }
        {
            Map<String, String> nearMeTileSeven = new HashMap<String, String>();
            nearMeTileSeven.put(KEY_TILE_TYPE, "" + TileType.FitFriends.getInt());
            nearMeTileSeven.put(KEY_BLOCK_WIDTH, "3");
            nearMeTileSeven.put(KEY_BLOCK_HEIGHT, "1");
            awayList.add(nearMeTileSeven);
        }
        defaultOutOfMarket = Collections.unmodifiableList(awayList);

    }



    /**
     * Measurement has to happen here because every layout method reads size, tilePadding and
     * extraSideTrim.
     */
    public HomeTileLayoutFactory(Context context){
        calculateMeasurementsForLayouts(context);
    }

    /**
     * Parses entries of the form name(height-width) separated by commas into tile maps. Unknown
     * names are dropped, and the image tile can be dropped depending on a preference. Returns null
     * when an entry's size cannot be split into two parts, which makes callers fall back to a
     * default list.
     */
    private static List<Map<String, String>> tileListFromConfigurationString(Context context, String configString){
        Log.i(HomeTileLayoutFactory.class.getName(), "Configuration String: " + configString);
        // Removing all whitespace first lets "promo (1 - 2)" parse the same as "promo(1-2)".
        configString = configString.replaceAll("\\s+", "");

        List<Map<String, String>> tileList = new ArrayList<Map<String, String>>();
        String[] configArray = configString.split(",");
        // Callers treat a null result as "use the default list", not as an empty layout.
        if(configArray.length < 1) tileList = null;
        else{
            String config, tileString, tileSizeString;
            for(int i = 0; i < configArray.length; i++){
                config = configArray[i];
                // An entry without '(' makes indexOf return -1 and substring throw
                // StringIndexOutOfBoundsException, which this method does not catch; only the
                // two-argument out-of-market caller catches it.
                tileString = config.substring(0, config.indexOf('('));
                Integer tileType = tileTypeAsIntFromConfigString(tileString);
                // Unrecognised names are skipped, so "foo(1-1),logo(1-1)" yields just the logo
                // tile.
                if(tileType == -1)continue;

                // Image tile 24 is skipped when the home image tile uses long press
                if(Preferences.isHomeImageTileLongPress(context) && tileType == 24) continue;

                // Takes everything between the first '(' and the last character, assuming the
                // entry ends with ')'; for "promo(1-2)" this gives "1-2".
                tileSizeString = config.substring(config.indexOf('(') + 1, config.length() - 1);
                String[] tileSize = tileSizeString.split("-");
                {
                    Map<String, String> tile = new HashMap<String, String>();
                    tile.put(KEY_TILE_TYPE, "" + tileType);
                    try{
                        // The first number is the height and the second the width, so
                        // "schedule(1-3)" is one block high and three columns wide. "promo(2)" has
                        // no second part, so the index lookup throws and the whole list becomes
                        // null.
                        tile.put(KEY_BLOCK_HEIGHT, tileSize[0]);
                        tile.put(KEY_BLOCK_WIDTH, tileSize[1]);
                    }catch(Exception e){
                        return null;
                    }
                    tileList.add(tile);
                }
            }
        }
        return tileList;
    }

    /**
     * Case-insensitive lookup from a configuration name to the TileType number; for example
     * "YouTube" and "youtube" give the same type.
     */
    private static Integer tileTypeAsIntFromConfigString(String tileConfig){
        if(tileConfig.equalsIgnoreCase(ID_BOOKIT)) return TileType.BookIt.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_IHRSA)) return TileType.DayPass.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_DAYPASS)) return TileType.DayPass.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_FITFRIENDS)) return TileType.FitFriends.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_CHECKIN)) return TileType.CheckIn.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_LOGO)) return TileType.Logo.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_MEMBERCARD)) return TileType.MemberCard.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_MOTIVATION)) return TileType.Motivation.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_PROMO)) return TileType.Promo.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_QRSCANNER)) return TileType.QRScanner.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_SCHEDULE)) return TileType.Schedule.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_WEBLINK)) return TileType.WebLink.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_YOUTUBE)) return TileType.Youtube.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_NOTIFICATION)) return TileType.Notification.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_TWITTER)) return TileType.Twitter.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_FACEBOOK)) return TileType.Facebook.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_RECIPROCALPASS)) return TileType.ReciprocalPass.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_FREETRIAL)) return TileType.FreeTrial.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_CONTACTUS)) return TileType.ContactUs.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_FEEDBACK)) return TileType.Feedback.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_MYSCHEDULE)) return TileType.MySchedule.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_CHANGELOCATION)) return TileType.ChangeLocation.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_REWARD)) return TileType.Reward.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_MYYOGAWORKS)) return TileType.MyYogaWorks.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_GIVEREWARD)) return TileType.GiveReward.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_HOMESCREENIMAGE)) return TileType.HomeScreenImage.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_BLANKTILE)) return TileType.Blank.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_NEWSANDINFOTILE)) return TileType.NewsInfoTile.getInt();
        else if(tileConfig.equalsIgnoreCase(ID_IMAGETILE)) return TileType.Image.getInt();

        // -1 marks an unknown name; tileListFromConfigurationString skips such entries.
        return -1;
    }


    /**
     * Creates a tile view from its type alone, for builds that do not pass the entry map. Returns
     * null for types that are disabled or have no content, and layoutFromTileList skips a null
     * tile without using its columns.
     */
    private static AbstractTile tileForEnum(Context context, TileType type, int colSpan) throws ParseException{
        AbstractTile tile = null;

        switch(type){
            case BookIt:
                tile = new BookItTile(context);
                break;
            case CheckIn:
                tile = CheckInTile.newInstance(context, colSpan);
                break;
            case DayPass:
                tile = new DayPassTile(context);
                break;
            case Facebook:
                tile = new FacebookTile(context);
                break;
            case FitFriends:
                tile = new FitFriendsTile(context);
                break;
            case Logo:
                tile = new LogoTile(context);
                break;
            case MemberCard:
                tile = new MemberCardTile(context);
                break;
            case Motivation:
                // The layout resource is chosen by comparing the configured cloud directory with
                // GymConstants.CORE_POWER_YOGA, ignoring case; Schedule and MySchedule below do
                // the same.
                if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory())){
                    tile = new MotivationTile(context, R.layout.tile_motivation_steadystate_corepoweryoga);
                }else{
                    tile = new MotivationTile(context, R.layout.tile_motivation_steadystate);
                }
                break;
            case Notification:
                tile = new NotificationTile(context);
                break;
            case Promo:
                tile = new PromoTile(context);
                break;
            case QRScanner:
                tile = new QRScannerTile(context);
                break;
            case ReciprocalPass:
                tile = new ReciprocalPassTile(context);
                break;
            case Schedule:
                // With schedules turned off the tile stays null and the schedule entry disappears
                // from the grid.
                if(GymConfig.getInstance().isSchedulesEnabled()){
                    if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory())){
                        tile = new ScheduleTile(context, R.layout.tile_schedule_steadystate_corepower_yoga);
                    }else{
                        tile = new ScheduleTile(context, R.layout.tile_schedule_steadystate);
                    }
                }
                break;
            case Twitter:
                tile = new TwitterTile(context);
                break;
            case WebLink:
                tile = new WebLinkTile(context);
                break;
            case Youtube:
                tile = YoutubeTile.newInstance(context, colSpan);
                break;
            case ChangeLocation:
                tile = ChangeLocationTile.newInstance(context);
                break;
            case FreeTrial:
                tile = new FreeTrialTile(context);
                break;
            case ContactUs:
                tile = ContactUsTile.newInstance(context, colSpan);
                break;
            case Feedback:
                tile = new FeedbackTile(context);
                break;
            case MySchedule:
                if(GymConfig.getInstance().isSchedulesEnabled()){
                    if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance().getCloud_db_directory())){
                        tile = new MyScheduleTile(context, R.layout.tile_myschedule_steadystate_corepower_yoga);
                    }else{
                        tile = new MyScheduleTile(context, R.layout.tile_myschedule_steadystate);
                    }
                }
                break;
            case Reward:
                tile = new RewardTile(context);
                break;
            case MyYogaWorks:
                tile = new MyYogaWorksTile(context);
                break;
            case GiveReward:
                tile = new GiveRewardTile(context);
                break;
            case HomeScreenImage:
                // The image tile is created only when at least one stored home screen image
                // exists; otherwise it stays null and is skipped.
                List<HomeScreenImages> homeScreenImages = GymManager.getInstance(context).readHomeScreenImages();
                if(homeScreenImages.size() > 0) tile = new HomeScreenImageTile(context);
                break;
            case Blank:
                tile = new BlankTile(context);
                break;
            case NewsInfoTile:
                tile = new NewsInfoTile(context);
                break;
            case Image:
                tile = new ImageTile(context);
                break;
            // Any type without a case yields null, so it takes no grid cell.
            default:
                break;
        }
        return tile;
    }

    /**
     * Same mapping as the other overload, but most tiles also receive the entry map so they can
     * read extra keys from it. The layout-resource choice for Motivation, Schedule and MySchedule
     * is left to the tile classes here.
     */
    private static AbstractTile tileForEnum(Context context, TileType type, int colSpan, Map<String, String> tileEntry) throws ParseException{
        AbstractTile tile = null;

        switch(type){
            case BookIt:
                tile = new BookItTile(context, tileEntry);
                break;
            case CheckIn:
                tile = CheckInTile.newInstance(context, colSpan, tileEntry);
                break;
            case DayPass:
                tile = new DayPassTile(context, tileEntry);
                break;
            case Facebook:
                tile = new FacebookTile(context, tileEntry);
                break;
            case FitFriends:
                tile = new FitFriendsTile(context, tileEntry);
                break;
            case Logo:
                tile = new LogoTile(context, tileEntry);
                break;
            case MemberCard:
                tile = new MemberCardTile(context, tileEntry);
                break;
            case Motivation:
                tile = new MotivationTile(context, tileEntry);
                break;
            case Notification:
                tile = new NotificationTile(context, tileEntry);
                break;
            case Promo:
                tile = new PromoTile(context, tileEntry);
                break;
            case QRScanner:
                tile = new QRScannerTile(context, tileEntry);
                break;
            case ReciprocalPass:
                tile = new ReciprocalPassTile(context, tileEntry);
                break;
            case Schedule:
                // Schedule and MySchedule still depend on the schedules-enabled setting in this
                // overload.
                if(GymConfig.getInstance().isSchedulesEnabled()) tile = new ScheduleTile(context, tileEntry);
                break;
            case Twitter:
                tile = new TwitterTile(context, tileEntry);
                break;
            case WebLink:
                tile = new WebLinkTile(context, tileEntry);
                break;
            case Youtube:
                tile = YoutubeTile.newInstance(context, colSpan, tileEntry);
                break;
            case ChangeLocation:
                tile = ChangeLocationTile.newInstance(context, tileEntry);
                break;
            case FreeTrial:
                tile = new FreeTrialTile(context, tileEntry);
                break;
            case ContactUs:
                tile = ContactUsTile.newInstance(context, colSpan, tileEntry);
                break;
            case Feedback:
                tile = new FeedbackTile(context, tileEntry);
                break;
            case MySchedule:
                if(GymConfig.getInstance().isSchedulesEnabled()) tile = new MyScheduleTile(context, tileEntry);
                break;
            case Reward:
                tile = new RewardTile(context, tileEntry);
                break;
            case MyYogaWorks:
                tile = new MyYogaWorksTile(context, tileEntry);
                break;
            case GiveReward:
                tile = new GiveRewardTile(context, tileEntry);
                break;
            case HomeScreenImage:
                List<HomeScreenImages> homeScreenImages = GymManager.getInstance(context).readHomeScreenImages();
                if(homeScreenImages.size() > 0) tile = new HomeScreenImageTile(context, tileEntry);
                break;
            case Blank:
                // BlankTile is built without the entry map, so extra keys on a blank entry are not
                // passed to it.
                tile = new BlankTile(context);
                break;
            case NewsInfoTile:
                tile = new NewsInfoTile(context, tileEntry);
                break;
            case Image:
                tile = new ImageTile(context, tileEntry);
                break;
            default:
                break;
        }
        return tile;
    }
    
    /**
     * Computes the usable area once: full screen width, and screen height minus the action bar. It
     * also converts the dp padding and trim constants to pixels.
     */
    private void calculateMeasurementsForLayouts(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int h = Preferences.getActionBarHeight(context);
        // A stored height below 1 means none was saved; for example 48 dp at density 3.0 gives 144
        // px.
        if(h < 1) h = (int)(DEFAULT_ACTION_BAR_HEIGHT * dm.density);
        size = new Point();

        size.x = dm.widthPixels;
        // With a 1920 px tall screen and a 144 px action bar, size.y becomes 1776.
        size.y = dm.heightPixels - h;

        // Casting truncates: at density 1.5, TILE_PADDING gives 3 px and TILE_EXTRA_TRIM gives 9
        // px.
        tilePadding = (int)(TILE_PADDING * dm.density);
        extraSideTrim = (int)(TILE_EXTRA_TRIM * dm.density);
    }

    /**
     * Out-of-market layout from a configuration string, always sized as a non-home grid. Null,
     * empty or unparsable strings fall back to defaultOutOfMarket.
     */
    public GridLayout layoutForOutOfMarket(Context context, String configurationString) throws ParseException{
        setTileDimensionsForWindow(size, false);
        // Every exception thrown while parsing or building inside the try is caught, so a
        // malformed string still produces the default layout.
        if(configurationString != null && configurationString.length() > 0){
            try{
                List<Map<String, String>> tiles = tileListFromConfigurationString(context, configurationString);
                if(tiles == null) return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultOutOfMarket), false);
                else return layoutFromTileList(context, replaceTilesForOverrideFlags(tiles), false);
            }catch(Exception e){
                // After logging, control falls through to the default layout below.
                e.printStackTrace();
            }
        }
        return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultOutOfMarket), false);
    }

    /**
     * Out-of-market layout that prefers a given tile list. A non-empty tileList is laid out as a
     * home grid (full widths, zero margins). An empty list is replaced by the parsed configuration
     * string and laid out as a non-home grid. A null list, or an empty configuration string, gives
     * the default list. An empty configuration string wins even when tileList has entries.
     */
    public GridLayout layoutForOutOfMarket(Context context, String configurationString, List<Map<String, String>> tileList) throws ParseException{
        boolean isHomeTile = true;
        // The assignment inside the call both sizes the grid as non-home and passes false on to
        // layoutFromTileList.
        if(configurationString == null || configurationString.length() <= 0){
            setTileDimensionsForWindow(size, isHomeTile = false);
            return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultOutOfMarket), isHomeTile);
        }else{
            try{
                // Only an empty, non-null list triggers parsing; a null list skips parsing and
                // goes straight to the default below.
                if(tileList != null && tileList.size() == 0){
                    setTileDimensionsForWindow(size, isHomeTile = false);
                    tileList = tileListFromConfigurationString(context, configurationString);
                }
                if(tileList == null){
                    setTileDimensionsForWindow(size, isHomeTile = false);
                    return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultOutOfMarket), isHomeTile);
                }
                else{
                    // Reached with isHomeTile still true only when the caller's list was used
                    // unchanged.
                    setTileDimensionsForWindow(size, isHomeTile);
                    return layoutFromTileList(context, replaceTilesForOverrideFlags(tileList), isHomeTile);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Runs only after an exception was caught above, so a failing caller list or
            // configuration string still yields the default out-of-market grid.
            setTileDimensionsForWindow(size, isHomeTile = false);
            return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultOutOfMarket), isHomeTile);
        }
    }

    /**
     * In-market counterpart of the three-argument out-of-market method, with the same source
     * choice but without the try/catch. Parse or tile-creation exceptions reach the caller.
     */
    public GridLayout layoutForInMarket(Context context, String configurationString, List<Map<String, String>> tileList) throws ParseException{
        boolean isHomeTile = true;
        if(configurationString == null || configurationString.length() <= 0){
            setTileDimensionsForWindow(size, isHomeTile = false);
            return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultInMarket), isHomeTile);
        }else{
            // An empty list means "use the configuration string"; parsing can still return null,
            // which the next check turns into the default list.
            if(tileList != null && tileList.size() == 0){
                setTileDimensionsForWindow(size, isHomeTile = false);
                tileList = tileListFromConfigurationString(context, configurationString);
            }
            if(tileList == null){
                setTileDimensionsForWindow(size, isHomeTile = false);
                return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultInMarket), isHomeTile);
            }
            else{
                setTileDimensionsForWindow(size, isHomeTile);
                return layoutFromTileList(context, replaceTilesForOverrideFlags(tileList), isHomeTile);
            }
        }
    }

    /**
     * In-market layout from a configuration string, always non-home sized; empty or null strings
     * and a null parse result use defaultInMarket.
     */
    public GridLayout layoutForInMarket(Context context, String configurationString) throws ParseException{
        setTileDimensionsForWindow(size, false);
        if(configurationString == null || configurationString.length() <= 0)
            return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultInMarket), false);
        else{
            // Unlike the out-of-market version there is no catch here, so an entry missing '('
            // throws out of this method.
            List<Map<String, String>> tiles = tileListFromConfigurationString(context, configurationString);
            if(tiles == null)
                return layoutFromTileList(context, replaceTilesForOverrideFlags(defaultInMarket), false);
            else return layoutFromTileList(context, replaceTilesForOverrideFlags(tiles), false);
        }
    }


    /**
     * Read during each layout call, so it must be set before calling a layoutFor method to take
     * effect.
     */
    private boolean replacePromoWithNotification = false;

    public void replacePromosWithNotifications(boolean overridePromotions){
        replacePromoWithNotification = overridePromotions;
    }

    /**
     * When set, every DayPass entry (including ones parsed from "ihrsa") is shown as a
     * ReciprocalPass tile of the same size.
     */
    private boolean replaceTravelPassWithReciprocalPass = false;

    public void replaceTravelPassWithReciprocalPass(boolean overrideTravelPass){
        replaceTravelPassWithReciprocalPass = overrideTravelPass;
    }
    
    /**
     * Returns a mutable copy of the list with Promo entries swapped for Notification and DayPass
     * entries swapped for ReciprocalPass, depending on the flags. The input list and its maps are
     * left unchanged.
     */
    private List<Map<String, String>> replaceTilesForOverrideFlags(List<Map<String, String>> givenList){
        // Copying is required because the defaults are unmodifiable; the copy shares the original
        // maps, but replaced slots get fresh maps.
        List<Map<String, String>> newList = new ArrayList<Map<String, String>>(givenList);

        if(replacePromoWithNotification){
            int tileWidth, tileHeight;
            for(int index = 0; index < newList.size(); index++){
                Map<String, String> map = newList.get(index);
                if(("" + TileType.Promo.getInt()).equals(map.get(KEY_TILE_TYPE))){

                    try{
                        tileWidth = Integer.parseInt(map.get(KEY_BLOCK_WIDTH));
                    }catch(Exception e){
                        // A width such as "2x" fails to parse and is read from its first
                        // character, giving 2; an empty width throws
                        // StringIndexOutOfBoundsException.
                        char first = map.get(KEY_BLOCK_WIDTH).charAt(0);
                        tileWidth = Integer.parseInt("" + first);
                    }
                    tileHeight = Integer.parseInt(map.get(KEY_BLOCK_HEIGHT));
                    // The new entry carries only type, height and width, so extra keys such as
                    // tile padding from the Promo entry are not kept.
                    Map<String, String> newMap = new HashMap<String, String>();
                    newMap.put(KEY_TILE_TYPE, "" + TileType.Notification.getInt());
                    newMap.put(KEY_BLOCK_HEIGHT, "" + tileHeight);
                    newMap.put(KEY_BLOCK_WIDTH, "" + tileWidth);
                    newList.set(index, newMap);

                }
            }
        }

        if(replaceTravelPassWithReciprocalPass){
            int tileWidth, tileHeight;
            for(int index = 0; index < newList.size(); index++){
                Map<String, String> map = newList.get(index);
                if(("" + TileType.DayPass.getInt()).equals(map.get(KEY_TILE_TYPE))){
                    // This swap parses the width without the first-character fallback, so a
                    // non-numeric width throws NumberFormatException here.
                    tileWidth = Integer.parseInt(map.get(KEY_BLOCK_WIDTH));
                    tileHeight = Integer.parseInt(map.get(KEY_BLOCK_HEIGHT));
                    Map<String, String> newMap = new HashMap<String, String>();
                    newMap.put(KEY_TILE_TYPE, "" + TileType.ReciprocalPass.getInt());
                    newMap.put(KEY_BLOCK_HEIGHT, "" + tileHeight);
                    newMap.put(KEY_BLOCK_WIDTH, "" + tileWidth);
                    newList.set(index, newMap);
                }
            }
        }

        return newList;
    }

    /**
     * Sets tileHeight and the three column widths from the usable screen size. Home grids use
     * plain thirds; other grids subtract part of extraSideTrim.
     */
    private void setTileDimensionsForWindow(Point size, boolean isHomeTable){
        int screenWidth = size.x;
        // For size.y 1776, tileHeight is (int)(1776 * 0.185) = 328; layoutFromTileList may
        // recompute it.
        tileHeight = (int)(size.y * ROW_HEIGHT_MODIFIER_GREATER_THAN_5);
        if(isHomeTable){
            smallTileWidth = (int)(screenWidth * 0.3333f);
            mediumTileWidth = (int)(screenWidth * 0.6666f);
            largeTileWidth = (int)(screenWidth * 0.9999f);
        }else{
            // Width 1080 with extraSideTrim 18: small is 359 - 15 = 344, medium 719 - 17 = 702,
            // large 1079 - 18 = 1061.
            smallTileWidth = (int)(screenWidth * 0.3333f) - (extraSideTrim - 3);
            mediumTileWidth = (int)(screenWidth * 0.6666f) - (extraSideTrim - 1);
            largeTileWidth = (int)(screenWidth * 0.9999f) - extraSideTrim;
        }

    }

    /**
     * Counts rows by packing entries in order into rows of columnCount columns. A row is counted
     * when it fills exactly, or when the next entry overflows it, in which case that entry starts
     * the new row. A partly filled last row adds one more. Entries are counted even if their tile
     * later turns out null.
     */
    private int getRowCountForTileList(List<Map<String, String>> tiles, int columnCount){
        int rowCount = 0;
        int colSpan = 0, tileColSpan;
        for(Map<String, String> tileEntry : tiles){
            try{
                tileColSpan = Integer.parseInt(tileEntry.get(KEY_BLOCK_WIDTH));
            }catch(Exception e){
                char first = tileEntry.get(KEY_BLOCK_WIDTH).charAt(0);
                tileColSpan = Integer.parseInt("" + first);
            }
            // Widths 2 then 2 with 3 columns: the second entry overflows, so row 1 is counted and
            // the second entry starts row 2. The leftover width then adds row 2 at the end, giving
            // 2.
            if(colSpan + tileColSpan > columnCount){
                rowCount++;
                colSpan = tileColSpan;
            }else if(colSpan + tileColSpan == columnCount){
                rowCount++;
                colSpan = 0;
            }else if(colSpan + tileColSpan < columnCount){
                colSpan += tileColSpan;
            }
        }
        // Counts the final partial row; for widths 1,2,1 the total is 2.
        if(colSpan > 0) rowCount++;
        return rowCount;
    }

    /**
     * Builds the grid: sets the column and row counts, then walks the list in order. Each tile is
     * created, wrapped to the next row when it does not fit in the remaining columns, and added
     * with LayoutParams sized from its spans. Tile widths must already be set by
     * setTileDimensionsForWindow.
     */
    private GridLayout layoutFromTileList(Context context, List<Map<String, String>> list, boolean isHomeTile) throws ParseException{
        int currentRow = 0;
        int currentColumn = 0;
        int maxColumns = 3;
        int rowCount = getRowCountForTileList(list, maxColumns);

        // Grids with five rows or fewer recompute the base height from the row-height fraction for
        // that case; tileHeight then drives the height of two- and three-row tiles.
        if(rowCount < 6) tileHeight = (int)(size.y * ROW_HEIGHT_MODIFIER_EQUAL_LESS_THAN_5);

        GridLayout gridLayout = new GridLayout(context);
        gridLayout.setBackgroundColor(context.getResources().getColor(R.color.listViewFrame));
        gridLayout.setColumnCount(maxColumns);
        // The row count comes from the column widths only, so it can be larger than the number of
        // rows actually filled when some tiles are null.
        gridLayout.setRowCount(rowCount);
        for(Map<String, String> tileEntry : list){

            int tileRowSpan, tileColSpan;
            AbstractTile tile;
            // Height is parsed strictly, so a non-numeric height throws NumberFormatException out
            // of the layout call.
            tileRowSpan = Integer.parseInt(tileEntry.get(KEY_BLOCK_HEIGHT));
            try{
                tileColSpan = Integer.parseInt(tileEntry.get(KEY_BLOCK_WIDTH));
            }catch(Exception e){
                char first = tileEntry.get(KEY_BLOCK_WIDTH).charAt(0);
                tileColSpan = Integer.parseInt("" + first);
            }

            // The stored type string is converted back to a number and then to a TileType through
            // TileType.valueOf.
            TileType type = TileType.valueOf(Integer.parseInt(tileEntry.get(KEY_TILE_TYPE)));
            // Home layouts use zero margins; other layouts get the density-scaled padding again,
            // so an earlier home layout from the same instance does not carry over.
            tilePadding = isHomeTile ? 0 : (int)(TILE_PADDING * context.getResources().getDisplayMetrics().density);
            // Aggregate and "busylizzy" builds build tiles from the entry and may apply per-tile padding
            if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) || context.getString(R.string.app_name).equalsIgnoreCase("busylizzy")){

                // This path passes the whole entry map to the tile, and on home grids it also
                // applies tile padding from the entry.
                tile = tileForEnum(context, type, tileColSpan, tileEntry);
                if(isHomeTile && tile != null){
                    // GymConstants.isTilePadding and GymConstants.tilePadding are static and
                    // shared, so they end up reflecting the last home tile processed.
                    if(tileEntry.containsKey(GymConstants.KEY_TILE_PADDING)){
                        GymConstants.isTilePadding = true;
                        try{
                            int padding = Integer.parseInt(tileEntry.get(GymConstants.KEY_TILE_PADDING));
                            // A configured padding of 0 is stored and applied as -4 px on each
                            // side rather than 0; any other number is applied as given, in pixels.
                            if(padding == 0){
                                GymConstants.tilePadding = -4;
                                tile.setPadding(GymConstants.tilePadding, GymConstants.tilePadding, GymConstants.tilePadding, GymConstants.tilePadding);
                            }else{
                                GymConstants.tilePadding = padding;
                                tile.setPadding(GymConstants.tilePadding, GymConstants.tilePadding, GymConstants.tilePadding, GymConstants.tilePadding);
                            }
                        }catch(NumberFormatException noe){
                            noe.printStackTrace();
                        }
                    }else{
                        GymConstants.isTilePadding = false;
                        GymConstants.tilePadding = 0;
                        tilePadding = 0;/* For HOME TILE RESET. */
                    }
                }else{
                    // Non-home grids and null tiles clear the shared flag but leave the shared
                    // padding value as it was.
                    GymConstants.isTilePadding = false;
                }
            }
            else{
                // Other builds create tiles from the type and column span only.
                tile = tileForEnum(context, type, tileColSpan);
            }

            // Example: after widths 1 and 1, currentColumn is 2, so a width-2 tile moves to the
            // start of the next row. After a row fills exactly, currentColumn is 3 and any later
            // tile wraps.
            if(currentColumn + tileColSpan > maxColumns){
                currentRow++;
                currentColumn = 0;
            }
            // A null tile is skipped without advancing the column, so the next tile takes its
            // place in the grid.
            if(tile != null){
                gridLayout.addView(tile, layoutParamsForCurrentTile(currentRow, currentColumn, tileRowSpan, tileColSpan));
                currentColumn += tileColSpan;
            }
        }
        return gridLayout;
    }

    /**
     * Places a tile at the given row and column spanning tileColSpan columns. Taller tiles still
     * occupy one grid row and get their height from the pixel value set below.
     */
    private GridLayout.LayoutParams layoutParamsForCurrentTile(int currentRow, int currentColumn, int tileRowSpan, int tileColSpan){
        GridLayout.Spec colSpec = GridLayout.spec(currentColumn, tileColSpan);
        GridLayout.Spec rowSpec = GridLayout.spec(currentRow, 1);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
        // With size.y 1776 and tileHeight 328: one row gives 328, two give (int)(721.6) = 721,
        // three give 984. Spans outside 1 to 3 keep the constructor's default height.
        switch(tileRowSpan){
            case 1:
                params.height = (int)(size.y * ROW_HEIGHT_MODIFIER_GREATER_THAN_5);
                break;
            case 2:
                params.height = (int)(tileHeight * 2.2);
                break;
            case 3:
                params.height = (tileHeight * 3);
                break;
        }
        // Column spans outside 1 to 3 keep the constructor's default width.
        switch(tileColSpan){
            case 1:
                params.width = smallTileWidth;
                break;
            case 2:
                params.width = mediumTileWidth;
                break;
            case 3:
                params.width = largeTileWidth;
                break;
        }
        // Uses the tilePadding value set for this tile in layoutFromTileList: 0 for home grids,
        // density-scaled TILE_PADDING otherwise.
        params.setMargins(tilePadding, tilePadding, tilePadding, tilePadding);
        return params;
    }
}
