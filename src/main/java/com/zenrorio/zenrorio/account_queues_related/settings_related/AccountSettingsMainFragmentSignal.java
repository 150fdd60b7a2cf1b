/*
 * A single shared flag, created lazily under a class lock, that tells the settings list to reload
 * from the server. It starts true so the first visit loads. Callers lock the instance while
 * reading or changing it; the list reads and clears it, editors raise it.
 */
package com.zenrorio.zenrorio.account_queues_related.settings_related;

public class AccountSettingsMainFragmentSignal {

    private static AccountSettingsMainFragmentSignal object;

    private boolean refreshMainSettingsFragment = true;

    private AccountSettingsMainFragmentSignal() {

    }

    public static synchronized AccountSettingsMainFragmentSignal getInstance() {

        if (object == null) {

            object = new AccountSettingsMainFragmentSignal();

        }

        return object;
    }

    public boolean isRefreshMainSettingsFragment() {
        return refreshMainSettingsFragment;
    }

    public void setRefreshMainSettingsFragment(boolean refreshMainSettingsFragment) {
        this.refreshMainSettingsFragment = refreshMainSettingsFragment;
    }
}
