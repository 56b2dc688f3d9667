/*
 * Builds the goal requests for an exerciser: read the active goal, create, update or delete a
 * goal, and read active or completed progress. Each fills the {uuid} or {goalid} slot of a path
 * under the brand's base URL and sends it through the inherited executeRequest. On 200 it stores a
 * GoalMapper result under "parsedContent". Goals are created under the exerciser's path but
 * updated and deleted by goal ID, so changing a goal needs its goal ID, not the exerciser's.
 */
package com.syterel.com.android.migym.galaxy.proxy;

import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.galaxy.mapper.GoalMapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GoalProxy extends GalaxyProxy {

    /**
     * GET_ACTIVE_GOAL and POST_NEW_GOAL share one path and differ only by HTTP method, as do
     * UPDATE_GOAL and DELETE_GOAL.
     */
    private static final String GET_ACTIVE_GOAL = "/np/exerciser/{uuid}/goal";
    private static final String POST_NEW_GOAL = "/np/exerciser/{uuid}/goal";
    private static final String UPDATE_GOAL = "/np/goal/{goalid}";
    private static final String DELETE_GOAL = "/np/goal/{goalid}";
    /**
     * Ends in "?" so the completed flag can be appended; active and completed progress share this
     * path.
     */
    private static final String GET_GOAL_PROGRESS = "/np/exerciser/{uuid}/goal/progress?";

    private static final String UUID_PARAM = "{uuid}";
    private static final String GOALID_PARAM = "{goalid}";

    public static Map<String, Object> getActiveGoal(String PINID) {

        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + GET_ACTIVE_GOAL.replace(UUID_PARAM, PINID);

        HttpGet p = new HttpGet(temp);
        Map<String, Object> data = executeRequest(p);
        // executeRequest must put an Integer under "httpStatus", which is unboxed here without a
        // null check.
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            data.put("parsedContent", GoalMapper.parseGoal(data));
        }
        return data;
    }


    public static Map<String, Object> postNewGoal(String userId, String goalName, String paceId, String iterationCountNoSpaces, String targetDurationorDistanceNoSpaces, String startDateIfNotToday, boolean replaceExisting) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + POST_NEW_GOAL.replace(UUID_PARAM, userId);

        HttpPost p = new HttpPost(temp);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", goalName));
        params.add(new BasicNameValuePair("goalType", paceId));
        params.add(new BasicNameValuePair("iterationCount", iterationCountNoSpaces));
        params.add(new BasicNameValuePair("targetAmount", targetDurationorDistanceNoSpaces));
        // deleteActive=true is sent only when replaceExisting is set; otherwise the flag is left
        // out entirely rather than sent as false.
        if (replaceExisting) {
            params.add(new BasicNameValuePair("deleteActive", "true"));
        }
        // A null start date leaves startDate out of the form.
        if (startDateIfNotToday != null) {
            params.add(new BasicNameValuePair("startDate", startDateIfNotToday));
        }

        try {
            // Unlike updateGoal, this passes UTF-8 to the entity itself and names the charset in
            // Content-Type, so non-ASCII goal names are encoded as UTF-8.
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params, "UTF-8");
            e.setContentEncoding("UTF-8");
            e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            p.setEntity(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            data.put("parsedContent", GoalMapper.parseGenericResponse(data));
        }

        return data;
    }


    public static Map<String, Object> deleteActiveGoal(String goalId) {

        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + DELETE_GOAL.replace(GOALID_PARAM, goalId);

        // Deletion is an HTTP DELETE on the goal's own path, with no body.
        HttpDelete p = new HttpDelete(temp);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // A 200 from create, update or delete is read with parseGenericResponse.
            data.put("parsedContent", GoalMapper.parseGenericResponse(data));
        }
        return data;
    }


    public static Map<String, Object> updateGoal(String goalId, String extraIterationsOrNullIfRestartingGoal) {

        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + UPDATE_GOAL.replace(GOALID_PARAM, goalId);

        HttpPost p = new HttpPost(temp);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null count means restart: restart=true is sent instead of additionalIterationCount, so
        // the two are never sent together; e.g. "2" sends additionalIterationCount=2.
        if (extraIterationsOrNullIfRestartingGoal == null) {
            params.add(new BasicNameValuePair("restart", "true"));
        } else {
            params.add(new BasicNameValuePair("additionalIterationCount", extraIterationsOrNullIfRestartingGoal));
        }

        try {
            // This uses the one-argument constructor, so the library's default charset applies,
            // not the UTF-8 used in postNewGoal.
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params);
            e.setContentEncoding("UTF-8");
            e.setContentType("application/x-www-form-urlencoded");
            p.setEntity(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            data.put("parsedContent", GoalMapper.parseGenericResponse(data));
        }
        return data;
    }


    public static Map<String, Object> getCompletedGoalProgress(String PINID) {

        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + GET_GOAL_PROGRESS.replace(UUID_PARAM, PINID);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // completed=true is sent here and false in getActiveGoalProgress; the URL ends
        // ".../goal/progress?completed=true".
        params.add(new BasicNameValuePair("completed", "true"));

        String paramString = URLEncodedUtils.format(params, "UTF-8");
        HttpGet p = new HttpGet(temp + paramString);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // The two progress calls use different parsers: parseCompletedGoalProgress here and
            // parseActiveGoalProgress for the active one.
            data.put("parsedContent", GoalMapper.parseCompletedGoalProgress(data));
        }

        return data;
    }


    public static Map<String, Object> getActiveGoalProgress(String PINID) {

        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + GET_GOAL_PROGRESS.replace(UUID_PARAM, PINID);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("completed", "false"));

        String paramString = URLEncodedUtils.format(params, "UTF-8");
        HttpGet p = new HttpGet(temp + paramString);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // Parsed with parseActiveGoalProgress; any status other than 200 returns the map
            // without "parsedContent".
            data.put("parsedContent", GoalMapper.parseActiveGoalProgress(data));
        }

        return data;
    }

}
