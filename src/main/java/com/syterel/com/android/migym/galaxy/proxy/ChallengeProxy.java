/*
 * Builds the challenge requests by filling the {uuid} or {challengeid} slot of a path under the
 * brand's base URL. Each request goes through the inherited executeRequest or
 * executeRequestForBytes, and when the status is 200 a ChallengeMapper result is stored under
 * "parsedContent". Lists are paged with fixed sizes of 30, and the participant lists pass the
 * numeric challenge ID on to the mapper. getImage alone returns raw bytes instead of a map.
 */
package com.syterel.com.android.migym.galaxy.proxy;

import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.galaxy.mapper.ChallengeMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ChallengeProxy extends GalaxyProxy {

    private static final String GET_CHALLENGES = "/np/exerciser/{uuid}/challenges?";
    private static final String GET_CHALLENGE = "/np/challenge/{challengeid}";
    private static final String UUID_PARAM = "{uuid}";
    /**
     * Challenge lists start at 1 and ask for 30 entries with grouping "none"; these values go
     * straight into getChallenges' query string.
     */
    private static final String CHALLENGES_START = "1";
    private static final String CHALLENGES_PAGE_SIZE = "30";
    private static final String CHALLENGES_GROUPING = "none";
    private static final String GET_PARTICIPANTS = "/np/challenge/{challengeid}/participants?";
    private static final String CHALLENGEID_PARAM = "{challengeid}";
    /**
     * Default first rank and page size for the two-argument getParticipants.
     */
    private static final String PARTICIPANTS_RANK_START = "1";
    private static final String PARTICIPANTS_PAGE_SIZE = "30";
    private static final String GET_CHALLENGE_IMAGE = "/img/challenges/logos/{challengeid}.png";

    /**
     * Join and leave carry their command in the query string, so those POSTs send no body.
     */
    private static final String JOIN_CHALLENGE = "/np/challenge/{challengeid}?command=join";
    private static final String LEAVE_CHALLENGE = "/np/challenge/{challengeid}?command=leave";

    /**
     * Fits the {challengeid} slot of the image path: passed to getImage it yields
     * "/img/challenges/logos/generic_sm.png".
     */
    public static final String CHALLENGE_ID_DEFAULT_IMAGE = "generic_sm";

    public static Map<String, Object> getChallenges(String PINID) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        // With PINID "abc" the URL ends
        // "/np/exerciser/abc/challenges?start=1&pageSize=30&grouping=none".
        String temp = getBaseUrl(brand) + GET_CHALLENGES.replace(UUID_PARAM, PINID);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("start", CHALLENGES_START));
        params.add(new BasicNameValuePair("pageSize", CHALLENGES_PAGE_SIZE));
        params.add(new BasicNameValuePair("grouping", CHALLENGES_GROUPING));

        String paramString = URLEncodedUtils.format(params, "UTF-8");
        HttpGet p = new HttpGet(temp + paramString);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            data.put("parsedContent", ChallengeMapper.parseChallenges(data));
        }

        return data;
    }


    public static Map<String, Object> getChallenge(String challengeId) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        // challengeId is substituted as given, so "42" gives "/np/challenge/42".
        String temp = getBaseUrl(brand) + GET_CHALLENGE.replace(CHALLENGEID_PARAM, challengeId);

        HttpGet p = new HttpGet(temp);
        Map<String, Object> data = executeRequest(p);
        // Only this method guards against a null map from executeRequest, returning it unchanged.
        if (data != null) {
            Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
            if (httpStatus == 200) {
                data.put("parsedContent", ChallengeMapper.parseChallenge(data));
            }
        }

        return data;
    }


    public static Map<String, Object> getParticipants(String challengeId) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + GET_PARTICIPANTS.replace(CHALLENGEID_PARAM, challengeId);

        // No query is appended, so the request ends in the path's bare "?" and no paging values
        // are sent.
        HttpGet p = new HttpGet(temp);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // challengeId must parse as an Integer here, or Integer.valueOf throws a
            // NumberFormatException; that only happens on a 200.
            data.put("parsedContent", ChallengeMapper.parseParticipantsInsertChallenge(data, Integer.valueOf(challengeId)));
        }

        return data;
    }


    public static Map<String, Object> joinChallenge(String challengeId) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + JOIN_CHALLENGE.replace(CHALLENGEID_PARAM, challengeId);

        HttpPost p = new HttpPost(temp);
        p.setHeader("Accept", "application/json");

        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // Join and leave share parseResult for a 200.
            data.put("parsedContent", ChallengeMapper.parseResult(data));
        }

        return data;
    }


    public static Map<String, Object> leaveChallenge(String challengeId) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        // Same URL shape as join, differing only in command=leave.
        String temp = getBaseUrl(brand) + LEAVE_CHALLENGE.replace(CHALLENGEID_PARAM, challengeId);

        HttpPost p = new HttpPost(temp);
        p.setHeader("Accept", "application/json");

        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            data.put("parsedContent", ChallengeMapper.parseResult(data));
        }

        return data;
    }


    /**
     * Builds the logo path from the ID, e.g. "42" gives "/img/challenges/logos/42.png", under the
     * brand's base URL.
     */
    public static byte[] getImage(String challengeId) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + GET_CHALLENGE_IMAGE.replace(CHALLENGEID_PARAM, challengeId);

        HttpGet p = new HttpGet(temp);
        // Returns whatever executeRequestForBytes gives, with no status check of its own.
        return executeRequestForBytes(p);
    }


    public static Map<String, Object> getParticipants(String challengeId, String rankToLoad) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + GET_PARTICIPANTS.replace(CHALLENGEID_PARAM, challengeId);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null rank sends start=1; any other value is sent as given, e.g. "31" gives
        // start=31&pageSize=30.
        if (rankToLoad == null) {
            params.add(new BasicNameValuePair("start", PARTICIPANTS_RANK_START));
        } else {
            params.add(new BasicNameValuePair("start", rankToLoad));
        }
        params.add(new BasicNameValuePair("pageSize", PARTICIPANTS_PAGE_SIZE));

        String paramString = URLEncodedUtils.format(params, "UTF-8");
        HttpGet p = new HttpGet(temp + paramString);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // Unlike the one-argument overload, this sends start and pageSize, and parses the same
            // way.
            data.put("parsedContent", ChallengeMapper.parseParticipantsInsertChallenge(data, Integer.valueOf(challengeId)));
        }

        return data;
    }


}
