/*
 * Builds a home-screen carousel from stored image URLs read through GymManager. Each constructor
 * shows an intro text over a ViewFlipper with slide animations, then starts a 3-second
 * PagerSwipeTask. When it finishes, the text fades out and is removed, one image view per URL is
 * added to the flipper, and flipping every FLIP_INTERVAL milliseconds starts only when there is
 * more than one image. The map constructor does the same and also applies background colour and
 * alpha from the map. The context field and the URL list are shared with the inner timer, which
 * runs after construction.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.HomeScreenImages;
import com.syterel.com.android.migym.Utility.ImageLoadingUtils;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeScreenImageTile extends AbstractTile {
	private ViewFlipper viewFlipper;
	private List<String> homescreenImageURLs;
	/**
	 * Kept so the inner PagerSwipeTask can create image views and load animations after the
	 * constructor has returned.
	 */
	private Context context;
	private TextView viewFlipperText;
	/**
	 * Milliseconds between flips, i.e. one image every 5 seconds.
	 */
	private int FLIP_INTERVAL = 5000;
	private Animation.AnimationListener mAnimationListener;


	public HomeScreenImageTile(Context context) {
		super(context, R.layout.tile_homescreen_images_steadystate); 
		this.context = context;
		// One URL per stored entry, in the order returned; an empty result yields an empty
		// carousel.
		List<HomeScreenImages> homescreenimages = GymManager.getInstance(context).readHomeScreenImages();
		homescreenImageURLs = new ArrayList<String>();
		for(int i=GymConstants.ZERO; i<homescreenimages.size(); i++) {
			homescreenImageURLs.add(homescreenimages.get(i).getHomeScreenImageUrls());
		}
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		viewFlipperText = (TextView) findViewById(R.id.text_viewflipper);
		viewFlipperText.setText(getResources().getString(R.string.tile_homescreen_image_text));
		viewFlipperText.setTextColor(textColor);
		// Slide-in and slide-out animations play on every flip from one image to the next.
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_left_out));
		viewFlipper.getInAnimation().setAnimationListener(mAnimationListener);		
		// Runs for 3000 ms with a tick every 750 ms; onTick does nothing, so the intro text simply
		// stays for about 3 seconds before onFinish builds the carousel.
		PagerSwipeTask pagerTask = new PagerSwipeTask(3000L, 750L);
		pagerTask.start();

		mAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		};
	}

	public HomeScreenImageTile(Context context,Map<String, String> tile) {
		// Uses the same steady-state layout as the other constructor; the map only changes the
		// root's colour and alpha.
		super(context, R.layout.tile_homescreen_images_steadystate); 
		this.context = context;
		List<HomeScreenImages> homescreenimages = GymManager.getInstance(context).readHomeScreenImages();
		homescreenImageURLs = new ArrayList<String>();
		for(int i=GymConstants.ZERO; i<homescreenimages.size(); i++) {
			homescreenImageURLs.add(homescreenimages.get(i).getHomeScreenImageUrls());
		}
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		viewFlipperText = (TextView) findViewById(R.id.text_viewflipper);
		viewFlipperText.setText(getResources().getString(R.string.tile_homescreen_image_text));
		viewFlipperText.setTextColor(textColor);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_left_out));
		viewFlipper.getInAnimation().setAnimationListener(mAnimationListener);		
		PagerSwipeTask pagerTask = new PagerSwipeTask(3000L, 750L);
		pagerTask.start();

		// Colour and alpha from the map are applied to the tile's root layout.
		RelativeLayout tileTotalWelcome = (RelativeLayout) findViewById(R.id.tile_total_home);
		setTileBackgroundColor(tileTotalWelcome, tile);
		setTileBackgroundAlpha(tileTotalWelcome, tile);

		mAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		};
	}	

	@Override
	public void startTimer() {

	}

	@Override
	public TileType getType() {
		return TileType.HomeScreenImage;
	}

	class PagerSwipeTask extends CountDownTimer	{   
		public PagerSwipeTask(long millisInFuture, long countDownInterval) {			
			super(millisInFuture, countDownInterval);

		}
		@Override
		public void onFinish() {			
			System.out.println("HomescreenImageTile >> pagerSwipeTask finish>>>");
			Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			viewFlipperText.startAnimation(fadeOutAnim);
			viewFlipperText.setVisibility(View.GONE);
			// Adds one FIT_CENTER image filling the flipper per URL, each loaded through
			// ImageLoadingUtils with the gallery placeholder.
			for (int i=GymConstants.ZERO ; i< homescreenImageURLs.size() ; i++ ) {

				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				viewFlipper.addView(ImageLoadingUtils.loadImageFromURLWithProgressBar(imageView, homescreenImageURLs.get(i), R.drawable.placeholder_image_gallery, 600, 400, context));
			}
			viewFlipper.setAutoStart(true);
			// With zero or one image no interval is set and startFlipping is not called here, so a
			// single image just stays in place.
			if(homescreenImageURLs.size()>1) {
				viewFlipper.setFlipInterval(FLIP_INTERVAL);
				viewFlipper.startFlipping();
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {		
		} 
	}
}
