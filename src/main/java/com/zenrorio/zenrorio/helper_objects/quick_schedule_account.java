/*
 * Account entry in a stream's quick-schedule list, with public fields plus getter and setter pairs
 * that read and write those fields directly. It is built either all at once with ten values or
 * empty and then filled through the setters.
 */
package com.zenrorio.zenrorio.helper_objects;

public class quick_schedule_account {
    public boolean auto_post = false;
    public int id = 0;
    public String img_url = "";
    public String name = "";
    public String page_id = "";
    public String post_themes = "";
    public String provider = "";
    public int queued_posts_count = 0;
    public String status = "";
    /**
     * Unlike the other fields it has no initializer, so after the no-argument constructor
     * getAccount_type returns null until it is set.
     */
    public String account_type ;


    /**
     * Parameters follow the field order and are stored as given; a null String argument replaces
     * the empty default, and Strings passed in the wrong order still compile.
     */
    public quick_schedule_account(boolean auto_post, int id, String img_url, String name, String page_id, String post_themes, String provider, int queued_posts_count, String status ,String account_type) {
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

    /**
     * Leaves every default in place: false, 0, empty strings and a null account_type.
     */
    public quick_schedule_account() {
    }

    public boolean isAuto_post() {
        return auto_post;
    }

    /**
     * None of the setters validates its argument: nulls, negative ids or negative counts are
     * stored unchanged.
     */
    public void setAuto_post(boolean auto_post) {
        this.auto_post = auto_post;
    }

    /**
     * Each getter returns the field as it stands, so it agrees with any direct write to the public
     * field.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getPost_themes() {
        return post_themes;
    }

    public void setPost_themes(String post_themes) {
        this.post_themes = post_themes;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getQueued_posts_count() {
        return queued_posts_count;
    }

    /**
     * Nothing keeps this count in step with a real queue; it is only whatever value was last set
     * or passed to the constructor.
     */
    public void setQueued_posts_count(int queued_posts_count) {
        this.queued_posts_count = queued_posts_count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }
}
