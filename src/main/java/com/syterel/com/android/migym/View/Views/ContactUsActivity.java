/*
 * Shows the selected gym's contact details in the base activity's drawer layout and keeps them in
 * step with the selected gym. onCreate chooses the title; activityInitialzation inflates the
 * layout and calls populateContactDetails, which refreshScreen calls again after rereading the
 * selected gym from gymManager. populateContactDetails fills views that stay in the layout across
 * refreshes, rebuilds the phone buttons through populatePhones and phoneLabel, and reloads the map
 * page. The page gets its data by calling back into a ContactMapInterface over the gym, whose
 * address comes from the same addressOf used for the address text.
 */
package com.syterel.com.android.migym.View.Views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.Phone;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

import java.util.List;

/**
 * Contact details of the selected gym: address, opening hours, its phone numbers (table phone),
 * its e-mail address and a map of the gym (the map page in the assets, GymConstants.MAPURL). A tap
 * on a number dials it; the e-mail button opens a mail to the gym.
 */
public class ContactUsActivity extends BaseSherlockActivity {

    /**
     * This field is reassigned to the same layout view on every populate, and the map page is
     * reloaded each time.
     */
    private WebView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // The title rule matches BookItActivity's: the constant GYM_NAME for an aggregate app of a
        // chain with a single gym, otherwise the selected gym's name, followed by the Contact us
        // string. Without a gym that has a short name, only the string is used.
        if (selectedGym != null && selectedGym.getShortName() != null) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_contact_us_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_contact_us_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.slider_contact_us_title);
        }
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_contact_us, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        // The view is inflated detached and inserted at index 0, ahead of mDrawerLayout's existing
        // children.
        view.findViewById(R.id.contact_us_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);
        populateContactDetails(selectedGym);
    }

    @Override
    public void refreshScreen() {
        selectedGym = gymManager.getSelectedGym();
        populateContactDetails(selectedGym);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void populateContactDetails(final Gym gym) {
        TextView nameText = (TextView) findViewById(R.id.contact_us_gym_name);
        TextView addressText = (TextView) findViewById(R.id.contact_us_address);
        TextView hoursText = (TextView) findViewById(R.id.contact_us_hours);
        // These views persist between calls and nothing clears them, so every call must set each
        // colour and text again.
        nameText.setTextColor(appTextColor);
        addressText.setTextColor(appTextColor);
        hoursText.setTextColor(appTextColor);
        ((TextView) findViewById(R.id.contact_us_hours_title)).setTextColor(appTextColor);
        ((TextView) findViewById(R.id.contact_us_phone_title)).setTextColor(appTextColor);

        nameText.setText(gym.getName());
        addressText.setText(addressOf(gym));
        // Null or empty hours show the contact_us_no_hours string instead of a blank line.
        if (TextUtils.isEmpty(gym.getHours())) {
            hoursText.setText(R.string.contact_us_no_hours);
        } else {
            hoursText.setText(gym.getHours());
        }

        populatePhones(gym);

        MiGymButton mailButton = (MiGymButton) findViewById(R.id.contact_us_email_button);
        // Unlike the phone buttons, this button outlives a refresh, so both branches set its
        // visibility. A gym that has an address after one without it shows the button again.
        if (TextUtils.isEmpty(gym.getEmail())) {
            mailButton.setVisibility(View.GONE);
        } else {
            mailButton.setVisibility(View.VISIBLE);
            mailButton.setText(gym.getEmail());
            mailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving for the mail app must not trigger a database refresh on return.
                    isLoadingExternalApplication = true;
                    // The gym passed to this call is captured, so the subject (app name, " - ",
                    // gym name) names the gym whose details were shown.
                    String subject = getResources().getString(R.string.app_name) + " - " + gym.getName();
                    Utilities.sendMail(getCurrentContext(), subject, gym.getEmail().trim(), "", null,
                            GymConstants.EMAIL_REQ_CODE);
                }
            });
        }

        mapView = (WebView) findViewById(R.id.contact_us_map);
        // JavaScript must be on for the page's scripts to run and call the bridge.
        mapView.getSettings().setJavaScriptEnabled(true);
        // The map page reads the gym's position and name through this bridge.
        mapView.addJavascriptInterface(new ContactMapInterface(gym), "GoogleMapview");
        // The page is loaded after addJavascriptInterface because WebView exposes an added object
        // only to pages loaded afterwards. Loading first would leave the page without the gym's
        // data.
        mapView.loadUrl(GymConstants.MAPURL);
    }

    /**
     * One button a number of the phone table, e.g. "Front desk: 312 555 0100 ext. 12". A gym
     * without numbers shows a line saying so.
     */
    private void populatePhones(Gym gym) {
        LinearLayout phonesLayout = (LinearLayout) findViewById(R.id.contact_us_phones_layout);
        // The layout is cleared because the same layout is refilled on every refresh.
        phonesLayout.removeAllViews();
        List<Phone> phones = null;
        try {
            // readPhonesForGym fills the gym object, and the list is then read from it. Any
            // exception here leaves phones null.
            gymManager.readPhonesForGym(gym);
            phones = gym.getPhones();
        } catch (Exception e) {
            // The DAO throws when the gym has no numbers.
            Log.d("ContactUsActivity", "No phone numbers: " + e.getMessage());
        }
        // A failed read and an empty list both end here with a single placeholder line.
        if (phones == null || phones.isEmpty()) {
            TextView noPhone = new TextView(this);
            noPhone.setText(R.string.contact_us_no_phone);
            noPhone.setTextColor(appTextColor);
            phonesLayout.addView(noPhone);
            return;
        }
        for (final Phone phone : phones) {
            MiGymButton phoneButton = (MiGymButton) getLayoutInflater().inflate(R.layout.contact_us_phone_button,
                    phonesLayout, false);
            // Each button dials its own phone's number, captured through the final loop variable.
            phoneButton.setText(phoneLabel(phone));
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoadingExternalApplication = true;
                    Utilities.callPhoneNumber(getCurrentContext(), phone.getPhoneNumber());
                }
            });
            phonesLayout.addView(phoneButton);
        }
    }

    private String phoneLabel(Phone phone) {
        // The number "555 0100" with department "  Sales " and no extension gives "Sales: 555
        // 0100". With extension "4" and no department, the label is the number, a space, the
        // contact_us_extension string, a space and "4". The number itself is not trimmed.
        String label = phone.getPhoneNumber();
        if (!TextUtils.isEmpty(phone.getDepartmentName())) {
            label = phone.getDepartmentName().trim() + ": " + label;
        }
        if (!TextUtils.isEmpty(phone.getExtension())) {
            label = label + " " + getResources().getString(R.string.contact_us_extension) + " " + phone.getExtension().trim();
        }
        return label;
    }

    private String addressOf(Gym gym) {
        // The street goes on the first line and "city, state zip" on a second, and each separator
        // is added only after earlier text. "12 Main St", "Springfield", "IL" and an empty zip
        // give "12 Main St\nSpringfield, IL". A zip of "60601" alone gives just "60601", and all
        // fields empty give "".
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(gym.getAddress())) {
            address.append(gym.getAddress().trim());
        }
        StringBuilder cityLine = new StringBuilder();
        if (!TextUtils.isEmpty(gym.getCity())) {
            cityLine.append(gym.getCity().trim());
        }
        if (!TextUtils.isEmpty(gym.getState())) {
            if (cityLine.length() > 0) {
                cityLine.append(", ");
            }
            cityLine.append(gym.getState().trim());
        }
        if (!TextUtils.isEmpty(gym.getZip())) {
            if (cityLine.length() > 0) {
                cityLine.append(" ");
            }
            cityLine.append(gym.getZip().trim());
        }
        if (cityLine.length() > 0) {
            if (address.length() > 0) {
                address.append("\n");
            }
            address.append(cityLine);
        }
        return address.toString();
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    /**
     * What the map page asks for: one marker, the gym.
     */
    public class ContactMapInterface {
        /**
         * The class is inner and non-static so getAddress can call the activity's addressOf. The
         * gym is the one captured when the page was loaded.
         */
        private Gym gym;

        public ContactMapInterface(Gym gym) {
            this.gym = gym;
        }

        /**
         * WebView calls these methods on its own background thread, not the UI thread. They only
         * read gym fields and format text, touching no views.
         */
        @JavascriptInterface
        public String getLatitude() {
            return gym.getLatitude();
        }

        @JavascriptInterface
        public String getLongitude() {
            return gym.getLongitude();
        }

        @JavascriptInterface
        public String getTitle() {
            return gym.getName();
        }

        @JavascriptInterface
        public String getAddress() {
            // This returns the same text as the address view, including the newline between the
            // street and the city line.
            return addressOf(gym);
        }
    }
}
