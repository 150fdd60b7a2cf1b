/*
 * Supplies one shared object that callers can synchronize on. getInstance builds it lazily under
 * the class lock, and the object holds no state of its own.
 */
package com.zenrorio.zenrorio;

public class ScheduledPostActionBarTextUpdaterLock {
    private static ScheduledPostActionBarTextUpdaterLock lock = null;

    private ScheduledPostActionBarTextUpdaterLock()
    {
        lock = this;
    }


    synchronized public static ScheduledPostActionBarTextUpdaterLock getInstance()
    {

        if(lock == null) lock = new ScheduledPostActionBarTextUpdaterLock();
        return lock;
    }
}
