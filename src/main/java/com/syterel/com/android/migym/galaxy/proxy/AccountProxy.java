/*
 * Builds the account requests (login, sign-up, profile updates, ID and email checks, club list,
 * passcode reset) against the base URL chosen from GymConfig's brand name, sends each through the
 * inherited executeRequest, and returns that call's map. Every method reads "httpStatus" from the
 * map as an Integer and, on 200, stores the matching AccountMapper result under "parsedContent".
 * The sign-up, update and email-check calls also parse a 400 with parseError. Any other status
 * leaves the map without "parsedContent", so callers must check the status before reading it.
 */
package com.syterel.com.android.migym.galaxy.proxy;

import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.galaxy.mapper.AccountMapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AccountProxy extends GalaxyProxy {

    private static final String POST_LOGIN = "/np/login";
    private static final String POST_REGISTER = "/np/exerciser";
    /**
     * Placeholder in UPDATE_USER that updateId and updateWeightAndDobAndClub replace with the
     * exerciser's ID.
     */
    private static final String UUID_PARAM = "{uuid}";
    private static final String UPDATE_USER = "/np/exerciser/{uuid}";
    private static final String VALIDATE_EMAIL_ID = "/np/exerciser/validate-email";
    /**
     * Paths ending in "?" get a form-encoded query string appended directly; GET_CLUBS may instead
     * be sent with the bare trailing "?".
     */
    private static final String VALIDATE_ID = "/np/exerciser/validate?";
    private static final String GET_CLUBS = "/np/company/children?";
    private static final String RESET_PASSCODE = "/np/exerciser/forgot-passcode?";


    public static Map<String, Object> postUserLogin(String xId, String password) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        HttpPost p = new HttpPost(getBaseUrl(brand) + POST_LOGIN);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", xId));
        params.add(new BasicNameValuePair("password", password));
        try {
            // The one-argument constructor encodes with the library's default charset;
            // setContentEncoding only sets the Content-Encoding header and does not re-encode the
            // body.
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params);
            e.setContentEncoding("UTF-8");
            e.setContentType("application/x-www-form-urlencoded");
            p.setEntity(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> data = executeRequest(p);
        // executeRequest must put an Integer under "httpStatus", since it is unboxed here without
        // a null check.
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        // Only a 200 is parsed; failures come back as the raw map for the caller to inspect.
        if (httpStatus == 200) {
            data.put("parsedContent", AccountMapper.parseLogin(data));
        }
        return data;
    }


    public static Map<String, Object> postUserSignUp(String xIdIfAvailable, String emailId, String firstName, String lastName,
                                                     String password, String retypePassword, String didDonate,
                                                     String dob, String weight, String clubID) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        HttpPost p = new HttpPost(getBaseUrl(brand) + POST_REGISTER);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", emailId));
        params.add(new BasicNameValuePair("firstname", firstName));
        params.add(new BasicNameValuePair("lastname", lastName));
        // Both the passcode and its confirmation are sent as given; nothing here compares them.
        params.add(new BasicNameValuePair("passcode", password));
        params.add(new BasicNameValuePair("confirmPasscode", retypePassword));
        params.add(new BasicNameValuePair("birthday", dob));
        params.add(new BasicNameValuePair("weight", weight));
        params.add(new BasicNameValuePair("homeClub", clubID));
        // clientLoginId and donate are sent only when given; the other eight fields are always
        // added, even when their values are null.
        if (xIdIfAvailable != null) {
            params.add(new BasicNameValuePair("clientLoginId", xIdIfAvailable));
        }
        if (didDonate != null) {
            params.add(new BasicNameValuePair("donate", didDonate));
        }
        try {
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params);
            e.setContentEncoding("UTF-8");
            e.setContentType("application/x-www-form-urlencoded");
            p.setEntity(e);

            // The Accept header is set inside the try, so it is skipped too if building the entity
            // fails.
            p.setHeader("Accept", "application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // A successful sign-up is parsed with the same parseLogin used for login, and a 400
            // with parseError.
            data.put("parsedContent", AccountMapper.parseLogin(data));
        } else if (httpStatus == 400) {
            data.put("parsedContent", AccountMapper.parseError(data));
        }
        return data;
    }

    public static Map<String, Object> updateId(String newXId, String PINID) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = UPDATE_USER;
        // Fills the ID into the path, e.g. PINID "abc" turns "/np/exerciser/{uuid}" into
        // "/np/exerciser/abc".
        temp = temp.replace(UUID_PARAM, PINID);
        HttpPost p = new HttpPost(getBaseUrl(brand) + temp);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only clientLoginId is posted to the exerciser path, the same path
        // updateWeightAndDobAndClub posts its fields to.
        params.add(new BasicNameValuePair("clientLoginId", newXId));

        try {
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params);
            e.setContentEncoding("UTF-8");
            e.setContentType("application/x-www-form-urlencoded");
            p.setEntity(e);
            p.setHeader("Accept", "application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // Updates use parseGenericResponse for 200 and parseError for 400.
            data.put("parsedContent", AccountMapper.parseGenericResponse(data));
        } else if (httpStatus == 400) {
            data.put("parsedContent", AccountMapper.parseError(data));
        }
        return data;
    }


    public static Map<String, Object> updateWeightAndDobAndClub(String weight, String dob, String PINID, String clubUuid) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = UPDATE_USER;
        temp = temp.replace(UUID_PARAM, PINID);
        HttpPost p = new HttpPost(getBaseUrl(brand) + temp);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Posts weight, birthday and homeClub together to the same exerciser path as updateId; all
        // three are sent even when null.
        params.add(new BasicNameValuePair("weight", weight));
        params.add(new BasicNameValuePair("birthday", dob));
        params.add(new BasicNameValuePair("homeClub", clubUuid));

        try {
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params);
            e.setContentEncoding("UTF-8");
            e.setContentType("application/x-www-form-urlencoded");
            p.setEntity(e);
            p.setHeader("Accept", "application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            data.put("parsedContent", AccountMapper.parseGenericResponse(data));
        } else if (httpStatus == 400) {
            data.put("parsedContent", AccountMapper.parseError(data));
        }
        return data;
    }

    public static Map<String, Object> validateEmailId(String emailId) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        // The email is checked by POST with it in the form body, unlike validateId, which uses a
        // GET query string.
        HttpPost p = new HttpPost(getBaseUrl(brand) + VALIDATE_EMAIL_ID);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", emailId));

        try {
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params);
            e.setContentEncoding("UTF-8");
            e.setContentType("application/x-www-form-urlencoded");
            p.setEntity(e);
            p.setHeader("Accept", "application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // A 200 is read with parseLogin, the same parser as login and sign-up.
            data.put("parsedContent", AccountMapper.parseLogin(data));
        } else if (httpStatus == 400) {
            data.put("parsedContent", AccountMapper.parseError(data));
        }
        return data;
    }


    public static Map<String, Object> validateId(String xID) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + VALIDATE_ID;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("clientLoginId", xID));
        // Form encoding turns an ID such as "john doe" into "clientLoginId=john+doe", appended
        // right after VALIDATE_ID's trailing "?".
        String paramString = URLEncodedUtils.format(params, "UTF-8");

        HttpGet p = new HttpGet(temp + paramString);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // Only 200 is parsed, with parseId; a 400 is not mapped here.
            data.put("parsedContent", AccountMapper.parseId(data));
        }
        return data;
    }


    public static Map<String, Object> getClubs() {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Clubs use getBaseUrlForClub, the only method here that does not use getBaseUrl.
        String temp = getBaseUrlForClub(brand) + GET_CLUBS;
        HttpGet p;

        // QA servers need the brand passed explicitly
        if(temp.toString().trim().contains("qa")) {
            params.add(new BasicNameValuePair("brand", brand));
            // From here on brand holds the encoded query string, not the plain name.
            brand = URLEncodedUtils.format(params, "UTF-8");
            p = new HttpGet(temp + brand);
        } else {
            p = new HttpGet(temp);
        }

        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            data.put("parsedContent", AccountMapper.parseClubs(data));
        }
        return data;
    }


    public static Map<String, Object> resetPasscode(String xID) {
        // prepare request
        String brand = GymConfig.getInstance().getNetpulse_brand_name();
        String temp = getBaseUrl(brand) + RESET_PASSCODE;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The reset is requested by GET, with the ID sent as the username query parameter, the
        // same name login posts it under.
        params.add(new BasicNameValuePair("username", xID));

        String paramString = URLEncodedUtils.format(params, "UTF-8");
        HttpGet p = new HttpGet(temp + paramString);
        Map<String, Object> data = executeRequest(p);
        Integer httpStatus = ((Integer) data.get("httpStatus")).intValue();
        if (httpStatus == 200) {
            // Only 200 is parsed, with parseGenericResponse.
            data.put("parsedContent", AccountMapper.parseGenericResponse(data));
        }
        return data;
    }}
