/*
 * Builds an account record from one JSON object, reading each key with optInt or optString. A
 * missing key leaves 0 or an empty string instead of throwing, and a number stored as a string
 * such as "3" still gives 3. The field defaults repeat those fallbacks.
 */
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

    public BadgeHolderAccountObject(JSONObject accountJSONObject) {

        id = accountJSONObject.optInt("id", 0);
        img_url = accountJSONObject.optString("img_url", "");
        name = accountJSONObject.optString("name", "");
        page_id = accountJSONObject.optString("page_id", "");
        post_themes = accountJSONObject.optString("post_themes", "");
        provider = accountJSONObject.optString("provider", "");
        queued_posts_count = accountJSONObject.optInt("queued_posts_count", 0);
        status = accountJSONObject.optString("status", "");
    }
}
