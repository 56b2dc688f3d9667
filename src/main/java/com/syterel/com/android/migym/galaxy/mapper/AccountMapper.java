package com.syterel.com.android.migym.galaxy.mapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the account endpoints' answers.
 */
public class AccountMapper {

    /**
     * Login, sign-up and e-mail validation answer with the exerciser:
     * {"uuid": "...", "firstName": "...", "lastName": "...", "email": "...", "homeClub": "..."}.
     * Returns those fields as a map (null when the body is not JSON or has no uuid).
     */
    public static Object parseLogin(Map<String, Object> data) {
        HashMap<String, String> exerciser = MapperSupport.scalarFields(data);
        if (exerciser == null || !exerciser.containsKey("uuid")) {
            return null;
        }
        return exerciser;
    }

    /**
     * A 400 answer: {"message": "..."}. Returns the message, or the raw body when it has none.
     */
    public static Object parseError(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json != null && json.has("message")) {
            return json.optString("message");
        }
        return data.get("content");
    }

    /**
     * Any JSON object; returns its top-level scalar fields as a map of texts.
     */
    public static Object parseGenericResponse(Map<String, Object> data) {
        return MapperSupport.scalarFields(data);
    }

    /**
     * {"valid": true|false}: whether the member id can be used.
     */
    public static Object parseId(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        return Boolean.valueOf(json.optBoolean("valid"));
    }

    /**
     * {"clubs": [{"uuid": "...", "name": "..."}, ...]}; returns a list of maps with uuid and name.
     */
    public static Object parseClubs(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> clubs = new ArrayList<HashMap<String, String>>();
        JSONArray array = json.optJSONArray("clubs");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    HashMap<String, String> club = new HashMap<String, String>();
                    club.put("uuid", item.optString("uuid"));
                    club.put("name", item.optString("name"));
                    clubs.add(club);
                }
            }
        }
        return clubs;
    }
}
