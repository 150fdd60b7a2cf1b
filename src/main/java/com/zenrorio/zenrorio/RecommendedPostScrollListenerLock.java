/*
 * A lazily created singleton with no fields, returned by getInstance. The object holds no state.
 */
package com.zenrorio.zenrorio;

public class RecommendedPostScrollListenerLock
{
    private static RecommendedPostScrollListenerLock lock;

    public static synchronized RecommendedPostScrollListenerLock getInstance()
    {
        if(lock == null)
            lock = new RecommendedPostScrollListenerLock();

        return lock;
    }

    private RecommendedPostScrollListenerLock()
    {
    }
}
