package com.syterel.com.android.migym.galaxy.mapper;

import android.content.ContentValues;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers shared by the mappers. Each mapper reads the body the proxy stored under "content"
 * and turns API fields into GalaxyProvider columns through a table of {json key, column, type}
 * rows, where type is TEXT, INTEGER, REAL, BOOLEAN (stored as 1/0) or ARRAY (stored as its JSON
 * text). A field that is absent or null leaves its column out.
 */
class MapperSupport {

    static final String TEXT = "TEXT";
    static final String INTEGER = "INTEGER";
    static final String REAL = "REAL";
    static final String BOOLEAN = "BOOLEAN";
    static final String ARRAY = "ARRAY";

    private static final String TAG = MapperSupport.class.getSimpleName();

    private MapperSupport() {
    }

    /**
     * The body of the response as a JSON object, or null when it is not one.
     */
    static JSONObject body(Map<String, Object> data) {
        Object content = data.get("content");
        if (content == null) {
            return null;
        }
        String text = content.toString().trim();
        if (text.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.e(TAG, "Body is not a JSON object: " + text, e);
            return null;
        }
    }

    static ContentValues toContentValues(JSONObject json, String[][] mapping) {
        ContentValues values = new ContentValues();
        for (String[] row : mapping) {
            String key = row[0];
            if (!json.has(key) || json.isNull(key)) {
                continue;
            }
            String column = row[1];
            String type = row[2];
            if (INTEGER.equals(type)) {
                values.put(column, Long.valueOf(json.optLong(key)));
            } else if (REAL.equals(type)) {
                values.put(column, Double.valueOf(json.optDouble(key)));
            } else if (BOOLEAN.equals(type)) {
                values.put(column, Integer.valueOf(json.optBoolean(key) ? 1 : 0));
            } else if (ARRAY.equals(type)) {
                JSONArray array = json.optJSONArray(key);
                values.put(column, array != null ? array.toString() : json.optString(key));
            } else {
                values.put(column, json.optString(key));
            }
        }
        return values;
    }

    static ArrayList<ContentValues> toContentValuesList(JSONArray array, String[][] mapping) {
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(toContentValues(item, mapping));
            }
        }
        return list;
    }

    /**
     * The top-level fields of the body that are not objects or arrays, as text; empty for an
     * empty body, null when the body is not JSON.
     */
    static HashMap<String, String> scalarFields(Map<String, Object> data) {
        JSONObject json = body(data);
        if (json == null) {
            return null;
        }
        HashMap<String, String> fields = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value != null && value != JSONObject.NULL && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                fields.put(key, value.toString());
            }
        }
        return fields;
    }
}
