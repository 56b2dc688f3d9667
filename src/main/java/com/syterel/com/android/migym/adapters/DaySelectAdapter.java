package com.syterel.com.android.migym.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterel.com.android.migym.View.Views.DaySelectFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Pages of the day selector: one week (Sunday to Saturday) a page, from the week of the first date
 * to the week of the last date. Days before the first date and after the last date are greyed
 * out. Only one day label is selected across all pages; choosing a day reports its date.
 */
public class DaySelectAdapter extends FragmentStatePagerAdapter {

    public interface DaySelectPagerInterface {
        /**
         * The user chose a day.
         */
        void didSelectDate(Date date);

        /**
         * The page holding today has been found at the given index.
         */
        void didLocateCurrentWeekIndex(int index);
    }

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private final Date firstDate;
    private final Date lastDate;
    private final Calendar firstWeekStart;
    private final int weekCount;
    private DaySelectPagerInterface listener;
    private TextView selectedLabel;
    private boolean didReportCurrentWeek = false;

    public DaySelectAdapter(FragmentManager fm, Date firstDate, Date lastDate) {
        super(fm);
        this.firstDate = firstDate;
        // A last date before the first date gives a single week.
        this.lastDate = lastDate.before(firstDate) ? firstDate : lastDate;

        firstWeekStart = weekStart(this.firstDate);
        Calendar lastWeekStart = weekStart(this.lastDate);
        // Rounded, so a change to or from daylight saving time does not lose a week.
        long days = Math.round((lastWeekStart.getTimeInMillis() - firstWeekStart.getTimeInMillis()) / (double) MILLIS_PER_DAY);
        weekCount = (int) (days / 7) + 1;
    }

    public void setDaySelectListener(DaySelectPagerInterface listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return weekCount;
    }

    /**
     * The first page is built around the first date and the last page around the last date, so
     * the days outside the range are greyed out. Other pages start on their Sunday.
     */
    @Override
    public Fragment getItem(int position) {
        Date seedDate;
        DaySelectFragment.DayRelation relation;
        if (position == 0) {
            seedDate = firstDate;
            relation = DaySelectFragment.DayRelation.StartingDate;
        } else if (position == weekCount - 1) {
            seedDate = lastDate;
            relation = DaySelectFragment.DayRelation.EndingDate;
        } else {
            Calendar weekStart = (Calendar) firstWeekStart.clone();
            weekStart.add(Calendar.DAY_OF_MONTH, 7 * position);
            seedDate = weekStart.getTime();
            relation = DaySelectFragment.DayRelation.NoStartNoEnd;
        }

        return DaySelectFragment.newInstance(seedDate, relation, labelListener);
    }

    private final DaySelectFragment.DaySelectInterface labelListener = new DaySelectFragment.DaySelectInterface() {
        @Override
        public void didSelectLabelForDate(TextView label, Date date) {
            selectLabel(label);
            if (listener != null) {
                listener.didSelectDate(date);
            }
        }

        @Override
        public void firstSelectedLabelForDate(TextView label, Date date) {
            // Today's label is highlighted as the week is built; that is not a choice, so no
            // date is reported. The week itself is reported from finishUpdate.
            selectLabel(label);
        }
    };

    /**
     * A week restored with the screen's saved state is a new instance without a listener.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DaySelectFragment week = (DaySelectFragment) super.instantiateItem(container, position);
        week.setListener(labelListener);
        return week;
    }

    /**
     * Once the pager has built its first pages, the week holding today is reported, even when
     * that page has not been built yet.
     */
    @Override
    public void finishUpdate(final ViewGroup container) {
        super.finishUpdate(container);
        if (!didReportCurrentWeek) {
            final int currentWeek = currentWeekIndex();
            if (currentWeek >= 0) {
                // Reported after the pager has finished laying out its pages.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        reportCurrentWeek(currentWeek);
                    }
                });
            }
        }
    }

    private void reportCurrentWeek(int index) {
        if (!didReportCurrentWeek && listener != null) {
            didReportCurrentWeek = true;
            listener.didLocateCurrentWeekIndex(index);
        }
    }

    /**
     * The page of the current week, or -1 when today is outside the pages.
     */
    private int currentWeekIndex() {
        Calendar todayWeekStart = weekStart(new Date());
        long days = Math.round((todayWeekStart.getTimeInMillis() - firstWeekStart.getTimeInMillis()) / (double) MILLIS_PER_DAY);
        int index = (int) Math.floor(days / 7.0);
        return (index >= 0 && index < weekCount) ? index : -1;
    }

    /**
     * Clears the previously selected label, which may be on another page.
     */
    private void selectLabel(TextView label) {
        if (selectedLabel != null && selectedLabel != label) {
            DaySelectFragment.styleDeselectedLabel(selectedLabel);
        }
        selectedLabel = label;
    }

    /**
     * Midnight of the Sunday starting the week of the date.
     */
    private static Calendar weekStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }
}
