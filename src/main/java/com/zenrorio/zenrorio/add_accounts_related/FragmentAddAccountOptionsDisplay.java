package com.zenrorio.zenrorio.add_accounts_related;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.FragmentWebView;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;

/**
 * Fragment that shows social media login options for adding different social media accounts.
 */

public class FragmentAddAccountOptionsDisplay extends Fragment {

    //declare and init variables:

    private LinearLayout viewOfThisFragment;
    /**
     * Found in onCreateView. Their click listeners are attached later, in onResume.
     */
    private ImageView btnAddTwitterAccount,btnAddFaceBookAccount,btnAddLinkedInAccount,btnAddInstaAccount;

    /**
     * Method overridden to customize the initialization of this fragment.
     * @param inflater  Reference to layout inflater for this activity.
     * @param container Reference to this activity's container.
     * @param savedInstanceState    Reference to the bundle containing saved instance.
     * @return  The root view of this fragment's XML layout.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewOfThisFragment = (LinearLayout)inflater.inflate(R.layout.add_account_options_display_fragment,container,false);

        btnAddTwitterAccount = (ImageView)viewOfThisFragment.findViewById(R.id.btnAddTwitterAccount);

        btnAddFaceBookAccount = (ImageView) viewOfThisFragment.findViewById(R.id.btnAddFaceBookAccount);

        btnAddLinkedInAccount = (ImageView) viewOfThisFragment.findViewById(R.id.btnAddLinkedInAccount);

        btnAddInstaAccount = (ImageView) viewOfThisFragment.findViewById(R.id.btnAddInstaAccount);

        return viewOfThisFragment;
    }

    /**
     * This runs every time the screen comes back, for example after returning from the web view.
     * It restores the drawer highlight, FAB visibility and title, and it replaces the click
     * listeners each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Note:For selecting a NavItem's list item only when it's on resume:
        //de-select everything:

        for (int i = 0; i < ReferenceHolder.mainActivity.mNavItems.size();i++) {
            // Every item is cleared first so that no highlight left by another screen survives.
            ReferenceHolder.mainActivity.mNavItems.get(i).mSelected=false;
        }

        //select that NavItem's LinearLayout whose menu type is same as the type of this fragment:

        for (int i = 0; i < ReferenceHolder.mainActivity.mNavItems.size();i++) {
            MainActivity.NavItem tempNavItem = ReferenceHolder.mainActivity.mNavItems.get(i);

            // Every drawer item of the AddAccount type is marked. The adapter is notified so that
            // the drawer redraws with the new state.
            if (tempNavItem.mType == MainActivity.MenuItemType.AddAccount) {
                tempNavItem.mSelected=true;

                ReferenceHolder.mainActivity.navDrawerAdapter.notifyDataSetChanged();

            }
        }

        //hide the FAB Button on this fragment:

        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);

        //change the toolbar's title of this fragment:

        ReferenceHolder.mainActivity.setToolbarTitle("Add A Social Media Account");

        //listen to the "add_twitter_account" button's click:

        btnAddTwitterAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentWebView fragmentWebView = new FragmentWebView();

                Bundle args = new Bundle();
                // The four account buttons differ only in this login path. The "type" argument is
                // the same for all of them.
                args.putString("path","login/twitter?param=add_account");
                args.putString("type","add_account");
                fragmentWebView.setArguments(args);
                // The drawer icon is swapped for a back button before the web view is shown.
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                ReferenceHolder.mainActivity.showFragment(fragmentWebView,true);

            }
        });

        //listen to the "add_facebook_account" button click:

        btnAddFaceBookAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentWebView fragmentWebView = new FragmentWebView();


                Bundle args = new Bundle();
                args.putString("path","login/facebook?param=add_account");
                args.putString("type","add_account");
                fragmentWebView.setArguments(args);
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                ReferenceHolder.mainActivity.showFragment(fragmentWebView,true);
            }
        });

        //listen to the "add_linkedin_account" button click:

        btnAddLinkedInAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentWebView fragmentWebView = new FragmentWebView();

                Bundle args = new Bundle();
                args.putString("path","login/linkedin-oauth2?param=add_account");
                args.putString("type","add_account");
                fragmentWebView.setArguments(args);
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                ReferenceHolder.mainActivity.showFragment(fragmentWebView,true);
            }
        });

        //listen to the "add_instagram_account" button click:

        btnAddInstaAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instagram does not open the web view directly. It opens only after the user
                // chooses Proceed in the dialog.
                showInstagramWorkFlowDialogue();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu drops any items added by the activity or earlier fragments, so this
        // screen shows no toolbar actions.
        menu.clear();
    }


    /**
     * Uses an AlertDialog to display Instagram workflow dialogue.
     * This dialogue explains how the process of scheduling Instagram posts works.
     */

    private void showInstagramWorkFlowDialogue() {
        // No parent is passed here because the dialog supplies one when setView is called.
        View view = LayoutInflater.from(ReferenceHolder.mainActivity).inflate(R.layout.instagram_worlflow_dialogue_layout,null,false);

        TextView upperTV = (TextView)view.findViewById(R.id.upperTV);
        TextView lowerTV = (TextView)view.findViewById(R.id.lowerTV);
        upperTV.setText("Note");
        lowerTV.setText("The posts scheduled on Instagram are not published on the timeline automatically. ZenroRio will send a notification to your mobile at the scheduled time and by clicking on the notification or using the ZenroRio app, you'll be able to publish the post on your Instagram account.");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        // The listener is empty because pressing a dialog button already dismisses the dialog, and
        // Cancel needs to do nothing more.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentWebView fragmentWebView = new FragmentWebView();


                Bundle args = new Bundle();
                args.putString("path","login/instagram?param=add_account");
                args.putString("type","add_account");
                fragmentWebView.setArguments(args);
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                ReferenceHolder.mainActivity.showFragment(fragmentWebView,true);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
