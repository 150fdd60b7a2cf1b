/*
 * Three static strings defaulting to empty and one static flag defaulting to false, shared
 * process-wide without any instance.
 */
package com.zenrorio.zenrorio.notification_related;

public class InstagramPostWaitingNotificationObject {

    public static String for_field = "";
    public static String post_id_field = "";
    public static String the_message_field = "";
    public static boolean awaitingScheduleFlag = false;
}
