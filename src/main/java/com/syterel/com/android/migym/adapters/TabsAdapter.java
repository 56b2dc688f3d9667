package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.View.Views.BaseScheduleFragment;
import com.syterel.com.android.migym.View.Views.ScheduleByDateFragment;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages of the schedule screen. The adapter sets itself on the ViewPager and listens to it.
 * Pages added with an action bar tab (classic mode) keep the tab bar and the pager in step; pages
 * added without one (categorical mode) are stepped through with the two arrows and labelled
 * "Schedule n of m" with the page's title. Page changes are passed on to the listener set with
 * setPageChangeListener.
 *
 * The search filters work on the page shown: the filter is applied to the current page, and to
 * each page as it is selected, so every page shows the same filter.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    private final Context context;
    private final FragmentActivity activity;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    private final ImageView rightArrow;
    private final ImageView leftArrow;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private ArrayList<String> titles = new ArrayList<String>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean hasActionBarTabs = false;

    /* Fragments currently created, by page position */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    /* The filter the user asked for, and the filter each page shows ("+text" keeps, "-text" drops) */
    private String filterQuery = "";
    private boolean isExcludingFilter = false;
    private final SparseArray<String> appliedFilters = new SparseArray<String>();
    private static final String NO_FILTER = "+";

    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    public TabsAdapter(FragmentActivity activity, ViewPager pager, ImageView rightArrow, ImageView leftArrow) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.activity = activity;
        this.actionBar = ((SherlockFragmentActivity) activity).getSupportActionBar();
        this.viewPager = pager;
        this.rightArrow = rightArrow;
        this.leftArrow = leftArrow;
        removePagesOfEarlierPager(activity.getSupportFragmentManager());
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * When the screen is built again, its new pager has the id of the earlier one, so the pages
     * the earlier pager left in the fragment manager would be taken for this pager's pages while
     * their views stay in the old layout. They are removed, and this pager builds its own.
     */
    private void removePagesOfEarlierPager(FragmentManager fragmentManager) {
        List<Fragment> added = fragmentManager.getFragments();
        if (added == null) {
            return;
        }
        // The tag FragmentPagerAdapter gives the pages of a pager with this id.
        String pageTagPrefix = "android:switcher:" + viewPager.getId() + ":";
        FragmentTransaction removal = null;
        for (Fragment fragment : added) {
            if (fragment != null && fragment.getTag() != null && fragment.getTag().startsWith(pageTagPrefix)) {
                if (removal == null) {
                    removal = fragmentManager.beginTransaction();
                }
                removal.remove(fragment);
            }
        }
        if (removal != null) {
            removal.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The listener gets every page event after the adapter has handled it.
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Adds a page together with its action bar tab.
     */
    public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
        hasActionBarTabs = true;
        TabInfo info = new TabInfo(clss, args);
        tab.setTag(info);
        tab.setTabListener(this);
        tabs.add(info);
        // The pager learns of the new page before the tab bar may select it.
        notifyDataSetChanged();
        actionBar.addTab(tab);
    }

    /**
     * Adds a page without a tab.
     */
    public void addTab(Class<?> clss, Bundle args) {
        tabs.add(new TabInfo(clss, args));
        notifyDataSetChanged();
    }

    /**
     * Titles of the pages, in the order they were added.
     */
    public void setTitle(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        return Fragment.instantiate(context, info.clss.getName(), info.args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && position < titles.size()) {
            return titles.get(position);
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        // The page builds a new, unfiltered view.
        appliedFilters.remove(position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        appliedFilters.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment of the page, or null while the page has not been created.
     */
    public Fragment getExistingFragmentForPosition(int position) {
        return fragments.get(position);
    }

    /**
     * Labels the first page while the pager still shows it; once another page is shown, nothing
     * changes.
     */
    public void setFirstPage() {
        if (getCount() > 0 && viewPager.getCurrentItem() == 0) {
            updatePageHeader(0);
        }
    }

    /* Filtering */

    /**
     * Shows only the events matching query; an empty query removes the filter.
     */
    public void search(String query) {
        filterQuery = (query == null) ? "" : query;
        isExcludingFilter = false;
        applyFilter(viewPager.getCurrentItem());
    }

    /**
     * Shows only the events whose class name does not contain query.
     */
    public void searchExcluding(String query) {
        filterQuery = (query == null) ? "" : query;
        isExcludingFilter = true;
        applyFilter(viewPager.getCurrentItem());
    }

    private void applyFilter(int position) {
        Fragment fragment = getExistingFragmentForPosition(position);
        // A page whose view is not built yet is filtered when it is selected again.
        if (!(fragment instanceof BaseScheduleFragment) || fragment.getView() == null) {
            return;
        }
        String filter = (filterQuery.length() == 0) ? NO_FILTER : (isExcludingFilter ? "-" : "+") + filterQuery;
        String applied = appliedFilters.get(position, NO_FILTER);
        if (filter.equals(applied)) {
            return;
        }

        BaseScheduleFragment scheduleFragment = (BaseScheduleFragment) fragment;
        if (filterQuery.length() == 0) {
            scheduleFragment.unfilterEvent();
        } else if (isExcludingFilter) {
            scheduleFragment.filterEventsExcludingQuery(filterQuery);
        } else {
            scheduleFragment.filterEvents(filterQuery);
        }
        appliedFilters.put(position, filter);
    }

    /**
     * Scrolls the current page to the first class of the given day, when the page is a by-date
     * list.
     */
    public void scrollToDate(Date date) throws ParseException {
        Fragment fragment = getExistingFragmentForPosition(viewPager.getCurrentItem());
        if (fragment instanceof ScheduleByDateFragment) {
            // Only the day counts, not the time of day.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date day = dayFormat.parse(dayFormat.format(date));
            ((ScheduleByDateFragment) fragment).smoothScrollToDate(day);
        }
    }

    /* Page changes */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (hasActionBarTabs) {
            if (actionBar.getSelectedNavigationIndex() != position
                    && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                actionBar.setSelectedNavigationItem(position);
            }
        }
        updatePageHeader(position);
        applyFilter(position);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Sets the action bar subtitle for the page (My Schedule or the gym's schedule) and, for pages
     * without tabs, the arrows, the page title and the "Schedule n of m" label.
     */
    private void updatePageHeader(int position) {
        if (!(activity instanceof SchedulesActivity)) {
            return;
        }
        SchedulesActivity schedulesActivity = (SchedulesActivity) activity;

        Bundle args = tabs.get(position).args;
        if (args != null && args.getSerializable(BaseScheduleFragment.getCategory) == GymConstants.ScheduleCategory.MY_SCHEDULE) {
            schedulesActivity.setTitleOnMySchedule();
        } else {
            schedulesActivity.setTitleSchedules();
        }

        if (!hasActionBarTabs) {
            int count = getCount();
            leftArrow.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            rightArrow.setVisibility(position < count - 1 ? View.VISIBLE : View.GONE);
            schedulesActivity.setHeader(position, count);
            CharSequence title = getPageTitle(position);
            schedulesActivity.setPageTitle(title != null ? title.toString() : "", context);

            Fragment fragment = getExistingFragmentForPosition(position);
            if (fragment instanceof BaseScheduleFragment) {
                ((BaseScheduleFragment) fragment).updatePageIndicator(position, count);
            }
        }
    }

    /* Action bar tabs */

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Object tag = tab.getTag();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) == tag) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
