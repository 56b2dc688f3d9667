/*
 * Parses the plist asset with an XmlPullParser into a flat key-to-text map that holds only the
 * gymConfig dict, then readPlist copies the known keys into the GymConfig singleton. Color
 * components are converted with Integer.parseInt and the text color flag with
 * Boolean.parseBoolean. Keys outside gymConfig, values nested deeper than gymConfig and keys
 * readPlist does not know are all ignored. A missing asset or malformed XML surfaces as the
 * declared exceptions.
 */
package com.syterel.com.android.migym.plist;

import android.content.Context;
import android.util.Xml;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the build's settings from the asset Config.plist (an XML property list) and fills
 * GymConfig from its dict gymConfig.
 */
public class XMLPropertyListConfiguration {

    /**
     * Fills GymConfig with the settings of the gymConfig dict. Keys the plist does not hold leave
     * GymConfig as it was.
     */
    public static void readPlist(Context context) throws IOException, XmlPullParserException {
        // All parsing finishes before GymConfig is touched, so a malformed plist throws with
        // GymConfig unchanged; a non-numeric color value, though, throws NumberFormatException
        // partway through, after whichever settings HashMap order visited first.
        Map<String, String> settings = readGymConfig(context);
        GymConfig config = GymConfig.getInstance();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            String value = setting.getValue();
            switch (setting.getKey()) {
                case "select_app":
                    config.setSelectApp(value);
                    break;
                case "cloud_db_directory":
                    config.setCloud_db_directory(value);
                    break;
                case "chain_ID":
                    config.setChain_ID(value);
                    break;
                case "flurry_product_key":
                    config.setFlurry_product_key(value);
                    break;
                case "brand_color_red":
                    // A color written as <string>200</string> or <integer>200</integer> arrives as
                    // "200" either way and sets red to 200; surrounding spaces are harmless
                    // because values are trimmed.
                    config.setBrand_color_red(Integer.parseInt(value));
                    break;
                case "brand_color_green":
                    config.setBrand_color_green(Integer.parseInt(value));
                    break;
                case "brand_color_blue":
                    config.setBrand_color_blue(Integer.parseInt(value));
                    break;
                case "brand_text_color_is_white":
                    // Boolean.parseBoolean gives true only for "true" in any letter case, which
                    // matches the tag name readGymConfig stores for a <true/> element.
                    config.text_color_is_white(Boolean.parseBoolean(value));
                    break;
                case "link_in_slider_label":
                    config.setLink_in_slider_label(value);
                    break;
                case "link_in_slider_url":
                    config.setLink_in_slider_url(value);
                    break;
                case "member_perks_label":
                    config.setMember_perks_label(value);
                    break;
                case "member_perks_url":
                    config.setMember_perks_url(value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the gymConfig dict of the asset Config.plist as key/value text. Booleans come back
     * as "true" or "false".
     */
    public static Map<String, String> readGymConfig(Context context) throws IOException, XmlPullParserException {
        Map<String, String> settings = new HashMap<String, String>();
        InputStream in = context.getAssets().open(GymConstants.CONFIG_PLIST);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // depth counts the dict elements currently open: 1 is the plist's top dict, 2 is a
            // dict that is the value of a top-level key.
            int depth = 0;
            boolean inGymConfig = false;
            // pendingKey is the last key read in the top dict; key is the last key read inside
            // gymConfig that is still waiting for its value.
            String pendingKey = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("dict".equals(tag)) {
                        depth++;
                        // The gymConfig dict is the value of that key in the top dict.
                        if (depth == 2 && GymConstants.GYM_CONFIG.equals(pendingKey)) {
                            inGymConfig = true;
                        }
                    } else if ("key".equals(tag)) {
                        // nextText consumes the key's text and its end tag, so the loop never sees
                        // an END_TAG event for a key.
                        String text = parser.nextText();
                        if (depth == 1) {
                            pendingKey = text;
                        } else if (inGymConfig && depth == 2) {
                            key = text;
                        }
                    } else if ("true".equals(tag) || "false".equals(tag)) {
                        if (inGymConfig && depth == 2 && key != null) {
                            settings.put(key, tag);
                            key = null;
                        }
                    } else if (inGymConfig && depth == 2 && key != null) {
                        settings.put(key, parser.nextText().trim());
                        key = null;
                    }
                } else if (event == XmlPullParser.END_TAG && "dict".equals(parser.getName())) {
                    // Closing the gymConfig dict ends collection; a dict at depth 3 inside it only
                    // moves depth and is not collected.
                    if (depth == 2 && inGymConfig) {
                        inGymConfig = false;
                    }
                    depth--;
                }
            }
        } finally {
            // Closing in finally means a parse exception does not leave the asset stream open.
            in.close();
        }
        return settings;
    }
}
