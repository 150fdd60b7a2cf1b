/*
 * Holds one process-wide flag that tells the settings fragment to refetch on its next resume, and
 * it starts true so the first resume fetches. The accessors are unsynchronized, so callers lock on
 * the instance while reading and clearing it.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

public class KeywordsBasedCSSettingsMainFragmentSignal {

    private boolean refreshMainSettingsFragment = true;
    private static KeywordsBasedCSSettingsMainFragmentSignal instance;

    private KeywordsBasedCSSettingsMainFragmentSignal(){

    }

    public static synchronized KeywordsBasedCSSettingsMainFragmentSignal getInstance(){
        if(instance == null){
            instance = new KeywordsBasedCSSettingsMainFragmentSignal();
        }
        return instance;
    }

    public boolean isRefreshMainSettingsFragment() {
        return refreshMainSettingsFragment;
    }

    public void setRefreshMainSettingsFragment(boolean refreshMainSettingsFragment) {
        this.refreshMainSettingsFragment = refreshMainSettingsFragment;
    }
}
