/*
 * Holds one account a post is scheduled to, as ContentStreamPostObject fills it from each
 * "scheduled_accounts" entry; it is Serializable so it can travel inside that post.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.display_related;

import java.io.Serializable;

public class scheduled_account implements Serializable {

    public String provider = "";
    public String image_url = "";
    public String name = "";
    public int id = 0;

    public scheduled_account(String provider, String image_url, String name, int id) {
        this.provider = provider;
        this.image_url = image_url;
        this.name = name;
        this.id = id;
    }
}
