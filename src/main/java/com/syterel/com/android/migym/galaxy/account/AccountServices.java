package com.syterel.com.android.migym.galaxy.account;

import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.BaseAsyncTask;
import com.syterel.com.android.migym.galaxy.proxy.AccountProxy;

import java.util.Map;

/**
 * Account calls run off the UI thread.
 */
public class AccountServices {

    /**
     * Logs in with the member id (or e-mail) and passcode. On success the account is logged in
     * before the callback gets the exerciser's fields; a 200 without an exerciser id counts as
     * an error.
     */
    public static BaseAsyncTask login(final String username, final String password, final AsyncCallback callback) {
        BaseAsyncTask task = new BaseAsyncTask(new AsyncCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCompletion(Object result) {
                if (result == null) {
                    callback.onError(Integer.valueOf(200), null);
                } else {
                    NetpulseAccount.getInstance().logIn((Map<String, String>) result);
                    callback.onCompletion(result);
                }
            }

            @Override
            public void onError(Integer statusCode, Object detail) {
                callback.onError(statusCode, detail);
            }
        }) {
            @Override
            protected Map<String, Object> request() {
                return AccountProxy.postUserLogin(username, password);
            }
        };
        task.execute();
        return task;
    }
}
