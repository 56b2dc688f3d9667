/*
 * Builds and runs the home screen: a grid of tappable tiles, wrapped in a freshly inflated scroll
 * view and placed as the first child of the drawer layout. The grid comes from one of two tile
 * configurations, in-market or out-of-market, chosen by the inMarket flag. That flag changes
 * through a location check, a long press on the Logo tile, or a refreshed app configuration, and
 * each of these rebuilds the grid through createTilesAndAnimate. Tiles call back through
 * primaryStringForTile and tileRequestsUpdate to get rotating text, web-link data, chat ids and
 * rewards. onPause and onResume stop and restart the tile timers, the location updates and the
 * flip-in animation.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.view.Menu;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.HomeManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.LocationData;
import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.View.HomeTileLayoutFactory;
import com.syterel.com.android.migym.View.tiles.AbstractTile;
import com.syterel.com.android.migym.View.tiles.FitFriendsTile;
import com.syterel.com.android.migym.View.tiles.GiveRewardTile;
import com.syterel.com.android.migym.View.tiles.HomeScreenImageTile;
import com.syterel.com.android.migym.View.tiles.WebLinkTile;
import com.syterel.com.android.migym.async.GetBlockedUsersTask;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.android.migym.service.NetworkService;
import com.syterel.com.android.migym.service.UpdateAppConfigService;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home landing screen with various tiles.
 * 
 * The tiles are tappable, opening various screens depending on their type.
 * 
 * This also uses the {@link Observer} pattern.
 * 
 */
