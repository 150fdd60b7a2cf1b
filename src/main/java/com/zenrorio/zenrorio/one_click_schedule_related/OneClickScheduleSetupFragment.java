/*
 * Shows the user's posting accounts as a checklist and sends the chosen ones to the server, so
 * that one-click scheduling is turned on for the content stream currently open. onViewCreated
 * fills the shared dataSetForAdapter list from the main activity's posting accounts. The list rows
 * and the select-all checkbox both read and write the same allowOneClickPostOnThisAccount flags on
 * those beans. The Done action checks that at least one flag is set, then builds and posts the
 * request. A successful reply with a non-empty objects array marks the stream's quick_schedule
 * flag, saves that stream dictionary and pops this fragment off the back stack.
 */
package com.zenrorio.zenrorio.one_click_schedule_related;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.EABasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OneClickScheduleSetupFragment extends Fragment {

    /**
     * Shared row model. The adapter is built on this same list instance, so changing a bean and
     * calling notifyDataSetChanged redraws the rows. The request code reads the selection straight
     * from here.
     */
    ArrayList<AccountOneClickBean> dataSetForAdapter = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment, and the Done
        // action would not appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by the activity or other fragments, so Done is the
        // only action shown here.
        menu.clear();

        // An action view is set, so taps reach the click listener on that view below rather than
        // onOptionsItemSelected.
        MenuItem done = menu.add(Menu.NONE,1,0,"Done");
        done.setActionView(R.layout.done_button_for_options_menu);
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        done.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan stops at the first selected bean. An empty list or no ticked rows gives
                // the toast, and no request is sent.
                boolean atlestOneAccountIsSelected = false;
                for(AccountOneClickBean bean : dataSetForAdapter)
                {
                    if(bean.allowOneClickPostOnThisAccount == true)
                    {
                        atlestOneAccountIsSelected = true;
                        break;
                    }
                }

                if(atlestOneAccountIsSelected)
                {
                    requestServerToSaveAccountsForOneClickScheduleOnThisContentStream();
                }
                else
                {
                    ReferenceHolder.showToast("Please select atlest one account");
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_click_schedule_setup_fragment,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view inflated in onCreateView, the same one passed in as view.
        LinearLayout llSelectAllHolder = (LinearLayout)getView().findViewById(R.id.llSelectAllHolder);
        TextView tvSelectAll = (TextView)llSelectAllHolder.findViewById(R.id.tvSelectAll);
        final CheckBox cbSelectAll = (CheckBox)llSelectAllHolder.findViewById(R.id.cbSelectAll);
        ListView lv = (ListView)getView().findViewById(R.id.lv);

        /*initialize adapter*/
        final OneClickScheduleAdapter adapter = new OneClickScheduleAdapter(getActivity(),0,dataSetForAdapter);
        lv.setAdapter(adapter);


        /*listener*/
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    for(AccountOneClickBean bean : dataSetForAdapter)
                    {
                        bean.allowOneClickPostOnThisAccount = true;
                    }
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    for(AccountOneClickBean bean : dataSetForAdapter)
                    {
                        bean.allowOneClickPostOnThisAccount = false;
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        });


        // The list is cleared before the refill so that a recreated view, for example on return
        // from the back stack, does not duplicate rows. Every row starts unselected. Example: an
        // enabled twitter account, an enabled instagram account and a disabled facebook account
        // give one row, the twitter one.
        dataSetForAdapter.clear();
        for(Map.Entry<Integer, PostingAccount> entry : ReferenceHolder.mainActivity.postingAccounts.entrySet())
        {
            if(entry.getValue().status.equals("enabled") && entry.getValue().provider.equals("instagram") == false)
            {
                dataSetForAdapter.add(new AccountOneClickBean(entry.getValue().name,false,entry.getValue().id,entry.getValue().provider,entry.getValue().img_url));
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the floating action button stays hidden whenever this screen
        // comes back to the front.
        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);
    }


    /**
     * Looks up the current stream ID in three dictionaries in a fixed order: keywords, then feeds,
     * then EA. The first match wins. If none match, or the transfer object holds no post,
     * proceedWithRequest stays false and nothing is sent.
     */
    private void requestServerToSaveAccountsForOneClickScheduleOnThisContentStream()
    {
        // These defaults only reach the server if one of the branches below sets
        // proceedWithRequest.
        String stream_type = "";
        int stream_id = 0;
        String accounts = "";
        int account = 0;
        int is_custom = 0;
        int tweet_id = 0;
        int quick_schedule = 0;
        int company_post = 0;
        boolean proceedWithRequest = false;

        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null)
        {
            KeywordsBasedContentStreamObject streamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

            stream_type = streamObject.stream_type;
            stream_id = streamObject.id;

            /*collect the accounts selected for one click post*/
            ArrayList<AccountOneClickBean> selectedBeansList = new ArrayList<>();
            for(AccountOneClickBean bean : dataSetForAdapter)
            {
                if(bean.allowOneClickPostOnThisAccount == true)
                {
                    selectedBeansList.add(bean);
                }
            }

            StringBuilder stringBuilder = new StringBuilder("");
            // Joins the selected IDs with commas. Selected IDs 12, 7 and 30 give "12,7,30". No
            // comma trails the last ID, because one is appended only while i < size-1.
            for(int i=0;i<selectedBeansList.size();i++)
            {
                stringBuilder = stringBuilder.append(selectedBeansList.get(i).accountId);
                if(i < selectedBeansList.size()-1){stringBuilder = stringBuilder.append(",");}
            }

            accounts = stringBuilder.toString();
            // The current account is sent as its own parameter, apart from the selected account
            // list.
            account = ReferenceHolder.mainActivity.getCurrentAccountID();

            // The lock on the singleton makes post be checked and read under the same monitor as
            // any other code that locks this instance. A null post returns at once, with no
            // request and no message.
            synchronized (OneClickScheduleSetupTransferObject.getInstance())
            {
                if(OneClickScheduleSetupTransferObject.getInstance().post == null)
                {
                    return;
                }

                is_custom = OneClickScheduleSetupTransferObject.getInstance().post.is_custom;
                tweet_id = OneClickScheduleSetupTransferObject.getInstance().post.tweet_id;
                // quick_schedule is 1 in all three branches.
                quick_schedule = 1;
                company_post = 0;

                proceedWithRequest = true;
            }

        }
        else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null)
        {
            FeedsBasedContentStreamObject streamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

            stream_type = streamObject.stream_type;
            stream_id = streamObject.id;

            /*collect the accounts selected for one click post*/
            ArrayList<AccountOneClickBean> selectedBeansList = new ArrayList<>();
            for(AccountOneClickBean bean : dataSetForAdapter)
            {
                if(bean.allowOneClickPostOnThisAccount == true)
                {
                    selectedBeansList.add(bean);
                }
            }

            StringBuilder stringBuilder = new StringBuilder("");
            for(int i=0;i<selectedBeansList.size();i++)
            {
                stringBuilder = stringBuilder.append(selectedBeansList.get(i).accountId);
                if(i < selectedBeansList.size()-1){stringBuilder = stringBuilder.append(",");}
            }

            accounts = stringBuilder.toString();
            // The feeds branch sends the same fields as the keywords branch, with company_post 0.
            account = ReferenceHolder.mainActivity.getCurrentAccountID();

            synchronized (OneClickScheduleSetupTransferObject.getInstance())
            {
                if(OneClickScheduleSetupTransferObject.getInstance().post == null)
                {
                    return;
                }

                is_custom = OneClickScheduleSetupTransferObject.getInstance().post.is_custom;
                tweet_id = OneClickScheduleSetupTransferObject.getInstance().post.tweet_id;
                quick_schedule = 1;
                company_post = 0;

                proceedWithRequest = true;
            }


        }
        else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null)
        {
            EABasedContentStreamObject streamObject = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

            stream_type = streamObject.stream_type;
            stream_id = streamObject.id;

            /*collect the accounts selected for one click post*/
            ArrayList<AccountOneClickBean> selectedBeansList = new ArrayList<>();
            for(AccountOneClickBean bean : dataSetForAdapter)
            {
                if(bean.allowOneClickPostOnThisAccount == true)
                {
                    selectedBeansList.add(bean);
                }
            }

            StringBuilder stringBuilder = new StringBuilder("");
            for(int i=0;i<selectedBeansList.size();i++)
            {
                stringBuilder = stringBuilder.append(selectedBeansList.get(i).accountId);
                if(i < selectedBeansList.size()-1){stringBuilder = stringBuilder.append(",");}
            }

            accounts = stringBuilder.toString();
            account = ReferenceHolder.mainActivity.getCurrentAccountID();

            synchronized (OneClickScheduleSetupTransferObject.getInstance())
            {
                if(OneClickScheduleSetupTransferObject.getInstance().post == null)
                {
                    return;
                }

                is_custom = OneClickScheduleSetupTransferObject.getInstance().post.is_custom;
                tweet_id = OneClickScheduleSetupTransferObject.getInstance().post.tweet_id;
                quick_schedule = 1;
                // company_post is 1 only for EA streams. Keywords and feeds streams send 0.
                company_post = 1;

                proceedWithRequest = true;
            }
        }

        if(proceedWithRequest == true)
        {
            RequestParams params = new RequestParams();

            params.put("stream_type",stream_type);
            params.put("stream_id",stream_id);
            params.put("accounts",accounts);
            params.put("account",account);
            params.put("is_custom",is_custom);
            params.put("tweet_id",tweet_id);
            params.put("quick_schedule",quick_schedule);
            params.put("company_post",company_post);

            // The POST goes to the save_accounts_quick_schedule endpoint. Status handling beyond
            // the overrides below is left to ZenrorioResponseHandler, built here with the activity
            // and PARTIAL_REFRESH.
            ZenrorioRestClient.post("save_accounts_quick_schedule", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH){
                @Override
                public void onSuccess(int status,Header[] headers, JSONObject response) {
                    super.onSuccess(status, headers, response);

                    try
                    {
                        // A missing data or objects key throws, and the catch ignores it, so the
                        // screen stays open. An empty objects array also leaves the fragment in
                        // place.
                        JSONArray objects = response.getJSONObject("data").getJSONArray("objects");
                        if(objects.length() > 0)
                        {
                            updateTheQuickScheduleStatusFlagForThisContentStream();
                        }

                    }
                    catch (Exception e)
                    {

                    }

                    // The badge update runs after the parse attempt, whether or not the parse
                    // succeeded.
                    ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(response);
                }

                @Override
                public void onFailure(int status, Header[] headers, String errorMessage, Throwable throwable) {
                    // On failure only the base handler runs. The fragment stays open and the
                    // ticked rows are kept, so the user can press Done again.
                    super.onFailure(status, headers, errorMessage, throwable);
                }
            });
        }
    }


    /**
     * Uses the same lookup order as the request method, so the first dictionary holding the
     * current stream ID is the one flagged. The ID is read again when the response arrives. The
     * dictionary is saved before the fragment closes.
     */
    private void updateTheQuickScheduleStatusFlagForThisContentStream()
    {
        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null)
        {
            KeywordsBasedContentStreamObject streamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
            streamObject.quick_schedule = true;
            ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();

            closeThisFragmentAndRefreshTheCurrentContentStream();
        }
        else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null)
        {
            FeedsBasedContentStreamObject streamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
            streamObject.quick_schedule = true;
            ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();

            closeThisFragmentAndRefreshTheCurrentContentStream();
        }
        else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null)
        {
            EABasedContentStreamObject streamObject = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
            streamObject.quick_schedule = true;
            ReferenceHolder.mainActivity.saveEABasedContentStreamObjectDictionaryForMainActivity();
            closeThisFragmentAndRefreshTheCurrentContentStream();
        }
    }


    private void closeThisFragmentAndRefreshTheCurrentContentStream()
    {
        // With only one back-stack entry, the pop below returns to the root screen. The back
        // button is therefore swapped for the drawer icon first.
        if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
        {
            ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
        }
        // The support library queues popBackStack and runs it asynchronously, removing the top
        // transaction, which is this fragment's.
        ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();

    }


    /*Pojo class*/
    private class AccountOneClickBean
    {
        String name = "";
        boolean allowOneClickPostOnThisAccount = false;
        int accountId = 0;
        String provider = "";
        String accountImage = "";

        /**
         * One list row. accountId is the value joined into the accounts parameter.
         * allowOneClickPostOnThisAccount is the only field changed after construction, by the row
         * checkbox and by select-all.
         */
        public AccountOneClickBean(String name , boolean allowOneClickPostOnThisAccount,int accountId,String provider,String accountImage)
        {
            this.name = name;
            this.allowOneClickPostOnThisAccount = allowOneClickPostOnThisAccount;
            this.accountId = accountId;
            this.provider = provider;
            this.accountImage = accountImage;
        }
    }

    /*Class: Adapter*/
    private class OneClickScheduleAdapter extends ArrayAdapter<AccountOneClickBean>
    {
        public OneClickScheduleAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<AccountOneClickBean> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            // The count comes from the outer list directly. That is the same list given to super,
            // so the two always agree.
            return dataSetForAdapter.size();
        }


        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each redraw after
            // notifyDataSetChanged builds fresh checkboxes from the bean flags.
            View viewOfThisAdapter = LayoutInflater.from(getContext()).inflate(R.layout.account_selector_element,parent,false);

            ImageView providerIV = (ImageView) viewOfThisAdapter.findViewById(R.id.providerIV);
            ImageView accountIV = (ImageView) viewOfThisAdapter.findViewById(R.id.accountIV);
            TextView nameTV = (TextView) viewOfThisAdapter.findViewById(R.id.nameTV);
            CheckBox checkBox = (CheckBox) viewOfThisAdapter.findViewById(R.id.checkBox);

            // Only twitter, facebook and linkedin get a provider icon. Any other provider keeps
            // whatever the row layout shows by default.
            if(dataSetForAdapter.get(position).provider.equals("twitter"))
            {
                providerIV.setImageResource(R.drawable.twitter_transparent);
            }
            else if(dataSetForAdapter.get(position).provider.equals("facebook"))
            {
                providerIV.setImageResource(R.drawable.facebook_transparent);
            }
            else if(dataSetForAdapter.get(position).provider.equals("linkedin"))
            {
                providerIV.setImageResource(R.drawable.linkedin_transparent);
            }


            // The shared image loader fills the account picture from the stored image URL.
            ReferenceHolder.imageLoader.displayImage(dataSetForAdapter.get(position).accountImage,accountIV);
            nameTV.setText(dataSetForAdapter.get(position).name);
            // setChecked runs before the listener is attached, so setting the starting state does
            // not fire the listener below.
            checkBox.setChecked( dataSetForAdapter.get(position).allowOneClickPostOnThisAccount);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the flag straight into the bean at this row's position. No redraw is
                    // needed, since the checkbox already shows the new state. The select-all
                    // checkbox is not updated.
                    if(isChecked)
                    {
                        dataSetForAdapter.get(position).allowOneClickPostOnThisAccount = true;
                    }
                    else
                    {
                        dataSetForAdapter.get(position).allowOneClickPostOnThisAccount = false;
                    }
                }
            });


            return viewOfThisAdapter;
        }
    }
}
