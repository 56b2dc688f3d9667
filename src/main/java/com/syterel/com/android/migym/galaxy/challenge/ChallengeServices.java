/*
 * Wraps ChallengeProxy's network calls in BaseAsyncTask subclasses that each override request(),
 * start the task at once and return it to the caller. The two fetches also write what the server
 * sent into the challenges and participants tables through the ContentResolver before request()
 * returns the proxy's map, so screens that read those tables see the new rows. The join/leave task
 * writes nothing locally. Each fetch reads the map's httpStatus and parsedContent entries, and
 * stores rows only on status 200 with content present.
 */
package com.syterel.com.android.migym.galaxy.challenge;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.BaseAsyncTask;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ChallengeTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ParticipantTableMetaData;
import com.syterel.com.android.migym.galaxy.proxy.ChallengeProxy;

import java.util.ArrayList;
import java.util.Map;

/**
 * Challenge calls run off the UI thread.
 */
public class ChallengeServices {

    /**
     * Fetches the exerciser's challenges and stores them as the content of GalaxyProvider's
     * challenges table. The callback gets the list of rows.
     */
    public static BaseAsyncTask getChallenges(Context context, final String uuid, AsyncCallback callback) {
        // The resolver is fetched once here, on the calling thread, and captured by the task for
        // use inside request().
        final ContentResolver resolver = context.getContentResolver();
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @SuppressWarnings("unchecked")
            @Override
            protected Map<String, Object> request() {
                Map<String, Object> data = ChallengeProxy.getChallenges(uuid);
                // httpStatus is expected to be an Integer. Only a 200 with parsed content replaces
                // the stored rows, so a failed fetch leaves the old list in place.
                if (((Integer) data.get("httpStatus")).intValue() == 200 && data.get("parsedContent") != null) {
                    // Deleting every row before the inserts makes the table mirror the server's
                    // list, dropping challenges the member no longer has; a 200 with an empty list
                    // therefore leaves the table empty.
                    resolver.delete(ChallengeTableMetaData.CONTENT_URI, null, null);
                    for (ContentValues challenge : (ArrayList<ContentValues>) data.get("parsedContent")) {
                        resolver.insert(ChallengeTableMetaData.CONTENT_URI, challenge);
                    }
                }
                // The proxy's map is returned unchanged whether or not rows were stored.
                return data;
            }
        };
        task.execute();
        return task;
    }

    /**
     * Fetches one challenge with its logo (the generic one when it has none) and its participants,
     * and stores them in GalaxyProvider's challenges and participants tables. The callback gets
     * the challenge's row.
     */
    public static BaseAsyncTask getChallenge(Context context, final String challengeId, AsyncCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @SuppressWarnings("unchecked")
            @Override
            protected Map<String, Object> request() {
                Map<String, Object> data = ChallengeProxy.getChallenge(challengeId);
                ContentValues challenge = (ContentValues) data.get("parsedContent");
                // Without a 200 and a parsed challenge nothing is stored, and the participants are
                // not fetched either.
                if (((Integer) data.get("httpStatus")).intValue() != 200 || challenge == null) {
                    return data;
                }
                byte[] image = ChallengeProxy.getImage(challengeId);
                // When the challenge's own image is null, the image stored under
                // CHALLENGE_ID_DEFAULT_IMAGE is fetched instead. If that is null too, the values
                // carry no image key.
                if (image == null) {
                    image = ChallengeProxy.getImage(ChallengeProxy.CHALLENGE_ID_DEFAULT_IMAGE);
                }
                if (image != null) {
                    challenge.put("image", image);
                }
                // Update-then-insert: the row URI is the challenge id appended to the table URI,
                // so an existing row is overwritten and a new one is inserted only when the update
                // matched no row. Long.parseLong requires challengeId to be numeric.
                if (resolver.update(ContentUris.withAppendedId(ChallengeTableMetaData.CONTENT_URI, Long.parseLong(challengeId)),
                        challenge, null, null) == 0) {
                    resolver.insert(ChallengeTableMetaData.CONTENT_URI, challenge);
                }

                // Participants are fetched only after the challenge is stored, and their outcome
                // does not change what request() returns.
                Map<String, Object> participants = ChallengeProxy.getParticipants(challengeId);
                if (((Integer) participants.get("httpStatus")).intValue() == 200 && participants.get("parsedContent") != null) {
                    // Only this challenge's participants are replaced; participant rows of other
                    // challenges stay.
                    resolver.delete(ParticipantTableMetaData.CONTENT_URI, "challenge_id = ?", new String[]{challengeId});
                    for (ContentValues participant : (ArrayList<ContentValues>) participants.get("parsedContent")) {
                        resolver.insert(ParticipantTableMetaData.CONTENT_URI, participant);
                    }
                }
                return data;
            }
        };
        task.execute();
        return task;
    }

    /**
     * Joins (join true) or leaves the challenge. The callback gets the server's success flag.
     */
    public static BaseAsyncTask setJoined(final String challengeId, final boolean join, AsyncCallback callback) {
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @Override
            protected Map<String, Object> request() {
                // join picks the proxy call, and either map is returned as is, with nothing stored
                // locally.
                if (join) {
                    return ChallengeProxy.joinChallenge(challengeId);
                }
                return ChallengeProxy.leaveChallenge(challengeId);
            }
        };
        task.execute();
        return task;
    }
}
