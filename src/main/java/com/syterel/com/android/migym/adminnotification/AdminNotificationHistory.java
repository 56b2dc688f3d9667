package com.syterel.com.android.migym.adminnotification;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.service.MindbodyNetworkService;
import com.crashlytics.android.Crashlytics;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the chain's admin notification history (GET MIND_BODY_API + chain + "/notifications")
 * and stores each entry not yet due for pruning in AdminNotification.sqlite, where
 * AdminNotificationActivity reads them.
 * Entries already stored (same date) are skipped by the insert. The observer then gets
 * GymConstants.ONE when the store holds notifications, or GymConstants.ZERO when it is empty; a
 * failed request still answers from what the store already holds (e.g. received pushes).
 */
public class AdminNotificationHistory extends Observable {

    private static final String NOTIFICATION_HISTORY_API = "%1$s/notifications";

    private Context context;

    public AdminNotificationHistory(Context context, Observer observer) {
        this.context = context;
        addObserver(observer);
        // The aggregate app works on the chain picked in the search; the others on their own.
        String chain = GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) ? GymConstants.chainName
                : GymConfig.getInstance().getCloud_db_directory();
        try {
            MindbodyNetworkService networkService = new MindbodyNetworkService(
                    String.format(GymConstants.MIND_BODY_API + NOTIFICATION_HISTORY_API, chain), context, false);
            networkService.addObserver(new NotificationHistoryHandler());
            networkService.Execute(MindbodyNetworkService.RequestMethod.GET);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "AdminNotificationHistory", e.getMessage());
            notifyStoredState();
        }
    }

    /**
     * {"notifications":[{"alert":"text","gymId":"<gym result id, empty for the whole chain>",
     * "date":<epoch millis>}]}
     */
    private void storeHistory(String response) throws JSONException {
        JSONArray notifications = new JSONObject(response).getJSONArray("notifications");
        GymManager gymManager = GymManager.getInstance(context);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject jsonNotification = notifications.getJSONObject(i);
            AdminNotification notification = new AdminNotification();
            notification.setAdminMessage(jsonNotification.getString("alert"));
            notification.setGymId(jsonNotification.optString("gymId", ""));
            notification.setMessageDate(jsonNotification.getLong("date"));
            // The screen prunes notifications past this age; storing them again would bring back
            // those it cannot reach (it prunes only the newest ten it reads).
            if (!Utilities.isReadyForDeletion(notification.getMessageDate(), context)) {
                gymManager.insertNotification(notification);
            }
        }
    }

    private void notifyStoredState() {
        int count = GymManager.getInstance(context).countOfNotificationData();
        setChanged();
        notifyObservers(count > 0 ? GymConstants.ONE : GymConstants.ZERO);
        clearChanged();
    }

    class NotificationHistoryHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                if (data != null) {
                    storeHistory(data.toString());
                }
            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, "AdminNotificationHistory response", e.getMessage());
            }
            notifyStoredState();
        }
    }
}
