package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class handles the App Usage Counter by the user.
 * This is used to trace how many times user has used the app.
 * Say 5th time.
 * So this usageCounter value should be increased to 5
 * And the value is stored in the default shared preferences.
 */

public class AppUsageCounter
{
    private static AppUsageCounter appUsageCounter=null;

    /**
     * This method will directly set the value of appUsageCounter in the user sharedpreference
     * without the method's knowledge about current value of appUsageCounter.
     * @param value: value that is needed to set.
     */
    private static void setAppUsageCounterValue(long value, Context context)
    {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // read right after this sees the new value.
        SharedPreferences.Editor sharePrefEdit= PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharePrefEdit.putLong("appUsageCounter", value);
        sharePrefEdit.apply();
    }

    /**
     * This method retrieves the value of appUsageCounter from the user sharedpreference
     * @return value of appUsageCounter from user's share preference.
     * If no valid value is stored, 0 is saved and returned.
     */
    public static long getAppUsageCounterValue(Context context)
    {
        // -100 marks a missing key. Any negative value, stored or missing, is replaced by 0 and
        // written back, so the first read creates the key.
        long retrievedLong= PreferenceManager.getDefaultSharedPreferences(context).getLong("appUsageCounter", -100);

        if(retrievedLong<0)
        {
            setAppUsageCounterValue(0, context);
            return 0;
        }
        else
            return retrievedLong;
    }

    /**
     * This method will increase the current value of appUsageCounter in the user sharedpreference by one.
     * @return the new value of appUsageCounter;
     *          if the counter has reached Long.MAX_VALUE, it is reset and 0 is returned.
     */
    public static synchronized long updateAppUsageCounter(Context context)
    {
        // Synchronized on the class, so two callers in this process cannot both read the same
        // value and both store value+1.
        long appUsageCounterValue=getAppUsageCounterValue(context);

        // This only matches Long.MAX_VALUE. The counter wraps to 0 instead of overflowing to
        // Long.MIN_VALUE, which the getter would turn into 0 anyway.
        if(appUsageCounterValue>=Long.MAX_VALUE)
        {
            appUsageCounterValue=0;
            setAppUsageCounterValue(0, context);
        }
        else
        {
            appUsageCounterValue+=1;
            setAppUsageCounterValue(appUsageCounterValue, context);
        }

        return appUsageCounterValue;
    }

    /**
     * This saves the flag whether rate-us dialogue is shown or not. This is done to avoid showing it again and again multiple times.
     * true: when rate-us dialogue is shown
     * false: at other times
     * @param isShown: true or false value to be saved in sp for the Rate-Us Dialogue shown or not.
     */
    public static synchronized void saveTheDialogueFlag(Context context, boolean isShown)
    {
        SharedPreferences.Editor sharePrefEdit= PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharePrefEdit.putBoolean("rateUsDialogueIsShown", isShown);
        sharePrefEdit.apply();
    }

    /**
     * This retrives the rate-us dialogue shown flag from sp.
     * @return true: when the dialogue is already shown once
     *          false: when the dialogue has not been shown even once before
     */
    public static synchronized boolean getTheDialogueFlag(Context context)
    {
        // Returns false when the flag has never been saved.
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rateUsDialogueIsShown", false);
    }
}
