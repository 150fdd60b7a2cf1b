/*
 * Lets the user pick the accounts for a post. On each resume it copies EditWindowDataSet's
 * accounts into AccountListBean rows. Accounts whose post is already published start checked and
 * locked; the rest start unchecked. Any id found in the data set's selected-id list is then
 * checked as well. Checkbox changes are written into the beans, and Done rebuilds the selected-id
 * list from the checked beans while locking the data set singleton, then pops the back stack.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentPostSettingsAccounts extends Fragment{

    private View viewOfThisFragment;
    private ListView lvAccounts;
    private Button btDone;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Makes onCreateOptionsMenu run, which empties the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        viewOfThisFragment = inflater.inflate(R.layout.post_settings_accounts_fragment, container, false);
        lvAccounts = (ListView)viewOfThisFragment.findViewById(R.id.lvAccounts);
        btDone = (Button)viewOfThisFragment.findViewById(R.id.btDone);
        return viewOfThisFragment;
    }

    @Override
    public void onResume(){

        super.onResume();

        // Rows are rebuilt from the data set on every resume, so checkbox changes not saved with
        // Done are dropped when the fragment resumes again.
        ArrayList<AccountListBean> listOfBeans= new ArrayList<>();
        // Both reads happen while holding the singleton's monitor, the same monitor the Done
        // handler takes while rewriting the id list.
        synchronized (EditWindowDataSet.getInstance()) {

            for (AccountFromPostInfo accountFromPostInfo : EditWindowDataSet.getInstance().getAccountsFromPostInfo()) {

                // For a published account, both selectionFlag and makeThisUnselectable are true,
                // so the row appears checked and cannot be toggled.
                if(accountFromPostInfo.post_published) {
                    listOfBeans.add(
                            new AccountListBean(
                                    accountFromPostInfo.name,
                                    accountFromPostInfo.provider,
                                    accountFromPostInfo.image_url,
                                    true, accountFromPostInfo.id,
                                    true
                            )
                    );
                }
                else{
                    listOfBeans.add(
                            new AccountListBean(
                                    accountFromPostInfo.name,
                                    accountFromPostInfo.provider,
                                    accountFromPostInfo.image_url,
                                    false, accountFromPostInfo.id,
                                    false
                            )
                    );
                }
            }

            // This pass only adds checks and never clears one. Example: with ids [5], unpublished
            // account 5 becomes checked and toggleable, and published account 7 stays checked even
            // though 7 is absent.
            for(AccountListBean accountListBean : listOfBeans){

                if(EditWindowDataSet.getInstance().getSelectedAccountIdHolder().contains(accountListBean.accountID)){
                    accountListBean.selectionFlag = true;
                }
            }
        }

        // Resource 0 is never inflated, because getView uses its own layout.
        AccountListAdapter accountListAdapter = new AccountListAdapter(getActivity(), 0, listOfBeans);
        lvAccounts.setAdapter(accountListAdapter);

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The adapter holds the same ArrayList that the checkbox listeners write to, so
                // this reads the user's current choices.
                AccountListAdapter accountListAdapter1 = (AccountListAdapter)lvAccounts.getAdapter();

                synchronized (EditWindowDataSet.getInstance()){

                    ArrayList<Integer> ids = EditWindowDataSet.getInstance().getSelectedAccountIdHolder();
                    // The data set's list is cleared in place and refilled. Published rows are
                    // included because their flags start true. Example: rows 5 checked, 7
                    // published and 9 unchecked give ids [5, 7].
                    ids.clear();
                    for(AccountListBean accountListBean : accountListAdapter1.getListOfBeans()){

                        if(accountListBean.selectionFlag){
                            ids.add(accountListBean.accountID);
                        }
                    }

                    EditWindowDataSet.getInstance().setSelectedAccountIdHolder(ids);
                }

                // When this is the only back-stack entry, popping returns to the root screen, so
                // the back button is swapped for the drawer icon before the pop.
                if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1){
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                }
                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){

        // Clears the menu without calling super, so nothing appears while this fragment shows.
        menu.clear();
    }

    /**
     * One row of the account list: display data, the current check state, and whether the box is
     * locked.
     */
    private class AccountListBean{

        public String accountName = "";
        public String providerName = "";
        public String accountImageURL = "";
        public boolean selectionFlag = false;
        public int accountID = 0;
        /**
         * True only for accounts whose post is already published; it locks the checkbox and
         * replaces the listener with a toast.
         */
        public boolean makeThisUnselectable = false;

        public AccountListBean(String account_name, String provider_name, String account_image_url, boolean selection_flag, int account_id, boolean makeItUnselectable){

            accountName = account_name;
            providerName = provider_name;
            accountImageURL = account_image_url;
            selectionFlag = selection_flag;
            accountID = account_id;
            makeThisUnselectable = makeItUnselectable;
        }

        /**
         * Leaves every field at its default: empty strings, false flags and id 0.
         */
        public AccountListBean(){

        }
    }

    private class AccountListAdapter extends ArrayAdapter<AccountListBean>{

        public AccountListAdapter(Context context, int resource, List<AccountListBean> objects){

            super(context, resource, objects);
            // Throws ClassCastException for a List that is not an ArrayList; onResume always
            // passes one.
            listOfBeans = (ArrayList<AccountListBean>)objects;
        }

        private View viewOfThisAdapter;
        private ImageView ivAccount, ivProvider;
        private TextView tvAccountName;
        private CheckBox checkBox;

        /**
         * The same list the beans were built into; both the checkbox listeners and the Done
         * handler go through it.
         */
        private ArrayList<AccountListBean> listOfBeans;

        public ArrayList<AccountListBean> getListOfBeans(){
            return listOfBeans;
        }

        public void setListOfBeans(ArrayList<AccountListBean> listOfBeans){
            this.listOfBeans = listOfBeans;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){

            LayoutInflater inflater = (LayoutInflater)ReferenceHolder.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewOfThisAdapter = inflater.inflate(R.layout.post_settings_accounts_list_element, parent, false);
            ivAccount = (ImageView)viewOfThisAdapter.findViewById(R.id.ivAccount);
            ivProvider = (ImageView)viewOfThisAdapter.findViewById(R.id.ivProvider);
            tvAccountName = (TextView)viewOfThisAdapter.findViewById(R.id.tvAccountName);
            checkBox = (CheckBox)viewOfThisAdapter.findViewById(R.id.checkBox);
            setUpViewAndListener(position);

            return viewOfThisAdapter;
        }

        @Override
        public int getCount(){

            return listOfBeans.size();
        }

        private void setUpViewAndListener(final int position){

            tvAccountName.setText(listOfBeans.get(position).accountName);

            // An unknown provider leaves the layout's default image in place rather than hiding
            // the icon.
            if(listOfBeans.get(position).providerName.equals("twitter")) {
                ivProvider.setImageResource(R.drawable.twitter_transparent);
            }
            else if(listOfBeans.get(position).providerName.equals("facebook")) {
                ivProvider.setImageResource(R.drawable.facebook_transparent);
            }
            else if(listOfBeans.get(position).providerName.equals("linkedin")){
                ivProvider.setImageResource(R.drawable.linkedin_transparent);
            }
            else if(listOfBeans.get(position).providerName.equals("instagram")){
                ivProvider.setImageResource(R.drawable.instagram_transparent);
            }

            // An empty URL leaves ivAccount as the layout defines it; otherwise the image loads
            // asynchronously with no display options.
            if(!listOfBeans.get(position).accountImageURL.equals("")) {

                ReferenceHolder.imageLoader.displayImage(listOfBeans.get(position).accountImageURL, ivAccount, null, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            // Set before any listener is attached, and the row is freshly inflated, so this
            // setChecked does not write back into the bean.
            if(listOfBeans.get(position).selectionFlag == true){
                checkBox.setChecked(true);
            }
            else{
                checkBox.setChecked(false);
            }

            // A non-clickable box does not toggle when tapped.
            if(listOfBeans.get(position).makeThisUnselectable == true){
                checkBox.setClickable(false);
            }
            else{
                checkBox.setClickable(true);
            }

            if(listOfBeans.get(position).makeThisUnselectable == true){
                // The touch listener returns false, so the touch still reaches the box, which does
                // not toggle because it is not clickable.
                checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        ReferenceHolder.showToast("Post scheduled on this account");
                        return false;
                    }
                });
                // Locked rows return here without a checked-change listener, so their flag stays
                // true and Done always keeps them.
                return;
            }
            // The listener captures this row's position and copies isChecked into that bean, which
            // is the flag the Done handler reads.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        listOfBeans.get(position).selectionFlag = true;
                    }
                    else{
                        listOfBeans.get(position).selectionFlag = false;
                    }
                }
            });
        }
    }
}
