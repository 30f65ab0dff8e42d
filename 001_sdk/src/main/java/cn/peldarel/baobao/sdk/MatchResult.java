/*
 * Parses the search response JSON into image-list info, the display text and the isTc flag, and
 * also keeps a JsonParser over the whole response.
 */
package cn.peldarel.baobao.sdk;

import org.json.JSONObject;

import cn.peldarel.baobao.sdk.core.JsonParser;

public class MatchResult {
    public PicListInfo picInfo;
    public String showText;
    public int tcFlag;
    public JsonParser response = new JsonParser();

    public void parseResponse(String response) {
        // Any error is swallowed, so fields keep whatever was set before the failure; invalid JSON
        // fails at the first step and leaves the old response and picInfo untouched.
        try {
            JSONObject content = new JSONObject(response);
            // Missing "picList" gives null here, and PicListInfo.parseJson then does nothing, so
            // picInfo.urls stays null.
            JSONObject picList = content.optJSONObject("picList");
            this.response = new JsonParser();
            this.response.parse(response);
            this.picInfo = new PicListInfo();
            this.picInfo.parseJson(picList);
            this.showText = content.optString("showText");
            this.tcFlag = content.optInt("isTc");
        } catch (Exception e) {
        }
    }
}
