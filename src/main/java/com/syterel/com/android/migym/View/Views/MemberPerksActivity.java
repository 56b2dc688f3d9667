package com.syterel.com.android.migym.View.Views;

import android.text.TextUtils;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;

/**
 * The member perks page (drawer row "Member perks", feature member_perks): the address the chain
 * configures (GymConfig member_perks_url, titled with member_perks_label), else
 * GymConstants.memberPerksUrl; shown like the drawer link page.
 */
public class MemberPerksActivity extends LinkInSliderLabelActivity {

    @Override
    protected String getPageTitle() {
        String label = gymConfig.getMember_perks_label();
        return TextUtils.isEmpty(label) ? getResources().getString(R.string.slider_memberperks_title) : label.trim();
    }

    @Override
    protected String getPageUrl() {
        String url = gymConfig.getMember_perks_url();
        return TextUtils.isEmpty(url) ? GymConstants.memberPerksUrl : url.trim();
    }
}
