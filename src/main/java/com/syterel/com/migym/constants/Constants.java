/*
 * Holds app-wide endpoint strings and flags as static fields that are not final, so other code can
 * reassign them at run time. URL and MIND_BODY_API start as their production counterparts, and
 * isQA starts false.
 */
package com.syterel.com.migym.constants;

public class Constants {


    public static String S3_URL_PRODUCTION = "https://s3.amazonaws.com/app-assets/";
    public static String S3_URL_QA = "https://s3.amazonaws.com/app-assets-uat/";
    public static String cloudURL = "https://s3.amazonaws.com/app-assets/";

    public static String BASE_URL_QA = "http://services-test.app-backend.example/MiGymServices/EZ%20Facility/gymsearch?";
    public static String BASE_URL_PRODUCTION = "http://services.app-backend.example/MiGymServices/EZ%20Facility/gymsearch?";
    /**
     * Copied once at class initialization, so a later change to BASE_URL_PRODUCTION does not
     * update it.
     */
    public static String URL = BASE_URL_PRODUCTION;
    public static String MIND_BODY_API_PRODUCTION = "http://services.app-backend.example/MiGymServices/";
    public static String MIND_BODY_API_TEST = "http://services-test.app-backend.example/MiGymServices/";
    public static String MIND_BODY_API = MIND_BODY_API_PRODUCTION;
    public static String EZFacility = "EZFacility";
    public static boolean isQA = false;


    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.syterel.com.migym.memberme&hl=en";

    public static String forgetPasswordUrl =  "https://secure.ezfacility.com/TMSSelfService/NoAuth/ResetPassword.aspx?fid=6746";
}
