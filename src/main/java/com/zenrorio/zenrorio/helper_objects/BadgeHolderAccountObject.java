package com.zenrorio.zenrorio.helper_objects;

import org.json.JSONObject;

public class BadgeHolderAccountObject {
    public int id = 0;
    public String img_url = "";
    public String name = "";
    public String page_id = "";
    public String post_themes = "";
    public String provider = "";
    public int queued_posts_count = 0;
    public String status = "";

    /**
     * Missing or non-numeric int fields fall back to 0, and missing string fields fall back to "".
     * A numeric value such as 123 is read as the string "123".
     */
    public BadgeHolderAccountObject(JSONObject temp_JSONObject) {

        id = temp_JSONObject.optInt("id", 0);
        img_url = temp_JSONObject.optString("img_url", "");
        name = temp_JSONObject.optString("name", "");
        page_id = temp_JSONObject.optString("page_id", "");
        post_themes = temp_JSONObject.optString("post_themes", "");
        provider = temp_JSONObject.optString("provider", "");
        queued_posts_count = temp_JSONObject.optInt("queued_posts_count", 0);
        status = temp_JSONObject.optString("status", "");
    }
}
