package com.syterel.com.android.migym.View.Views;

import android.text.TextUtils;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.Info.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of one category in the categorical schedule: the category's events in an expandable list
 * with one group per subcategory. The arguments carry the gym under getGym, the category
 * (SUBCATEGORY) under getCategory and the category's name under KEY_PARENT_CATEGORY. Events
 * without a subcategory are grouped under "Others".
 */
public class ScheduleByCategoryFragment extends ScheduleByActivityFragment {

    public static String KEY_PARENT_CATEGORY = "subcategoryParent";

    private static final String OTHERS = "Others";

    private String getParentCategory() {
        return getArguments().getString(KEY_PARENT_CATEGORY);
    }

    @Override
    protected String getFlurryEventName() {
        return "View schedule screen by category";
    }

    @Override
    protected List<String> readGroupNames() {
        List<String> groupNames = new ArrayList<String>();
        for (String subcategory : GymManager.getInstance(getActivity()).getSubcategoriesForCategory(selectedGym, getParentCategory())) {
            // GymManager reads "Others" as the empty subcategory.
            String name = TextUtils.isEmpty(subcategory) ? OTHERS : subcategory;
            if (!groupNames.contains(name)) {
                groupNames.add(name);
            }
        }
        return groupNames;
    }

    @Override
    protected List<Event> readEventsForGroup(String groupName) {
        return GymManager.getInstance(getActivity()).getEventsBySubcategoryAndCategory(selectedGym, groupName, getParentCategory());
    }
}
