/*
 * Holds one process-wide "refresh upcoming posts" flag in a static field. getInstance lazily
 * builds a single instance under the class lock, but the static getter and setter read and write
 * the flag without any instance.
 */
package com.zenrorio.zenrorio;

public class RequestRefreshUpcomingPosts {
    private static RequestRefreshUpcomingPosts requestRefreshUpcomingPosts = null;

    private static boolean requestRefresh;

    private RequestRefreshUpcomingPosts()
    {


    }


    synchronized public static RequestRefreshUpcomingPosts getInstance() {

        if (requestRefreshUpcomingPosts == null) requestRefreshUpcomingPosts = new RequestRefreshUpcomingPosts();
        return requestRefreshUpcomingPosts;
    }


    public static boolean isRequestRefresh() {
        return requestRefresh;
    }


    public static void setRequestRefresh(boolean requestRefresh) {
        RequestRefreshUpcomingPosts.requestRefresh = requestRefresh;

    }
}
