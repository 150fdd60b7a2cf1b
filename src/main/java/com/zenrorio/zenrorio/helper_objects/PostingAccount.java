/*
 * Mutable record of one posting account's settings and counters; level starts at 1, every other
 * number at 0, booleans false and strings empty. clone is Object's field-by-field copy, and since
 * every field is a primitive or an immutable String, the copy is fully independent.
 */
package com.zenrorio.zenrorio.helper_objects;

public class PostingAccount implements Cloneable {


    public int id = 0;
    public int position = 0;
    public String status = "";
    public String name = "";
    public String img_url = "";
    public String provider = "";
    public String account_type = "";
    public int posts_per_day = 0;
    public int max_ppd = 0;
    public String time_zone = "";
    public boolean shorten_url = false;
    public boolean auto_approve = false;
    public int scheduled_count = 0;
    public boolean ea_auto_post = false;
    public String email = "";
    public boolean outside_country_stories = false;
    public String page_id = "";
    public int user_id = 0;
    public int level = 1;
    public boolean auto_post = false;
    public int total_scheduled_posts = 0;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
