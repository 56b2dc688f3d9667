/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, whether
 * it is Wi-Fi or mobile, and a text label for its kind. Every check goes through getNetworkInfo,
 * and when there is no active network (null) it counts as not connected.
 */
package com.syterel.com.android.migym.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

    /**
     * Returns null when no network is active, and each caller checks for that before using the
     * result.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    /**
     * Requires a connected network whose type is Wi-Fi; a connecting or disconnected Wi-Fi network
     * returns false.
     */
    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Returns "Not connected" when no active network is connected; otherwise returns the label
     * from getConnectionType(int, int).
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        String connectivityType = "Not connected";
        if (info != null && info.isConnected()) {
            connectivityType = Connectivity.getConnectionType(info.getType(), info.getSubtype());
        }

        return connectivityType;
    }

    /**
     * Maps a network type and subtype to a label: Wi-Fi gives "WiFi", mobile subtypes give "2G",
     * "3G", "4G", "High-Speed Packet Access" or "Mobile Internet", an unlisted mobile subtype
     * gives "UnKnown", and any other type, such as Ethernet, gives an empty string. For example,
     * TYPE_MOBILE with NETWORK_TYPE_LTE gives "4G".
     */
    public static String getConnectionType(int type, int subType) {
        String connectivityType = "";
        if (type == ConnectivityManager.TYPE_WIFI) {
            connectivityType = "WiFi";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {

            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    connectivityType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    connectivityType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    connectivityType = "Mobile Internet";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    connectivityType = "Mobile Internet";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    connectivityType = "Mobile Internet";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    connectivityType = "Mobile Internet";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    connectivityType = "Mobile Internet";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    connectivityType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    connectivityType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    connectivityType = "High-Speed Packet Access";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    connectivityType = "Mobile Internet";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    connectivityType = "Mobile Internet";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    connectivityType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    connectivityType = "Mobile Internet";
                    break;
                // HSPA+ is labelled "4G" here, while plain HSPA gets its own label above.
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    connectivityType = "4G";
                    break;
                // Mobile subtypes that are not listed, including newer ones, fall through to this
                // label.
                default:
                    connectivityType = "UnKnown";
                    break;
            }
        }
        return connectivityType;
    }

}