public class HomeActivity extends BaseSherlockActivity implements View.OnClickListener, View.OnLongClickListener,
		AbstractTile.DataRequestListener
{
	/**
	 * Null until the factory returns a layout; onResume and setUpViewWithoutHomeImage treat a
	 * non-null value as proof that a grid is on screen.
	 */
	private GridLayout tileLayout;
	/**
	 * Inflated again on every rebuild and holds only the current grid.
	 */
	private ScrollView tileScrollView;

	/**
	 * Compared with the lower-cased class name, so any casing of this text in the data counts as
	 * the no-classes marker.
	 */
	private static final String IDENTIFIER_NO_CLASSES = "no classes";

	// Tiles animation
	private Timer animateTimer;
	/**
	 * Both values are milliseconds for Timer.scheduleAtFixedRate: the first tile flips at 800 ms
	 * and each next one 75 ms later, so with 6 tiles the last flips at 800 + 5 * 75 = 1175 ms.
	 */
	private static final int ANIMATE_IN_DELAY = 800;
	private static final int ANIMATE_IN_PERIOD = 75;
	/**
	 * Set when no action bar height is stored yet (stored value below 1); onPause then saves the
	 * real height once and clears the flag.
	 */
	private boolean storeActionBarHeight = false;

	/**
	 * Starts true on every create; the location check or a manual flip changes it, and it picks
	 * which tile configuration the factory uses.
	 */
	private boolean inMarket = true;
	/**
	 * The AbstractTile children of the current grid, in layout order, which is also the order they
	 * animate in.
	 */
	private List<AbstractTile> tiles;
	private SocializeImplementation socializeAlert;
	/**
	 * Null means no chat ids are known, either because none came back or because parsing failed.
	 */
	private List<String> chatIds = null;
	/**
	 * Reset to an empty list before each fetch and replaced by GetBlockedUsersHandler when a
	 * response is parsed.
	 */
	private List<String> blockedUserIds;

	/**
	 * Created only when out-of-market mode is enabled, so code that uses it checks for null first.
	 */
	private GPSLocationServiceImpl locationProvider;
	private UpdateAppConfigHandler updateAppConfigHandler;

	HomeManager homeManager = null;
	/**
	 * Stays an empty list unless the home tile feature is enabled, so the factory is never handed
	 * null from onCreate.
	 */
	List<Map<String, String>> homeTiles = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		// All setup runs from activityOnCreateTasks, which is shared in one place after the base
		// onCreate.
		activityOnCreateTasks();
		
		
	}

	private void activityOnCreateTasks()
	{
		super.init(this);
		// Stores the fully qualified class name of this activity in the shared static field on
		// GymManager.
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
		homeTiles = new ArrayList<Map<String, String>>();
		homeManager = HomeManager.getInstance(getCurrentContext());
		if(GymConfig.getInstance().isHomeTileEnabled())
		{
		homeTiles = homeManager.readHomeConfig();
		}
		// A selected gym with a short name sets the second title; for the aggregate app the title
		// keeps the current GYM_NAME, and for any other app the shared gym constants are
		// overwritten from the selected gym.
		if (null != selectedGym && null != selectedGym.getShortName())
		{
			if (GymConstants.SELECT_APP != null && GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
			{
				secondTitle = GymConstants.GYM_NAME;
			}
			else
			{
				secondTitle = selectedGym.getName();
				GymConstants.GYM_ID = selectedGym.getGymResultId();
				GymConstants.GYM_NAME = selectedGym.getName();
				GymConstants.chainName = selectedGym.getChainName();
			}
			setTitle();
		}

		// Fallback so GYM_ID is filled even when the gym has no short name or the aggregate branch
		// left it unset.
		if (GymConstants.GYM_ID == null && selectedGym != null)
		{
			GymConstants.GYM_ID = selectedGym.getGymResultId();
		}
		gymManager.setRunningActivity(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Must run before createTilesAndAnimate: it resets inMarket to true and clears tileLayout,
		// so the build below creates a fresh in-market grid and tears nothing down.
		populateNeededData();
		createTilesAndAnimate();
		
		// A non-empty pageId sends the user straight to news; startActivityForClass also finishes
		// this activity.
		if (!GymConstants.pageId.equals(""))
		{
			startActivityForClass(NewsActivity.class);
		}
		Utilities.redirectToNotificationsPageIfAny(gymManager, this);
		
	}

	private void getUpdatedAppConfigFromAPI()
	{
		// The chain id is saved only outside the aggregate app; the request below always reads the
		// id back from preferences, so the aggregate app uses whatever id is already stored.
		if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
		Preferences.saveCurrentChainIDToPreference(this, gymConfig.getChain_ID());
		// A new service is made on every call, and any observers it already has are removed, so
		// the handler below is its only listener.
		UpdateAppConfigService updateAppConfigService = new UpdateAppConfigService(this);
		if (updateAppConfigService.countObservers() > 0)
		{
			updateAppConfigService.deleteObservers();
		}
		updateAppConfigHandler = new UpdateAppConfigHandler();
		updateAppConfigService.addObserver(updateAppConfigHandler);
		// getting updated app settings
		updateAppConfigService.getupdatedAppConfigFromAPI(Preferences.getCurrentChainIDFromPreference(this));
	}

	/**
	 * Reads the app selection through StartUpManager and stores it in the shared SELECT_APP
	 * constant.
	 */
	private void selectApp(Context context)
	{

		StartUpManager manager = new StartUpManager(context);
		GymConstants.SELECT_APP = manager.selectAppSettingsFromPlist(context);
	}

	private void determineMarketLocation()
	{
		// Only in out-of-market mode is the device location used, so no location provider is
		// started otherwise.
		if (gymConfig.isOutOfMarketEnabled())
		{
			try
			{
				// start a location provider to use for the start point.
				LocationData data = new LocationData();
				data.setContext(this);
				locationProvider = new GPSLocationServiceImpl(data);
				// The observer receives a Boolean telling whether a location was found; listeners
				// are unregistered before the tiles are rebuilt, and updates are removed
				// afterwards.
				locationProvider.getUserLocation(data, new Observer()
				{
					@Override
					public void update(Observable observable, Object data)
					{
						// No matter what, we'll need to get rid of the
						// listeners and the location updates.
						Boolean isLocationUpdated = (Boolean) data;
						locationProvider.unRegisterListeners();
						if (isLocationUpdated)
						{
							presentNewTilesOnMarketChange();
						}

						locationProvider.removeLocationUpdates();
					}
				});
			}
			catch (Exception e)
			{
				// Any failure while starting location services is only logged, and the grid keeps
				// its current layout.
				Log.e("startLocationServices", "" + e.toString());
			}
		}
	}

	private void presentNewTilesOnMarketChange()
	{
		// The device counts as in market unless Utilities finds it outside the area of all known
		// gyms at the manager's stored latitude and longitude.
		boolean inMarketNow = !Utilities.isDeviceOutOfMarket(gymManager.getAllGyms(), gymManager.getLatitude(),
				gymManager.getLongitude());
		// The grid is rebuilt only when the market state really changes; the rebuild is posted to
		// the UI thread because views may only be changed there.
		if (inMarketNow != inMarket)
		{
			inMarket = inMarketNow;

			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					createTilesAndAnimate();
				}
			});
		}
	}

	@Override
	protected void onPause()
	{
		// Saves the real action bar height once, after onCreate found none stored.
		if (storeActionBarHeight)
		{
			Preferences.setActionBarHeight(this, getActionBar().getHeight());
			storeActionBarHeight = false;
		}
		if (locationProvider != null)
			locationProvider.removeLocationUpdates();
		// Also cancels the animation timer, so no flip runs while the screen is paused.
		stopAllTileTimers();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		
		// Requests a fresh app configuration on every resume, not just on the first one.
		getUpdatedAppConfigFromAPI();
		// When the factory failed, tileLayout is null and the tile timers, location check and
		// animation are all skipped.
		if (tileLayout != null)
		{
			startAllTileTimers();
			determineMarketLocation();
			animateTiles();
		}	
		super.onResume();
	}


	private void startAllTileTimers()
	{
		// Relies on tiles having been set in the same step that attached tileLayout.
		for (AbstractTile tile : tiles)
		{
			tile.startTimer();
		}
	}

	private void stopAllTileTimers()
	{
		// The animation timer is cancelled even when no tiles exist yet.
		if (animateTimer != null)
		{
			animateTimer.cancel();
		}
		if (tiles == null)
		{
			return;
		}
		for (AbstractTile tile : tiles)
		{
			tile.cancelTimer();
		}
	}

	private void populateNeededData()
	{
		inMarket = true;
		tileLayout = null;

		// A fresh share alert helper, used later by the CheckIn tile.
		socializeAlert = new SocializeImplementation(getCurrentContext(), "");
		// Loads promotions and events for the selected gym, which the tile text methods read
		// later.
		gymManager.readPromotionsForGym(selectedGym);
		gymManager.readNextEventForGym(selectedGym);
		gymManager.readNextMyScheduleEventForGym(selectedGym);
		updateFitFriendsData();

	}

	private void animateTiles()
	{
		if (tiles != null && tiles.size() > 0)
		{
			// A cancelled java.util.Timer cannot schedule again, so each run gets a new Timer.
			if (animateTimer != null)
			{
				animateTimer.cancel();
			}
			animateTimer = new Timer();
			animateTimer.scheduleAtFixedRate(new AnimateTilesTask(tiles, true), ANIMATE_IN_DELAY, ANIMATE_IN_PERIOD);
		}
	}

	private void createTilesAndAnimate()
	{
		// A stored value below 1 means no height has been saved yet.
		int actionBarHeight = Preferences.getActionBarHeight(this);
		if (actionBarHeight < 1)
		{
			storeActionBarHeight = true;
		}
		// If the tile layout has already been created, kill it and clear out
		// memory.
		if (tileLayout != null)
		{
			stopAllTileTimers();
			tileLayout.removeAllViews();
			mDrawerLayout.removeView((View) tileLayout.getParent());
			((ViewGroup) tileLayout.getParent()).removeView(tileLayout);
			tileLayout = null;
		}

		HomeTileLayoutFactory tileFactory = new HomeTileLayoutFactory(this);
		// When a new notification exists, the factory puts notification tiles where promotion
		// tiles would be.
		tileFactory.replacePromosWithNotifications(Preferences.doesNewNotificationExist(getCurrentContext()));
		tileFactory.replaceTravelPassWithReciprocalPass(gymConfig.isReciprocalPassEnabled());
		
		try
		{

			// In market, the aggregate app or a build whose app name matches the fixed name gets
			// the layout with homeTiles; out of market, only the aggregate app does, and every
			// other case uses the config alone.
			if (inMarket)
			{
				if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
						|| getResources().getString(R.string.app_name).equalsIgnoreCase("busylizzy"))
				{
					tileLayout = tileFactory.layoutForInMarket(this, gymConfig.getTileConfigForInMarket(), homeTiles);
				}
				else
					tileLayout = tileFactory.layoutForInMarket(this, gymConfig.getTileConfigForInMarket());

			}
			else
			{
				if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
				{
					tileLayout = tileFactory.layoutForOutOfMarket(this, gymConfig.getTileConfigForOutOfMarket(),
							homeTiles);
				}
				else
					tileLayout = tileFactory.layoutForOutOfMarket(this, gymConfig.getTileConfigForOutOfMarket());
			}
		}
		catch (Exception e)
		{
			// On failure tileLayout stays null, so no grid is attached and no animation starts.
			e.printStackTrace();
		}

		// When the selected gym has no events, all gyms are refreshed through the manager
		// singleton; the local variable hides the field for this block only.
		ArrayList<Event> eventItemsArray = (ArrayList<Event>) gymManager.getSelectedGym().getAllEvents();
		if (eventItemsArray == null || eventItemsArray.size() == 0)
		{
			try
			{
				GymManager gymManager = GymManager.getInstance(this);
				gymManager.updateAllGyms();
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}

		// Inflated with no parent and not attached, so the grid can be added before the drawer
		// gets the scroll view.
		tileScrollView = (ScrollView) getLayoutInflater().inflate(R.layout.activity_home, null, false);

		if (tileLayout != null)
		{
			tileScrollView.addView(tileLayout);
			// Index 0 makes the scroll view the drawer's first child, the slot DrawerLayout uses
			// for main content.
			mDrawerLayout.addView(tileScrollView, 0);
			tiles = getListOfTiles(tileLayout);
			animateTiles();
		}

	}

	/**
	 * Removes the first home image tile from the grid and records the long press in preferences;
	 * when there is no such tile, nothing changes.
	 */
	public void setUpViewWithoutHomeImage()
	{
		if (tileLayout != null)
		{
			int tileNum = getGalleryTileNumber();
			if (tileNum != -1)
			{
				Preferences.setHomeImageTileLongPress(getCurrentContext());
				tileLayout.removeViewAt(tileNum);
			}
		}
	}

	/**
	 * Returns the index of the first direct child that is a HomeScreenImageTile, or -1 when there
	 * is no grid or no such tile.
	 */
	private int getGalleryTileNumber()
	{
		if (tileLayout != null)
		{
			int count = tileLayout.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View tileView = tileLayout.getChildAt(i);
				if (tileView instanceof HomeScreenImageTile)
				{
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means the action bar shows no options menu on this screen.
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// Views that are not tiles are ignored; screen tiles go through startActivityForClass,
		// which finishes this activity, while website tiles leave it open.
		if (v instanceof AbstractTile)
		{
			Log.i("Clicked Tile", ((AbstractTile) v).getType().toString());

			switch (((AbstractTile) v).getType())
			{
			case BookIt:
				startActivityForClass(BookItActivity.class);
				break;
			case NewsInfoTile:
				startActivityForClass(NewsActivity.class);
				break;

			case CheckIn:
				// CheckIn opens the share alert with the configured share message instead of a new
				// screen.
				socializeAlert.creatingSocializeAlertView(gymConfig.getShareMessage());
				break;
			case DayPass:
				startActivityForClass(TravelPassLocationsActivity.class);
				break;
			case Facebook:
				Utilities.goToWebsite(selectedGym.getFaccbookUrl(), getCurrentContext());
				break;
			case Logo:
				Utilities.goToWebsite(selectedGym.getWebsiteUrl(), getCurrentContext());
				break;
			case MemberCard:
				startActivityForClass(BarcodeCreateActivity.class);
				break;
			case Motivation:
				// Motivation, Schedule and MySchedule all open the same schedules screen.
				startActivityForClass(SchedulesActivity.class);
				break;
			case Notification:
				startActivityForClass(AdminNotificationActivity.class);
				break;
			case Promo:
				startActivityForClass(PromotionsActivity.class);
				break;
			case QRScanner:
				startActivityForClass(ScannerActivity.class);
				break;
			case ReciprocalPass:
				startActivityForClass(ReciprocalPassLocationsActivity.class);
				break;
			case Schedule:
				startActivityForClass(SchedulesActivity.class);
				break;
			case Twitter:
				Utilities.goToWebsite(selectedGym.getTwitterUrl(), getCurrentContext());
				break;
			case WebLink:
				// A null, empty or whitespace-only target, for example "  ", falls back to the gym
				// website; otherwise the trimmed target is opened.
				if (TextUtils.isEmpty(gymConfig.getWeblink_target_url())
						|| TextUtils.isEmpty(gymConfig.getWeblink_target_url().trim()))
				{
					Utilities.goToWebsite(selectedGym.getWebsiteUrl(), getCurrentContext());
				}
				else
				{
					Utilities.goToWebsite(gymConfig.getWeblink_target_url().trim(), getCurrentContext());
				}
				break;
			case Youtube:
				startActivityForClass(YoutubeActivity.class);
				break;
			case Reward:
				// Opens a fixed external login page, not a gym-specific address.
				Utilities.goToWebsite("https://www.perkville.com/login/", getCurrentContext());
				break;
			case MyYogaWorks:
				Utilities.goToWebsite((GymConstants.MY_YOGAWORKS_URL), getCurrentContext());
				break;

			case ChangeLocation:
				startActivityForClass(LocationActivity.class);
				break;
			case FreeTrial:
				startActivityForClass(TryUsActivity.class);
				break;
			case Feedback:
				startActivityForClass(FeedbackActivity.class);
				break;
			case ContactUs:
				startActivityForClass(ContactUsActivity.class);
				break;
			case MySchedule:
				startActivityForClass(SchedulesActivity.class);
				break;
			case GiveReward:
				startActivityForClass(RewardActivity.class);
				break;
			case GymWeblinkTile:
				Utilities.goToWebsite((selectedGym.getWebLinkUrl()), getCurrentContext());
				break;
			// Other types, such as FitFriends, do nothing when tapped.
			default:
				break;

			}
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Only a long press on the Logo tile is consumed; every other long press returns false so
		// normal handling goes on.
		if (v instanceof AbstractTile)
		{
			Log.i("Long-Clicked Tile", ((AbstractTile) v).getType().toString());
			switch (((AbstractTile) v).getType())
			{
			case Logo:
				// Flips the tiles between in-market and out-of-market layouts
				this.manualFlipTiles();
				return true;
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void activityInitialzation()
	{

	}

	@Override
	public void refreshScreen()
	{

	}

	@Override
	public String primaryStringForTile(AbstractTile.TileType type, int checkNumber) throws ParseException
	{
		// Types not listed here get an empty string; the notification and promotion paths can
		// return null when there is nothing to show.
		String output = "";
		switch (type)
		{
		// Motivation and Schedule show the same next-event text.
		case Motivation:
			output = nextEventString();
			break;
		case Notification:
			output = currentNotificationText(checkNumber);
			break;
		case Promo:
			output = currentPromotionText(checkNumber);
			break;
		case Schedule:
			output = nextEventString();
			break;
		case MySchedule:
			output = nextMyEventString();
			break;
		default:
			break;
		}
		return output;
	}

	@Override
	public void tileRequestsUpdate(AbstractTile tile)
	{
		// Each cast relies on a tile reporting only the type that matches its class.
		switch (tile.getType())
		{
		case FitFriends:
			updateFitFriendsTile((FitFriendsTile) tile);
			break;
		case WebLink:
			updateWebLinkTile((WebLinkTile) tile);
			break;
		case GiveReward:
			getUserRewards((GiveRewardTile) tile);
			break;
		default:
			break;
		}
	}



	private void updateWebLinkTile(WebLinkTile tile)
	{
		String text = gymConfig.getWeblink_label();
		String imageUrl = gymConfig.getWeblink_image_url();
		String targetUrl = gymConfig.getWeblink_target_url();

		boolean isInstagram = false;
		// Any target containing the text "instagram" marks the tile as Instagram style.
		if (targetUrl != null && targetUrl.contains("instagram"))
		{
			isInstagram = true;
		}
		// A whitespace-only label or image address is turned into null, so the tile gets null
		// rather than a blank value.
		if (text != null && TextUtils.isEmpty(text.trim()))
		{
			text = null;
		}
		if (imageUrl != null && TextUtils.isEmpty(imageUrl.trim()))
		{
			imageUrl = null;
		}
		tile.update(text, imageUrl, isInstagram);
	}

	private void updateFitFriendsTile(FitFriendsTile tile)
	{
		boolean isSignedIn = Preferences.isSignedIntoFitFriends(getCurrentContext());
		// chatIds may be null here, meaning no chats are known.
		tile.update(isSignedIn, chatIds);
	}

	private void getUserRewards(final GiveRewardTile tile)
	{
		ArrayList<NameValuePair> paramsData;
		paramsData = new ArrayList<NameValuePair>();
		paramsData.add(new BasicNameValuePair("deviceId", Utilities.getDeviceId(getCurrentContext())));
		// The address is joined from the API base, the cloud directory in the config and the
		// rewards path; the raw response string goes straight to the tile.
		new NetworkService(GymConstants.api + "/" + GymConfig.getInstance().getCloud_db_directory() + GymConstants.getRewards, this, new
				Observer()
		{
			@Override
			public void  update(Observable observable, Object data)
			{
				String response = (String) data;
				tile.update(response);
			}
		}, paramsData);

	}

	private String currentPromotionText(int counter)
	{
		String output = null;
		List<Promotion> promos = selectedGym.getPromotions();

		int promoCount = 0;
		if (promos != null)
			promoCount = promos.size();
		if (promoCount == 0)
		{
			output = null;
		}
		else
		{
			// cycle through text
			int arrayIndex = counter % promoCount;

			Promotion promo = promos.get(arrayIndex);
			output = promo.getPromoText();
			if (TextUtils.isEmpty(output))
			{
				// A promotion with empty text shows the count instead, for example "3 " followed
				// by the count label.
				output = String.valueOf(promoCount) + " " + getString(R.string.tile_promotion_count);
			}
		}
		return output;
	}

	private String currentNotificationText(int counter)
	{
		String output = null;
		List<AdminNotification> notes = gymManager.readNotificationData();

		int noteCount = notes.size();
		if (noteCount == 0)
		{
			output = null;
		}
		else
		{
			// cycle through text
			int arrayIndex = counter % noteCount;

			AdminNotification note = notes.get(arrayIndex);
			output = note.getAdminMessage();
		}
		return output;
	}

	private String nextEventString() throws ParseException
	{
		String eventText;
		Event nextEvent = selectedGym.getNextEvent();
		// Falls back to the unknown-class text when there is no event, the class name is empty, or
		// its start time converts to an empty device time.
		if (nextEvent == null
				|| TextUtils.isEmpty(nextEvent.getClassName())
				|| TextUtils.isEmpty(Utilities.convertToCurrentDeviceTimeFormat(nextEvent.getStartTime(),
						this)))
		{
			// If data is missing for an Event, use code text
			eventText = getString(R.string.tile_schedule_class_unknown);
		}
		else
		{
			eventText = formatEventStringForTile(nextEvent);
		}
		return eventText;
	}
	
	private String nextMyEventString() throws ParseException
	{
		String eventText;
		// If no MySchedule filter is set, then tell the User to set one.
		if (!Preferences.doesMyScheduleSettingsExist(this))
		{
			eventText = getString(R.string.tile_myschedule_class_none);
		}
		else
		{
			Event nextEvent = selectedGym.getNextEvent();
			// Here the raw start time is checked, not the converted one; when data is missing,
			// nextEventString gives the text.
			if (nextEvent == null
					|| TextUtils.isEmpty(nextEvent.getClassName())
					|| TextUtils.isEmpty(nextEvent.getStartTime()))
			{
				// No events found, but MySchedule is filtering.
				// Just fall back on the standard nextEventString text.
				eventText = nextEventString();
			}
			else
			{
				eventText = formatEventStringForTile(nextEvent);
			}
		}
		return eventText;
	}
	
	private String formatEventStringForTile(final Event nextEvent) throws ParseException
	{
		String eventText;
		String displayTime;
		displayTime = Utilities.convertToCurrentDeviceTimeFormat(nextEvent.getStartTime(), this);
		// A class named the no-classes marker shows the none text and skips the template.
		if (nextEvent.getClassName().toLowerCase().equals(IDENTIFIER_NO_CLASSES)) {
			// No classes scheduled tile.
			eventText = getString(R.string.tile_schedule_class_none);
		}
		else
		{
			eventText = getString(R.string.tile_schedule_class_next);
			// The template's placeholders {1}, {2} and {3} take the class name, the time and the
			// instructor.
			eventText = eventText.replace("{1}", nextEvent.getClassName());
			// A leading zero is dropped from the time, so "07:30 AM" becomes "7:30 AM";
			// replaceFirst removes only that first zero.
			if (displayTime.startsWith("0"))
			{
				eventText = eventText.replace("{2}", displayTime.replaceFirst("0", ""));
			}
			else
			{
				eventText = eventText.replace("{2}", displayTime);
			}

			if (TextUtils.isEmpty(nextEvent.getInstructorName()))
			{
				// Note -- this depends on a space existing at the
				// beginning of the {3} substitution!
				eventText = eventText.replace(" with {3}", "");
			}
			else
			{
				eventText = eventText.replace("{3}", nextEvent.getInstructorName());

				// If there's a period at the end of the instructor name,
				// that's ok, we'll just trim off the last one.
				eventText = eventText.replace("..", ".");
			}
		}
		return eventText;
	}

	protected void startActivityForClass(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		// Finishing here means every screen opened this way replaces the home screen instead of
		// sitting above it.
		finish();
	}

	private void manualFlipTiles()
	{
		// Flipping works only in out-of-market mode; a later location result that differs from the
		// flipped value rebuilds the grid again.
		if (gymConfig.isOutOfMarketEnabled())
		{

			inMarket = (!inMarket);
			createTilesAndAnimate();
		}
	}

	/**
	 * Only direct children that are tiles are gathered, in child order, which sets the flip-in
	 * order.
	 */
	protected List<AbstractTile> getListOfTiles(ViewGroup glView)
	{
		List<AbstractTile> numberOfTiles = new ArrayList<AbstractTile>();
		for (int index = 0; index < glView.getChildCount(); index++)
		{
			View viewObject = glView.getChildAt(index);
			if (viewObject instanceof AbstractTile)
			{
				numberOfTiles.add((AbstractTile) viewObject);

			}
		}
		return numberOfTiles;

	}

	/**
	 * private AnimateTask to change the tiles. This task will be called by a
	 * timer, it will stop and remove itself when it is finished.
	 */
	class AnimateTilesTask extends TimerTask
	{
		List<AbstractTile> tileList = null;
		int iteration = 0;
		boolean animatesIn;

		/**
		 * Flipping in starts at index 0; flipping out starts at the last index and counts down.
		 */
		public AnimateTilesTask(List<AbstractTile> tileCount, boolean animateIn)
		{
			this.tileList = tileCount;
			this.animatesIn = animateIn;
			if (!animateIn)
			{
				this.iteration = tileCount.size() - 1;
			}
		}

		public void run()
		{
			// Each timer tick flips one tile on the UI thread, then moves the index one step.
			HomeActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (animatesIn)
					{
						tileList.get(iteration).flipInView();
						iteration++;
					}
					else
					{
						tileList.get(iteration).flipOutView();
						iteration--;
					}
					// Stops itself after the last tile going in, or once the index drops below 0
					// going out.
					if (iteration == tileList.size() || iteration < 0)
						AnimateTilesTask.this.cancel();
				}
			});

		}

		/**
		 * Resets the index to 0 before the TimerTask is cancelled.
		 */
		public boolean cancel()
		{
			this.iteration = 0;
			return super.cancel();

		}

	};

	@Override
	protected boolean shouldGoHomeOnBackPress()
	{
		return false;
	}

	private void updateFitFriendsData()
	{
		// The list is emptied first, so chat filtering sees no blocked users until the task's
		// response arrives.
		blockedUserIds = new ArrayList<String>();
        new GetBlockedUsersTask(getCurrentContext(), new GetBlockedUsersHandler()).execute();

    }
	
	/**
	 * Expects a JSON array whose first element is an array of objects with a "userid" string; for
	 * example [[{"userid":"a"},{"userid":"b"}]] with blocked ["b"] leaves chatIds as ["a"].
	 */
	private void parseSuccessfulChatData(Object dataObject)
	{
		if (dataObject instanceof JSONArray)
		{
			try
			{
				JSONArray jList = ((JSONArray) dataObject).getJSONArray(0);

				if (jList.length() > 0)
				{
					chatIds = new ArrayList<String>();
					for(int i = 0; i < jList.length(); i++)
					{
						JSONObject chatObj = (JSONObject)jList.get(i);
						chatIds.add((String)chatObj.get("userid"));
					}
				}
				else 
				{
					chatIds = null;
				}
			}
			catch(JSONException ex)
			{
				Log.e(HomeActivity.class.getName(),"Failed to parse Chats.");
				chatIds = null;
			}
			
			if (blockedUserIds.size() > 0) {
				for (String user : blockedUserIds) {
					if (chatIds.contains(user)) {
						chatIds.remove(user);
					}
				}
			}
		}
		else 
		{
			chatIds = null;
		}
	}

	/**
	 * On the UI thread, pushes the current sign-in state and chatIds to every FitFriends tile in
	 * the grid.
	 */
	private void forceUpdateFitFriendsTile()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (AbstractTile tile : tiles)
				{
					if (tile instanceof FitFriendsTile)
					{
						((FitFriendsTile) tile).update(Preferences.isSignedIntoFitFriends(getCurrentContext()), chatIds);
					}
				}
			}
		});
	}
	
	class GetBlockedUsersHandler implements GetBlockedUsersTask.BlockedUsersServerCallback {
		public GetBlockedUsersHandler() {
		}

		@Override
	    public void onResponse(int statusCode, String response) {
	        // Only a response containing a comma is parsed: "[12,34]" loses its brackets and
	        // becomes ["12","34"]; a response with no comma leaves the list as it was.
	        if (response.contains(",")) {
	            String stringId;
	            if (response.contains("[")){
	                response = response.replace("[","");
	            }
	            if (response.contains("]")){
	                stringId = response.replace("]", "");
	            } else {
	                stringId = response;
	            }
	             // Arrays.asList gives a fixed-size list, so elements of blockedUserIds cannot be
	             // added or removed afterwards.
	             blockedUserIds =  Arrays.asList(stringId.split(","));
	         }
	    }
	}

	@Override
	protected void refreshHomeTilesAfterLoadingConfigFromAPI() {
		super.refreshHomeTilesAfterLoadingConfigFromAPI();
		// The refreshed Chain_Features and Home_Screen_Tile rows are shown at once.
		if (!isFinishing())
		{
			// Uses the same rule as onCreate: home tiles are read only when the feature is
			// enabled, otherwise an empty list goes to the factory.
			homeTiles = gymConfig.isHomeTileEnabled() ? homeManager.readHomeConfig() : new ArrayList<Map<String, String>>();
			createTilesAndAnimate();
		}
	}

}
