/*
 * Turns a list of PostSettingBean rows into list items. For each position, getView inflates a
 * fresh row layout and stores its subviews in instance fields. setupView then fills those subviews
 * according to the row's fieldName. Only an "Accounts" row shows an account image and a provider
 * icon; the other three recognised names hide both. The list given to the constructor is kept and
 * serves both getCount and every row lookup, so it must be an ArrayList.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class EditWindowPostSettingListAdapter extends ArrayAdapter<PostSettingBean>{

    /**
     * These view fields hold only the row most recently built by getView, and setupView reads them
     * right after, so they are valid only within a single getView call.
     */
    private View viewOfThisAdapter;
    private LinearLayout llVariablePartHolder, llFieldValueHolder;
    private TextView tvFieldName, tvFieldValue;
    private ImageView ivAccount, ivProvider, ivDisclosureView;
    /**
     * The same list object handed to super; setPostSettingBeans swaps only this reference, so
     * getCount and setupView change while ArrayAdapter's own list does not.
     */
    private ArrayList<PostSettingBean> postSettingBeans;

    public ArrayList<PostSettingBean> getPostSettingBeans() {
        return postSettingBeans;
    }

    public void setPostSettingBeans(ArrayList<PostSettingBean> postSettingBeans) {
        this.postSettingBeans = postSettingBeans;
    }

    public EditWindowPostSettingListAdapter(Context context, int resource, List<PostSettingBean> objects){
        super(context, resource, objects);
        // Throws ClassCastException when the caller passes a List that is not an ArrayList, such
        // as the result of Arrays.asList.
        postSettingBeans = (ArrayList<PostSettingBean>)objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater inflater = (LayoutInflater)ReferenceHolder.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row; passing false uses parent only
        // for layout params and does not attach the row.
        viewOfThisAdapter = inflater.inflate(R.layout.post_settings_list_element, parent, false);
        llVariablePartHolder = (LinearLayout)viewOfThisAdapter.findViewById(R.id.llVariablePartHolder);
        tvFieldName = (TextView)llVariablePartHolder.findViewById(R.id.tvFieldName);
        llFieldValueHolder = (LinearLayout)llVariablePartHolder.findViewById(R.id.llFieldValueHolder);
        ivAccount = (ImageView)llFieldValueHolder.findViewById(R.id.ivAccount);
        ivProvider = (ImageView)llFieldValueHolder.findViewById(R.id.ivProvider);
        tvFieldValue = (TextView)llFieldValueHolder.findViewById(R.id.tvFieldValue);
        ivDisclosureView = (ImageView)viewOfThisAdapter.findViewById(R.id.ivDisclosureView);
        // Must follow the lookups above, because setupView writes through those fields.
        setupView(position);
        return viewOfThisAdapter;
    }

    @Override
    public int getCount(){

        return postSettingBeans.size();
    }

    private void setupView(final int position){

        // Matching is exact and case-sensitive, and fieldName must be non-null; a name such as
        // "hashtags" matches no branch and leaves the row's label and value as the layout defines
        // them.
        if(postSettingBeans.get(position).fieldName.equals("Publishing time")){
            tvFieldName.setText(postSettingBeans.get(position).fieldName);
            tvFieldValue.setText(postSettingBeans.get(position).fieldValue);
            ivAccount.setVisibility(View.GONE);
            ivProvider.setVisibility(View.GONE);
        }
        else if(postSettingBeans.get(position).fieldName.equals("Hashtags")){
            tvFieldName.setText(postSettingBeans.get(position).fieldName);
            tvFieldValue.setText(postSettingBeans.get(position).fieldValue);
            ivAccount.setVisibility(View.GONE);
            ivProvider.setVisibility(View.GONE);
        }
        else if(postSettingBeans.get(position).fieldName.equals("Repeat post")){
            tvFieldName.setText(postSettingBeans.get(position).fieldName);
            tvFieldValue.setText(postSettingBeans.get(position).fieldValue);
            ivAccount.setVisibility(View.GONE);
            ivProvider.setVisibility(View.GONE);
        }
        else if(postSettingBeans.get(position).fieldName.equals("Accounts")){

            tvFieldName.setText(postSettingBeans.get(position).fieldName);
            tvFieldValue.setText(postSettingBeans.get(position).fieldValue);
            ivAccount.setVisibility(View.VISIBLE);
            ivProvider.setVisibility(View.VISIBLE);

            // The icon is chosen by an exact lowercase provider name; any other value, such as
            // "Twitter" or an empty string, hides the icon. providerName must be non-null.
            if(postSettingBeans.get(position).providerName.equals("twitter")) {
                ivProvider.setImageResource(R.drawable.twitter_transparent);
            }
            else if(postSettingBeans.get(position).providerName.equals("facebook")) {
                ivProvider.setImageResource(R.drawable.facebook_transparent);
            }
            else if(postSettingBeans.get(position).providerName.equals("linkedin")){
                ivProvider.setImageResource(R.drawable.linkedin_transparent);
            }
            else if(postSettingBeans.get(position).providerName.equals("instagram")){
                ivProvider.setImageResource(R.drawable.instagram_transparent);
            }
            else{
                ivProvider.setVisibility(View.GONE);
            }

            // An empty URL hides the account image. Otherwise the shared image loader fills
            // ivAccount asynchronously, passing no display options and a listener whose callbacks
            // do nothing.
            if(!postSettingBeans.get(position).accountImageURL.equals("")) {

                ReferenceHolder.imageLoader.displayImage(postSettingBeans.get(position).accountImageURL, ivAccount, null, new ImageLoadingListener() {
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
            else{
                ivAccount.setVisibility(View.GONE);
            }
        }
    }
}
