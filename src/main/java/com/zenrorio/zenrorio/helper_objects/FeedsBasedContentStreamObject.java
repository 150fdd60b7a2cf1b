/*
 * Mutable record of a feed-based content stream with its quick-schedule and auto-posting account
 * lists. clone uses Object's shallow copy, so a copy shares both ArrayList instances with its
 * original: adding an account to one list changes the other.
 */
package com.zenrorio.zenrorio.helper_objects;

import java.util.ArrayList;

public class FeedsBasedContentStreamObject implements Cloneable {
    public boolean auto_post = false;
    public boolean company_post = false;
    public int id = 0;
    public String name = "";
    public String status = "";
    public String url = "";
    public String stream_type = "";
    public boolean stream_auto_post = false;
    public ArrayList<quick_schedule_account> quick_schedule_accounts = new ArrayList<quick_schedule_account>();
    public ArrayList<auto_posting_account> auto_posting_accounts = new ArrayList<auto_posting_account>();
    public boolean quick_schedule = false;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
