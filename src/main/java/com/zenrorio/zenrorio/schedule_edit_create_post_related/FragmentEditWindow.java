/*
 * Drives the screen where a user writes, schedules, edits or creates a social post, attaches an
 * image or GIF, and sends the result to the server. Almost all state lives in the
 * EditWindowDataSet singleton, and every access to it is locked on that instance. Other settings
 * fragments write into the same singleton, and onResume rebuilds this view from it. The schedule
 * button dispatches on the window mode to one of three request builders. Each builder checks the
 * Instagram rule, posts, handles an upgrade reply, records outcome flags and pops the back stack.
 * Image upload takes two chained requests: the file first, then the returned path.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.MyAdapter;
import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentPricing;
import com.zenrorio.zenrorio.ListViewUtils;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.OpenedCameraAppForImageUpload;
import com.zenrorio.zenrorio.OpenedGalleryAppForImageUpload;
import com.zenrorio.zenrorio.Post;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.StateVO;
import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostObject;
import com.zenrorio.zenrorio.helper_objects.LobrariesCatogariesModel;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields hold only view references. Post text, attachments, accounts and settings are read
 * from and written to EditWindowDataSet, so they survive this fragment being hidden behind a
 * settings fragment and resumed.
 */
public class FragmentEditWindow extends Fragment {
    private static final String TAG = "FragmentEditWindow";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult. It
     * shares the value 1 with REQUEST_IMAGE_CAPTURE, but the two arrive through different
     * callbacks, so they do not clash.
     */
    public static final int RES_PERMISSION_STORAGE = 1;

    /**
     * Publishing time choice stored in the data set. In the request builders, Automatic sends an
     * empty date_time, Custom sends the stored custom time string, and Now sends the current
     * formatted time with now_selected set to 1.
     */
    public enum PostPublishingTimeModes{
        Automatic, Custom, Now
    }

    /**
     * Origin of the window, read only after a successful create. From a content stream the window
     * just closes; from a queued post list the account queue may be flagged for reload.
     */
    public enum ThisWindowIsOpenedFrom{
        ContentStreamFragment, QueuedPostFragment
    }

    /**
     * Mode chosen before the window opens. It selects the one-time setup branch, the button label
     * ("Edit" only for EditPost) and which request builder the button calls. CompanyPostNonEdit
     * has no branch in the setup or the click dispatch.
     */
    public enum EditWindowMode{
        SchedulePost, EditPost, CreatePost, CompanyPostNonEdit
    }

    private View viewOfThisFragment;
    private LinearLayout llHolder;
    private EditText editText;
    /**
     * The image section and the GIF section each have an upload label and button, a remove label
     * and button, and a preview view. The doUIChanges helpers switch between the upload pair and
     * the remove pair plus preview.
     */
    private LinearLayout llImageUploadSection;
    private TextView labelUploadImage;
    private Button buttonUploadImage;
    private TextView labelRemoveImage;
    private Button buttonRemoveImage;
    private ImageView uploadedImage;
    private LinearLayout llGIFUploadSection;
    private TextView labelUploadGIF;
    private Button buttonUploadGIF;
    private TextView labelRemoveGIF;
    private Button buttonRemoveGIF;
    private WebView uploadedGIF;
    private TextView tvCharacterCount;
    private ListView lvPostSettings;
    private Button btScheduleButton;
    /**
     * The spinner lists content libraries and is shown only while checkBox_contentlibrary is
     * checked. The chosen library travels through the "selectedContentLib" preference, which the
     * request builders read.
     */
    private Spinner spinner;
    private CheckBox checkBox_contentlibrary;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentEditWindow(){
    }

