/*
 * Serializable holder for one account's id, name, image URL, provider and type, plus published and
 * checked flags; every field is public and has a default.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import java.io.Serializable;

public class AccountFromPostInfo implements Serializable{

    public int id = 0;
    public String image_url = "";
    public String name = "";
    public boolean post_published = false;
    public String provider = "";
    public boolean checked = false;
    public String account_type = "";
    public AccountFromPostInfo(){

    }
}
