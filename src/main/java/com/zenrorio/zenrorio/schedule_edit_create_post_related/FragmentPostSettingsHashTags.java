/*
 * Lets the user tick tags from the shared EditWindowDataSet singleton's unused list and move them
 * into its chosen list. Each onResume reads the unused tags under a lock on the singleton and
 * wraps each one in an unticked HashTagListBean. The adapter draws one checkbox row per bean and
 * writes every tick straight back into that bean. Done reads the beans back through the adapter,
 * splits them into chosen and unused, stores both lists under the same lock, then pops the back
 * stack.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentPostSettingsHashTags extends Fragment {

    private View viewOfThisFragment;

    private ListView lvHashTags;
    private Button btDone;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called, and clearing the menu there is what
        // hides the host's items on this screen.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewOfThisFragment = inflater.inflate(R.layout.post_settings_hashtags_fragment, container, false);

        lvHashTags = (ListView) viewOfThisFragment.findViewById(R.id.lvHashTags);
        btDone = (Button) viewOfThisFragment.findViewById(R.id.btDone);

        return viewOfThisFragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here means every visit starts from the current unused list with nothing
        // ticked.
        setUpViewAndListeners();
    }

    private void setUpViewAndListeners(){

        ArrayList<HashTagListBean> listBeans = new ArrayList<>();

        // Locking the singleton keeps this read consistent with any writer that synchronizes on
        // the same object.
        synchronized (EditWindowDataSet.getInstance()){
            for (int i=0;i<EditWindowDataSet.getInstance().getUnusedHashTags().size();i++){
                listBeans.add(new HashTagListBean(EditWindowDataSet.getInstance().getUnusedHashTags().get(i),false));
            }
        }

        // getView inflates its own rows, so resource 0 is not used for them; the list must be an
        // ArrayList because the adapter constructor casts it.
        HashTagListAdapter adapter = new HashTagListAdapter(getActivity(),0, listBeans);
        lvHashTags.setAdapter(adapter);

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the same adapter instance set above, so its beans hold every tick made
                // since.
                HashTagListAdapter adapter = (HashTagListAdapter) lvHashTags.getAdapter();
                ArrayList<HashTagListBean> listBeans= adapter.getListBeans();

                // Tags chosen on an earlier visit and not yet used stay chosen.
                ArrayList<String> chosenHashTags = new ArrayList<>(EditWindowDataSet.getInstance().getChosenHashTags());
                ArrayList<String> unusedHashTags = new ArrayList<>();

                // Each listed tag goes into exactly one list: ticked ones into chosen, the rest
                // back into unused.
                for (int i=0;i<listBeans.size();i++){
                    if (listBeans.get(i).selectionFlag){
                        chosenHashTags.add(listBeans.get(i).tag);
                    }else{
                        unusedHashTags.add(listBeans.get(i).tag);
                    }
                }

                // One lock covers both setters, so no reader pairs the new unused list with the
                // old chosen one. Example: unused a, b, c and chosen x, with b ticked, become
                // unused a, c and chosen x, b.
                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setUnusedHashTags(unusedHashTags);
                    EditWindowDataSet.getInstance().setChosenHashTags(chosenHashTags);
                }

                // The count is read before the pop; a count of 1 means this pop empties the back
                // stack, and only then is the activity's hideBackButtonAndShowNavigationDrawerIcon
                // called.
                if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount()==1){
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                }
                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();

            }
        });

    }

    /**
     * Every position gets a freshly inflated row and convertView is ignored; tvTag and checkBox
     * only hold the current row, so getView must fill them before setUpViewAndListener reads them.
     */
    private class HashTagListAdapter extends ArrayAdapter<HashTagListBean>{

        private View viewOfThisAdapter;
        private TextView tvTag;
        private CheckBox checkBox;
        private ArrayList<HashTagListBean> listBeans;

        public HashTagListAdapter(Context context, int resource, List<HashTagListBean> objects) {
            super(context, resource, objects);

            // Keeps the caller's list itself, so getListBeans returns the very beans the checkbox
            // listeners update.
            listBeans = (ArrayList<HashTagListBean>) objects;

        }

        public ArrayList<HashTagListBean> getListBeans() {
            return listBeans;
        }

        public void setListBeans(ArrayList<HashTagListBean> listBeans) {
            this.listBeans = listBeans;
        }

        @Override
        public int getCount() {
            return listBeans.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) ReferenceHolder.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewOfThisAdapter = inflater.inflate(R.layout.post_settings_hashtags_list_element, parent, false);

            tvTag = (TextView) viewOfThisAdapter.findViewById(R.id.tvTag);
            checkBox = (CheckBox) viewOfThisAdapter.findViewById(R.id.checkBox);

            setUpViewAndListener(position);

            return viewOfThisAdapter;
        }

        private void setUpViewAndListener(final int position){

            tvTag.setText(listBeans.get(position).tag);
            // The tick is restored before the listener is attached, so restoring it is never
            // written back; the bean, not the view, keeps the tick across scrolling.
            if (listBeans.get(position).selectionFlag){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    listBeans.get(position).selectionFlag = isChecked;

                }
            });

        }

    }

    /**
     * The no-argument constructor leaves the empty tag and the false flag.
     */
    private class HashTagListBean {

        public String tag="";
        public boolean selectionFlag=false;

        public HashTagListBean(){

        }

        public HashTagListBean(String tag, boolean selectionFlag){

            this.tag = tag;
            this.selectionFlag = selectionFlag;

        }

    }

}
