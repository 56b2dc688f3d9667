/*
 * Shows the news as an expandable list of categories and pages, and can open one page at once in a
 * web view dialog. onCreate runs the base setup and builds the action bar title from the selected
 * gym. Then startActivity reads categories and pages through their managers and finds the
 * top-level category id. It hands the top-level categories, plus the full pool of categories and
 * pages, to NewsListAdapter. When there are no top-level entries, a placeholder text is shown
 * instead. A page id left in GymConstants.pageId chooses a page to open straight away, and the
 * code clears that id on read.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.CategoryManager;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.PageManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsActivity to Show News list
 * 
 */
public class NewsActivity extends BaseSherlockActivity {
	/**
	 * Both managers are singletons, fetched for the current context in startActivity.
	 */
	CategoryManager categoryManager;
	PageManager pageManager;
	/**
	 * Copied from GymConstants.pageId in startActivity. An empty value means there is no page to
	 * open.
	 */
	String pageId = "";

	/**
	 * categoryList and pageList hold what the managers read. newsList joins both and is the pool
	 * the adapter searches for children. parentNewsList holds the top-level rows shown first.
	 */
	List<NewsData> categoryList;
	List<NewsData> newsList;
	List<NewsData> parentNewsList;
	List<NewsData> pageList;

	ListView mainList;
	NewsListAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);

		GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();

		if (selectedGym != null && selectedGym.getShortName() != null) {

			// In the aggregate app set up as a chain with one gym, the title uses the configured
			// GYM_NAME instead of the selected gym's own name.
			if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
					&& GymConstants.CHAIN_WITH_SINGLE_GYM) {
				secondTitle = GymConstants.GYM_NAME
						+ " "
						+ getResources().getString(R.string.slider_news_title);
			} else {
				secondTitle = selectedGym.getName()
						+ " "
						+ getResources().getString(R.string.slider_news_title);
			}

		} else {
			// With no selected gym, or a gym without a short name, the title is just the news
			// label.
			secondTitle = getResources().getString(
					R.string.slider_news_title);
		}
		setTitle();  // Set Title on action bar

		startActivity(); // Initialize PageMangers and CategoryManager

		Utilities.redirectToNotificationsPageIfAny(gymManager, this);

	}

	public void createDrawerRowsAfterDownload() {
		// Rebuilds the drawer rows from the current GymConfig singleton.
		makeDrawerRowsAfterDownload(GymConfig.getInstance());
	}

	/**
	 * Initialize PageMangers and CategoryManager and show the page whose id
	 * is set in GymConstants.pageId, if any
	 */
	private void startActivity() {

		// The shared id is cleared right after it is read, so a page request is handled once and
		// not again the next time this screen opens.
		pageId = GymConstants.pageId;
		GymConstants.pageId = "";

		categoryList = new ArrayList<NewsData>();
		categoryManager = CategoryManager.getInstance(getCurrentContext());
		categoryList = categoryManager.readCategoryConfig();

		pageList = new ArrayList<NewsData>();
		pageManager = PageManager.getInstance(getCurrentContext());
		pageList = pageManager.readPageConfig();

		newsList = new ArrayList<NewsData>();
		// Categories come before pages in this pool, and getChildData finds children in pool
		// order. So within an expanded category, its subcategories are listed before its pages.
		newsList.addAll(categoryList);
		newsList.addAll(pageList);

		String parentCategoryId = getParentCategory(categoryList);
		// Only categories are searched here, so the top level holds the categories under the root
		// id and no pages. Example: categories A (id 1, parent 0) and B (id 2, parent 1) give the
		// root "0", so only A is shown, at level 0.
		parentNewsList = getNewsData(0, parentCategoryId, categoryList);

		if (parentNewsList.size() != 0) {
			adapter = new NewsListAdapter(getCurrentContext(), parentNewsList,
					newsList);
		} else {
			new DialogUtils(this);
			findViewById(R.id.currentpending_list).setVisibility(View.GONE);
			FrameLayout placeholderLayout = (FrameLayout) findViewById(R.id.placeholder_frame);
			placeholderLayout.setBackgroundColor(Utilities
					.getBackgroundColor());
			placeholderLayout.setVisibility(View.VISIBLE);
			TextView placeholderTextview = (TextView) findViewById(R.id.textview_placeholder);
			placeholderTextview.setVisibility(View.VISIBLE);
			placeholderTextview.setTextColor(GymConfig.getInstance()
					.getTheme_text_color());
			placeholderTextview.setText(getResources().getString(
					R.string.no_news_available));
		}

		// mainList is assigned only in activityInitialzation, so that method must run before
		// startActivity. When the placeholder branch ran, adapter is still null at this point.
		mainList.setAdapter(adapter);

		if (!pageId.equals("")) {
			callWebview();
		}

	}

	private void callWebview() {
		// Entries that are null or have a null id are skipped. Every page whose id matches opens
		// its own dialog.
		for (int i = 0; i < pageList.size(); i++) {
			if (pageList.get(i) != null && pageList.get(i).getId() != null) {
				if (pageList.get(i).getId().equals(pageId)) {
					showWebviewDialog(pageList.get(i).getPageContent());
				}
			}
		}
	}

	/**
	 * When online, renders the HTML string with JavaScript on, in a dialog with no title and a
	 * transparent background. When offline, it shows the no-network alert instead.
	 */
	private void showWebviewDialog(String message) {

		CheckConnectivity check = new CheckConnectivity();
		Boolean connected = check.checkNow(this);

		if (connected) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.news_webview_dialog);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			WebView wb = (WebView) dialog.findViewById(R.id.webview);
			wb.getSettings().setJavaScriptEnabled(true);
			wb.loadData(message, "text/html", "UTF-8");
			// Returning true after loadUrl keeps tapped links inside this same WebView instead of
			// handing them elsewhere.
			wb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
			ivClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.setCancelable(true);
			dialog.show();
		} else {
			DialogUtils dialogUtils = new DialogUtils(this);
			dialogUtils.createOkAlert(
					getResources().getString(R.string.no_network), "");
		}

	}

	/**
	 * Returns the catagoryId of the first category whose parent id matches no category id, which
	 * is the root id shared by top-level categories. It returns "" for an empty list, or when
	 * every parent id matches some category. Setting i to the size ends the outer loop at the
	 * first hit. Ids are compared ignoring case here, while getNewsData compares them exactly.
	 */
	private String getParentCategory(List<NewsData> categoryList) {
		String parentCategory = "";
		for (int i = 0; i < categoryList.size(); i++) {
			parentCategory = categoryList.get(i).getCatagoryId();
			for (int j = 0; j < categoryList.size(); j++) {
				if (categoryList.get(j).getId().equalsIgnoreCase(parentCategory)) {
					parentCategory = "";
				}
			}
			if (!parentCategory.equals("")) {
				i = categoryList.size();
			}
		}
		return parentCategory;
	}

	/**
	 * Gives each item whose catagoryId equals the given id the given level and marks it as a
	 * parent, then returns those items in list order. The flags are set on the listed objects
	 * themselves, and the adapter uses the same objects.
	 */
	private List<NewsData> getNewsData(int level, String parentCategoryId,
			List<NewsData> newsList) {
		List<NewsData> parentNewsList = new ArrayList<NewsData>();
		for (int i = 0; i < newsList.size(); i++) {
			if (newsList.get(i).getCatagoryId().equals(parentCategoryId)) {
				newsList.get(i).setLevel(level);
				newsList.get(i).setIsParent(true);
				parentNewsList.add(newsList.get(i));
			}
		}
		return parentNewsList;
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return true;
	}

	/**
	 * Left empty, so a refresh reloads nothing on this screen.
	 */
	@Override
	public void refreshScreen() {

	}

	@Override
	public void activityInitialzation() {

		// Registers this activity with gymManager, then inflates the news layout and inserts it as
		// the drawer layout's first child. mainList is taken from that layout here and later used
		// by startActivity.
		gymManager.setRunningActivity(this);
		View v = getLayoutInflater().inflate(R.layout.activity_news,
				mDrawerLayout, false);
		mainList = (ListView) v.findViewById(R.id.currentpending_list);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.totalLayout);
		mainList.setBackgroundColor(Utilities.getPrimaryColor());
		mainList.setDividerHeight(1);
		mDrawerLayout.addView(v, 0);
	}

}
