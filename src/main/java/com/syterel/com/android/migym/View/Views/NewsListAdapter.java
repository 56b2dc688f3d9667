/*
 * Backs the news list with a flat list of rows that acts like a tree. Tapping a category inserts
 * its direct children from the full pool right below it. Tapping it again removes them, along with
 * any open descendants. Tapping a page opens its HTML in a web view dialog. Each row's depth comes
 * from the level stored on its NewsData and is drawn as a run of dashes. The adapter changes the
 * list it was given, so the caller's list grows and shrinks with it. It also sets the opened,
 * level and child-count values on the shared NewsData items.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	/**
	 * objects holds the visible rows in display order; totalNewsList is the pool that children are
	 * looked up in.
	 */
	List<NewsData> objects, totalNewsList;
	LayoutInflater layoutInflator;
	Context context;
	View view = null;

	public NewsListAdapter(Context context, List<NewsData> objects, List<NewsData> totalNewsList) {
		this.objects = objects;
		this.context = context;
		this.totalNewsList = totalNewsList;
		this.layoutInflator = LayoutInflater.from(context);
		view = layoutInflator.inflate(R.layout.news_row_cell_multilevel, null);
	}

	/**
	 * Reuses row views through a ViewHolder stored as the view's tag. Any exception is logged, and
	 * the row view is returned as it stands.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			final NewsData newsData = getItem(position);

			if (convertView == null) {

				convertView = View.inflate(context, R.layout.news_row_cell_multilevel, null);
				ViewHolder holder = new ViewHolder();
				
				holder.linearLayoutRow = (LinearLayout) convertView
						.findViewById(R.id.row);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.row_cell_text_multilevel);

				holder.tvDummy = (TextView) convertView
						.findViewById(R.id.row_cell_text_dummy_multilevel);

				holder.btn = (Button) convertView
						.findViewById(R.id.row_cell_btn_multilevel);

				convertView.setTag(holder);

			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Only categories show an enabled toggle, "+" when collapsed and "-" when open. Page
			// rows hide the toggle with INVISIBLE, so it still takes up its space.
			if (newsData.isCategory()) {
				holder.btn.setVisibility(View.VISIBLE);
				if (!newsData.isOpened()) {
					holder.btn.setText("+");
				} else {
					holder.btn.setText("-");
				}
				holder.btn.setEnabled(true);
			} else {
				holder.btn.setVisibility(View.INVISIBLE);
				holder.btn.setText("");
				holder.btn.setEnabled(false);
			}

			holder.btn.setTag(position);
			holder.txtName.setTag(position);

			holder.txtName.setText(newsData.getName());

		
			String str = "";
			int level = newsData.getLevel();
			
			// The indent is three dashes per level, so a row at level 2 gets "------".
			for (int i = 0; i < (level * 3); i++) {
				str += "-";
			}
			holder.tvDummy.setText("" + str);

			// Both the name and the button call listClick with the item's opened state at tap time
			// and the position captured when this row was bound.
			holder.txtName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					listClick(newsData.isOpened(), newsData, position);

				}
			});

			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listClick(newsData.isOpened(), newsData, position);
				}
			});

		} catch (Exception e) {
			Log.d("Exception", "" + e.getMessage());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();

	}

	@Override
	public NewsData getItem(int position) {
		return objects == null ? null : objects.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0.
		return 0;
	}

	static class ViewHolder {

		LinearLayout linearLayoutRow;
		Button btn;
		TextView txtName, tvDummy;
	}

	/**
	 * Remove child news(category and page) links of any category(parent) on
	 * tapping of category and is called in listClick function
	 * 
	 * @param index
	 */
	public void removeChilds(int index) {
		// Removes the rows after the parent at index, as many as the parent's stored child count,
		// and collapses any open child first so its own rows go before it. The parent stays at
		// index, so each removal shifts the next child into index + 1. Example: a parent at 3 with
		// child count 2 has rows 4 and 5 removed, both taken from position 4.
		try {
			index = index + 1;

			for (int i = 0; i < objects.get(index - 1).getChildLength(); i++) {
				if (objects.get(index).isOpened() == true) {
					removeChilds(index);
				}
				objects.get(index).setIsOpened(false);
				objects.remove(index);

			}
		} catch (Exception e) {
			Log.d("Errro=", "" + e.getMessage());
		}
	}

	/**
	 * Get child news Links of any category using id and level and remove childs
	 * if category is tapped and is called on row viewer click event.
	 * 
	 * @param isOpened
	 * @param newsData
	 * @param index
	 */
	public void listClick(boolean isOpened, final NewsData newsData,
			final int index) {
		try {
			// Categories expand or collapse; anything else is treated as a page.
			if (newsData.isCategory()) {
				if (!isOpened) {
					// Children are inserted right after the tapped row, in pool order. Their count
					// is stored so that collapsing knows how many rows to remove. Example:
					// expanding row 2 with three children puts them at rows 3, 4 and 5.
					List<NewsData> tempList = getChildData(objects.get(index)
							.getId(), index);
					objects.get(index).setIsOpened(true);
					objects.get(index).setChildLength(tempList.size());
					if (tempList != null && tempList.size() > 0) {
						int addindex = index+1;
						for (int i = 0; i < tempList.size(); i++) {
							objects.add(addindex, tempList.get(i));
							addindex++;
						}
					}
				} else {
					// Collapse example: row 0 is open with its two children at rows 1 and 5, and
					// row 1 is open with three children at rows 2 to 4. removeChilds(1) first
					// removes rows 2 to 4, then both of row 0's children are removed from position
					// 1.
					objects.get(index).setIsOpened(false);
					int removeindex = index+1;
					for (int i = 0; i < objects.get(index).getChildLength(); i++) {
						if (objects.get(removeindex).isOpened() == true) {
							removeChilds(removeindex);
						}
						objects.get(removeindex).setIsOpened(false);
						objects.remove(removeindex);

					}
				}
				notifyDataSetChanged();
			} else {
				showWebviewDialog(newsData.getPageContent());
			}
		} catch (Exception e) {
			// On failure the list is still refreshed, so the view shows whatever changes were made
			// before the error.
			notifyDataSetChanged();
			Log.d("Error=", "" + e.getMessage());
		}
	}

	/**
	 * Returns the pool items whose catagoryId exactly equals the tapped id, setting each one's
	 * level to the tapped row's level plus one.
	 */
	private List<NewsData> getChildData(String categoryId, int index) {
		List<NewsData> childData = new ArrayList<NewsData>();
		for (int i = 0; i < totalNewsList.size(); i++) {
			if (totalNewsList.get(i).getCatagoryId().equals(categoryId)) {

				totalNewsList.get(i).setLevel(objects.get(index).getLevel() + 1);
				childData.add(totalNewsList.get(i));
			}
		}
		return childData;
	}
	/**
	 * When online, checks connectivity, renders the HTML with JavaScript on, keeps tapped links in
	 * the WebView and lets the close icon cancel the dialog. When offline, it shows the no-network
	 * alert using the adapter's context.
	 */
	private void showWebviewDialog(String message) {

		CheckConnectivity check = new CheckConnectivity();
		Boolean connected = check.checkNow(context);

		if (connected) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.news_webview_dialog);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			WebView wb = (WebView) dialog.findViewById(R.id.webview);
			wb.getSettings().setJavaScriptEnabled(true);
			wb.loadData(message, "text/html", "UTF-8");
			wb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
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
			DialogUtils dialogUtils = new DialogUtils(context);
			dialogUtils.createOkAlert(
					context.getResources().getString(R.string.no_network), "");
		}

	}
	
	
	
	
}
