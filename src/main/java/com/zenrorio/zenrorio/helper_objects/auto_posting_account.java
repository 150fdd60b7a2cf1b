/*
 * Account entry in a stream's auto-posting list, filled only through its ten-argument constructor.
 * Arguments are stored as given, so a null replaces the empty-string default. Because name,
 * page_id and several other parameters are all Strings, swapping two of them in a call still
 * compiles.
 */
package com.zenrorio.zenrorio.helper_objects;

public class auto_posting_account {

    public boolean auto_post = false;
    public int id = 0;
    public String img_url = "";
    public String name = "";
    public String page_id = "";
    public String post_themes = "";
    public String provider = "";
    public int queued_posts_count = 0;
    public String status = "";
    public String account_type = "";

    public auto_posting_account(boolean auto_post, int id, String img_url, String name, String page_id, String post_themes, String provider, int queued_posts_count, String status, String account_type)
    {
        this.auto_post = auto_post;
        this.id = id;
        this.img_url = img_url;
        this.name = name;
        this.page_id = page_id;
        this.post_themes = post_themes;
        this.provider = provider;
        this.queued_posts_count = queued_posts_count;
        this.status = status;
        this.account_type = account_type;
    }

}
