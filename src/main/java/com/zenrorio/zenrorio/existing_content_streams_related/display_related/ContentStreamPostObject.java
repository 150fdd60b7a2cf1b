/*
 * Holds one content-stream post read from a JSON object, as a Serializable value for display code
 * to pass around. Each field is read with an opt call, so a missing or mistyped key falls back to
 * the default named in that call instead of throwing. A null argument leaves every field at its
 * initializer. The nested "scheduled_accounts" array becomes a list of scheduled_account entries.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.display_related;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentStreamPostObject implements Serializable {

    /**
     * Starts true, but the parser's default is false: a null argument keeps true, while a JSON
     * object with no "scheduled" key sets false.
     */
    public boolean scheduled = true;
    public String text = "";
    public String hashtags = "";
    public ArrayList<scheduled_account> scheduled_accounts = new ArrayList<>();
    public int is_custom = 0;
    public String url = "";
    public int image_width = 0;
    public int tweet_id = 0;
    public int image_height = 0;
    public String image_url = "";
    public String published = "";
    public boolean quick_schedule = false;
    public boolean published_all = false;
    public String shared_time = "";
    public String provider = "";
    public boolean posted_on_fb_account = false;

    public ContentStreamPostObject(JSONObject singlePostParameters) {

        if (singlePostParameters != null) {

            Log.v("heyyyyy", "heyyyyy" + singlePostParameters.toString());

            hashtags = singlePostParameters.optString("hashtags", "");
            image_height = singlePostParameters.optInt("image_height", 0);
            image_url = singlePostParameters.optString("image_url", "");
            image_width = singlePostParameters.optInt("image_width", 0);
            is_custom = singlePostParameters.optInt("is_custom", 0);
            published = singlePostParameters.optString("published", "");
            published_all = singlePostParameters.optBoolean("published_all", false);
            quick_schedule = singlePostParameters.optBoolean("quick_schedule", false);
            scheduled = singlePostParameters.optBoolean("scheduled", false);
            provider = singlePostParameters.optString("provider", "");
            posted_on_fb_account = singlePostParameters.optBoolean("posted_on_fb_account", false);


            // optJSONArray gives null when the key is absent or is not an array, and in that case
            // the list stays empty.
            if (singlePostParameters.optJSONArray("scheduled_accounts") != null){

                JSONArray innerArray = singlePostParameters.optJSONArray("scheduled_accounts");

                scheduled_accounts.clear();

                for (int j = 0; j < innerArray.length(); j++) {

                    JSONObject element = innerArray.optJSONObject(j);

                    int id = element.optInt("id", 0);
                    // This local shadows the post's image_url field, so the field keeps the post's
                    // own image while this value goes to the account.
                    String image_url = element.optString("image_url", "");
                    String name = element.optString("name", "");
                    // Any missing account key falls back to 0 or an empty string.
                    String provide = element.optString("provider", "");

                    scheduled_account scheduled_account = new scheduled_account(provide, image_url, name, id);

                    scheduled_accounts.add(scheduled_account);

                }


            }



            shared_time = singlePostParameters.optString("shared_time", "");
            text = singlePostParameters.optString("text", "");
            tweet_id = singlePostParameters.optInt("tweet_id", 0);
            url = singlePostParameters.optString("url", "");
        }


    }

}
