/*
 * Holds a single process-wide yes/no flag for whether the first content stream should be set up
 * automatically. The flag starts false and is read and changed through one lazily created shared
 * instance.
 */
package com.zenrorio.zenrorio.add_content_streams_related.auto_content_stream_setup_related;

public class AutoSetupFirstContentStreamFlag {
    private boolean autoSetupIsNeeded = false;
    private static AutoSetupFirstContentStreamFlag object = null;

    private AutoSetupFirstContentStreamFlag() {
        autoSetupIsNeeded = false;
    }


    /**
     * Synchronized so that two threads calling this for the first time still end up with one
     * shared instance.
     */
    public synchronized static AutoSetupFirstContentStreamFlag getInstance() {
        if (object == null) {
            object = new AutoSetupFirstContentStreamFlag();
        }
        return object;
    }


    public boolean isAutoSetupIsNeeded() {
        return autoSetupIsNeeded;
    }

    public void setAutoSetupIsNeeded(boolean autoSetupIsNeeded) {
        this.autoSetupIsNeeded = autoSetupIsNeeded;
    }
}
