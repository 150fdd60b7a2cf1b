/*
 * Holds one process-wide flag that makes FeedsBasedCSSetupStepTwo fetch its settings again on its
 * next resume; getInstance lazily creates the single instance under the class lock, and the reader
 * holds the instance's lock while testing and clearing the flag.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs;

public class FeedsBasedCSSetupStepTwoMainFragmentSignal {
    private FeedsBasedCSSetupStepTwoMainFragmentSignal() {

    }

    private static FeedsBasedCSSetupStepTwoMainFragmentSignal object = null;

    public static synchronized FeedsBasedCSSetupStepTwoMainFragmentSignal getInstance() {
        if (object == null) {
            object = new FeedsBasedCSSetupStepTwoMainFragmentSignal();
        }

        return object;
    }

    private boolean refreshMainSettingsFragment = false;

    public boolean isRefreshMainSettingsFragment() {
        return refreshMainSettingsFragment;
    }

    public void setRefreshMainSettingsFragment(boolean refreshMainSettingsFragment) {
        this.refreshMainSettingsFragment = refreshMainSettingsFragment;
    }
}
