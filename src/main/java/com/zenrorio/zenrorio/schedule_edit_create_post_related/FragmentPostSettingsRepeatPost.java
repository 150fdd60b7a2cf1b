/*
 * Edits two repeat settings of a post through spinner dialogs and stores each one as an integer in
 * the shared EditWindowDataSet singleton. Tapping the first row offers Never or 1 to 31 times; the
 * second offers 1 to 31 days. Pressing the dialog's Done parses the number before the first space,
 * stores it under a lock on the singleton, and copies the choice into that row's value text.
 * Cancel changes nothing, and the fragment's own Done button only pops the back stack.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentPostSettingsRepeatPost extends Fragment {

    private View viewOfThisFragment;

    private LinearLayout ll1,ll2;
    private TextView tvFieldNameRepeatPost,tvFieldValueRepeatPost,tvFieldNameRepeatAfterEvery,tvFieldValueRepeatAfterEvery;

    private Button btDone;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, where the host's menu items are cleared.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewOfThisFragment = inflater.inflate(R.layout.post_settings_repeat_post_fragment, container, false);

        ll1 = (LinearLayout) viewOfThisFragment.findViewById(R.id.ll1);
        // The value views are looked up inside their row layouts, and the rows themselves are the
        // click targets.
        tvFieldNameRepeatPost = (TextView) ll1.findViewById(R.id.tvFieldNameRepeatPost);
        tvFieldValueRepeatPost = (TextView) ll1.findViewById(R.id.tvFieldValueRepeatPost);

        ll2 = (LinearLayout) viewOfThisFragment.findViewById(R.id.ll2);
        tvFieldNameRepeatAfterEvery = (TextView) ll2.findViewById(R.id.tvFieldNameRepeatAfterEvery);
        tvFieldValueRepeatAfterEvery = (TextView) ll2.findViewById(R.id.tvFieldValueRepeatAfterEvery);

        btDone = (Button) viewOfThisFragment.findViewById(R.id.btDone);

        return viewOfThisFragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are reattached on each resume; nothing stored in the singleton is reset here.
        setUpViewAndListener();
    }

    private void setUpViewAndListener(){

        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRepeatPostDialogue();

            }
        });

        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRepeatAfterDialogue();

            }
        });

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount()==1){
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                }
                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();

            }
        });

    }

    private void showRepeatPostDialogue(){

        LayoutInflater inflater = (LayoutInflater) ReferenceHolder.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the fragment's root with attachToRoot false, so layout parameters come
        // from that root but the view is not added to it; the dialog builder hosts it instead.
        View dialogueView = inflater.inflate(R.layout.loop_post_spinner_dialogue_layout, (ViewGroup) viewOfThisFragment,false);

        final Spinner spinner = (Spinner) dialogueView.findViewById(R.id.spinner);
        ArrayList<String> list = new ArrayList<>();
        // The list has 32 items, with Never at index 0 and N times at index N; the spinner starts
        // on Never because no selection is set.
        list.add("Never");
        for (int i=1;i<=31;i++){
            list.add(i + " times");
        }
        AdapterForSpinner adapterForSpinner = new AdapterForSpinner(getActivity(),R.layout.support_simple_spinner_dropdown_item,list);
        spinner.setAdapter(adapterForSpinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogueView);

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The first token is the count, or Never, which maps to 0; for example 5 times
                // gives 5.
                String valueWithoutSuffix = ((String) spinner.getSelectedItem()).split(" ")[0];
                if (valueWithoutSuffix.equals("Never")){
                    valueWithoutSuffix = "0";
                }
                int value = 0;
                // If parsing fails, value stays 0, the same as Never.
                try{
                    value = Integer.parseInt(valueWithoutSuffix);
                }catch(Exception e){
                }

                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setSelectedRepeatPostCounter(value);
                }

                // The label is rebuilt from the selected item: Never stays as it is, and otherwise
                // the number gets its suffix back, for example 5 times.
                if (((String) spinner.getSelectedItem()).split(" ")[0].equals("Never")){
                    tvFieldValueRepeatPost.setText(((String) spinner.getSelectedItem()).split(" ")[0]);
                }else{
                    tvFieldValueRepeatPost.setText(((String) spinner.getSelectedItem()).split(" ")[0] + " times");
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setTitle("Repeat post");
        dialog.show();

    }

    private void showRepeatAfterDialogue(){

        // Inflated with no parent, unlike the other dialog, so layout attributes on this layout's
        // root are not applied.
        View dialogueView = View.inflate(getActivity(), R.layout.loop_post_spinner_dialogue_layout, null);

        final Spinner spinner = (Spinner) dialogueView.findViewById(R.id.spinner);
        ArrayList<String> list = new ArrayList<>();
        for (int i=1;i<=31;i++){
            list.add(i + " days");
        }
        spinner.setAdapter(new AdapterForSpinner(getActivity(),R.layout.support_simple_spinner_dropdown_item,list));
        // Index N holds N+1 days, so index 6 preselects 7 days.
        spinner.setSelection(6);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogueView);

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Every item here starts with a number, so for example 7 days gives 7.
                String valueWithoutSuffix = ((String) spinner.getSelectedItem()).split(" ")[0];
                int value = 0;
                try{
                    value = Integer.parseInt(valueWithoutSuffix);
                }catch(Exception e){
                }

                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setSelectedRepeatAfterCounter(value);
                }

                // The row label shows the chosen number with the days suffix, and it is written
                // only when Done is pressed.
                tvFieldValueRepeatAfterEvery.setText(((String) spinner.getSelectedItem()).split(" ")[0] +" days");

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setTitle("Repeat after every");
        dialog.show();

    }

    /**
     * Only keeps the items; rows and dropdown entries come from ArrayAdapter using the given
     * layout, and the constructor needs an ArrayList because of its cast.
     */
    private class AdapterForSpinner extends ArrayAdapter<String>{

        private ArrayList<String> objects;

        public AdapterForSpinner(Context context, int resource, List<String> objects) {
            super(context, resource, objects);

            this.objects = (ArrayList<String>) objects;
        }

    }

}
