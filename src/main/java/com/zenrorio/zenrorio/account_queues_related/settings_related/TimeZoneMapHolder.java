/*
 * Holds one shared pair of lookup tables between time zone IDs and human-readable labels. The
 * single instance is created lazily by getInstance, whose constructor fills the forward map (ID to
 * label) and then derives the reverse map (label to ID) from it. Both maps are public mutable
 * fields shared by every caller. They stay consistent only if buildReverseTimezoneMap runs after
 * any change to timezoneMap.
 */
package com.zenrorio.zenrorio.account_queues_related.settings_related;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a singleton class that holds a map built of all the time zones.
 */

public class TimeZoneMapHolder {

    //declare and init variables:

    public HashMap<String,String> timezoneMap = new HashMap<>();
    /**
     * Maps a display label back to its zone ID, for example "(GMT-10:00) Hawaii" to "US/Hawaii".
     * It is rebuilt only by buildReverseTimezoneMap.
     */
    public HashMap<String,String> reverseTimezoneMap = new HashMap<>();
    /**
     * Stays null until the first getInstance call. After that, every call returns this same
     * object.
     */
    private static TimeZoneMapHolder holder = null;

    //singleton class related methods:

    private TimeZoneMapHolder() {
        // Fills both maps before the instance is published, so callers of getInstance never see
        // empty tables.
        buildTimezoneMap();
    }

    /**
     * The synchronized keyword makes the null check and the creation happen as one step. Without
     * it, two threads calling at once could each build a separate instance.
     */
    public static synchronized TimeZoneMapHolder getInstance() {
        if (holder == null) {
            holder = new TimeZoneMapHolder();
        }
        return holder;
    }

    /**
     * Builds a HashMap of timezones and calls the function to build another HashMap of reverse timezones.
     */


