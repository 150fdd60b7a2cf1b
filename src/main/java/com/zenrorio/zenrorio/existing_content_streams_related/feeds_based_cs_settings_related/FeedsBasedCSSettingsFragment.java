/*
 * Shows the settings screen for the current feed-based content stream as a list of rows, and sends
 * taps on those rows to child screens or to a removal flow. On resume it takes a one-shot flag
 * from FeedsBasedCSSettingsMainFragmentSignal. When the flag is set, it fetches the stream's
 * settings, merges them into MainActivity's stream dictionary, saves that, and rebuilds
 * listDataSet, which FeedsBasedCSSettingsListAdapter reads directly. The row text is the key that
 * both the click handler and the adapter switch on. The done action in the toolbar lifts the block
 * on IgnoreRefreshRecommendedPosts and pops this screen off the back stack.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.IgnoreRefreshRecommendedPosts;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedsBasedCSSettingsFragment extends Fragment {

	/**
	 * Backing list shared by reference with the adapter, so clearing and refilling it and then
	 * calling notifyDataSetChanged updates the rows. It lives as long as this fragment instance,
	 * so rows filled earlier show again when the view is recreated without a new fetch.
	 */
	private ArrayList<FieldNameFieldValueBean> listDataSet = new ArrayList<FieldNameFieldValueBean>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the done action is added.
        setHasOptionsMenu(true);
    }
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Clears items left by other screens so the toolbar shows only the done action, whose
    	// custom view is always kept in the bar.
    	menu.clear();
    	 MenuItem item = menu.add(Menu.NONE, 1,  Menu.NONE,  "option 1");
         item.setActionView(R.layout.done_button_for_options_menu);
         item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
         
         item.getActionView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Freeing up by notifying IgnoreRefreshRecommendedPosts
					synchronized (IgnoreRefreshRecommendedPosts.getInstance()) {
						// Clears the refresh block while holding the singleton's monitor, the same
						// lock that any other synchronized user of it takes.
						IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(false);
					}
					
					// When only one entry remains, popping it returns to the root screen, so the
					// navigation drawer icon comes back first; deeper stacks keep the back button.
					if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
					{
						ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
					}
					ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
					
				}
	     });
         
    }
	
	
	@Override
  	 public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		 
		 View rootView = inflater.inflate(R.layout.feeds_based_cs_settings_fragment, container, false);
		
	     return rootView;
	 }
	 
  	 
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
		 // The adapter is attached to listDataSet as it is now; the list stays empty until a fetch
		 // started from onResume fills it.
		 super.onViewCreated(view, savedInstanceState);
		 
		 ((ListView) getView().findViewById(R.id.settingsLV)).setAdapter(new FeedsBasedCSSettingsListAdapter(getActivity(), 0, listDataSet));

		 ((ListView) getView().findViewById(R.id.settingsLV)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Dispatches on the row text, so these strings must match those added in
			// transferValuesToTheDataArrays exactly; a row with any other text does nothing. Each
			// child screen is pushed after the back button is shown.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(listDataSet.get(position).fieldName.equals("Auto post on these accounts"))
				{
					ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
					FeedsBasedCSAutoPostStoriesToTheseAccountsFragment feedsBasedCSAutoPostStoriesToTheseAccountsFragment = new FeedsBasedCSAutoPostStoriesToTheseAccountsFragment();
					ReferenceHolder.mainActivity.showFragment(feedsBasedCSAutoPostStoriesToTheseAccountsFragment, true);
				}
				else if(listDataSet.get(position).fieldName.equals("1-click Schedule to these accounts"))
				{
					ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
					FeedsBasedCSOneClickToTheseAccountsFragment feedsBasedCSOneClickToTheseAccountsFragment = new FeedsBasedCSOneClickToTheseAccountsFragment();
					ReferenceHolder.mainActivity.showFragment(feedsBasedCSOneClickToTheseAccountsFragment, true);
				}
				else if(listDataSet.get(position).fieldName.equals("Name"))
				{
					ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
					
					FeedsBasedCSNameAcceptorFragment feedsBasedCSNameAcceptorFragment = new FeedsBasedCSNameAcceptorFragment();
					
					ReferenceHolder.mainActivity.showFragment(feedsBasedCSNameAcceptorFragment, true);
				}
				else if (listDataSet.get(position).fieldName.equals("Remove this RSS feed")){
					showRemoveContentStreamConfirmationDialogue();
				}
				
			}
		});
		
		//Populating the header
		LinearLayout llHeader = (LinearLayout) getView().findViewById(R.id.llHeader);
		ImageView ivHeader = (ImageView) llHeader.findViewById(R.id.ivHeader);
		TextView tvHeader = (TextView) llHeader.findViewById(R.id.tvHeader);
		
		// The header shows the stream's url; if the current stream id has no entry in the
		// dictionary, the header keeps the text set by the layout.
		FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
		
		if(feedsBasedContentStreamObject != null)
		{
			tvHeader.setText(feedsBasedContentStreamObject.url);
		}

	 	}
	 
	 
	 @Override
	 public void onResume() {
	     super.onResume();
	     
	     ReferenceHolder.mainActivity.setToolbarTitle("Settings");
	     ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);
    	 
    	 boolean refreshDataFromNetwork = false;
    	 	 
    	 // Reads and clears the flag inside one synchronized block, so one setting to true leads
    	 // to one fetch. The flag starts true, so the first resume asks for a fetch; later
    	 // resumes, such as a return from a child screen, fetch only if something has set it
    	 // again.
    	 synchronized (FeedsBasedCSSettingsMainFragmentSignal.getInstance()) {
			if(FeedsBasedCSSettingsMainFragmentSignal.getInstance().isRefreshMainSettingsFragment())
			{
				FeedsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(false);
				refreshDataFromNetwork = true;
			}
		}
    	 
    	if(refreshDataFromNetwork)
    	{
    		FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
    		
    		// If the current stream is missing from the dictionary, no request is sent and the
    		// list stays as it was, even though the flag is already cleared.
    		if(feedsBasedContentStreamObject != null)
    		{
    			getContentStreamSettings(ReferenceHolder.mainActivity.getCurrentAccountID(), feedsBasedContentStreamObject.stream_type, feedsBasedContentStreamObject.id);
    		}
    		
    	}
	    	     
	 }
	 
	 
	 /**
	  * Posts get_settings with the account, stream type and stream id. On success the response is
	  * merged into the stored stream data, the dictionary is saved, and the rows are rebuilt; on
	  * failure only the base handler runs and the list is left unchanged.
	  */
	 private void getContentStreamSettings(int account_id, final String current_stream_type, int current_stream_id) {
			
			Log.d("new_log_seq", FeedsBasedCSSettingsFragment.class + ".getContentStreamSettings() called");

			RequestParams params = new RequestParams();
			params.put("account", account_id);
			params.put("stream_type", current_stream_type);
			params.put("stream_id", current_stream_id);

			ZenrorioRestClient.post("get_settings", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
						
					// Runs before the rebuild below, which reads the stream's name back out of the
					// dictionary.
					ReferenceHolder.augmentFeedsBasedContentStreamFromJSON(response);
					
					ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();
					
					transferValuesToTheDataArrays();
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable throwable) {

					super.onFailure(statusCode, headers, responseBody, throwable);
				
				}
			});
	}
	
	
	 /**
	  * Rebuilds four rows in a fixed order; only Name carries a value, and the other rows are
	  * actions. If the current stream has no dictionary entry it does nothing and the old rows
	  * stay. Clearing and re-adding keeps the same list object that the adapter holds.
	  */
	 private void transferValuesToTheDataArrays()
	    {
	    		if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null)
	    		{	
	    			FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
					
					listDataSet.clear();
					
					listDataSet.add(new FieldNameFieldValueBean("Auto post on these accounts", ""));					
					listDataSet.add(new FieldNameFieldValueBean("1-click Schedule to these accounts", ""));
					listDataSet.add(new FieldNameFieldValueBean("Name", feedsBasedContentStreamObject.name));
					listDataSet.add(new FieldNameFieldValueBean("Remove this RSS feed", ""));
					
					try {
						((FeedsBasedCSSettingsListAdapter)((ListView) getView().findViewById(R.id.settingsLV)).getAdapter()).notifyDataSetChanged();
					} catch (Exception e) {
						// The view may already be gone when the response arrives
					}
			  }
	    	}
	 
	 
	  /**
	   * One list row: fieldName is both the label and the key that the click handler and the
	   * adapter switch on, and fieldValue is the text shown beside it, which the adapter may reset
	   * to empty.
	   */
	  class FieldNameFieldValueBean
	    {
	    	public String fieldName = "";
	    	public String fieldValue = "";
	    	
	    	public FieldNameFieldValueBean(String fieldName, String fieldValue)
	    	{
	    		this.fieldName = fieldName;
	    		this.fieldValue = fieldValue;
	    	}
	    	
	    }
	  
	  
	  /**
	   * Yes dismisses the dialog and then removes the stream; No only dismisses it.
	   */
	  private void showRemoveContentStreamConfirmationDialogue(){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        
	        builder.setTitle("Are you sure you want to delete this content stream?");
	        
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int id)
	            {
	            	dialog.dismiss();
	            	
	            	removeThisContentStream();
	            	
	            }
	        });
	        
	        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	                dialog.dismiss();
	            }
	        });

	        AlertDialog dialog = builder.create();
	        
	        dialog.show();
			
		}
	  
	  
	  /**
	   * Posts remove_stream for the current stream and account. On success the activity is set
	   * back to its fresh-restart mode and cleaned up, and then the accounts and navigation drawer
	   * are reloaded from the network. Nothing is sent if the current stream id has no dictionary
	   * entry.
	   */
	  private void removeThisContentStream(){
		    
		    FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
		    
		    if(feedsBasedContentStreamObject != null)
		    {
		    	RequestParams params = new RequestParams();

				params.put("stream_id", feedsBasedContentStreamObject.id);
				params.put("stream_type", feedsBasedContentStreamObject.stream_type);
				params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
				
				ZenrorioRestClient.post("remove_stream", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);
						ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();
						
						//Refreshing the navigation drawer
						ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable throwable) {

						super.onFailure(statusCode, headers, responseBody, throwable);
					}

				});
		    }
	  }
	  
}
