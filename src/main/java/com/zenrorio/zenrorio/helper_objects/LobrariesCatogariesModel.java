/*
 * Mutable record of a library category stream with quick-schedule and auto-posting account lists.
 * clone is Object's shallow copy, so both lists are shared between the copy and its original.
 */
package com.zenrorio.zenrorio.helper_objects;

import java.util.ArrayList;

public class LobrariesCatogariesModel implements Cloneable {
    public int id = 0;
    public String name = "";
    public boolean stream_auto_post = false;
    public String stream_type = "";
    public ArrayList<quick_schedule_account> quick_schedule_accounts = new ArrayList<quick_schedule_account>();
    public ArrayList<auto_posting_account> auto_posting_accounts = new ArrayList<auto_posting_account>();
    public boolean quick_schedule = false;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
