/*
 * Binds a list of DrawerRow entries to navigation drawer rows, each with a label, an optional icon
 * and a new-message indicator. The constructor reads the "push" flag file once and casts the
 * context to both Activity and ClickListenerInterface, so the adapter must be built from an
 * activity that implements that interface. getView attaches the handlers: a long press hands the
 * row to that listener, and a tap either opens a share chooser for the tell-a-friend row or goes
 * to sendIntent, which finishes the current activity, starts the row's class and closes the
 * drawer. Indicators are shown from flag files and are hidden or reset when their screen is
 * opened.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.TellAFriendManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.DrawerRow;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.TellAFriendData;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This shows a simple ListView with an ImageView and TextView
 * <p/>
 * It is used as the drawer list adapter
 */
public class DrawerAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list; each row gives a name, an icon resource id (-1 for none)
     * and the clss activity to open.
     */
    private ArrayList<DrawerRow> rows = new ArrayList<DrawerRow>();
    private Context context;
    private DrawerLayout mDrawerLayout;
    private Activity activity;
    /**
     * Read once here, so a later change to the push flag file only affects the FitFriends
     * indicator after the adapter is built again.
     */
    private String fileText;
    private String tagPushEnable = "push";
    private ClickListenerInterface clickListener;

    public DrawerAdapter(ArrayList<DrawerRow> drawerRows, Context context,
                         DrawerLayout mDrawerLayout) {
        this.rows = drawerRows;
        this.context = context;
        this.mDrawerLayout = mDrawerLayout;
        // Both casts throw ClassCastException unless the context is an Activity that also
        // implements ClickListenerInterface.
        activity = (Activity) context;
        fileText = Utilities.getStringFromFile(context, tagPushEnable);
        clickListener = (ClickListenerInterface) context;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a row if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        String rowName = "";

        final DrawerRow row = (DrawerRow) getItem(position);

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent
                    .getContext());

            v = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }
        // The tag is set again on every bind, so a recycled view carries the row now at this
        // position and not the one it was first inflated for.
        v.setTag(getItem(position));

        LinearLayout ll = (LinearLayout) v
                .findViewById(R.id.drawerLinearLayout);
        ll.setBackgroundColor(Utilities.getBackgroundColor());
        ll.setClickable(true);

        final Button notificationIcon = (Button) v.findViewById(R.id.notification_icon);

        // rowName is used only for matching and text size; a null name becomes "Home" at position
        // 0 and stays empty elsewhere, so such a row gets no indicator and 14sp text.
        if (row.name != null) {
            rowName = row.name.toString().trim();
        } else if (position == 0) {
            rowName = "Home";
        }
        ll.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                clickListener.onDrawerItemLongClickListener((DrawerRow) getItem(position));
                // Returning false leaves the long press unconsumed, so the tap handler below may
                // still run when the finger is lifted.
                return false;
            }
        });


        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // A row with a null name does not match here and goes on to sendIntent.
                    if (context.getResources().getString(R.string.slider_tell_friend_title).equals(((DrawerRow) getItem(position)).name)) {
                        // Share title and content using share intent
                        TellAFriendManager tellAFriendManager = TellAFriendManager.getInstance(activity);
                        List<TellAFriendData> pageList = tellAFriendManager.readTellAFriendConfig();
                        String shareBody;
                        // The first configured entry's description is followed by a newline and
                        // the store URL plus package name, e.g. "Join me" becomes "Join me\n" +
                        // storeUrl + packageName.
                        if (pageList.size() > 0) {
                            shareBody = pageList.get(0).getDescription() +
                                    "\n" + context.getResources().getString(R.string.playStoreUrl) + context.getPackageName();
                        } else {
                            // No configured text, use the default share text
                            shareBody = context.getResources().getString(R.string.tell_friend_text);
                            // The default text is a format string with two placeholders, the
                            // display name and the store link; which display name is used depends
                            // on the configured cloud db directory.
                            if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance()
                                    .getCloud_db_directory()))
                                shareBody = String.format(shareBody, context.getResources().getString(R.string.tell_a_friend_share_name_corepower), context.getResources().getString(R.string.playStoreUrl) + context.getPackageName());
                            else
                                shareBody = String.format(shareBody, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.playStoreUrl) + context.getPackageName());
                        }
                        // A plain-text ACTION_SEND with an empty subject, wrapped in a chooser so
                        // the user picks the target app; the drawer stays open on this path.
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                        activity.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                    } else {
                        sendIntent(position, view, notificationIcon);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Verify if the notification is visible
        if (rowName.equalsIgnoreCase(context.getResources().getString(R.string.slider_fitfriends_title))
                && fileText.toString().trim().equalsIgnoreCase(GymConstants.TRUE)) {
            setNotificationIcon(notificationIcon);
        } else if (rowName.equalsIgnoreCase(context.getResources().getString(R.string.slider_notification_title))
                && Utilities.getStringFromFile(context, GymConstants.ADMIN).toString().trim()
                .equalsIgnoreCase(GymConstants.TRUE)) {
            // Unlike the FitFriends check, the admin flag file is read on every bind, so the reset
            // written by hideNotificationIcons shows on the next redraw.
            setNotificationIcon(notificationIcon);
        } else {
            // Hidden explicitly because a recycled view may still show the indicator from the row
            // it held before.
            notificationIcon.setVisibility(View.GONE);
        }

        TextView name = (TextView) v.findViewById(R.id.text);
        name.setText(row.name);
        name.setTextColor(GymConfig.getInstance().getTheme_text_color());
        // The match is case-sensitive, so only names starting with exactly "Version" get the
        // smaller 12sp text.
        if (rowName.startsWith("Version")) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        if (row.icon != -1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(row.icon);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so labels of rows without icons
            // line up with the others.
            icon.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Send the respective intent depending option selected by the user
     *
     * @param position
     */
    private void sendIntent(int position, View view, Button notificationIcon) {
        // The target activity comes from the DrawerRow stored as the tag of the view passed in.
        Class newActivityClass = ((DrawerRow) view.getTag()).clss;
        String activityClass = newActivityClass.getName();
        // When the target is already the open screen or the schedule home case applies, nothing is
        // started and only the drawer is closed below.
        if (activityClass == GymManager.CURRENT_OPEN_ACTIVITY || isHomeScreen(activityClass)) {
            // No intent to be created, only close the menu
        } else {
            // hide notification icons
            hideNotificationIcons(notificationIcon, activityClass);
            Log.d("newActivityClass", "" + newActivityClass.getName());
            Intent intent = null;
            intent = new Intent(context, newActivityClass);
            if (intent != null) {
                // The current activity is finished before the new one starts, so Back from the new
                // screen does not return to it.
                activity.finish();
                activity.startActivity(intent);
            }
        }
        // Reached on both branches, so the drawer closes whether or not a new screen was opened.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * We are checking if the home screen (Schedule screen) is the default and
     * the HOME button is clicked
     *
     * @param activityClass Class name of the screen that is going to open
     * @return true if the screen to open is the schedule home screen
     */
    private boolean isHomeScreen(String activityClass) {
        // All three must hold, each compared ignoring case: the default screen is the schedule
        // screen, the chain name equals a particular chain constant, and the trimmed class name
        // equals HOME_CLASS_NAME.
        return (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(GymConfig
                .getInstance().getDefault_screen())
                && GymConstants.JAZZERCISE_APP.equalsIgnoreCase(GymConfig
                .getInstance().getChain_name()) && activityClass.toString()
                .trim().equalsIgnoreCase(GymConstants.HOME_CLASS_NAME));
    }

    /**
     * We need to display the with and height of the icon notification
     *
     * @param notificationIcon
     */
    private void setNotificationIcon(Button notificationIcon) {
        // Both sizes are converted from dp to pixels for the screen density and written into the
        // button's existing layout params, so the button must already have params from inflation.
        int width = (int) Utilities.convertDpToPixel(0, context);
        int height = (int) Utilities.convertDpToPixel(20, context);
        notificationIcon.getLayoutParams().height = height;
        notificationIcon.getLayoutParams().width = width;
        notificationIcon.setVisibility(View.VISIBLE);
        notificationIcon.setBackgroundResource(R.drawable.newmessageicon);
    }

    /**
     * We are going to hide the icons of notifications
     *
     * @param notificationIcon
     * @param activityClass
     */
    private void hideNotificationIcons(Button notificationIcon, String activityClass) {
        // Opening the admin notification screen also writes ZERO_STRING into the admin file. The
        // FitFriends screen only hides the indicator.
        if (activityClass.toString().trim().equalsIgnoreCase(GymConstants.FITFRIENDS_CLASS_NAME)) {
            notificationIcon.setVisibility(View.GONE);
        } else if (activityClass.toString().trim().equalsIgnoreCase(GymConstants.ADMIN_NOTIFIOCATION_CLASS_NAME)) {
            notificationIcon.setVisibility(View.GONE);
            Utilities.saveStringsToFile(GymConstants.ZERO_STRING, GymConstants.ADMIN, context);
        }
    }

    /**
     * Callback the hosting activity must implement; it receives the row that was long-pressed.
     */
    public interface ClickListenerInterface {
        public void onDrawerItemLongClickListener(DrawerRow drawerRow);
    }
}
