/*
 * Parses a JSON video feed into a list of YoutubeFeed entries and reports failures to a
 * YoutubeDownloadComplete listener. ParseJson first resets the list. isYoutubeVideoExist then
 * reads the "data" object and stores its item count and "items" array in fields. Only if that
 * succeeds does parseEachVideo walk the stored array and fill the list, which callers read through
 * getObjectHolder once ParseJson returns.
 */
package com.syterel.com.android.migym.youtube;

import android.util.Log;

import com.syterel.com.android.migym.Data.Info.YoutubeFeed;
import com.syterel.com.android.migym.YoutubeDownloadComplete;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeFeedData {
    
    /**
     * Null until the first ParseJson call, which replaces it with a fresh empty vector each time.
     */
    private Vector<YoutubeFeed> objectHolder;
    
    /**
     * Set by isYoutubeVideoExist and read by parseEachVideo, so the two must run in that order.
     */
    private JSONArray youtubeJsonArray = null;
    
    private String TAG_DATA = "data";               // Parent Object
    private String TAG_TOTAL_ITEMS = "totalItems";
    private String TAG_ITEMS = "items";             // Parent Array
    private String TAG_TITLE = "title";
    private String TAG_UPOLOADER = "uploader";
    private String TAG_THUMBNAIL = "thumbnail";     // Parent Object
    private String TAG_SQ_DEFAULT = "sqDefault";
    private String TAG_HQ_DEFAULT = "hqDefault";
    private String TAG_CONTENT = "content";         // Parent Object
    private String TAG_ID = "id";
    private String TAG_VIEW_COUNT = "viewCount";
    private String totalItems;
    
    public YoutubeFeedData() {
        
    }
    
    public Vector<YoutubeFeed> getObjectHolder() {
        return objectHolder;
    }
    
    public void setTotalStories(String nos) {
        totalItems = nos;
    }
    
    public String getTotalStories() {
        return totalItems;
    }
    
    /**
     * No callback fires on success. A feed without a data/items structure triggers onNoVideoFound
     * with an empty list, and a bad item triggers onParsingError with the items parsed before it
     * kept.
     */
    public void ParseJson(YoutubeDownloadComplete listener, String data, String key) {
        objectHolder = new Vector<YoutubeFeed>();
        if (!isYoutubeVideoExist(data)) {
            listener.onNoVideoFound();
        }
        else {
            try {
                parseEachVideo();
            } catch (Exception e) {
                Log.d("Exception YoutubeFeedData ParseJson", "" + e);
                listener.onParsingError();
            }
        }
    }
    
    
    /**
     * True only when the body parses and has both data.totalItems and data.items, so an empty but
     * present items array still counts. Malformed JSON or a missing key is logged and gives false.
     */
    private boolean isYoutubeVideoExist(String data) {
        boolean isVideoExist = false;
        JSONObject outer, videoFeedsJson;
        try {
            outer = new JSONObject(data);
            
            videoFeedsJson = outer.getJSONObject(TAG_DATA);
            totalItems = videoFeedsJson.getString(TAG_TOTAL_ITEMS);
            setTotalStories(totalItems);
            youtubeJsonArray = videoFeedsJson.getJSONArray(TAG_ITEMS);
            isVideoExist = true;
        } catch (JSONException e) {
            Log.d("Exception YoutubeFeedData isYoutubeVideoExist", "" + e);
        }
        
        return isVideoExist;
    }
    
    private void parseEachVideo() throws Exception {
        // A missing title, uploader, thumbnail, content or id throws and stops the whole loop.
        for (int i = 0; i < youtubeJsonArray.length(); i++) {
            YoutubeFeed youtubeFeed = new YoutubeFeed();
            JSONObject storyJson = new JSONObject(youtubeJsonArray.get(i).toString());
            // Zero-based index as text, e.g. the third item gets "2".
            youtubeFeed.setPosition("" + i);
            String title = storyJson.getString(TAG_TITLE);
            youtubeFeed.setChannelName(storyJson.getString(TAG_UPOLOADER));
            youtubeFeed.setTitle(title);
            
            JSONObject thumbnailJson = storyJson.getJSONObject(TAG_THUMBNAIL);
            String thumbnailSq = thumbnailJson.getString(TAG_SQ_DEFAULT);
            String thumbnailHq = thumbnailJson.getString(TAG_HQ_DEFAULT);
            
            youtubeFeed.setThumbnailSq(thumbnailSq);
            youtubeFeed.setThumbnailHq(thumbnailHq);
            
            JSONObject videoUrlJson = storyJson.getJSONObject(TAG_CONTENT);
            // Prefixes the item id with the vnd.youtube scheme, e.g. id abc gives vnd.youtube:abc.
            String videoUrl = "vnd.youtube:" + storyJson.getString(TAG_ID);
            youtubeFeed.setVideoUrl(videoUrl);
            
            String viewCount;
            // View count is optional, and a missing one becomes "0" instead of failing the item.
            try{
                viewCount = storyJson.getString(TAG_VIEW_COUNT);
            }catch(JSONException e){
                viewCount = "0";
                Log.d("Exception YoutubeFeedData parseEachVideo", "" + e + videoUrlJson);
            }
            youtubeFeed.setViewCounts(viewCount);
            objectHolder.add(youtubeFeed);
        }
    }
}
