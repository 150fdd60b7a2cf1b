/*
 * Shows a warning screen whose text depends on the integer "type" in the fragment arguments.
 * onCreateView reads it and buildLayout fills three views found by tag. WARNING_NO_ACCOUNT gets a
 * prompt and a button that opens the navigation drawer. Any other value gets a generic error with
 * the button hidden.
 */
package com.zenrorio.zenrorio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FragmentWarning extends Fragment {

    // fields
    private int type;


    // methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    } // end of onAttach

    @Override
    public void onResume() {
        super.onResume();

        ReferenceHolder.mainActivity.setToolbarTitle("ZenroRio");
    } // end of onResume

    // Fragment methods
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View viewOfThisFragment = inflater.inflate(R.layout.warning, container, false);

        Bundle bundle = this.getArguments();
        // getArguments() must not be null here. A missing key gives 0, which buildLayout compares
        // with WARNING_NO_ACCOUNT like any other value.
        type = bundle.getInt("type", 0);
        buildLayout(viewOfThisFragment);

        return viewOfThisFragment;
    } // end of onCreateView

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


    } // end of onCreate

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // super is not called; removeItem on an id the menu lacks does nothing.
        menu.removeItem(R.id.abSettings);
        menu.removeItem(R.id.abAddCustomPost);
    }

    private void buildLayout(View viewOfThisFragment) {

        // The layout must set these tags; a missing tag returns null, and the setText calls below
        // would then throw.
        TextView warningText = (TextView) viewOfThisFragment.findViewWithTag("main_text");
        Button button = (Button) viewOfThisFragment.findViewWithTag("button");
        TextView tip = (TextView) viewOfThisFragment.findViewWithTag("tip");

        if (type == ReferenceHolder.WARNING_NO_ACCOUNT) {
            warningText.setText("Connect a Facebook page or Twitter account to get started");
            button.setText("Add Account");
            tip.setText("ZenroRio supports Facebook business pages, but not individual accounts");

            // set onClick listener
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReferenceHolder.mainActivity.showDrawer();
                }
            });
        }
        else {
            warningText.setText("Something went wrong");
            // GONE also frees its space, and no click listener is attached in this branch.
            button.setVisibility(View.GONE);
            tip.setText("Reach us at support@helpdesk.example if the problem persists");
        }

    } // end of buildLayout


} // end of class
