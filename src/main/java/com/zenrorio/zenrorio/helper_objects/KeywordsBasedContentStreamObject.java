/*
 * Mutable record of a keyword-based content stream: keywords, negative keywords, country and
 * quick-schedule accounts. clone is Object's shallow copy, so the copy and the original share one
 * quick_schedule_accounts list.
 */
package com.zenrorio.zenrorio.helper_objects;

import java.util.ArrayList;

public class KeywordsBasedContentStreamObject implements Cloneable {
    public String name = "";
    public int id = 0;
    public String keywords = "";
    public String negative_keywords = "";
    public String country = "";
    public String stream_type = "";
    public ArrayList<quick_schedule_account> quick_schedule_accounts = new ArrayList<quick_schedule_account>();
    public boolean remove_global_stories = false;
    public String status = "";
    public boolean quick_schedule = false;


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
