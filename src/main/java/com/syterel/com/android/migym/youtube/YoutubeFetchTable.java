/*
 * Renders the parsed entries of a YoutubeFeedData as one HTML page string. The first entry becomes
 * a large header cell with its high-quality thumbnail, title and view count, followed by a
 * "Suggested videos" bar. Each later entry becomes a linked row with its small thumbnail, title,
 * channel and views. Every value taken from the feed passes through encode, so feed text is
 * HTML-escaped before it is inserted.
 */
package com.syterel.com.android.migym.youtube;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.YoutubeFeed;
import com.syterel.com.android.migym.Utility.ScreenDisplayMetrics;
import com.syterel.com.android.migym.Utility.StringManip;

import java.util.Vector;

public class YoutubeFetchTable {
    
    /**
     * Reset at the start of each getYoutubeData call, so output from an earlier call is discarded.
     */
    private String cssData = null;
    private StringManip stringManip = new StringManip();
    
    /**
     * String.valueOf turns null into the text "null" before escaping, so a null field renders as
     * that word instead of throwing here.
     */
    private static String encode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
    
    public String getYoutubeData(Context context, YoutubeFeedData youtubeFeedData, boolean isStories) {
        
        Vector<YoutubeFeed> objectHolder = youtubeFeedData.getObjectHolder();
        
        String delimiter = "-";
        
        cssData = "<html  xmlns=\"http://www.w3.org/1999/xhtml\"><head>";
        cssData += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        cssData += "</head><body style=\"margin:0px;\">";
        // Any exception is logged, and the page built so far is returned. This covers an empty
        // list, where elementAt(0) throws, and a null title or channel name.
        try {
            YoutubeFeed youtubeFeed = objectHolder.elementAt(0);
            
            String title = stringManip.splitWith(youtubeFeed.getTitle(), delimiter);
            if (delimiter.equals(")")) {
                if (title.length() > 25) {
                    title = title.substring(0, 24);
                    title += "...";
                }
            }
            String viewCount = youtubeFeed.getViewCounts();
            String thumbURLLarge = youtubeFeed.getThumbnailHq();
            // Takes the screen width less 10, passed through Utilities.convertPixelsToDp, and
            // keeps a 3:2 ratio. For example, a width of 350 gives a height of 233 by integer
            // division.
            int width = (int) Utilities.convertPixelsToDp(ScreenDisplayMetrics.getScreenWidth() - 10, context);
            int height = width * 2 / 3;
            cssData += "<table width=\"" + width + "\" border=\"0\" bgcolor=\"#E2E2DE\"><tr> <td align=\"center\" colspan=\"2\"><a href=\""
                    + encode(youtubeFeed.getVideoUrl()) + "\"><img src=\"" + encode(thumbURLLarge) + "\""
                    + "height=\"" + height + "\" width=\"" + width + "\"/>" + "</a></td></tr>" + "<tr>"
                    + "<td colspan=\"2\" style=\"font-family:Arial, Helvetica, sans-serif;"
                    + "font-size:15px;font-weight:bold;color:#5D5D5D;\">" + encode(title) + "</td></tr>" + "<tr>"
                    + "<td colspan=\"2\" align=\"right\" style=\"font-family:Arial, Helvetica, sans-serif;"
                    + "font-size:14px;font-weight:bold;\">" + encode(viewCount) + " Views  </td></tr>" + "<tr bgcolor=\"#5D5D5D\">"
                    + "<td colspan=\"2\" align=\"left\" style=\"color:#FFFFFF;font-weight:bold;"
                    + "font-size:15px;padding-left:3px;font-family:Arial, Helvetica, sans-serif;\">Suggested videos</td></tr>";
            
            // Starts at 1 because entry 0 is already shown as the header.
            for (int i = 1; i < objectHolder.size(); i++) {
                YoutubeFeed youtubeFeed1 = objectHolder.elementAt(i);
                title = stringManip.splitWith(youtubeFeed1.getTitle(), delimiter);
                viewCount = youtubeFeed1.getViewCounts();
                thumbURLLarge = youtubeFeed1.getThumbnailSq();
                // Underscores are shown as spaces in suggested titles only; the header title keeps
                // them.
                if (title.contains("_")) {
                    title = title.replace("_", " ");
                }
                cssData += "<tr><td colspan=\"2\" ><a href=\"" + encode(youtubeFeed1.getVideoUrl()) + "\"><table width=\"100%\""
                        + " border=\"0\"><tr bgcolor=\"#F7F9F9\" style=\"border-bottom:#33FF99;\">" + "<td width=\"20%\"><img src=\""
                        + encode(thumbURLLarge) + "\"/>" + "</td><td valign=\"top\"><table width=\"100%\" border=\"0\">" + "<tr>"
                        + "<td style=\"font-family:Arial, Helvetica, sans-serif;"
                        + "font-size:16px;font-weight:bold;\">" + encode(title) + "</td></tr>" + "<tr>"
                        + "<td align=\"left\" style=\"font-family:Arial, Helvetica, sans-serif;font-size:13px;font-weight:bold;color:#666666;\">"
                        + encode(youtubeFeed1.getChannelName().trim()) + "<br/>" + encode(viewCount) + " views" + "</td></tr></table></td></tr></table></a>"
                        + " </td></tr>";
            }
            // Closing tags are appended only when every row was built without an exception.
            cssData += "</table></body></html>";
        } catch (Exception e) {
            Log.d("Exception YoutubeFetchTable getYoutubeData", "" + e);
        }
        return cssData;
    }
    
}
