/*
 * Builds the selected gym's booking screen inside the base activity's drawer layout. onCreate sets
 * the title, then activityInitialzation inflates the layout and fills it. refreshScreen rereads
 * the selected gym from gymManager and fills the screen again. loadBookItEntries clears the list
 * and adds one row per entry from createEntryRow, or shows a placeholder when there is nothing to
 * list. Each row's buttons hand off to the dialer, a mail app or the browser through Utilities,
 * and each first sets the inherited isLoadingExternalApplication flag.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.BookIt;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

import java.util.List;

/**
 * "Book it": the selected gym's booking entries (table BookIt). Each entry is a named service
 * with up to three ways to book it: a phone number to call, an address to mail and a web page.
 */
public class BookItActivity extends BaseSherlockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Records this screen's fully qualified class name in a static field of GymManager, which
        // the other screens also write.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // The title depends on the selected gym. With a selected gym that has a short name, it is
        // a gym name, a space and the Book it string. An aggregate app built for a chain with a
        // single gym uses the constant GYM_NAME instead of the selected gym's name. Without such a
        // gym, only the string is used.
        if (selectedGym != null && selectedGym.getShortName() != null) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_bookit_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_bookit_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.slider_bookit_title);
        }
        // setTitle runs after secondTitle is chosen, so it shows the text built above.
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_book_it, mDrawerLayout, false);
        // The view is inflated without attaching so it can be inserted at index 0, ahead of any
        // children mDrawerLayout already holds.
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.bookit_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);
        loadBookItEntries(selectedGym);
    }

    @Override
    public void refreshScreen() {
        selectedGym = gymManager.getSelectedGym();
        loadBookItEntries(selectedGym);
    }

    private void loadBookItEntries(Gym gym) {
        LinearLayout entriesLayout = (LinearLayout) findViewById(R.id.bookit_entries_layout);
        TextView placeholder = (TextView) findViewById(R.id.bookit_placeholder);
        // Clearing first matters because refreshScreen calls this again on the same layout;
        // without it, every refresh would append another copy of the rows.
        entriesLayout.removeAllViews();

        // entries stays null when the table is absent, so that case and a null or empty read all
        // end at the placeholder.
        List<BookIt> entries = null;
        // Older chain databases have no BookIt table.
        if (gymManager.isBookitTableExist()) {
            entries = gymManager.readBookitByLocation(gym);
        }
        if (entries == null || entries.isEmpty()) {
            placeholder.setTextColor(appTextColor);
            placeholder.setVisibility(View.VISIBLE);
            return;
        }
        // The placeholder is hidden explicitly so that a refresh which finds entries after an
        // empty load no longer shows it.
        placeholder.setVisibility(View.GONE);
        for (BookIt entry : entries) {
            entriesLayout.addView(createEntryRow(entry, entriesLayout));
        }
    }

    /**
     * The row shows the entry's name and only the buttons whose target is filled in.
     */
    private View createEntryRow(final BookIt entry, LinearLayout parent) {
        // The row is inflated against parent for its layout params but not attached;
        // loadBookItEntries adds it.
        View row = getLayoutInflater().inflate(R.layout.list_item_book_it, parent, false);
        TextView name = (TextView) row.findViewById(R.id.bookit_name);
        name.setText(entry.getName());
        name.setTextColor(appTextColor);

        MiGymButton callButton = (MiGymButton) row.findViewById(R.id.bookit_call_button);
        MiGymButton mailButton = (MiGymButton) row.findViewById(R.id.bookit_email_button);
        MiGymButton webButton = (MiGymButton) row.findViewById(R.id.bookit_web_button);

        // TextUtils.isEmpty is true for both null and "", so a missing target hides its button; an
        // entry with only a web page shows just the web button. Each load builds new rows, so no
        // button ever has to be made visible again.
        if (TextUtils.isEmpty(entry.getPhoneNumber())) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoadingExternalApplication = true;
                    Utilities.callPhoneNumber(getCurrentContext(), entry.getPhoneNumber());
                }
            });
        }

        if (TextUtils.isEmpty(entry.getEmailId())) {
            mailButton.setVisibility(View.GONE);
        } else {
            mailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoadingExternalApplication = true;
                    // e.g. "Book it: Personal training - Downtown Club"
                    String subject = getResources().getString(R.string.slider_bookit_title) + ": " + entry.getName()
                            + " - " + selectedGym.getName();
                    // selectedGym is read when the button is tapped, so after a refresh the
                    // subject names the current gym. The address is trimmed before it goes to
                    // sendMail.
                    Utilities.sendMail(getCurrentContext(), subject, entry.getEmailId().trim(), "", null,
                            GymConstants.EMAIL_REQ_CODE);
                }
            });
        }

        if (TextUtils.isEmpty(entry.getWebId())) {
            webButton.setVisibility(View.GONE);
        } else {
            webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoadingExternalApplication = true;
                    Utilities.goToWebsite(entry.getWebId(), getCurrentContext());
                }
            });
        }
        return row;
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
