/*
 * Holds the image list from a search response: count, a hasMore value and the image URLs in their
 * JSON order.
 */
package cn.peldarel.baobao.sdk;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicListInfo {

    public int picNum;
    public int hasMore;
    public LinkedList urls;

    public void parseJson(JSONObject json) {
        // A null object leaves every field as it was, including a null urls list.
        if (json != null) {
            try {
                this.picNum = json.optInt("picNum");
                this.hasMore = json.optInt("hasMore");
                // If "picUrl" is missing this is null; the list is still created, and the null
                // error in the loop is caught and logged, leaving urls empty.
                JSONArray picurlArray = json.optJSONArray("picUrl");
                this.urls = new LinkedList();
                for (int i = 0; i < picurlArray.length(); i++) {
                    this.urls.add(picurlArray.getString(i));
                }
            } catch (Exception e) {
                Logger.error(this.getClass().getName(), "parserJson", e.getMessage());
            }
        }
    }
}
