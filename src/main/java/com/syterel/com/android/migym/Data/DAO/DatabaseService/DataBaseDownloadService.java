/*
 * Downloads the remote database on the service's worker thread for each incoming intent and
 * reports the outcome to a ResultReceiver passed as the "receiver" extra. It clears
 * Utilities.initialDownloadFinished, asks DownloadandUnzipManager whether the data changed, and
 * sends a bundle with "refresh" and "isPush" under GymConstants.DOWNLOAD_REQUEST, which
 * DataBaseReceiver handles.
 */
package com.syterel.com.android.migym.Data.DAO.DatabaseService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.crashlytics.android.Crashlytics;

import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;

public class DataBaseDownloadService extends IntentService {

    private boolean needRefresh = false;
    private boolean isPush = false;
    private DownloadandUnzipManager downloadDB;

    /**
     * The name argument is ignored; both constructors give the worker thread the same name.
     */
    public DataBaseDownloadService(String name) {
        super("DataBaseDownloadService");
    }

    public DataBaseDownloadService() {
        super("DataBaseDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final ResultReceiver receiver = intent.getParcelableExtra("receiver");

            // Reset for each intent because the field keeps its value between intents handled by
            // the same service instance.
            isPush = false;
            // Callers must put at least one extra, such as the receiver, into the intent, since
            // getExtras() returns null for an intent without extras.
            if(intent.getExtras().containsKey("isPush")){
                isPush = intent.getExtras().getBoolean("isPush");
            }
            try {

                // Cleared here and set back to true only on a caught failure; after a successful
                // download it stays false until the receiver marks the download finished.
                Utilities.initialDownloadFinished = false;
                downloadDB = new DownloadandUnzipManager(GymManager.getInstance(getApplicationContext()).getApplicationContext());
                needRefresh = downloadDB.downloadDatabaseFromRemoteLocation();
            } catch (IllegalStateException ie) {
                Utilities.initialDownloadFinished = true;
                needRefresh = false;
                Crashlytics.log(Log.ERROR, "IllegalStateException DataBaseDownloadService doInBackground", ie.getMessage());
            } catch (ClientProtocolException ce) {
                Utilities.initialDownloadFinished = true;
                needRefresh = false;
                Crashlytics.log(Log.ERROR, "ClientProtocolException DataBaseDownloadService doInBackground", ce.getMessage());
            } catch (UnknownHostException ue) {
                Utilities.initialDownloadFinished = true;
                needRefresh = false;
                Crashlytics.log(Log.ERROR, "UnknownHostException DataBaseDownloadService doInBackground", ue.getMessage());
            }

            // Without a receiver the outcome is dropped; after any caught failure the receiver
            // gets refresh set to false.
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("refresh", needRefresh);
                bundle.putBoolean("isPush", isPush);

                receiver.send(GymConstants.DOWNLOAD_REQUEST,
                        bundle);
            }

        }
    }
}