    /**
     * Empties the activity menu while this window is on screen. The framework calls this only
     * because onCreate calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // do nothing but clear the menu
        menu.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and binds each view through its parent: llHolder for the main
        // controls, and the two section layouts for the image and GIF controls. Listeners that
        // depend on the data set are attached later, in onResume.
        viewOfThisFragment = inflater.inflate(R.layout.edit_window_layout, container, false);
        llHolder = viewOfThisFragment.findViewById(R.id.llHolder);
        editText = llHolder.findViewById(R.id.editText);
        tvCharacterCount = llHolder.findViewById(R.id.tvCharacterCount);
        lvPostSettings = llHolder.findViewById(R.id.lvPostSettings);
        btScheduleButton = llHolder.findViewById(R.id.btScheduleButton);
        llImageUploadSection = llHolder.findViewById(R.id.llImageUploadSection);
        spinner = (Spinner) llHolder.findViewById(R.id.spinner);
        checkBox_contentlibrary = (CheckBox) llHolder.findViewById(R.id.checkBox_contentlibrary);
        labelUploadImage = llImageUploadSection.findViewById(R.id.labelUploadImage);
        buttonUploadImage = llImageUploadSection.findViewById(R.id.buttonUploadImage);
        labelRemoveImage = llImageUploadSection.findViewById(R.id.labelRemoveImage);
        buttonRemoveImage = llImageUploadSection.findViewById(R.id.buttonRemoveImage);
        uploadedImage = llImageUploadSection.findViewById(R.id.uploadedImage);
        llGIFUploadSection = llHolder.findViewById(R.id.llGIFUploadSection);
        labelUploadGIF = llGIFUploadSection.findViewById(R.id.labelUploadGIF);
        buttonUploadGIF = llGIFUploadSection.findViewById(R.id.buttonUploadGIF);
        labelRemoveGIF = llGIFUploadSection.findViewById(R.id.labelRemoveGIF);
        buttonRemoveGIF = llGIFUploadSection.findViewById(R.id.buttonRemoveGIF);
        uploadedGIF = llGIFUploadSection.findViewById(R.id.uploadedGIF);

        SharedPreferences preferences = getActivity().getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
        ArrayList<StateVO> listVOs = new ArrayList<StateVO>();

        // Row 0 of the spinner is a header titled "Select content libraries", not a library. Each
        // entry of the main activity's libraries dictionary then adds one row in the map's
        // iteration order, so library rows start at index 1.
        StateVO vo1 = new StateVO();
        vo1.setTitle("Select content libraries");
        vo1.setSelected(false);
        listVOs.add(vo1);


        for (final Map.Entry<Integer, LobrariesCatogariesModel> entry : ReferenceHolder.mainActivity.librariesCatogariesModelStreamObjectDictionary.entrySet()) {
            StateVO vo = new StateVO();
            vo.setTitle(entry.getValue().name);
            vo.setSelected(false);
            listVOs.add(vo);
        }

        MyAdapter dataAdapter = new MyAdapter(getActivity(),
                0, listVOs);

        spinner.setAdapter(dataAdapter);
        // Checking the box only reveals the spinner. Unchecking hides it and writes "" to
        // "selectedContentLib", which the request builders treat as no library, so no category
        // parameter is sent. commit() writes synchronously, so the cleared value is in place
        // before any later read.
        checkBox_contentlibrary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    spinner.setVisibility(View.VISIBLE);
                } else {
                    spinner.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE).edit();
                    editor.putString("selectedContentLib", "");
                    editor.commit();

                }

            }
        });

        return viewOfThisFragment;
    }

    /**
     * Runs on every pause, including when the camera, the gallery or a settings fragment takes
     * over. It stores the trimmed editor text under "editValue" and marks the main activity's use
     * case as ResumingFromPermissions.
     */
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE).edit();
        editor.putString("editValue", editText.getText().toString().trim() );
        editor.commit();

        ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ResumingFromPermissions);
    }

    /**
     * Shows the image section in its empty state: the upload label and button are visible, and the
     * remove controls and preview are hidden.
     */
    private void doUIChangesToAllowImageUpload(){
        llImageUploadSection.setVisibility(View.VISIBLE);
        labelUploadImage.setVisibility(View.VISIBLE);
        buttonUploadImage.setVisibility(View.VISIBLE);
        labelRemoveImage.setVisibility(View.GONE);
        buttonRemoveImage.setVisibility(View.GONE);
        uploadedImage.setVisibility(View.GONE);
    }

    /**
     * Shows the image section in its attached state: the remove label, remove button and preview
     * are visible, and the upload controls are hidden.
     */
    private void doUIChangesToAllowRemoveImage(){
        llImageUploadSection.setVisibility(View.VISIBLE);
        labelUploadImage.setVisibility(View.GONE);
        buttonUploadImage.setVisibility(View.GONE);
        labelRemoveImage.setVisibility(View.VISIBLE);
        buttonRemoveImage.setVisibility(View.VISIBLE);
        uploadedImage.setVisibility(View.VISIBLE);
    }

    /**
     * GIF counterpart of doUIChangesToAllowImageUpload: the section is visible with only its
     * upload controls.
     */
    private void doUIChangesToAllowGIFUpload(){
        llGIFUploadSection.setVisibility(View.VISIBLE);
        labelUploadGIF.setVisibility(View.VISIBLE);
        buttonUploadGIF.setVisibility(View.VISIBLE);
        labelRemoveGIF.setVisibility(View.GONE);
        buttonRemoveGIF.setVisibility(View.GONE);
        uploadedGIF.setVisibility(View.GONE);
    }

    /**
     * GIF counterpart of doUIChangesToAllowRemoveImage: the remove controls and the WebView
     * preview are visible.
     */
    private void doUIChangesToAllowRemoveGIF(){
        llGIFUploadSection.setVisibility(View.VISIBLE);
        labelUploadGIF.setVisibility(View.GONE);
        buttonUploadGIF.setVisibility(View.GONE);
        labelRemoveGIF.setVisibility(View.VISIBLE);
        buttonRemoveGIF.setVisibility(View.VISIBLE);
        uploadedGIF.setVisibility(View.VISIBLE);
    }


    /**
     * Used when a GIF is attached. It hides the whole image section and resets the image flag and
     * URL, so the request builders do not pick an image over the GIF.
     */
    private void hideImageUploadSectionAndClearTheVariables(){
        llImageUploadSection.setVisibility(View.GONE);
        synchronized (EditWindowDataSet.getInstance()){
            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
            EditWindowDataSet.getInstance().setUploadedImageURL("");
        }
    }

    /**
     * Used when an image is attached. It hides the whole GIF section so only one attachment can be
     * seen.
     */
    private void hideGIFUploadSectionAndClearTheVariables(){
        llGIFUploadSection.setVisibility(View.GONE);
        synchronized (EditWindowDataSet.getInstance()){
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * onResume runs again each time a settings fragment or the GIF selector is popped off the back
     * stack. Rebuilding from the data set here is how their choices reach this screen. The main
     * activity's floating action button is hidden while the window is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        ReferenceHolder.mainActivity.FAB.hide();

        createViewFromEditWindowDataSet();
    }

    /**
     * Called from onResume. It runs the per-session setup, restores the text and merges pending
     * hashtags. It then rebuilds the settings list, attaches every button listener and restores
     * the attachment preview. Each step reads the singleton under its lock and releases the lock
     * before touching views.
     */
    private void createViewFromEditWindowDataSet(){


        // With an empty editor the content library checkbox is made visible; otherwise its
        // visibility stays as the layout or an earlier call left it.
        if (editText.getText().toString().equals("")) {


            checkBox_contentlibrary.setVisibility(View.VISIBLE);
        }
        // the below code will be executed only once per edit session
        boolean enteredInsideTheOneTimeExecutionBlock = false;
        // Test-and-set under the lock. Only the call that finds the flag false sets it and gets
        // enteredInsideTheOneTimeExecutionBlock, so later resumes in the same session skip the
        // setup and its server request.
        synchronized (EditWindowDataSet.getInstance()) {
            if (!EditWindowDataSet.getInstance().isWindowIsSetupForOneSession()) {
                // we have not set this up until now
                // It's time to set it up
                EditWindowDataSet.getInstance().setWindowIsSetupForOneSession(true);
                // we entered this block of code. So, record this
                enteredInsideTheOneTimeExecutionBlock = true;
            }
        }

        if (enteredInsideTheOneTimeExecutionBlock == true) {
            // The default is replaced by the stored mode at once; it only gives the local variable
            // a value before the locked read.
            EditWindowMode currentWindowMode = EditWindowMode.SchedulePost;
            synchronized (EditWindowDataSet.getInstance()) {
                currentWindowMode = EditWindowDataSet.getInstance().getCurrentWindowMode();
            }
            // Create mode makes no server call. The selectable accounts are built locally from the
            // posting accounts, and the selection is left as the data set already holds it.
            if (currentWindowMode == EditWindowMode.CreatePost){
                doUIChangesToAllowGIFUpload();
                doUIChangesToAllowImageUpload();
                checkBox_contentlibrary.setVisibility(View.VISIBLE);
                doNotRequestForPostInfoJustPrepareThemUsingThePostingAccounts();
            }
            else if (currentWindowMode == EditWindowMode.SchedulePost) {
                doUIChangesToAllowGIFUpload();
                doUIChangesToAllowImageUpload();
                PostingAccount currentAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
                ContentStreamPostObject contentStreamPostObject = null;
                synchronized (EditWindowDataSet.getInstance()){
                    contentStreamPostObject = EditWindowDataSet.getInstance().getContentStreamPostObject();
                }
                int contentStreamID = ReferenceHolder.mainActivity.getCurrentContentStreamID();
                String contentStreamType = ReferenceHolder.mainActivity.getContentStreamType(ReferenceHolder.mainActivity.getCurrentContentStreamID());
                // A null stream type sends no request; the rest of the setup below still runs.
                if (contentStreamType != null && currentAccount != null && contentStreamPostObject != null) {
                    //request for post_info
                    requestServerForAccountsAndPostInfo(contentStreamPostObject.tweet_id, contentStreamPostObject.is_custom, false, currentAccount.id, contentStreamID, contentStreamType);
                }
            }
            else if (currentWindowMode == EditWindowMode.EditPost){
                doUIChangesToAllowGIFUpload();
                doUIChangesToAllowImageUpload();
                PostingAccount currentAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
                Post post = null;
                synchronized (EditWindowDataSet.getInstance()){
                    post = EditWindowDataSet.getInstance().getPost();
                }
                if (currentAccount != null && post != null){
                    //request for post_info
                    requestServerForAccountsAndPostInfo(post.post_id, post.is_custom, false, currentAccount.id, -2, "accounts");
                }
            }
        }

        // The counter is computed from whatever text the editor holds now. setTextCounter also
        // attaches the TextWatcher before the setText calls below, so the restored text fires
        // afterTextChanged, which recounts and writes the text back into the data set.
        setTextCounter();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);


        Log.e("hereval", "hereval" + EditWindowDataSet.getInstance().getTextInEditBox());

        // If hashtags were chosen in the hashtag fragment, the saved text is put in the editor,
        // and pushHashTags reads it from there and merges the tags. The chosen list is then
        // cleared so the next resume does not insert the tags again, and the merged text becomes
        // the saved text.
        synchronized (EditWindowDataSet.getInstance()) {
            if (EditWindowDataSet.getInstance().getChosenHashTags().size() > 0) {
                editText.setText(EditWindowDataSet.getInstance().getTextInEditBox());
                String text = pushHashTags(EditWindowDataSet.getInstance().getChosenHashTags(), editText);
                editText.setText(text);
                ArrayList<String> selectedHashTagStringsHolder = EditWindowDataSet.getInstance().getChosenHashTags();
                selectedHashTagStringsHolder.clear();
                EditWindowDataSet.getInstance().setChosenHashTags(selectedHashTagStringsHolder);
                EditWindowDataSet.getInstance().setTextInEditBox(editText.getText().toString());
            } else {
                editText.setText(EditWindowDataSet.getInstance().getTextInEditBox());
            }
        }

        // Schedule, create and the non-edit company mode all show "Schedule"; only EditPost shows
        // "Edit".
        synchronized (EditWindowDataSet.getInstance()) {
            if (EditWindowDataSet.getInstance().getCurrentWindowMode() == EditWindowMode.SchedulePost) {
                btScheduleButton.setText("Schedule");
            } else if (EditWindowDataSet.getInstance().getCurrentWindowMode() == EditWindowMode.CreatePost) {
                btScheduleButton.setText("Schedule");
            } else if (EditWindowDataSet.getInstance().getCurrentWindowMode() == EditWindowMode.CompanyPostNonEdit) {
                btScheduleButton.setText("Schedule");
            } else if (EditWindowDataSet.getInstance().getCurrentWindowMode() == EditWindowMode.EditPost) {
                btScheduleButton.setText("Edit");
            }
        }

        // Four rows, in this order: publishing time, hashtags, repeat post, accounts.
        // setListViewSelectionListener maps click positions 0 to 3 to this same order, so
        // reordering one needs the other changed too.
        ArrayList<PostSettingBean> postSettingBeans = buildAndReturnPostSettingBeans();
        EditWindowPostSettingListAdapter editWindowPostSettingListAdapter = new EditWindowPostSettingListAdapter(getActivity(), 0, postSettingBeans);
        lvPostSettings.setAdapter(editWindowPostSettingListAdapter);
        ListViewUtils.setListViewHeightBasedOnChildren(lvPostSettings);
        setListViewSelectionListener();

        // The text is saved into the data set before the empty check, so even an empty editor
        // overwrites the stored text. An empty editor stops with a toast; otherwise the stored
        // mode picks the builder. The builders read the title from the data set, not from the
        // editor.
        btScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWindowMode currentWindowMode = EditWindowMode.SchedulePost;
                synchronized (EditWindowDataSet.getInstance()) {
                    currentWindowMode = EditWindowDataSet.getInstance().getCurrentWindowMode();
                }
                synchronized (EditWindowDataSet.getInstance()) {
                    EditWindowDataSet.getInstance().setTextInEditBox(editText.getText().toString());
                }
                if (editText.getText().toString().isEmpty()){
                    ReferenceHolder.showToast("Text is empty");
                    return;
                }
                if (currentWindowMode == EditWindowMode.SchedulePost) {
                    performSchedulePost();
                }
                else if (currentWindowMode == EditWindowMode.EditPost) {
                    performEditPost();
                }
                else if (currentWindowMode == EditWindowMode.CreatePost){
                    performCreatePost();
                }
            }
        });

        // With all three permissions, the main activity's account and stream dictionaries and the
        // editor text are saved before the picker dialog opens another app. Without them, all
        // three are requested, and onRequestPermissionsResult clicks this button again once they
        // are granted.
        buttonUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {
                    ReferenceHolder.mainActivity.savePostingAccountsForMainActivity();
                    ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                    ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();
                    ReferenceHolder.mainActivity.saveEABasedContentStreamObjectDictionaryForMainActivity();
                    synchronized (EditWindowDataSet.getInstance()){
                        EditWindowDataSet.getInstance().setTextInEditBox(editText.getText().toString());
                    }
                    selectImage();
                }
                else{
                    String permissions [] = { android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE };
                    FragmentEditWindow.this.requestPermissions(permissions, RES_PERMISSION_STORAGE);
                }
            }
        });
        // Each label forwards its click to its button, so the label and the button share one
        // handler.
        labelUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonUploadImage.performClick();
            }
        });
        // Removing the image also clears any GIF state. Both sections return to their empty upload
        // state, so either kind can be attached next.
        buttonRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (EditWindowDataSet.getInstance()) {
                    EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                    EditWindowDataSet.getInstance().setUploadedImageURL("");
                    EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                    EditWindowDataSet.getInstance().setUploadedGIFURL("");
                }
                doUIChangesToAllowImageUpload();
                doUIChangesToAllowGIFUpload();
            }
        });
        labelRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonRemoveImage.performClick();
            }
        });
        // The text is saved before leaving, because the GIF selector replaces this view. The
        // selector's result comes back through the data set and is shown by the restore block on
        // the next resume.
        buttonUploadGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setTextInEditBox(editText.getText().toString());
                }
                FragmentGIFSelector fragmentGIFSelector = new FragmentGIFSelector();
                ReferenceHolder.mainActivity.showFragment(fragmentGIFSelector, true);
            }
        });
        labelUploadGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonUploadGIF.performClick();
            }
        });
        // Same reset as removing an image: both attachment kinds are cleared and both upload
        // sections are shown.
        buttonRemoveGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (EditWindowDataSet.getInstance()) {
                    EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                    EditWindowDataSet.getInstance().setUploadedGIFURL("");
                    EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                    EditWindowDataSet.getInstance().setUploadedImageURL("");
                }
                doUIChangesToAllowGIFUpload();
                doUIChangesToAllowImageUpload();
            }
        });
        labelRemoveGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonRemoveGIF.performClick();
            }
        });

        // Restores the attachment preview from the data set. An image wins over a GIF. If the
        // image flag is set but its URL is empty, nothing changes, and the same holds for a GIF
        // with an empty URL. With neither flag set, both upload sections are shown.
        synchronized (EditWindowDataSet.getInstance()){

            Log.d("new_log_seq", "FragmentEditWindow.imageRelated() setup called");
            if (EditWindowDataSet.getInstance().isImageHasBeenUploaded()){
                Log.d("new_log_seq", "FragmentEditWindow.imageRelated() setup called image has been uploaded");
                if (!EditWindowDataSet.getInstance().getUploadedImageURL().equals("")){
                    Log.d("new_log_seq", "FragmentEditWindow.imageRelated() setup called uploaded image has a url = " + EditWindowDataSet.getInstance().getUploadedImageURL());
                    doUIChangesToAllowRemoveImage();
                    hideGIFUploadSectionAndClearTheVariables();
                    // The listener is attached but all four callbacks are empty, so a failed
                    // reload of a saved image leaves the remove controls showing.
                    ReferenceHolder.imageLoader.displayImage(EditWindowDataSet.getInstance().getUploadedImageURL(), uploadedImage, null, new ImageLoadingListener() {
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
            }
            else if (EditWindowDataSet.getInstance().isGifHasBeenUploaded()){
                Log.d("new_log_seq", "FragmentEditWindow.imageRelated() setup called image has been uploaded");
                if (!EditWindowDataSet.getInstance().getUploadedGIFURL().equals("")){
                    Log.d("new_log_seq", "FragmentEditWindow.gifRelated() setup called uploaded gif has a url = " + EditWindowDataSet.getInstance().getUploadedGIFURL());
                    doUIChangesToAllowRemoveGIF();
                    hideImageUploadSectionAndClearTheVariables();

                    // The GIF is shown by loading a one-tag HTML page into the WebView, stretched
                    // to full width. The URL is placed after src= without quotes, so a URL
                    // containing a space or ">" would break the tag.
                    final String html = "<img src=" + EditWindowDataSet.getInstance().getUploadedGIFURL() + " width = \"100%\">";
                    uploadedGIF.loadData(html, "text/html", null);
                }
            }
            else{
                doUIChangesToAllowGIFUpload();
                doUIChangesToAllowImageUpload();
            }
        }
    }

    /**
     * Returns true only when camera, write storage and read storage are all granted; any single
     * denial returns false and leads to a new permission request.
     */
    public boolean checkPermissions() {
        int cameraGranted = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);
        int writePermissionGranted = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readPermissionGranted == PackageManager.PERMISSION_GRANTED
                && writePermissionGranted == PackageManager.PERMISSION_GRANTED && cameraGranted == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request codes matched in onActivityResult: 1 for the camera and 2 for the gallery.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int SELECT_FILE = 2;

    /**
     * Offers camera, gallery or cancel. Items are matched by their label text, so renaming one
     * means changing both the array and the equals checks. Each intent starts only if some app
     * resolves it; otherwise the tap does nothing. The matching flag singleton is set just before
     * launch.
     */
    public void selectImage() {
        try {
            final CharSequence[] items = {"Take Photo", "Choose from Library",
                    "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ReferenceHolder.mainActivity);
            builder.setTitle("Add photo");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Take Photo")) {
                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent
                                .resolveActivity(ReferenceHolder.mainActivity.getPackageManager()) != null) {
                            synchronized (OpenedCameraAppForImageUpload.getInstance()){
                                OpenedCameraAppForImageUpload.setFlag(true);
                            }
                            startActivityForResult(takePictureIntent,
                                    REQUEST_IMAGE_CAPTURE);
                        }
                    } else if (items[item].equals("Choose from Library")) {
                        Intent pickPhoto = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickPhoto.setType("image/*");
                        if (pickPhoto
                                .resolveActivity(ReferenceHolder.mainActivity.getPackageManager()) != null) {
                            synchronized (OpenedGalleryAppForImageUpload.getInstance()){
                                OpenedGalleryAppForImageUpload.setFlag(true);
                            }
                            startActivityForResult(pickPhoto, SELECT_FILE);
                        }
                    } else if (items[item].equals("Cancel")) {
                        // Cancel also resets the stored image and shows the image upload controls,
                        // even if an image was attached before.
                        dialog.dismiss();
                        synchronized (EditWindowDataSet.getInstance()){
                            EditWindowDataSet.getInstance().setUploadedImageURL("");
                            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                        }
                        doUIChangesToAllowImageUpload();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RES_PERMISSION_STORAGE is handled. When every result checked is granted, the use case
     * is set and the upload button is clicked again, which now passes checkPermissions and opens
     * the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RES_PERMISSION_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ResumingFromPermissions);
                    buttonUploadImage.performClick();
                }
            }
        }
    }

    /**
     * Both branches end in ImageUploadTask. A canceled or failed result falls through with no
     * change. A capture without an output URI returns a small bitmap in the "data" extra, which is
     * resized before upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("new_log_seq", "FragmentEditWindow.onActivityResult() is called");
        if (requestCode == REQUEST_IMAGE_CAPTURE
                && resultCode == ReferenceHolder.mainActivity.RESULT_OK) {
            Log.d("new_log_seq", "FragmentEditWindow.onActivityResult() image captured");
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imageBitmap = ReferenceHolder.resizeTheBitMap(imageBitmap);
            ImageUploadTask(imageBitmap);

        } else if (requestCode == SELECT_FILE
                && resultCode == ReferenceHolder.mainActivity.RESULT_OK) {
            // The gallery URI is turned into a file path by querying the DATA column.
            // loadInBackground runs on the calling thread here. An empty cursor or a missing
            // column throws, and nothing here catches it.
            if (data != null) {
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.MediaColumns.DATA};
                CursorLoader cursorLoader = new CursorLoader(
                        ReferenceHolder.mainActivity, selectedImageUri, projection, null,
                        null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                cursor.close();
                Bitmap bm;
                // Two decode passes. The first reads only the dimensions; the second decodes with
                // a power-of-two sample size. Example: a 1600x1200 photo takes scale 2 (800 and
                // 600 are both at least 200), then scale 4 (400 and 300), then stops because
                // 1200/4/2 is 150, below 200. It decodes at 400x300.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                final int REQUIRED_SIZE = 200;
                int scale = 1;
                while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                        && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                    scale *= 2;
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(selectedImagePath, options);
                ImageUploadTask(bm);
            }
        }
    }



    /**
     * The click positions follow the order from buildAndReturnPostSettingBeans: 0 publish time, 1
     * hashtags, 2 repeat post, 3 accounts. The editor text is saved first, because each choice
     * replaces this view, and the next onResume restores the text from the data set.
     */
    private void setListViewSelectionListener() {
        lvPostSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                synchronized (EditWindowDataSet.getInstance()) {
                    EditWindowDataSet.getInstance().setTextInEditBox(editText.getText().toString());
                }
                if (position == 3) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                    FragmentPostSettingsAccounts fragmentPostSettingsAccounts = new FragmentPostSettingsAccounts();
                    ReferenceHolder.mainActivity.showFragment(fragmentPostSettingsAccounts, true);

                } else if (position == 0) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                    FragmentPostSettingsPublishTime fragmentPostSettingsPublishTime = new FragmentPostSettingsPublishTime();
                    ReferenceHolder.mainActivity.showFragment(fragmentPostSettingsPublishTime, true);


                } else if (position == 1) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    FragmentPostSettingsHashTags fragmentPostSettingsHashTags = new FragmentPostSettingsHashTags();
                    ReferenceHolder.mainActivity.showFragment(fragmentPostSettingsHashTags, true);

                } else if (position == 2) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    FragmentPostSettingsRepeatPost fragmentPostSettingsRepeatPost = new FragmentPostSettingsRepeatPost();
                    ReferenceHolder.mainActivity.showFragment(fragmentPostSettingsRepeatPost, true);
                }
            }
        });
    }

    /**
     * The list order is fixed and must match the positions handled in
     * setListViewSelectionListener.
     */
    private ArrayList<PostSettingBean> buildAndReturnPostSettingBeans() {
        ArrayList<PostSettingBean> postSettingBeans = new ArrayList<PostSettingBean>();
        postSettingBeans.add(getBeanForMenu1());
        postSettingBeans.add(getBeanForMenu2());
        postSettingBeans.add(getBeanForMenu3());
        postSettingBeans.add(getBeanForMenu4());
        return postSettingBeans;
    }

    /**
     * Automatic and Now show their enum names. Custom shows the stored custom time string as it
     * is, the same string the builders send as date_time.
     */
    private PostSettingBean getBeanForMenu1() {
        synchronized (EditWindowDataSet.getInstance()) {
            PostSettingBean postSettingBean = new PostSettingBean();
            postSettingBean.fieldName = "Publishing time";
            switch (EditWindowDataSet.getInstance().getPostPublishingTimeMode()) {
                case Automatic:
                    postSettingBean.fieldValue = PostPublishingTimeModes.Automatic.toString();
                    break;
                case Custom:
                    postSettingBean.fieldValue = EditWindowDataSet.getInstance().getPublishTimeWhenCustom();
                    break;
                case Now:
                    postSettingBean.fieldValue = PostPublishingTimeModes.Now.toString();
                    break;
            }
            return postSettingBean;
        }
    }

    /**
     * Shows "None" when no unused tags remain; otherwise a count such as "3 Tags left".
     */
    private PostSettingBean getBeanForMenu2() {

        synchronized (EditWindowDataSet.getInstance()) {
            PostSettingBean postSettingBean = new PostSettingBean();
            postSettingBean.fieldName = "Hashtags";
            if (EditWindowDataSet.getInstance().getUnusedHashTags().size() == 0) {
                postSettingBean.fieldValue = "None";
            } else {
                postSettingBean.fieldValue = EditWindowDataSet.getInstance().getUnusedHashTags().size() + " Tags left";
            }
            return postSettingBean;
        }
    }

    /**
     * A repeat counter of 0 shows "Never". Otherwise it shows, for example, "3 times every 2 days"
     * when the post counter is 3 and the after counter is 2.
     */
    private PostSettingBean getBeanForMenu3() {
        synchronized (EditWindowDataSet.getInstance()) {
            PostSettingBean postSettingBean = new PostSettingBean();
            postSettingBean.fieldName = "Repeat post";

            if (EditWindowDataSet.getInstance().getSelectedRepeatPostCounter() == 0) {
                postSettingBean.fieldValue = "Never";
            } else {
                postSettingBean.fieldValue = (EditWindowDataSet.getInstance().getSelectedRepeatPostCounter() + " times every " + EditWindowDataSet.getInstance().getSelectedRepeatAfterCounter() + " days");
            }
            return postSettingBean;
        }
    }

    /**
     * Summarises the selected accounts from the first selected id. A name longer than 5 characters
     * becomes its first 4 plus "..", so "Marketing" becomes "Mark..". With 3 selected accounts and
     * the first named "Shop", the row reads "Shop + 2more". If the first id is not among the
     * posting accounts, the value, provider and image stay unset.
     */
    private PostSettingBean getBeanForMenu4() {
        synchronized (EditWindowDataSet.getInstance()) {
            PostSettingBean postSettingBean = new PostSettingBean();
            postSettingBean.fieldName = "Accounts";
            if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() == 0) {
                postSettingBean.fieldValue = "None";
                postSettingBean.providerName = "";
                postSettingBean.accountImageURL = "";
            } else if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() == 1) {
                PostingAccount postingAccount = ReferenceHolder.mainActivity.postingAccounts.get(EditWindowDataSet.getInstance().getSelectedAccountIdHolder().get(0));
                if (postingAccount != null) {
                    String name = postingAccount.name;
                    if (name.length() > 5 && name.length() > 5) {
                        name = name.substring(0, 4) + "..";
                    }
                    postSettingBean.fieldValue = name;
                    postSettingBean.providerName = postingAccount.provider;
                    postSettingBean.accountImageURL = postingAccount.img_url;
                }
            } else if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() > 1) {
                PostingAccount postingAccount = ReferenceHolder.mainActivity.postingAccounts.get(EditWindowDataSet.getInstance().getSelectedAccountIdHolder().get(0));
                if (postingAccount != null) {
                    String name = postingAccount.name;
                    if (name.length() <= 5) {
                        name = name + " + " + (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() - 1) + "more";
                    } else if (name.length() > 5) {
                        name = name.substring(0, 4) + "..";
                        name = name + " + " + (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() - 1) + "more";
                    }
                    postSettingBean.fieldValue = name;
                    postSettingBean.providerName = postingAccount.provider;
                    postSettingBean.accountImageURL = postingAccount.img_url;
                }
            }
            return postSettingBean;
        }
    }

    /**
     * Joins the chosen tags with single spaces, e.g. ["#a", "#b"] becomes "#a #b". The joined tags
     * and a space are put right before the first word that matches urlPattern, so "read <url>
     * later" becomes "read #a #b <url> later". If no word matches, the tags go at the end after a
     * space, and trailing spaces are lost from the text. The text is split on single spaces, so a
     * line break stays inside a word and can stop that word from matching.
     */
    private String pushHashTags(ArrayList<String> selectedHashTagStringsHolder, EditText editText) {
        StringBuilder stringBuilder = new StringBuilder("");
        StringBuilder hashTagsStringBuilder = new StringBuilder("");
        for (int v = 0; v < selectedHashTagStringsHolder.size(); v++) {
            hashTagsStringBuilder.append(selectedHashTagStringsHolder.get(v));
            if (v < selectedHashTagStringsHolder.size() - 1) {
                hashTagsStringBuilder.append(" ");
            }
        }
        String[] splitedString = editText.getText().toString().split(" ");
        boolean hashBeenAppended = false;
        for (int v = 0; v < splitedString.length; v++) {
            if (urlPattern.matcher(splitedString[v]).matches()) {
                if (hashBeenAppended == false) {
                    stringBuilder.append(hashTagsStringBuilder.toString());
                    stringBuilder.append(" ");
                    hashBeenAppended = true;
                }
                stringBuilder.append(splitedString[v]);
            } else {
                stringBuilder.append(splitedString[v]);
            }
            if (v < splitedString.length - 1) {
                stringBuilder.append(" ");
            }
        }
        // Text without a link gets the tags at its end.
        if (hashBeenAppended == false) {
            if (stringBuilder.length() > 0) stringBuilder.append(" ");
            stringBuilder.append(hashTagsStringBuilder.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * diff is the limit minus the display count. Example: a limit of 280 and a count of 44 show
     * "236" in green with the button enabled. With no account selected the limit is -1, so even
     * empty text shows -1 in red and the button is disabled. The TextWatcher repeats the same
     * check on every edit.
     */
    private void setTextCounter() {
        final int characterCountForDisplay = getTheCharacterCountForDisplay(editText.getText().toString());
        int diff = getUsableMAXCharacterCount() - characterCountForDisplay;

        if (diff >= 0) {
            tvCharacterCount.setText("" + diff);
            tvCharacterCount.setTextColor(Color.parseColor("#008000"));
            btScheduleButton.setEnabled(true);
        } else {
            tvCharacterCount.setText("" + diff);
            tvCharacterCount.setTextColor(Color.RED);
            btScheduleButton.setEnabled(false);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke writes the full text into the data set, so the settings fragments
                // and the builders always see the current text.
                synchronized (EditWindowDataSet.getInstance()) {
                    EditWindowDataSet.getInstance().setTextInEditBox(editText.getText().toString());
                }
                final int characterCountForDisplay = getTheCharacterCountForDisplay(editText.getText().toString());
                int diff = getUsableMAXCharacterCount() - characterCountForDisplay;

                if (diff >= 0) {
                    tvCharacterCount.setText("" + diff);
                    tvCharacterCount.setTextColor(Color.parseColor("#008000"));
                    btScheduleButton.setEnabled(true);
                } else {
                    tvCharacterCount.setText("" + diff);
                    tvCharacterCount.setTextColor(Color.RED);
                    btScheduleButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Works from a copy of the selected ids taken under the lock, so the loop runs without holding
     * it. The limit is 280 if any selected id belongs to a posting account whose provider is
     * "twitter", 699 if none does, and -1 with nothing selected. Selected ids missing from the
     * posting accounts are ignored.
     */
    private int getUsableMAXCharacterCount() {
        // if any selected account is from twitter, max is 280. Otherwise, max is 699
        boolean isFromTwitter = false;
        ArrayList<Integer> selectedAccountIDs = new ArrayList<Integer>();
        synchronized (EditWindowDataSet.getInstance()) {
            selectedAccountIDs.addAll(EditWindowDataSet.getInstance().getSelectedAccountIdHolder());
        }
        if (selectedAccountIDs.size() > 0) {
            for (Map.Entry<Integer, PostingAccount> entry : ReferenceHolder.mainActivity.postingAccounts.entrySet()) {
                if (selectedAccountIDs.contains(entry.getKey())) {
                    if (entry.getValue().provider.equals("twitter")) {
                        isFromTwitter = true;
                        break;
                    }
                }
            }
            if (isFromTwitter) {
                return 280;
            }
            return 699;
        }
        return -1;
    }


    /**
     * Each token that matches urlPattern counts as 24 characters, whatever its real length.
     * Example: 60 characters of text containing one 40-character link count as 60 - 40 + 24 = 44.
     * Text with no link counts its plain length.
     */
    private int getTheCharacterCountForDisplay(String originalText) {
        ArrayList<String> urls = filterAndReturnTheUrls(originalText);
        int count = urls.size();

        if (count > 0) {
            int countGood = 0;
            // every url is counted as 24 characters
            countGood = count * 24;
            int totalCharCount = originalText.length();

            int reduceFromThis = 0;

            for (int u = 0; u < urls.size(); u++) {
                reduceFromThis = reduceFromThis + urls.get(u).length();
            }
            totalCharCount = totalCharCount - reduceFromThis;

            totalCharCount = totalCharCount + countGood;
            return totalCharCount;
        } else {
            return originalText.length();
        }
    }


    /**
     * Splits on runs of whitespace and keeps the tokens that match urlPattern in order; repeated
     * links are kept once for each time they appear. Each token is also printed to standard
     * output.
     */
    private ArrayList<String> filterAndReturnTheUrls(String input) {
        ArrayList<String> filteredUrls = new ArrayList<>();

        String[] strArr = input.split("\\s+");
        for (String str : strArr) {
            Matcher matcher = urlPattern.matcher(str);
            if (matcher.matches()) {
                System.out.print("<a href=\"" + str + "\">" + str + "</a> ");
                filteredUrls.add(str);
            } else {
                System.out.print(str + " ");
            }
        }
        return filteredUrls;
    }

    private final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
    private final Pattern urlPattern = Pattern.compile(URL_REGEX);

    /**
     * Step one of the upload. The bitmap is written as a full-quality JPEG to one fixed cache
     * file, overwritten each time, and posted as multipart with the current account id. On an
     * upgrade reply, both attachment kinds are reset and an upgrade dialog is shown. Otherwise the
     * reply goes to makeUploadRequestToTheServer. Network failure shows a warning and resets the
     * attachments.
     */
    private void ImageUploadTask(final Bitmap imageBitmap){
        Log.d("new_log_seq", "FragmentEditWindow.ImageUploadTask() called");
        try {
            File f = new File(ReferenceHolder.mainActivity.getCacheDir(), "user_profile.jpg");
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            Log.d("new_log_seq", "FragmentEditWindow.ImageUploadTask() bitmapdata.length = " + bitmapdata.length);

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();


            RequestParams params = new RequestParams();
            params.put("file", f, "image/jpg", "user_profile.jpg");
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("last_updated", "not set");
            params.put("userid", "{{user.id}}");
            ZenrorioRestClient.post("ajaximage/upload/autosocial/apps/socialposter/static/ajaximages/0/0/0", params, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.PARTIAL_REFRESH){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("new_log_seq", "FragmentEditWindow.ImageUploadTask() success response = " + response.toString());
                    boolean upgrade_required = false;
                    upgrade_required = response.optBoolean("upgrade_required", false);
                    if (upgrade_required == true){
                        Log.d("new_log_seq", "FragmentEditWindow.ImageUploadTask() upgrade is required");
                        synchronized (EditWindowDataSet.getInstance()) {
                            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                            EditWindowDataSet.getInstance().setUploadedImageURL("");
                            EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                            EditWindowDataSet.getInstance().setUploadedGIFURL("");
                        }
                        doUIChangesToAllowImageUpload();
                        doUIChangesToAllowGIFUpload();
                        String accountStatus = response.optString("account_status", "");
                        String text = response.optString("text", "");
                        String hintText = response.optString("hint_text", "");
                        LayoutInflater inflater = LayoutInflater.from(ReferenceHolder.mainActivity);
                        View dialogView = inflater.inflate(R.layout.upgrade_required_dialogue_layout, null, false);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferenceHolder.mainActivity);
                        alertDialogBuilder.setView(dialogView);
                        alertDialogBuilder.setTitle("Upgrade Required");
                        TextView upperTV = dialogView.findViewById(R.id.upperTV);
                        upperTV.setText(text);
                        TextView lowerTV = dialogView.findViewById(R.id.lowerTV);
                        lowerTV.setText(hintText);
                        alertDialogBuilder
                                .setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                                        FragmentPricing fragmentPricing = new FragmentPricing();
                                        ReferenceHolder.mainActivity.showFragment(fragmentPricing, true);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Maybe later",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        Log.d("new_log_seq", "FragmentEditWindow.ImageUploadTask() before showing upgrade dialogue");
                        alertDialog.show();
                    }
                    else {
                        makeUploadRequestToTheServer(response);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ReferenceHolder.showNoInternetWarning(ReferenceHolder.TOP_REFRESH);
                    Log.d("new_log_seq", "FragmentEditWindow.ImageUploadTask() error has occured errorResponse");
                    synchronized (EditWindowDataSet.getInstance()) {
                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                        EditWindowDataSet.getInstance().setUploadedImageURL("");
                        EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                        EditWindowDataSet.getInstance().setUploadedGIFURL("");
                    }
                    doUIChangesToAllowImageUpload();
                    doUIChangesToAllowGIFUpload();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ReferenceHolder.showToast("Unable to upload the image");
        }
    }

    /**
     * Step two of the upload. It runs only when the first reply has a non-empty "url"; otherwise
     * nothing happens and no error is shown. That path is posted to "upload_image/", and on
     * success the returned "img_url" becomes the attached image. An upgrade reply or a failure
     * resets both attachment kinds.
     */
    private void makeUploadRequestToTheServer(final JSONObject responseFromImageUpload){
        String path = responseFromImageUpload.optString("url", "");
        Log.d("new_log_seq", "FragmentEditWindow.makeUploadRequestToTheServer() called with path = " + path);
        if (!path.equals("")){
            RequestParams requestParams = new RequestParams();
            requestParams.put("path", path);
            requestParams.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            requestParams.put("last_updated", "not set");
            requestParams.put("userid", "{{user.id}}");
            requestParams.put("csrfmiddlewaretoken", "{{csrf_token}}");
            ZenrorioRestClient.post("upload_image/", requestParams, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.PARTIAL_REFRESH){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("new_log_seq", "FragmentEditWindow.makeUploadRequestToTheServer() success response = " + response.toString());

                    boolean upgrade_required = false;
                    upgrade_required = response.optBoolean("upgrade_required", false);
                    if (upgrade_required == true){
                        Log.d("new_log_seq", "FragmentEditWindow.makeUploadRequestToTheServer() upgrade is required");
                        synchronized (EditWindowDataSet.getInstance()) {
                            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                            EditWindowDataSet.getInstance().setUploadedImageURL("");
                            EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                            EditWindowDataSet.getInstance().setUploadedGIFURL("");
                        }
                        doUIChangesToAllowImageUpload();
                        doUIChangesToAllowGIFUpload();
                        String accountStatus = response.optString("account_status", "");
                        String text = response.optString("text", "");
                        String hintText = response.optString("hint_text", "");
                        LayoutInflater inflater = LayoutInflater.from(ReferenceHolder.mainActivity);
                        View dialogView = inflater.inflate(R.layout.upgrade_required_dialogue_layout, null, false);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferenceHolder.mainActivity);
                        alertDialogBuilder.setView(dialogView);
                        alertDialogBuilder.setTitle("Upgrade Required");
                        TextView upperTV = dialogView.findViewById(R.id.upperTV);
                        upperTV.setText(text);
                        TextView lowerTV = dialogView.findViewById(R.id.lowerTV);
                        lowerTV.setText(hintText);
                        alertDialogBuilder
                                .setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                                        FragmentPricing fragmentPricing = new FragmentPricing();
                                        ReferenceHolder.mainActivity.showFragment(fragmentPricing, true);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Maybe later",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        Log.d("new_log_seq", "FragmentEditWindow.makeUploadRequestToTheServer() before showing upgrade dialogue");
                        alertDialog.show();
                    }
                    else {
                        // An empty "img_url" changes nothing. A non-empty one is stored before the
                        // preview loads, so the attachment counts as uploaded even while the image
                        // is still loading.
                        String img_url = response.optString("img_url", "");
                        if (!img_url.equals("")) {
                            // update that uploaded image url whithin the dataset
                            synchronized (EditWindowDataSet.getInstance()) {
                                EditWindowDataSet.getInstance().setUploadedImageURL(img_url);
                                EditWindowDataSet.getInstance().setImageHasBeenUploaded(true);
                            }
                            doUIChangesToAllowRemoveImage();
                            hideGIFUploadSectionAndClearTheVariables();
                            // The progress dialog opened here is closed by the complete, failed
                            // and cancelled callbacks. A failed or cancelled load also undoes the
                            // stored image and restores both upload sections.
                            ReferenceHolder.showProgressDialog(ReferenceHolder.PARTIAL_REFRESH);
                            ReferenceHolder.imageLoader.displayImage(img_url, uploadedImage, null, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ReferenceHolder.hideProgressDialog(ReferenceHolder.PARTIAL_REFRESH);
                                    synchronized (EditWindowDataSet.getInstance()) {
                                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedImageURL("");
                                        EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedGIFURL("");
                                    }
                                    doUIChangesToAllowImageUpload();
                                    doUIChangesToAllowGIFUpload();

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    ReferenceHolder.hideProgressDialog(ReferenceHolder.PARTIAL_REFRESH);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    ReferenceHolder.hideProgressDialog(ReferenceHolder.PARTIAL_REFRESH);
                                    synchronized (EditWindowDataSet.getInstance()) {
                                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedImageURL("");
                                        EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedGIFURL("");
                                    }
                                    doUIChangesToAllowImageUpload();
                                    doUIChangesToAllowGIFUpload();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ReferenceHolder.showNoInternetWarning(ReferenceHolder.TOP_REFRESH);
                    Log.d("new_log_seq", "FragmentEditWindow.makeUploadRequestToTheServer() error has occured");
                    synchronized (EditWindowDataSet.getInstance()) {
                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                        EditWindowDataSet.getInstance().setUploadedImageURL("");
                        EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                        EditWindowDataSet.getInstance().setUploadedGIFURL("");
                    }
                    doUIChangesToAllowImageUpload();
                    doUIChangesToAllowGIFUpload();
                }
            });
        }
    }















    /**
     * Builds the schedule request from the data set and the content stream post object, which must
     * be non-null here. After a success reply, processSchedulePostResponse updates the object and
     * closes the window. If the Instagram rule fails, only a toast is shown and nothing is sent.
     */
    private void performSchedulePost(){
        if (usecasePassesInstagramCriteriaIfApplicable(EditWindowMode.SchedulePost)) {
            int original_tweet_id = 0;
            int now_selected = 0;
            String img_url = "";
            String post_image_url = "";
            String title = "";
            int days_repeat = 1;
            int times_repeat = 1;
            String req_type = "";
            int is_custom = 0;
            String accounts = "";
            String date_time = "";
            int repeat_post = 0;
            int share_company_post = 0;
            int company_post = 0;
            int event_post = 0;
            synchronized (EditWindowDataSet.getInstance()) {
                // get the dataset and assign them all
                original_tweet_id = EditWindowDataSet.getInstance().getContentStreamPostObject().tweet_id;
                // now_selected is 1 only for the Now mode; date_time is still filled in for Now,
                // below.
                now_selected = EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Now ? 1 : 0;
                // An uploaded image takes priority. With no image, a GIF URL is used with ".webp"
                // replaced by ".gif", so a WebP preview link is sent as its GIF form. With
                // neither, img_url stays empty.
                img_url = EditWindowDataSet.getInstance().isImageHasBeenUploaded() ? EditWindowDataSet.getInstance().getUploadedImageURL() : "";
                if (!EditWindowDataSet.getInstance().isImageHasBeenUploaded()) {
                    if (EditWindowDataSet.getInstance().isGifHasBeenUploaded()) {
                        img_url = EditWindowDataSet.getInstance().getUploadedGIFURL();
                        img_url = img_url.replace(".webp", ".gif");
                    }
                }
                post_image_url = EditWindowDataSet.getInstance().getContentStreamPostObject().image_url;
                title = EditWindowDataSet.getInstance().getTextInEditBox();
                days_repeat = EditWindowDataSet.getInstance().getSelectedRepeatAfterCounter();
                times_repeat = EditWindowDataSet.getInstance().getSelectedRepeatPostCounter();
                req_type = "";
                is_custom = EditWindowDataSet.getInstance().getContentStreamPostObject().is_custom;

                // if there are previous successful_account_ids found, you do not need to send those account_ids to the server and let it be processed.
                // filter and do not send them to the server
                ArrayList<Integer> selectedAccounts = new ArrayList<>();
                // Only accounts that are both in the post info list and selected, and that have
                // not published this post, are sent. A selected id missing from the post info is
                // dropped. The ids keep the post info order and are joined with commas, for
                // example "12,15", or "" if none remain.
                for (AccountFromPostInfo a : EditWindowDataSet.getInstance().getAccountsFromPostInfo()) {
                    if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().contains(a.id)) {
                        // if it is among the selected accounts, check if it is previously posted or not
                        if (a.post_published == false) {
                            // this is not previously posted
                            selectedAccounts.add(a.id);
                        }
                    }
                }

                StringBuilder stringBuilder = new StringBuilder("");

                for (int g = 0; g < selectedAccounts.size(); g++) {
                    stringBuilder.append(selectedAccounts.get(g));
                    if (g < selectedAccounts.size() - 1) {
                        stringBuilder.append(",");
                    }
                }

                accounts = stringBuilder.toString();
                // Automatic gives "", Custom gives the stored custom string, and Now gives the
                // current time from getFormattedTimeForServer.
                date_time = (EditWindowDataSet.getInstance().getPostPublishingTimeMode() ==
                        PostPublishingTimeModes.Automatic ? "" :
                        (EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Custom ? EditWindowDataSet.getInstance().getPublishTimeWhenCustom() :
                                (EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Now ? getFormattedTimeForServer() : "")));
                // repeat_post is a 0 or 1 flag from the repeat counter. days_repeat and
                // times_repeat are sent with their stored values either way.
                repeat_post = EditWindowDataSet.getInstance().getSelectedRepeatPostCounter() == 0 ? 0 : 1;
                int numEvent = 0;
                // company_post is 1 only when the current content stream is the kind
                // thisIsAnEAContentStream reports; share_company_post and event_post stay 0.
                if (ReferenceHolder.mainActivity.thisIsAnEAContentStream(ReferenceHolder.mainActivity.getCurrentContentStreamID())) {
                    numEvent = 1;
                }
                company_post = numEvent;
            }

            // The request is built only for a current account found among the posting accounts.
            // Otherwise the method returns silently, with the window open and the text already
            // saved.
            PostingAccount currentAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
            if (currentAccount == null) {
                return;
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("account", currentAccount.id);
            requestParams.put("tweet_id", original_tweet_id);
            requestParams.put("now_selected", now_selected);
            requestParams.put("post_image_url", post_image_url);
            requestParams.put("title", title);
            requestParams.put("days_repeat", days_repeat);
            requestParams.put("times_repeat", times_repeat);
            requestParams.put("img_url", img_url);
            requestParams.put("req_type", req_type);
            requestParams.put("is_custom", is_custom);
            requestParams.put("accounts", accounts);
            requestParams.put("date_time", date_time);
            requestParams.put("repeat_post", repeat_post);
            requestParams.put("company_post", company_post);
            requestParams.put("share_company_post", share_company_post);
            requestParams.put("event_post", event_post);

            // The library goes out as "category" only when the preference is non-empty; a cleared
            // checkbox or no pick sends nothing.
            SharedPreferences sharedPref = getActivity().getSharedPreferences("MainActivitySharedPreference",Context.MODE_PRIVATE);
            if ( !sharedPref.getString("selectedContentLib","").equals("") ) {
                requestParams.put("category", sharedPref.getString("selectedContentLib", ""));
            }
            Toast.makeText(getActivity(),sharedPref.getString("selectedContentLib",""),Toast.LENGTH_LONG).show();

            ZenrorioRestClient.post("schedule_post", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    // The library choice is cleared on every success reply, including one that
                    // asks for an upgrade.
                    SharedPreferences.Editor editor = FragmentEditWindow.this.getActivity().getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE).edit();
                    editor.putString("selectedContentLib", "");
                    editor.commit();



                    Log.d("new_log_seq", "FragmentEditWindow" + "performSchedulePost() response = " + response.toString());
                    // The text is cleared only when no upgrade is required. An upgrade response
                    // keeps it in the editor, since the post was not scheduled and the window stays
                    // open.
                    if (!response.optBoolean("upgrade_required", false)) {
                        synchronized (EditWindowDataSet.getInstance()) {
                            EditWindowDataSet.getInstance().setTextInEditBox("");
                        }
                        try {
                            editText.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    boolean upgrade_required = false;
                    try{
                        upgrade_required = response.optBoolean("upgrade_required", false);
                        if (upgrade_required == true){
                            String text = response.optString("text", "");
                            String hint_text = response.optString("hint_text", "");
                            showUpgradeDialogue(text, hint_text);
                            return;
                        }
                    }
                    catch (Exception e){

                    }
                    // Reached only when no upgrade is required. This updates the post object and
                    // closes the window, then refreshes the account badges from the same reply.
                    processSchedulePostResponse(response);
                    ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
        else{
            showInstagramCriteriaUnSatisfiedDialogue();
        }
    }















    /**
     * Copies the first returned object into the stored content stream post object in place, marks
     * it scheduled, and closes the window. If "data" or "objects" is missing, or the stored object
     * is null, the exception is only logged and the window stays open. An empty array closes the
     * window with no update.
     */
    private void processSchedulePostResponse(JSONObject response){
        try {
            JSONArray retrievedArray = response.getJSONObject("data").getJSONArray("objects");
            if (retrievedArray.length() > 0) {
                // we are expecting only one object here.
                JSONObject retrievedJSONObject = retrievedArray.getJSONObject(0);
                ContentStreamPostObject postObject = null;
                synchronized (EditWindowDataSet.getInstance()) {
                    postObject = EditWindowDataSet.getInstance().getContentStreamPostObject();
                }
                postObject.scheduled = true;
                postObject.text = retrievedJSONObject.optString("text", "");
                postObject.is_custom = retrievedJSONObject.optInt("is_custom", 0);
                postObject.url = retrievedJSONObject.optString("url", "");
                postObject.image_url = retrievedJSONObject.optString("image_url", "");
                postObject.published = retrievedJSONObject.optString("published", "");
                postObject.tweet_id = retrievedJSONObject.optInt("tweet_id", 0);
                synchronized (EditWindowDataSet.getInstance()) {
                    EditWindowDataSet.getInstance().setContentStreamPostObject(postObject);
                }
                refreshThisPost();
            } else {
                refreshThisPost();
            }
        }
        catch (Exception e){
            Log.d("new_log_seq", "FragmentEditWindow" + "processScheduledPostResponse() exception " + e.toString());
        }
    }

    /**
     * Records the outcome in the data set: an edit was made, no loop on this account, not
     * cancelled. Then it pops this fragment. With one back stack entry left, the pop returns to
     * the root screen, so the drawer icon replaces the back button first.
     */
    private void refreshThisPost(){
        // record that some edit is done
        synchronized (EditWindowDataSet.getInstance()) {
            EditWindowDataSet.getInstance().setSomeEditIsDone(true);
            EditWindowDataSet.getInstance().setThisPostIsLoopedOnThisAccount(false);
            EditWindowDataSet.getInstance().setUserCancelledAction(false);
        }
        // now, we will simply close this fragment

        // here change the action bar back button to the hamburger icon
        if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
        }
        ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
    }


    /**
     * Same field gathering as scheduling, but read from the stored Post. The library goes out as
     * "library_categories", and there are no company or event fields. A success reply with
     * repeat_post 0 updates the post and closes the window. Any repeat instead flags the whole
     * account queue for reload.
     */
    private void performEditPost(){
        if (usecasePassesInstagramCriteriaIfApplicable(EditWindowMode.EditPost)) {
            int tweet_id = 0;
            int now_selected = 0;
            String img_url = "";
            String post_image_url = "";
            String title = "";
            int days_repeat = 1;
            int times_repeat = 1;
            String req_type = "";
            int is_custom = 0;
            String accounts = "";
            String date_time = "";
            int repeat_post = 0;
            int share_company_post = 0;
            synchronized (EditWindowDataSet.getInstance()) {
                // get the dataset and assign them all
                tweet_id = EditWindowDataSet.getInstance().getPost().post_id;
                now_selected = EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Now ? 1 : 0;
                img_url = EditWindowDataSet.getInstance().isImageHasBeenUploaded() ? EditWindowDataSet.getInstance().getUploadedImageURL() : "";
                if (!EditWindowDataSet.getInstance().isImageHasBeenUploaded()) {
                    if (EditWindowDataSet.getInstance().isGifHasBeenUploaded()) {
                        img_url = EditWindowDataSet.getInstance().getUploadedGIFURL();
                        img_url = img_url.replace(".webp", ".gif");
                    }
                }
                post_image_url = EditWindowDataSet.getInstance().getPost().image_url;
                title = EditWindowDataSet.getInstance().getTextInEditBox();
                days_repeat = EditWindowDataSet.getInstance().getSelectedRepeatAfterCounter();
                times_repeat = EditWindowDataSet.getInstance().getSelectedRepeatPostCounter();
                req_type = "";
                is_custom = EditWindowDataSet.getInstance().getPost().is_custom;

                // if there are previous successful_account_ids found, you do not need to send those account_ids to the server and let it be processed.
                // filter and do not send them to the server
                ArrayList<Integer> selectedAccounts = new ArrayList<>();
                for (AccountFromPostInfo a : EditWindowDataSet.getInstance().getAccountsFromPostInfo()) {
                    if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().contains(a.id)) {
                        // if it is among the selected accounts, check if it is previously posted or not
                        if (a.post_published == false) {
                            // this is not previously posted
                            selectedAccounts.add(a.id);
                        }
                    }
                }

                StringBuilder stringBuilder = new StringBuilder("");

                for (int g = 0; g < selectedAccounts.size(); g++) {
                    stringBuilder.append(selectedAccounts.get(g));
                    if (g < selectedAccounts.size() - 1) {
                        stringBuilder.append(",");
                    }
                }

                accounts = stringBuilder.toString();
                date_time = (EditWindowDataSet.getInstance().getPostPublishingTimeMode() ==
                        PostPublishingTimeModes.Automatic ? "" :
                        (EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Custom ? EditWindowDataSet.getInstance().getPublishTimeWhenCustom() :
                                (EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Now ? getFormattedTimeForServer() : "")));
                repeat_post = EditWindowDataSet.getInstance().getSelectedRepeatPostCounter() == 0 ? 0 : 1;
            }

            PostingAccount currentAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
            if (currentAccount == null) {
                return;
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("tweet_id", tweet_id);
            requestParams.put("now_selected", now_selected);
            requestParams.put("post_image_url", post_image_url);
            requestParams.put("title", title);
            requestParams.put("days_repeat", days_repeat);
            requestParams.put("times_repeat", times_repeat);
            requestParams.put("img_url", img_url);
            requestParams.put("req_type", req_type);
            requestParams.put("is_custom", is_custom);
            requestParams.put("accounts", accounts);
            requestParams.put("date_time", date_time);
            requestParams.put("repeat_post", repeat_post);
            requestParams.put("share_company_post", share_company_post);
            requestParams.put("account", currentAccount.id);
            SharedPreferences sharedPref = getActivity().getSharedPreferences("MainActivitySharedPreference",Context.MODE_PRIVATE);
            if ( !sharedPref.getString("selectedContentLib","").equals("") ) {
                requestParams.put("library_categories", sharedPref.getString("selectedContentLib", ""));
            }
            // A final copy is needed because the anonymous response handler reads it after this
            // method returns.
            final int finalRepeat_post = repeat_post;
            Log.d("new_log_seq", "FragmentEditWindow.performEditPost() called with accounts = " + accounts.toString());
            ZenrorioRestClient.post("editpost/", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    SharedPreferences.Editor editor = FragmentEditWindow.this.getActivity().getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE).edit();
                    editor.putString("selectedContentLib", "");
                    editor.commit();
                    Log.d("new_log_seq", "FragmentEditWindow.performEditPost() onSuccess called with response = " + response);
                    // As for scheduling, an upgrade response keeps the text in the editor.
                    if (!response.optBoolean("upgrade_required", false)) {
                        synchronized (EditWindowDataSet.getInstance()){
                            EditWindowDataSet.getInstance().setTextInEditBox("");
                        }
                        try {
                            editText.setText("");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    boolean upgrade_required = false;
                    try{
                        upgrade_required = response.optBoolean("upgrade_required", false);
                        if (upgrade_required == true){
                            String text = response.optString("text", "");
                            String hint_text = response.optString("hint_text", "");
                            showUpgradeDialogue(text, hint_text);
                            return;
                        }
                    }
                    catch (Exception e){

                    }

                    if (finalRepeat_post == 0) {
                        processEditPostResponse(response);
                        refreshThisEditedPost();
                    } else {
                        reloadTheEntireAccountQueue();
                    }
                    ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
        else{
            showInstagramCriteriaUnSatisfiedDialogue();
        }
    }



    /**
     * Maps the first returned object onto the stored Post: "text" becomes title, and "published"
     * becomes timestr. Any exception, or a null post, is swallowed silently. The caller runs
     * refreshThisEditedPost separately, so the window closes even when this update fails.
     */
    private void processEditPostResponse(JSONObject response){
        try {
            JSONArray retrievedArray = response.getJSONObject("data").getJSONArray("objects");
            if (retrievedArray.length() > 0) {
                // we are expecting only one object here.
                JSONObject retrievedJSONObject = retrievedArray.getJSONObject(0);
                Post post = null;
                synchronized (EditWindowDataSet.getInstance()){
                    post = EditWindowDataSet.getInstance().getPost();
                }
                if (post == null){
                    return;
                }
                post.title = retrievedJSONObject.optString("text", "");
                post.is_custom = retrievedJSONObject.optInt("is_custom", 0);
                post.url = retrievedJSONObject.optString("url", "");
                post.image_url = retrievedJSONObject.optString("image_url", "");
                post.timestr = retrievedJSONObject.optString("published", "");
                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setPost(post);
                }
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Same outcome flags and pop as refreshThisPost, used after a non-repeating edit.
     */
    private void refreshThisEditedPost(){
        // record that some edit is done
        synchronized (EditWindowDataSet.getInstance()){
            EditWindowDataSet.getInstance().setSomeEditIsDone(true);
            EditWindowDataSet.getInstance().setThisPostIsLoopedOnThisAccount(false);
            EditWindowDataSet.getInstance().setUserCancelledAction(false);
        }
        // now, we will simply close this fragment

        // here change the action bar back button to the hamburger icon
        if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
        }
        ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Differs from refreshThisEditedPost only in setting the looped-on-this-account flag to true,
     * which marks the queue for a full reload rather than a single-post refresh.
     */
    private void reloadTheEntireAccountQueue(){
        // record that some edit is done and the post repeats on this account
        synchronized (EditWindowDataSet.getInstance()){
            EditWindowDataSet.getInstance().setSomeEditIsDone(true);
            EditWindowDataSet.getInstance().setThisPostIsLoopedOnThisAccount(true);
            EditWindowDataSet.getInstance().setUserCancelledAction(false);
        }
        // now, we will simply close this fragment

        // here change the action bar back button to the hamburger icon
        if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
        }
        ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
    }


    /**
     * Formats the current local time as two-digit month/day, four-digit year, and 12-hour hours
     * and minutes. The AM or PM marker is then lowercased, so 9:05 in the evening ends in "09:05
     * pm".
     */
    private String getFormattedTimeForServer(){
        long timeInMiliseconds = Calendar.getInstance().getTimeInMillis();
        // current time formatted as MM/dd/yyyy hh:mm am/pm
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        String requiredTimeFormat = simpleDateFormat.format(timeInMiliseconds);
        requiredTimeFormat = requiredTimeFormat.replace("AM", "am");
        requiredTimeFormat = requiredTimeFormat.replace("PM", "pm");

        return requiredTimeFormat;
    }


    /**
     * Builds a new post from the data set. Unlike the other builders, every selected account id is
     * sent with no published filter, and the text goes out under "text". Repeat values fall back
     * to 1 and 1 when no repeat is chosen. The hot post fields are always 0.
     */
    private void performCreatePost(){
        if (usecasePassesInstagramCriteriaIfApplicable(EditWindowMode.CreatePost)) {
            int now_selected = 0;
            String img_url = "";
            String title = "";
            int days_repeat = 1;
            int times_repeat = 1;
            String req_type = "";
            String accounts = "";
            String date_time = "";
            int repeat_post = 0;
            int share_company_post = 0;
            synchronized (EditWindowDataSet.getInstance()) {
                now_selected = EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Now ? 1 : 0;
                img_url = EditWindowDataSet.getInstance().isImageHasBeenUploaded() ? EditWindowDataSet.getInstance().getUploadedImageURL() : "";
                if (!EditWindowDataSet.getInstance().isImageHasBeenUploaded()) {
                    if (EditWindowDataSet.getInstance().isGifHasBeenUploaded()) {
                        img_url = EditWindowDataSet.getInstance().getUploadedGIFURL();
                        img_url = img_url.replace(".webp", ".gif");
                    }
                }
                title = EditWindowDataSet.getInstance().getTextInEditBox();

                StringBuilder stringBuilder = new StringBuilder("");

                for (int g = 0; g < EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size(); g++) {
                    stringBuilder.append(EditWindowDataSet.getInstance().getSelectedAccountIdHolder().get(g));
                    if (g < EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() - 1) {
                        stringBuilder.append(",");
                    }
                }

                accounts = stringBuilder.toString();
                date_time = (EditWindowDataSet.getInstance().getPostPublishingTimeMode() ==
                        PostPublishingTimeModes.Automatic ? "" :
                        (EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Custom ? EditWindowDataSet.getInstance().getPublishTimeWhenCustom() :
                                (EditWindowDataSet.getInstance().getPostPublishingTimeMode() == PostPublishingTimeModes.Now ? getFormattedTimeForServer() : "")));
                repeat_post = EditWindowDataSet.getInstance().getSelectedRepeatPostCounter() == 0 ? 0 : 1;
                if (EditWindowDataSet.getInstance().getSelectedRepeatPostCounter() == 0) {
                    times_repeat = 1;
                    days_repeat = 1;
                } else {
                    days_repeat = EditWindowDataSet.getInstance().getSelectedRepeatAfterCounter();
                    times_repeat = EditWindowDataSet.getInstance().getSelectedRepeatPostCounter();
                }
            }

            PostingAccount currentAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
            if (currentAccount == null) {
                return;
            }
            RequestParams requestParams = new RequestParams();
            requestParams.put("now_selected", now_selected);
            requestParams.put("text", title);
            requestParams.put("days_repeat", days_repeat);
            requestParams.put("times_repeat", times_repeat);
            requestParams.put("img_url", img_url);
            requestParams.put("req_type", req_type);

            requestParams.put("accounts", accounts);
            requestParams.put("date_time", date_time);

            requestParams.put("repeat_post", repeat_post);

            requestParams.put("share_company_post", share_company_post);
            requestParams.put("hot_post", 0);
            requestParams.put("hot_post_expire_hour", 0);
            requestParams.put("hot_post_expire_minute", 0);
            requestParams.put("account", currentAccount.id);
            SharedPreferences sharedPref = getActivity().getSharedPreferences("MainActivitySharedPreference",Context.MODE_PRIVATE);
            if ( !sharedPref.getString("selectedContentLib","").equals("") ) {
                requestParams.put("library_categories", sharedPref.getString("selectedContentLib", ""));
            }
            ZenrorioRestClient.post("createpost/", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    SharedPreferences.Editor editor = FragmentEditWindow.this.getActivity().getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE).edit();
                    editor.putString("selectedContentLib", "");
                    editor.commit();

                    // On an upgrade reply the dialog is shown and the handler returns, with the
                    // window open and the text kept. Otherwise the saved and shown text are
                    // cleared before the window closes.
                    boolean upgrade_required = false;
                    try{
                        upgrade_required = response.optBoolean("upgrade_required", false);
                        if (upgrade_required == true){
                            String text = response.optString("text", "");
                            String hint_text = response.optString("hint_text", "");
                            showUpgradeDialogue(text, hint_text);
                            return;
                        }
                        synchronized (EditWindowDataSet.getInstance()){
                            EditWindowDataSet.getInstance().setTextInEditBox("");
                        }
                        try {
                            editText.setText("");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e){

                    }

                    // now, we will close this fragment
                    ThisWindowIsOpenedFrom thisWindowIsOpenedFrom = null;
                    synchronized (EditWindowDataSet.getInstance()){
                        thisWindowIsOpenedFrom = EditWindowDataSet.getInstance().getThisWindowIsOpenedFrom();
                    }
                    if (thisWindowIsOpenedFrom == ThisWindowIsOpenedFrom.ContentStreamFragment){
                        justCloseThisWindowTakeNoAction();
                    }
                    else if (thisWindowIsOpenedFrom == ThisWindowIsOpenedFrom.QueuedPostFragment){

                        boolean needToReload = false;
                        synchronized (EditWindowDataSet.getInstance()){
                            if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().contains(ReferenceHolder.mainActivity.getCurrentAccountID())){
                                needToReload = true;
                            }
                        }
                        if (needToReload == true){
                            reloadTheEntireAccountQueue();
                        }
                        else{
                            justCloseThisWindowTakeNoAction();
                        }
                    }
                    ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
        else{
            showInstagramCriteriaUnSatisfiedDialogue();
        }
    }




    /**
     * Marks the session as cancelled with no edit (someEditIsDone false, userCancelledAction
     * true), then pops this fragment the same way the other closers do.
     */
    private void justCloseThisWindowTakeNoAction(){
        synchronized (EditWindowDataSet.getInstance()){
            EditWindowDataSet.getInstance().setSomeEditIsDone(false);
            EditWindowDataSet.getInstance().setThisPostIsLoopedOnThisAccount(false);
            EditWindowDataSet.getInstance().setUserCancelledAction(true);
        }
        // here change the action bar back button to the hamburger icon
        if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
        }
        ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
    }




    /**
     * Shows the server's "text" and "hint_text" in the upgrade dialog layout. "Upgrade now" opens
     * FragmentPricing on the back stack, and "Maybe later" just cancels. The upload methods build
     * the same dialog inline.
     */
    private void showUpgradeDialogue(String text, String hint_text){
        LayoutInflater inflater = LayoutInflater.from(ReferenceHolder.mainActivity);
        View dialogView = inflater.inflate(R.layout.upgrade_required_dialogue_layout, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferenceHolder.mainActivity);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle("Upgrade Required");
        TextView upperTV = dialogView.findViewById(R.id.upperTV);
        upperTV.setText(text);
        TextView lowerTV = dialogView.findViewById(R.id.lowerTV);
        lowerTV.setText(hint_text);
        alertDialogBuilder
                .setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                        FragmentPricing fragmentPricing = new FragmentPricing();
                        ReferenceHolder.mainActivity.showFragment(fragmentPricing, true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Maybe later",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }



    /**
     * Asks the server which accounts apply to this post and which already published it. The order
     * in onSuccess matters: the accounts list is stored first, preselection then fills the
     * selected ids, and the max count, the settings rows and the counter all read those ids. A
     * failure leaves the selection unchanged.
     */
    private void requestServerForAccountsAndPostInfo(int postID, int isCustom, boolean getOnlyAccountGroups, int accountID, int streamID, String streamType){
        RequestParams requestParams = new RequestParams();
        requestParams.put("tweet_id", postID);
        requestParams.put("is_custom", isCustom);
        requestParams.put("get_only_account_groups", getOnlyAccountGroups);
        requestParams.put("account", accountID);
        requestParams.put("stream_id", streamID);
        requestParams.put("stream_type", streamType);
        ZenrorioRestClient.post("get_accounts_and_post_info/", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("new_log_seq", "FragmentEditWindow" + ".requestServerForAccountsAndPostInfo() response = " + response.toString());
                ArrayList<AccountFromPostInfo> accounts = ReferenceHolder.processAccountsFromPostInfo(response);
                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setAccountsFromPostInfo(accounts);
                }
                performAccountsPreselectionForConvenience();
                computeAndStoreMAXCount();
                reloadTheMenuItems();
                setTextCounter();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Offline replacement for the post info reply, used by create mode. It takes every enabled
     * posting account whose provider is "linkedin" or whose account_type is not "individual", and
     * marks none as published. The result replaces the whole accounts-from-post-info list.
     */
    private void doNotRequestForPostInfoJustPrepareThemUsingThePostingAccounts(){
        ArrayList<AccountFromPostInfo> prepared = new ArrayList<AccountFromPostInfo>();
        for (Map.Entry<Integer, PostingAccount> entry : ReferenceHolder.mainActivity.postingAccounts.entrySet()){
            if (entry.getValue().status.equals("enabled")) {
                if (entry.getValue().provider.equals("linkedin")){
                    AccountFromPostInfo accountFromPostInfo = new AccountFromPostInfo();
                    accountFromPostInfo.post_published = false;
                    accountFromPostInfo.id = entry.getValue().id;
                    accountFromPostInfo.image_url = entry.getValue().img_url;
                    accountFromPostInfo.name = entry.getValue().name;
                    accountFromPostInfo.provider = entry.getValue().provider;
                    accountFromPostInfo.account_type = entry.getValue().account_type;
                    prepared.add(accountFromPostInfo);
                }
                else if (!entry.getValue().account_type.equals("individual")) {
                    AccountFromPostInfo accountFromPostInfo = new AccountFromPostInfo();
                    accountFromPostInfo.post_published = false;
                    accountFromPostInfo.id = entry.getValue().id;
                    accountFromPostInfo.image_url = entry.getValue().img_url;
                    accountFromPostInfo.name = entry.getValue().name;
                    accountFromPostInfo.provider = entry.getValue().provider;
                    accountFromPostInfo.account_type = entry.getValue().account_type;
                    prepared.add(accountFromPostInfo);
                }
            }
        }
        synchronized (EditWindowDataSet.getInstance()){
            EditWindowDataSet.getInstance().setAccountsFromPostInfo(prepared);
        }
    }

    /**
     * Schedule mode selects the accounts the server marked checked or already published. If none
     * are, it selects the first enabled posting account in map iteration order, and leaves the
     * selection empty when none is enabled. Edit mode falls back to the current account id. Other
     * modes leave the selection untouched.
     */
    private void performAccountsPreselectionForConvenience(){
        synchronized (EditWindowDataSet.getInstance()){
            ArrayList<Integer> accounts = new ArrayList<Integer>();
            if (EditWindowDataSet.getInstance().getCurrentWindowMode() == EditWindowMode.SchedulePost){
                for (AccountFromPostInfo a : EditWindowDataSet.getInstance().getAccountsFromPostInfo()){
                    if (a.checked == true || a.post_published == true){
                        accounts.add(a.id);
                    }
                }
                if (accounts.size() == 0){
                    // if these two types of account weren't found, then select the first enabled account and add that to the selected account list
                    for (Map.Entry<Integer, PostingAccount> e : ReferenceHolder.mainActivity.postingAccounts.entrySet()){
                        if (e.getValue().status.equals("enabled")){
                            accounts.add(e.getKey());
                            break;
                        }
                    }
                }
                EditWindowDataSet.getInstance().setSelectedAccountIdHolder(accounts);
            }
            else if (EditWindowDataSet.getInstance().getCurrentWindowMode() == EditWindowMode.EditPost){
                for (AccountFromPostInfo a : EditWindowDataSet.getInstance().getAccountsFromPostInfo()){
                    if (a.checked == true || a.post_published == true){
                        accounts.add(a.id);
                    }
                }
                // fall back to the current account when nothing is selected
                if (accounts.size() == 0){
                    accounts.add(ReferenceHolder.mainActivity.getCurrentAccountID());
                }
                EditWindowDataSet.getInstance().setSelectedAccountIdHolder(accounts);
            }
        }
    }


    /**
     * Stores the limit in the data set: 280 if any selected id maps to a "twitter" account, 500
     * otherwise, -1 with nothing selected. The on-screen counter here computes its limit
     * separately through getUsableMAXCharacterCount.
     */
    private void computeAndStoreMAXCount(){
        synchronized (EditWindowDataSet.getInstance()){
            if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() == 0){
                EditWindowDataSet.getInstance().setMaxNum(-1);
            }
            else if (EditWindowDataSet.getInstance().getSelectedAccountIdHolder().size() > 0){
                // loop among all account ids to see if there is any twitter account among these or not
                boolean hasTwitter = false;
                for (Integer i : EditWindowDataSet.getInstance().getSelectedAccountIdHolder()){
                    if (ReferenceHolder.mainActivity.postingAccounts.get(i) != null){
                        if (ReferenceHolder.mainActivity.postingAccounts.get(i).provider.equals("twitter")){
                            hasTwitter = true;
                            break;
                        }
                    }
                }
                if (hasTwitter){
                    EditWindowDataSet.getInstance().setMaxNum(280);
                }
                else{
                    EditWindowDataSet.getInstance().setMaxNum(500);
                }
            }
        }
    }

    /**
     * Rebuilds the four settings rows so the account summary and other values reflect the data set
     * after the post info reply. The click listener is set again on the same list.
     */
    private void reloadTheMenuItems(){
        ArrayList<PostSettingBean> postSettingBeans = buildAndReturnPostSettingBeans();
        EditWindowPostSettingListAdapter editWindowPostSettingListAdapter = new EditWindowPostSettingListAdapter(getActivity(), 0, postSettingBeans);
        lvPostSettings.setAdapter(editWindowPostSettingListAdapter);
        ListViewUtils.setListViewHeightBasedOnChildren(lvPostSettings);
        setListViewSelectionListener();
    }

    /**
     * Returns true when no selected account is an "instagram" account, and for any mode without a
     * branch below. With one, create mode needs an uploaded image or GIF. Schedule and edit modes
     * also accept an existing post image URL containing "giphy.com/" or "/s3". Selected ids not
     * found among the posting accounts are skipped.
     */
    public boolean usecasePassesInstagramCriteriaIfApplicable(EditWindowMode mode){
        boolean selectedAccountsHaveInstagram = false;
        synchronized (EditWindowDataSet.getInstance()){
            ArrayList<Integer> tempSelectedAccountIdHolder = EditWindowDataSet.getInstance().getSelectedAccountIdHolder();
            for (int p = 0; p < tempSelectedAccountIdHolder.size(); p++) {
                if (ReferenceHolder.mainActivity.postingAccounts.get(tempSelectedAccountIdHolder.get(p)) != null) {
                    if (ReferenceHolder.mainActivity.postingAccounts.get(tempSelectedAccountIdHolder.get(p)).provider.equals("instagram")) {
                        selectedAccountsHaveInstagram = true;
                        break;
                    }
                }
            }
        }
        if (selectedAccountsHaveInstagram) {
            boolean ans = false;
            if (mode == EditWindowMode.CreatePost) {
                synchronized (EditWindowDataSet.getInstance()) {
                    if (EditWindowDataSet.getInstance().isImageHasBeenUploaded() || EditWindowDataSet.getInstance().isGifHasBeenUploaded()) {
                        ans = true;
                    }
                    return ans;
                }
            }
            else if (mode == EditWindowMode.SchedulePost) {
                synchronized (EditWindowDataSet.getInstance()) {
                    Log.v("image_url", "image_url" + EditWindowDataSet.getInstance().getContentStreamPostObject().image_url);
                    if (EditWindowDataSet.getInstance().isImageHasBeenUploaded() || EditWindowDataSet.getInstance().isGifHasBeenUploaded() || EditWindowDataSet.getInstance().getContentStreamPostObject().image_url.contains("giphy.com/")
                            || EditWindowDataSet.getInstance().getContentStreamPostObject().image_url.contains("/s3")) {
                        ans = true;
                    }
                    return ans;
                }
            }
            else if (mode == EditWindowMode.EditPost){
                synchronized (EditWindowDataSet.getInstance()) {
                    Log.v("image_url", "image_url" + EditWindowDataSet.getInstance().getPost().image_url);
                    if (EditWindowDataSet.getInstance().isImageHasBeenUploaded() || EditWindowDataSet.getInstance().isGifHasBeenUploaded() || EditWindowDataSet.getInstance().getPost().image_url.contains("giphy.com/")
                            || EditWindowDataSet.getInstance().getPost().image_url.contains("/s3")) {
                        ans = true;
                    }
                    return ans;
                }
            }
        }
        return true;
    }

    /**
     * The only response to a failed Instagram check: a long toast, with no request sent and the
     * window left open.
     */
    private void showInstagramCriteriaUnSatisfiedDialogue(){
        ReferenceHolder.showToastLong("Please add an image to post to Instagram account or deselect it");
    }
}