    public void buildTimezoneMap() {
        // Clearing first lets a repeat call reset the table. Any entries added from outside
        // through the public field are dropped instead of surviving beside the fixed list.
        timezoneMap.clear();


        // Keys are zone ID strings and values are labels that begin with a GMT offset in
        // parentheses. Callers can show the label and store the ID.
        timezoneMap.put("Pacific/Midway", "(GMT-11:00) International Date Line West");
        timezoneMap.put("US/Hawaii", "(GMT-10:00) Hawaii");
        timezoneMap.put("US/Alaska", "(GMT-09:00) Alaska");
        timezoneMap.put("US/Pacific", "(GMT-08:00) Pacific Time (US & Canada)");
        timezoneMap.put("US/Arizona", "(GMT-07:00) Arizona");
        timezoneMap.put("US/Mountain", "(GMT-07:00) Mountain Time (US & Canada)");
        timezoneMap.put("US/Central", "(GMT-06:00) Central Time (US & Canada)");
        timezoneMap.put("America/Belize", "(GMT-06:00) Central America");
        timezoneMap.put("America/Mexico_City", "(GMT-06:00) Mexico City");
        timezoneMap.put("EST", "(GMT-05:00) Eastern Time (US & Canada)");
        timezoneMap.put("US/East-Indiana", "(GMT-05:00) Indiana");
        timezoneMap.put("America/Bogota", "(GMT-05:00) Bogota");
        timezoneMap.put("America/Lima", "(GMT-05:00) Lima");
        timezoneMap.put("America/Caracas", "(GMT-04:30) Caracas");
        timezoneMap.put("America/Puerto_Rico", "(GMT-04:00) Atlantic Time (AST)");
        timezoneMap.put("America/La_Paz", "(GMT-04:00) La Paz");
        timezoneMap.put("America/Santiago", "(GMT-04:00) Santiago");
        timezoneMap.put("Brazil/East", "(GMT-03:00) Brasilia");
        timezoneMap.put("America/Buenos_Aires", "(GMT-03:00) Buenos Aires");
        timezoneMap.put("Atlantic/South_Georgia", "(GMT-02:00) Mid-Atlantic");
        timezoneMap.put("Atlantic/Cape_Verde", "(GMT-01:00) Cape Verde Is.");
        timezoneMap.put("Europe/Dublin", "(GMT) Dublin");
        timezoneMap.put("Europe/Lisbon", "(GMT) Lisbon");
        timezoneMap.put("Europe/London", "(GMT) London");
        timezoneMap.put("CET", "(GMT+01:00) Central European Time (CET)");
        timezoneMap.put("Europe/Berlin", "(GMT+01:00) Berlin");
        timezoneMap.put("Europe/Madrid", "(GMT+01:00) Madrid");
        timezoneMap.put("Europe/Paris", "(GMT+01:00) Paris");
        timezoneMap.put("Europe/Copenhagen", "(GMT+01:00) Copenhagen");
        timezoneMap.put("Europe/Rome", "(GMT+01:00) Rome");
        timezoneMap.put("Europe/Stockholm", "(GMT+01:00) Stockholm");
        timezoneMap.put("Europe/Warsaw", "(GMT+01:00) Warsaw");
        timezoneMap.put("Europe/Athens", "(GMT+02:00) Athens");
        timezoneMap.put("Africa/Cairo", "(GMT+02:00) Cairo");
        timezoneMap.put("Africa/Harare", "(GMT+02:00) Harare");
        timezoneMap.put("Europe/Helsinki", "(GMT+02:00) Helsinki");
        timezoneMap.put("Asia/Jerusalem", "(GMT+02:00) Jerusalem");
        timezoneMap.put("Africa/Johannesburg", "(GMT+02:00) Pretoria");
        timezoneMap.put("Asia/Baghdad", "(GMT+03:00) Baghdad");
        timezoneMap.put("Asia/Kuwait", "(GMT+03:00) Kuwait");
        timezoneMap.put("Africa/Nairobi", "(GMT+03:00) Nairobi");
        timezoneMap.put("Asia/Riyadh", "(GMT+03:00) Riyadh");
        timezoneMap.put("Asia/Tehran", "(GMT+03:30) Tehran");
        timezoneMap.put("Asia/Tbilisi", "(GMT+04:00) Tbilisi");
        timezoneMap.put("Europe/Moscow", "(GMT+04:00) Moscow");
        timezoneMap.put("Asia/Kabul", "(GMT+04:30) Kabul");
        timezoneMap.put("Asia/Tashkent", "(GMT+05:00) Tashkent");
        timezoneMap.put("Asia/Karachi", "(GMT+05:00) Karachi");
        timezoneMap.put("Asia/Kolkata", "(GMT+05:30) Kolkata");
        timezoneMap.put("Asia/Kathmandu", "(GMT+05:45) Kathmandu");
        timezoneMap.put("Asia/Colombo", "(GMT+06:00) Sri Jayawardenepura");
        timezoneMap.put("Asia/Rangoon", "(GMT+06:30) Rangoon");
        timezoneMap.put("Asia/Bangkok", "(GMT+07:00) Bangkok");
        timezoneMap.put("Asia/Jakarta", "(GMT+07:00) Jakarta");
        timezoneMap.put("Asia/Chongqing", "(GMT+08:00) Beijing");
        timezoneMap.put("Asia/Hong_Kong", "(GMT+08:00) Hong Kong");
        timezoneMap.put("Asia/Taipei", "(GMT+08:00) Teipei");
        timezoneMap.put("Australia/Perth", "(GMT+08:00) Perth");
        timezoneMap.put("Asia/Singapore", "(GMT+08:00) Singapore");
        timezoneMap.put("Asia/Kuala_Lumpur", "(GMT+08:00) Kuala Lumpur");
        timezoneMap.put("Asia/Seoul", "(GMT+09:00) Seoul");
        timezoneMap.put("Asia/Tokyo", "(GMT+09:00) Tokyo");
        timezoneMap.put("Australia/Adelaide", "(GMT+09:30) Adelaide");
        timezoneMap.put("Australia/Canberra", "(GMT+10:00) Canberra");
        timezoneMap.put("Australia/Melbourne", "(GMT+10:00) Melbourne");
        timezoneMap.put("Australia/Sydney", "(GMT+10:00) Sydney");
        timezoneMap.put("Asia/Vladivostok", "(GMT+11:00) Vladivostok");
        timezoneMap.put("Pacific/Auckland", "(GMT+12:00) Auckland");

        // Must run after all the puts above, because the reverse map is copied from timezoneMap's
        // current contents. Calling it earlier would leave labels missing.
        buildReverseTimezoneMap();
    }

    /**
     * Builds a reverse timezone map from timezone map.
     */

    public void buildReverseTimezoneMap() {
        // Clearing first drops labels whose forward entries no longer exist, so the reverse map
        // mirrors timezoneMap exactly.
        reverseTimezoneMap.clear();

        // The raw Map.Entry type is why both casts below are needed. If two IDs ever shared a
        // label, only one would survive, chosen by HashMap iteration order, which is unspecified.
        // The labels listed above are all distinct, so each gets its own entry.
        for (Map.Entry entry : timezoneMap.entrySet()){
            reverseTimezoneMap.put((String)entry.getValue(),(String) entry.getKey());
        }
    }
}
