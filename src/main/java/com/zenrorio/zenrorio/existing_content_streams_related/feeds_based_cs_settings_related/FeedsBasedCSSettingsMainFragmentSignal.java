/*
 * Holds one process-wide flag that tells FeedsBasedCSSettingsFragment whether its next resume
 * should fetch settings again. It starts true, so the first settings screen fetches, and the
 * fragment reads and clears it while locked on the instance.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related;

public class FeedsBasedCSSettingsMainFragmentSignal {
	
	private static FeedsBasedCSSettingsMainFragmentSignal object = null;
	
	
	private boolean refreshMainSettingsFragment = true;
	
	
	private FeedsBasedCSSettingsMainFragmentSignal (){
		  
	}
	
	
	 /**
	  * Synchronized so that first calls made at the same time create only one instance.
	  */
	 public static synchronized FeedsBasedCSSettingsMainFragmentSignal getInstance()
     {
         if(object == null)
         {
        	 object = new FeedsBasedCSSettingsMainFragmentSignal();
             return object;
         }
         else{
             return object;
         }
     }


	public boolean isRefreshMainSettingsFragment() {
		return refreshMainSettingsFragment;
	}


	public void setRefreshMainSettingsFragment(boolean refreshMainSettingsFragment) {
		this.refreshMainSettingsFragment = refreshMainSettingsFragment;
	}
	 
	
}
