/*
 * Stand-in for the push SDK's com.umeng.message.entity.UMessage, read from the stand-in's own
 * message JSON: {"display_type", "ticker", "title", "text", "extra": {name: string}}.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String display_type;
    public String ticker;
    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject json) throws JSONException {
        display_type = json.getString("display_type");
        ticker = json.optString("ticker");
        title = json.optString("title");
        text = json.optString("text");
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            for (Iterator<String> keys = extraJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extraJson.getString(key));
            }
        }
    }
}
