/*
 * Shows one Sunday-to-Saturday week of day-name and date-number labels built around a seed date,
 * and lets the user pick a day. newInstance, or the arguments restored in onCreate, supplies the
 * seed, its DayRelation and a listener. onCreateView then reads theme colors, finds the fourteen
 * labels and fills in the week. Days before a starting seed or after an ending seed are greyed out
 * and made unclickable. If today is shown, its label is highlighted while the week is built and
 * reported through firstSelectedLabelForDate. Later taps go through onClick to
 * didSelectLabelForDate, and only one label carries the white circle at a time.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DaySelectFragment extends Fragment implements View.OnClickListener {

    /**
     * StartingDate greys the days before the seed, EndingDate greys the days after it, and any
     * other value, including null, leaves every day enabled.
     */
    public enum DayRelation {StartingDate, EndingDate, NoStartNoEnd};
    /**
     * firstSelectedLabelForDate fires only when a label for today is auto-selected while the week
     * is built. didSelectLabelForDate fires on each tap of an enabled column.
     */
    public interface DaySelectInterface {
        void didSelectLabelForDate(TextView label, Date date);
        void firstSelectedLabelForDate(TextView label, Date date);
    }

    /**
     * These are static, so every instance shares the colors that the latest onCreateView read from
     * GymConfig. Until then they are 0, which also affects styleDeselectedLabel.
     */
    private static int appPrimaryColor;
    private static int appTextColor;
    private static int appTertiaryColor;

    /**
     * All three lists are indexed 0 for Sunday through 6 for Saturday, which is
     * Calendar.DAY_OF_WEEK minus one. dates holds the Date behind each date label.
     */
    private List<TextView> dayLabels;
    private List<TextView> dateLabels;
    private List<Date> dates;

    private DaySelectInterface listener;
    private Date seedDate;
    private DayRelation seedRelation;
    /**
     * This is the label that currently wears the selection circle, or null. styleSelectedLabel
     * resets it before moving the circle.
     */
    private TextView selectedDateLabel;
    /**
     * Set to true while the week is built if the seed or any enabled day is today.
     */
    private boolean isCurrentWeek;

    private static final String ARG_SEED_DATE = "seedDate";
    private static final String ARG_SEED_RELATION = "seedRelation";

    /**
     * The empty Bundle comes first so that setSeedDate can copy the seed into it, which lets
     * onCreate restore the seed on a recreated instance. The listener is not saved and is looked
     * up again in onCreate.
     */
    public static DaySelectFragment newInstance(Date seedDate, DayRelation seedDateRelation, DaySelectInterface listener) {
        DaySelectFragment dsf = new DaySelectFragment();
        dsf.setArguments(new Bundle());
        dsf.setSeedDate(seedDate, seedDateRelation);
        dsf.setListener(listener);
        dsf.isCurrentWeek = false;

        return dsf;
    }

    /**
     * Restores the shared text color and removes the circle. A null label is ignored, which covers
     * the first selection, when nothing was selected yet.
     */
    public static void styleDeselectedLabel(TextView label) {
        if (label != null) {
            label.setTextColor(appTextColor);
            label.setBackground(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The seed field is only empty here on an instance built without setSeedDate, such as one
        // the system recreated, so the seed is read back from the arguments. A seed set directly
        // is kept.
        if (seedDate == null && args != null && args.containsKey(ARG_SEED_DATE)) {
            seedDate = new Date(args.getLong(ARG_SEED_DATE));
            seedRelation = (DayRelation) args.getSerializable(ARG_SEED_RELATION);
        }
        // Without a listener passed in, the parent fragment is preferred over the activity. If
        // neither implements the interface, callbacks are skipped.
        if (listener == null) {
            if (getParentFragment() instanceof DaySelectInterface) {
                listener = (DaySelectInterface) getParentFragment();
            } else if (getActivity() instanceof DaySelectInterface) {
                listener = (DaySelectInterface) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.toolbar_day_select, container, false);

        // The colors must be read before setupViews and setDaysForWeek, because those apply them.
        GymConfig gymConfig = GymConfig.getInstance();
        appTextColor = gymConfig.getTheme_text_color();
        appPrimaryColor = gymConfig.getTheme_primary_color();
        appTertiaryColor = gymConfig.getTheme_tertiary_color();

        setupViews(rootView);
        setDaysForWeek();

        return rootView;
    }

    public void setListener(DaySelectInterface listener) {
        this.listener = listener;
    }

    /**
     * The seed is also copied into the arguments when both exist, so it survives recreation. A
     * null date is kept only in the field.
     */
    public void setSeedDate(Date date, DayRelation relation) {
        this.seedDate = date;
        this.seedRelation = relation;
        Bundle args = getArguments();
        if (args != null && date != null) {
            args.putLong(ARG_SEED_DATE, date.getTime());
            args.putSerializable(ARG_SEED_RELATION, relation);
        }
    }

    public boolean isCurrentWeek() {
        return isCurrentWeek;
    }

    /**
     * Each list is filled Sunday first, because index i is tied to DAY_OF_WEEK i+1 and to the
     * indexes that onClick uses.
     */
    private void setupViews(ViewGroup root) {
        TextView daySunday = (TextView) root.findViewById(R.id.day_select_sunday_day);
        TextView dayMonday = (TextView) root.findViewById(R.id.day_select_monday_day);
        TextView dayTuesday = (TextView) root.findViewById(R.id.day_select_tuesday_day);
        TextView dayWednesday = (TextView) root.findViewById(R.id.day_select_wednesday_day);
        TextView dayThursday = (TextView) root.findViewById(R.id.day_select_thursday_day);
        TextView dayFriday = (TextView) root.findViewById(R.id.day_select_friday_day);
        TextView daySaturday = (TextView) root.findViewById(R.id.day_select_saturday_day);

        dayLabels = new ArrayList<>(7);
        dayLabels.add(daySunday);
        dayLabels.add(dayMonday);
        dayLabels.add(dayTuesday);
        dayLabels.add(dayWednesday);
        dayLabels.add(dayThursday);
        dayLabels.add(dayFriday);
        dayLabels.add(daySaturday);

        // The day-name and date-number labels of one column are both tap targets for the same
        // date.
        for (TextView tv : dayLabels) {
            tv.setOnClickListener(this);
            tv.setTextColor(appTextColor);
        }

        TextView dateSunday = (TextView) root.findViewById(R.id.day_select_sunday_date);
        TextView dateMonday = (TextView) root.findViewById(R.id.day_select_monday_date);
        TextView dateTuesday = (TextView) root.findViewById(R.id.day_select_tuesday_date);
        TextView dateWednesday = (TextView) root.findViewById(R.id.day_select_wednesday_date);
        TextView dateThursday = (TextView) root.findViewById(R.id.day_select_thursday_date);
        TextView dateFriday = (TextView) root.findViewById(R.id.day_select_friday_date);
        TextView dateSaturday = (TextView) root.findViewById(R.id.day_select_saturday_date);

        dateLabels = new ArrayList<>(7);
        dateLabels.add(dateSunday);
        dateLabels.add(dateMonday);
        dateLabels.add(dateTuesday);
        dateLabels.add(dateWednesday);
        dateLabels.add(dateThursday);
        dateLabels.add(dateFriday);
        dateLabels.add(dateSaturday);

        for (TextView tv : dateLabels) {
            tv.setOnClickListener(this);
            tv.setTextColor(appTextColor);
        }
    }

    /**
     * seedDate must be set by this point, because Calendar.setTime receives it directly. Example:
     * a seed on Wednesday the 15th gives index 3. The backward loop then writes 14, 13 and 12 for
     * Tuesday to Sunday, and the forward loop writes 16, 17 and 18 for Thursday to Saturday.
     * Calendar.add rolls across months, so a seed on Monday the 1st shows the last day of the
     * previous month on Sunday.
     */
    private void setDaysForWeek() {
        Calendar c = Calendar.getInstance();
        c.setTime(seedDate);
        int givenDayIndex = c.get(Calendar.DAY_OF_WEEK) - 1;

        // Seven nulls give set() a valid slot at every index, so the slots can be filled in any
        // order.
        dates = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            dates.add(null);
        }
        dates.set(givenDayIndex, seedDate);
        TextView seedDateLabel = dateLabels.get(givenDayIndex);
        seedDateLabel.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        // This check runs after dates holds the seed, because selecting a label reads its Date
        // from dates.
        selectLabelIfToday(givenDayIndex, seedDate);

        if (givenDayIndex > -1) {
            Date previousDate = seedDate;
            c.setTime(previousDate);
            // Walks back one day per label. With a StartingDate seed, these earlier days are
            // disabled and never checked against today.
            for (int i = givenDayIndex - 1; i > -1; i--) {
                c.add(Calendar.DAY_OF_MONTH, -1);
                TextView previousDateLabel = dateLabels.get(i);
                previousDateLabel.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                dates.set(i, c.getTime());
                if (seedRelation == DayRelation.StartingDate) {
                    disableDateIndex(i);
                } else {
                    selectLabelIfToday(i, c.getTime());
                }
            }
        }

        if (givenDayIndex < 7) {
            Date succeedingDate = seedDate;
            c.setTime(succeedingDate);
            // Walks forward one day per label. With an EndingDate seed, these later days are
            // disabled instead.
            for (int i = givenDayIndex + 1; i < 7; i++) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                TextView succeedingDateLabel = dateLabels.get(i);
                succeedingDateLabel.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                dates.set(i, c.getTime());
                if (seedRelation == DayRelation.EndingDate) {
                    disableDateIndex(i);
                } else {
                    selectLabelIfToday(i, c.getTime());
                }
            }
        }
    }

    private void selectLabelIfToday(int labelIndex, Date potentiallyToday) {
        // Comparing yyyyMMdd strings matches by calendar day in the default time zone and ignores
        // the time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date today = new Date();

        boolean isToday = dateFormat.format(potentiallyToday).equals(dateFormat.format(today));

        if (isToday) {
            isCurrentWeek = true;
            selectedFirstDateForIndex(labelIndex);
        }
    }

    /**
     * Removing the click listeners is what blocks taps. The tertiary color only marks the column
     * as unavailable.
     */
    private void disableDateIndex(int labelIndex) {
        TextView dayLabel = dayLabels.get(labelIndex);
        TextView dateLabel = dateLabels.get(labelIndex);

        dayLabel.setOnClickListener(null);
        dateLabel.setOnClickListener(null);

        dayLabel.setTextColor(appTertiaryColor);
        dateLabel.setTextColor(appTertiaryColor);
    }

    /**
     * The previous label is reset first, so only one circle shows at a time. The circle goes on
     * the date label only, and the day-name label keeps its color.
     */
    private void styleSelectedLabel(TextView dateLabel) {
        styleDeselectedLabel(selectedDateLabel);

        selectedDateLabel = dateLabel;

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);

        dateLabel.setTextColor(Color.BLACK);
        Drawable labelBackground;
        labelBackground = circle;
        dateLabel.setBackground(labelBackground);
    }

    /**
     * The listener is skipped when none has been set or found.
     */
    private void selectedDate(TextView dateLabel, Date date) {
        if (listener != null) {
            listener.didSelectLabelForDate(dateLabel, date);
        }
        styleSelectedLabel(dateLabel);
    }

    /**
     * This runs only while the week is built, for today's label. It reads the Date from dates, so
     * that slot must already be filled.
     */
    private void selectedFirstDateForIndex(int labelIndex) {
        TextView selectedLabel = dateLabels.get(labelIndex);
        Date selectedDate = dates.get(labelIndex);

        if (listener != null) {
            listener.firstSelectedLabelForDate(selectedLabel, selectedDate);
        }
        styleSelectedLabel(selectedLabel);
    }

    @Override
    public void onClick(View v) {
        // The day id and date id of a column fall through to the same index. Disabled columns have
        // no listener and never reach this method.
        int viewId = v.getId();

        switch (viewId) {
            case R.id.day_select_sunday_day:
            case R.id.day_select_sunday_date:
                selectedDate(dateLabels.get(0), dates.get(0));
                break;
            case R.id.day_select_monday_day:
            case R.id.day_select_monday_date:
                selectedDate(dateLabels.get(1), dates.get(1));
                break;
            case R.id.day_select_tuesday_day:
            case R.id.day_select_tuesday_date:
                selectedDate(dateLabels.get(2), dates.get(2));
                break;
            case R.id.day_select_wednesday_day:
            case R.id.day_select_wednesday_date:
                selectedDate(dateLabels.get(3), dates.get(3));
                break;
            case R.id.day_select_thursday_day:
            case R.id.day_select_thursday_date:
                selectedDate(dateLabels.get(4), dates.get(4));
                break;
            case R.id.day_select_friday_day:
            case R.id.day_select_friday_date:
                selectedDate(dateLabels.get(5), dates.get(5));
                break;
            case R.id.day_select_saturday_day:
            case R.id.day_select_saturday_date:
                selectedDate(dateLabels.get(6), dates.get(6));
                break;
        }
    }
}
