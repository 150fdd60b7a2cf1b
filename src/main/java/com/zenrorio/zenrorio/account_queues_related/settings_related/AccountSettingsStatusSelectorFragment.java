/*
 * Lets the user switch the current posting account between enabled and disabled, then sends the
 * choice to the server. onViewCreated fills a spinner from the account's status, which it reads
 * from ReferenceHolder.mainActivity.postingAccounts: enabled and disabled accounts get two
 * choices, while expired or removed accounts get one fixed entry. The Done action view added in
 * onCreateOptionsMenu reads the spinner and turns the label back into a lowercase status. It then
 * flags the main settings fragment for refresh through AccountSettingsMainFragmentSignal and calls
 * pushAccountStatus. On success the response is merged into the stored accounts and saved, and the
 * fragment pops itself off the back stack; an upgrade_required reply shows a dialog instead.
 */
package com.zenrorio.zenrorio.account_queues_related.settings_related;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentPricing;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountSettingsStatusSelectorFragment extends Fragment {
    /**
     * Builds every row, collapsed or dropped down, by inflating a new simple_spinner_item and
     * setting its tv text to the label at that position; convertView is never reused.
     */
    private class StatusSpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> objects;

        public StatusSpinnerAdapter(Context context, int textViewResourceId,
                                            List<String> objects) {
            super(context, textViewResourceId, objects);
            // The list is kept so that getView, getDropDownView and getCount index the same labels
            // the superclass was given.
            this.objects = (ArrayList<String>) objects;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View shown in the collapsed spinner.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View row = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            TextView tv = (TextView) row.findViewById(R.id.tv);
            tv.setText(objects.get(position));

            return row;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            // Here we get the view for when the spinner is clicked.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View row = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            TextView tv = (TextView) row.findViewById(R.id.tv);
            tv.setText(objects.get(position));

            return row;
        }

        @Override
        public int getCount(){
            return objects.size();
        }
    }

    public AccountSettingsStatusSelectorFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the Done button is never
        // installed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items that the activity or earlier fragments added, so only the
        // Done button shows.
        menu.clear();

        // The title is not what the user sees: the action view layout replaces it, and
        // SHOW_AS_ACTION_ALWAYS keeps it in the toolbar.
        MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");
        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The spinner is looked up once here and captured by the listener, so this relies on the
        // fragment's view already existing when the menu is built.
        final Spinner status_spinner = (Spinner) getView().findViewById(R.id.status_spinner);

        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The account is looked up again at click time, so the status check below uses its
                // current value.
                PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

                if(curr_account != null){
                    // Only enabled or disabled accounts send a change; for an expired or removed
                    // account, tapping Done does nothing.
                    if(curr_account.status.equals("enabled") || curr_account.status.equals("disabled")){
                        String account_status = (String) status_spinner.getSelectedItem();
                        // Inside this branch the spinner holds only "Enabled" and "Disabled", so
                        // any label other than "Enabled" maps to "disabled".
                        if(account_status.equals("Enabled")){
                            account_status = "enabled";
                        }else{
                            account_status = "disabled";
                        }

                        // The refresh flag is set under the singleton's lock before the request
                        // goes out, so it stays set even if the request fails.
                        synchronized (AccountSettingsMainFragmentSignal.getInstance()){
                            AccountSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                        }
                        pushAccountStatus(account_status);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_settings_account_status,parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView)getView().findViewById(R.id.tv);
        Spinner status_spinner = (Spinner) getView().findViewById(R.id.status_spinner);

        PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if(curr_account != null){
            ArrayList<String> spinner_items = new ArrayList<String>();
            // Enabled and disabled accounts get the same two labels in the same order, and the
            // selection step below relies on index 0 being Enabled and index 1 Disabled.
            if(curr_account.status.equals("enabled")){
                spinner_items.add("Enabled");
                spinner_items.add("Disabled");
            }else if(curr_account.status.equals("disabled")){
                spinner_items.add("Enabled");
                spinner_items.add("Disabled");
            }else if(curr_account.status.equals("expired")){
                spinner_items.add("Expired");
            }else if(curr_account.status.equals("removed")){
                // A status outside these four leaves the list and the spinner empty; Done ignores
                // such an account because it acts only on enabled or disabled.
                spinner_items.add("Removed");
            }

            // Add the adapter.
            status_spinner.setAdapter(new StatusSpinnerAdapter(getActivity(), 0, spinner_items));

            // Each index matches the list built above. For example, a disabled account selects 1
            // ("Disabled"), and the one-entry lists select 0.
            if(curr_account.status.equals("enabled")){
                status_spinner.setSelection(0);
            }else if(curr_account.status.equals("disabled")){
                status_spinner.setSelection(1);
            }else if(curr_account.status.equals("expired")){
                status_spinner.setSelection(0);
            }else if(curr_account.status.equals("removed")){
                status_spinner.setSelection(0);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Posts the account id and the new status to change_account_status/; the account's local
     * status is not set here and changes only through the merged response.
     */
    private void pushAccountStatus(String new_status){
        PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if(curr_account != null){
            RequestParams rq = new RequestParams();
            rq.put("account", curr_account.id);
            rq.put("new_status", new_status);


            // The handler gets the activity and PARTIAL_REFRESH, and each override calls super
            // first, so the base handling runs before this code.
            ZenrorioRestClient.post("change_account_status/", rq, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // When upgrade_required is true, the dialog shows the text and hint_text
                        // fields (empty if absent) and returns early, so accounts are not updated
                        // and the fragment stays on screen.
                        if(response.optBoolean("upgrade_required", false)){
                            String upper_text = response.optString("text", "");
                            String hint_text = response.optString("hint_text", "");
                            showUpgradeDialogue(upper_text, hint_text);
                            return;
                        }
                    }catch (Exception ex){

                    }

                    // The merged response is saved at once, so the stored accounts hold the
                    // server's view of the status.
                    ReferenceHolder.augmentPostingAccountFromJSON(response);
                    ReferenceHolder.mainActivity.savePostingAccountsForMainActivity();

                    // If this fragment is the only back stack entry, the pop returns to the root
                    // screen, so the toolbar swaps the back button for the drawer icon first.
                    if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    // The pop runs synchronously, removing this fragment before the callback
                    // returns.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                }
            });

        }
    }

    /**
     * Builds the dialog on the main activity rather than this fragment, with the top text in
     * upperTV and the bottom text in lowerTV. "Upgrade now" shows the back button and opens
     * FragmentPricing before dismissing, and "Maybe later" only cancels.
     */
    private void showUpgradeDialogue(String top_text, String bottom_text){
        View dialogView = LayoutInflater.from(ReferenceHolder.mainActivity).inflate(R.layout.upgrade_required_dialogue_layout, null, false);

        AlertDialog.Builder builder= new AlertDialog.Builder(ReferenceHolder.mainActivity);

        builder.setView(dialogView);
        builder.setTitle("Upgrade Required");

        TextView upperTV = (TextView) dialogView.findViewById(R.id.upperTV);
        TextView lowerTV = (TextView) dialogView.findViewById(R.id.lowerTV);

        upperTV.setText(top_text);
        lowerTV.setText(bottom_text);

        builder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int idx) {

                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                FragmentPricing fragment_pricing = new FragmentPricing();
                ReferenceHolder.mainActivity.showFragment(fragment_pricing, true);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //cancel
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
