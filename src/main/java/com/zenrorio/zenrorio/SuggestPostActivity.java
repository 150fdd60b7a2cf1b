/*
 * Lets the user write a suggested post with text, a link and an optional image or video, then
 * sends it to the server for the current account. A tap on the image or video icon first checks
 * camera and storage permissions. It then opens a chooser dialog, and the chosen option launches a
 * camera or gallery app whose result onActivityResult turns into a preview and an upload. Images
 * go through two chained requests, and the returned image URL is kept in the shared
 * EditWindowDataSet singleton. A video upload may instead write its plain-text answer into the
 * image URL field. performSuggestPost reads the singleton first and that field second, while the
 * typed draft survives leaving the screen through SharedPreferences keys that initViews restores
 * and clearTempData removes.
 */
package com.zenrorio.zenrorio;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.EditWindowDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for Suggest Post
 */

public class SuggestPostActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult by the two chooser dialogs; onActivityResult
     * tells the results apart by them, and both video codes share one branch.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int SELECT_IMAGE_FILE = 2;
    static final int REQUEST_VIDEO_CAPTURE = 3;
    static final int SELECT_VIDEO_FILE = 4;

    // define tag for Log
    private static final String TAG = "SuggestPostWindow";

    /**
     * Request codes for ActivityCompat.requestPermissions, so onRequestPermissionsResult knows
     * whether to re-click the image icon or the video icon once all three permissions are granted.
     */
    public static final int RES_PERMISSION_STORAGE_FOR_IMAGE = 1234;
    public static final int RES_PERMISSION_STORAGE_FOR_VIDEO = 5678;

    private Toolbar toolbar;
    private EditText etPostText, etPostUrl, etPostImageurl;
    private ImageView ivUploadImage, ivUploadVideo;
    private ImageView ivUploadedPreview;
    private TextView tvSuggestPost;

    /**
     * Account map filled from JSON by restorePostingAccounts; performSuggestPost looks up the
     * account in ReferenceHolder.mainActivity's map, not in this one.
     */
    public HashMap<Integer, PostingAccount> postingAccounts = new HashMap<>();
    /**
     * Gson needs this reflected generic type to rebuild the map with Integer keys and
     * PostingAccount values; a plain HashMap class literal would carry neither type argument.
     */
    Type postingAccountsType = new TypeToken<HashMap<Integer, PostingAccount>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initToolbar and initViews both look up views in this layout, so they must run after
        // setContentView.
        setContentView(R.layout.activity_suggest);
        initToolbar();
        initViews();
    }

    // this method checks whether the necessary permissions are granted
    public boolean checkPermissions() {
        // The same three-way check guards both the image and the video icon, so even picking from
        // the gallery needs the camera permission, and any single denial returns false.
        int cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int writePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraGranted == PackageManager.PERMISSION_GRANTED &&
                writePermissionGranted == PackageManager.PERMISSION_GRANTED &&
                readPermissionGranted == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    // this method show a dialog with options for user to capture picture via camera
    // or get from the external storage(gallery)
    public void selectImage() {
        // Any exception while building or showing the dialog is only printed, and no dialog
        // appears.
        try {
            final CharSequence[] items = {"Take Photo", "Choose from Library",
                    "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle("Add photo");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    // Options are matched by their label text, so changing a label in items
                    // without changing the matching string here makes that option do nothing.
                    if (items[item].equals("Take Photo")) {
                        // create the Intent for starting camera app and take the image
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // resolveActivity returns null when no installed app handles the intent;
                        // then nothing is launched and the flag is not raised.
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // The flag is raised before the external app takes over, and the write
                            // is made while holding the singleton's monitor.
                            synchronized (OpenedCameraAppForImageUpload.getInstance()) {
                                OpenedCameraAppForImageUpload.setFlag(true);
                            }
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    } else if (items[item].equals("Choose from Library")) {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            synchronized (OpenedGalleryAppForImageUpload.getInstance()) {
                                OpenedGalleryAppForImageUpload.setFlag(true);
                            }
                            startActivityForResult(intent, SELECT_IMAGE_FILE);
                        }

                    } else if (items[item].equals("Cancel")) {
                        // Cancel also clears the shared uploaded-image URL and flag, so an earlier
                        // upload is dropped and performSuggestPost falls back to the typed image
                        // URL field.
                        dialog.dismiss();
                        synchronized (EditWindowDataSet.getInstance()) {
                            EditWindowDataSet.getInstance().setUploadedImageURL("");
                            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                        }
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // this method show a dialog with options for user to record video via camera
    // or get from the external storage(gallery)
    public void selectVideo() {
        try {
            final CharSequence[] items = {"Take Video", "Choose from Library",
                    "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle("Add Video");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    // Mirrors selectImage for video: the camera option raises the same camera flag
                    // as a photo, and Cancel clears the same image upload data.
                    if (items[item].equals("Take Video")) {
                        // create the Intent for starting camera app and record the video
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            synchronized (OpenedCameraAppForImageUpload.getInstance()) {
                                OpenedCameraAppForImageUpload.setFlag(true);
                            }
                            startActivityForResult(takePictureIntent, REQUEST_VIDEO_CAPTURE);
                        }
                    } else if (items[item].equals("Choose from Library")) {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("video/*");
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            synchronized (OpenedGalleryAppForImageUpload.getInstance()) {
                                OpenedGalleryAppForImageUpload.setFlag(true);
                            }
                            startActivityForResult(intent, SELECT_VIDEO_FILE);
                        }

                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                        synchronized (EditWindowDataSet.getInstance()) {
                            EditWindowDataSet.getInstance().setUploadedImageURL("");
                            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                        }
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // this method restores the posting accounts, if any, from the shared preference
    public void restorePostingAccounts() {
        // When no accounts were ever saved, getString yields an empty string and Gson returns null
        // for empty input, so postingAccounts becomes null rather than an empty map.
        SharedPreferences getPrefs = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        postingAccounts = gson.fromJson(getPrefs.getString("postingAccounts", ""), postingAccountsType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the array requested in onClick: camera, write storage,
        // read storage. When all are granted, performClick runs onClick again, which now passes
        // checkPermissions and opens the chooser; a denial only shows a toast and opens nothing.
        if (requestCode == RES_PERMISSION_STORAGE_FOR_IMAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                ivUploadImage.performClick();
            } else {
                Toast.makeText(this, "Please accept Permission to continue", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == RES_PERMISSION_STORAGE_FOR_VIDEO) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                ivUploadVideo.performClick();
            } else {
                Toast.makeText(this, "Please accept Permission to continue", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // this method is called after an activity, with a result, completes.
    // This extract the data, from the returned Intent, according to the requestCode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two image branches form an if/else-if pair and the video branch is a separate if.
        // The four request codes differ, so at most one branch runs per result, and a result other
        // than RESULT_OK does nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Log.d("new_log_seq", TAG + ".onActivityResult() image captured");
            // Without an output URI in the capture intent, the camera app returns only a small
            // bitmap under the "data" extra; that bitmap is what gets resized, previewed and
            // uploaded.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            // resize the image
            bitmap = ReferenceHolder.resizeTheBitMap(bitmap);

            // The preview shows the resized bitmap, the same one handed to ImageUploadTask.
            ivUploadedPreview.setVisibility(View.VISIBLE);
            ivUploadedPreview.setImageBitmap(bitmap);
            ImageUploadTask(bitmap);
        } else if (requestCode == SELECT_IMAGE_FILE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri contentURI = data.getData();

                String[] proj = {MediaStore.Images.Media.DATA};
                // The gallery returns a content URI; querying its DATA column turns it into a file
                // path that BitmapFactory.decodeFile can read.
                CursorLoader cursorLoader = new CursorLoader(this, contentURI, proj, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                cursor.close();

                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // This first pass fills only outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, bitmapOptions);

                int inSampleDim = 1;
                // The sample size doubles while halving once more would still leave both sides at
                // least 200 pixels. For 1600x1200: size 1 gives 800 and 600, size 2 gives 400 and
                // 300, and size 4 gives 200 and 150, so the loop stops at 4 and decodes about
                // 400x300. An image with either side under 400 keeps size 1.
                while ((bitmapOptions.outWidth / inSampleDim) / 2 >= 200 && (bitmapOptions.outHeight / inSampleDim) / 2 >= 200) {
                    inSampleDim *= 2;
                }
                // inSampleSize is always power of 2
                bitmapOptions.inSampleSize = inSampleDim;

                // Bounds-only mode must be switched off here, or the second decode would again
                // return no bitmap.
                bitmapOptions.inJustDecodeBounds = false;
                // selectedImagePath contains the real path name
                Bitmap selectedBitmap = BitmapFactory.decodeFile(selectedImagePath, bitmapOptions);

                ivUploadedPreview.setVisibility(View.VISIBLE);
                ivUploadedPreview.setImageBitmap(selectedBitmap);
                ImageUploadTask(selectedBitmap);
            }
        }

        if ((requestCode == SELECT_VIDEO_FILE || requestCode == REQUEST_VIDEO_CAPTURE) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri contentURI = data.getData();

                String[] proj = {MediaStore.Images.Media.DATA};
                CursorLoader cursorLoader = new CursorLoader(this, contentURI, proj, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectedVideoPath = cursor.getString(column_index);
                cursor.close();

                ivUploadedPreview.setVisibility(View.VISIBLE);
                // Glide loads the preview from the resolved path, and the same path is then used
                // for the size check and the upload.
                Glide.with(this).load(selectedVideoPath).into(ivUploadedPreview);

                File file = new File(selectedVideoPath);
                long fileSizeInBytes = file.length();
                // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
                long fileSizeInKB = fileSizeInBytes / 1024;

                // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
                long fileSizeInMB = fileSizeInKB / 1024;

                // Integer division truncates at each step, so the cut-off is 99 whole megabytes. A
                // 103,809,023-byte file gives 101,375 KB and 98 MB and is uploaded, while
                // 103,809,024 bytes gives exactly 99 MB and is refused with a toast.
                if (fileSizeInMB >= 99) {
                    Toast.makeText(this, "File Size Max Limit is 99MB,Please upload short one...", Toast.LENGTH_SHORT).show();
                } else {
                    upload(selectedVideoPath);
                }
            }
        }
    }


    // this handles the task of initialing the tool bar
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Home-as-up shows the toolbar arrow, and its clicks arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setTitle("Suggest Post");
    }


    // this handles the task of binding with the UI components
    private void initViews() {
        etPostText = (EditText) findViewById(R.id.et_post_text);
        etPostUrl = (EditText) findViewById(R.id.et_post_url);
        etPostImageurl = (EditText) findViewById(R.id.et_post_imageurl);
        ivUploadImage = (ImageView) findViewById(R.id.iv_upload_image);
        LinearLayout llVideoUpload = (LinearLayout) findViewById(R.id.ll_upload_video);
        ivUploadVideo = (ImageView) findViewById(R.id.iv_upload_video);
        ivUploadedPreview = (ImageView) findViewById(R.id.iv_uploaded_preview);
        tvSuggestPost = (TextView) findViewById(R.id.tv_suggest_post);

        // Only these three views get this listener, so onClick sees their ids; the home arrow
        // reaches onOptionsItemSelected instead.
        ivUploadImage.setOnClickListener(this);
        ivUploadVideo.setOnClickListener(this);
        tvSuggestPost.setOnClickListener(this);

        // The video upload row is shown only when this flag in the other preferences file is true;
        // a missing key counts as false and hides the row.
        SharedPreferences pref = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave", Context.MODE_PRIVATE);
        boolean videoUpload = pref.getBoolean("is_video_upload_feature_access", false);
        if (videoUpload) {
            llVideoUpload.setVisibility(View.VISIBLE);
        } else {
            llVideoUpload.setVisibility(View.GONE);
        }

        SharedPreferences prefs = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);

        Log.v("hhhhhh", "hhhhhh" + prefs.getString("temPostText", ""));
        // Restores a draft written by saveTemporaryData; a field is filled only when its stored
        // value is non-empty.
        if (!prefs.getString("temPostText", "").equals("")) {
            etPostText.setText(prefs.getString("temPostText", ""));
        }
        if (!prefs.getString("temPostUrl", "").equals("")) {
            etPostUrl.setText(prefs.getString("temPostUrl", ""));
        }
        if (!prefs.getString("temPostImageurl", "").equals("")) {
            etPostImageurl.setText(prefs.getString("temPostImageurl", ""));
        }
    }


    // this method is for tracking the click event on the home button of the action-bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Items other than the home arrow get the default handling.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Saves the draft before leaving; onBackPressed then saves it once more before closing.
        saveTemporaryData();
        onBackPressed();
        return true;
    }


    // this method validates the post text and the post URL
    public boolean isValid() {
        // Clears earlier error marks so that only the current problem is shown.
        etPostText.setError(null);
        etPostUrl.setError(null);
        String postText = etPostText.getText().toString();
        String postUrl = etPostUrl.getText().toString();
        String postImageUrl = etPostImageurl.getText().toString();

        boolean flag = true;

        // The else-if reports one missing field at a time: with both text and URL empty, only the
        // text field gets an error. The image URL field is optional.
        if (postText.length() == 0) {
            etPostText.setError("Please add text about Post.");
            flag = false;
        } else if (postUrl.length() == 0) {
            etPostUrl.setError("Please add URL");
            flag = false;
        }

        return flag;
    }


    // handles the click events of the view items
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                saveTemporaryData();
                onBackPressed();
                break;
            case R.id.iv_upload_image:
                // When permissions are missing, the request is made, and the chooser opens later
                // from onRequestPermissionsResult.
                if (checkPermissions()) {
                    selectImage();
                } else {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissions, RES_PERMISSION_STORAGE_FOR_IMAGE);
                }
                break;
            case R.id.iv_upload_video:
                if (checkPermissions()) {
                    selectVideo();
                } else {
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissions, RES_PERMISSION_STORAGE_FOR_VIDEO);
                }
                break;

            case R.id.tv_suggest_post:
                // Invalid input leaves the error marks set by isValid and sends nothing.
                if (isValid()) {
                    performSuggestPost();
                }
                break;

            default:
                break;
        }
    }


    // this method controls the uploading of the selected image to the server ,and also handles the UI and the Exceptions the SDK throws
    private void ImageUploadTask(Bitmap bitmap) {
        // Saves the bitmap to a cache file and posts it as the first of two upload requests. The
        // outcome lands in the EditWindowDataSet singleton, not in any field of this activity.
        Log.d("new_log_seq", ".ImageUploadTask() called");



        // save the bitmap
        try {

            // create a file to write bitmap data
            String fileName = "suggest_post_" + System.currentTimeMillis() + ".jpg";
            // The current time in the name keeps each upload's file distinct. The file goes into
            // the cache directory of ReferenceHolder.mainActivity, not of this activity.
            File fileObject = new File(ReferenceHolder.mainActivity.getCacheDir(), fileName);
            fileObject.createNewFile();

            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 100; the whole encoded image is held in memory in bitmapdata before
            // it is written to the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            Log.d("new_log_seq", ".ImageUploadTask() bitmapdata.length = " + bitmapdata.length);

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(fileObject);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            // create params list
            RequestParams params = new RequestParams();

            // upload image
            params.put("file", fileObject, "image/jpg", fileName);

            // add other args
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("last_updated", "not set");
            params.put("userid", "{{user.id}}");

            // make the async network request
            ZenrorioRestClient.post("ajaximage/upload/autosocial/apps/socialposter/static/ajaximages/0/0/0", params, new ZenrorioResponseHandler(this, ReferenceHolder.PARTIAL_REFRESH) {
                // The first stage answers with a url, which makeUploadRequestToTheServer sends in
                // the second request. An upgrade_required answer ends the flow here and clears the
                // shared image data instead.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.d("new_log_seq", ".ImageUploadTask() success response = " + response.toString());

                    boolean upgrade_required = response.optBoolean("upgrade_required", false);
                    if (upgrade_required) {
                        Log.d("new_log_seq", ".ImageUploadTask() upgrade is required");

                        // reset upload data on upgrade required option
                        synchronized (EditWindowDataSet.getInstance()) {
                            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                            EditWindowDataSet.getInstance().setUploadedImageURL("");
                        }

                    } else {
                        // make the 2nd request to server
                        makeUploadRequestToTheServer(response);
                    }
                }

                // A first-stage failure resets only the image fields, while a second-stage failure
                // also resets the GIF fields.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // handle static connectivity issue
                    ReferenceHolder.showNoInternetWarning(ReferenceHolder.TOP_REFRESH);

                    Log.d("new_log_seq", ".ImageUploadTask() error has occured errorResponse");

                    // reset upload data on error
                    synchronized (EditWindowDataSet.getInstance()) {
                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                        EditWindowDataSet.getInstance().setUploadedImageURL("");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while writing the file or building the request are caught before any
            // request is sent; only a toast is shown, and the shared upload data is left
            // unchanged.
            e.printStackTrace();
            Toast.makeText(this, "Unable to upload the image", Toast.LENGTH_SHORT).show();
        }
    }


    // this method controls the second stage of uploading images
    private void makeUploadRequestToTheServer(JSONObject response) {
        // A missing or empty url ends the flow silently, and the shared image data keeps whatever
        // it held before.
        String path = response.optString("url", "");

        Log.d("new_log_seq", ".makeUploadRequestToTheServer() called with path = " + path);

        if (!path.equals("")) {
            // make second request to server
            // create params list
            RequestParams params = new RequestParams();

            // The path returned by the first stage is sent back together with the current account
            // id.
            params.put("path", path);
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("last_updated", "not set");
            params.put("userid", "{{user.id}}");
            params.put("csrfmiddlewaretoken", "{{csrf_token}}");

            // make the async network request
            ZenrorioRestClient.post("upload_image/", params, new ZenrorioResponseHandler(this, ReferenceHolder.PARTIAL_REFRESH) {
                // The second stage stores a non-empty img_url as the uploaded image and sets the
                // flag to true, and performSuggestPost then prefers that URL over the typed one.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.d("new_log_seq", ".makeUploadRequestToTheServer() success response = " + response.toString());


                    // handle upgrade_required field
                    boolean upgrade_required = response.optBoolean("upgrade_required", false);
                    if (upgrade_required) {
                        Log.d("new_log_seq", ".makeUploadRequestToTheServer() upgrade is required");

                        // reset upload data on upgrade required option
                        synchronized (EditWindowDataSet.getInstance()) {
                            EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                            EditWindowDataSet.getInstance().setUploadedImageURL("");
                        }

                        return;
                    } else if (response.has("img_url")) {
                        final String imageURL = response.optString("img_url", "");
                        // A missing or empty img_url changes nothing in the shared data.
                        if (!imageURL.equals("")) {
                            // set the upload image data
                            synchronized (EditWindowDataSet.getInstance()) {
                                EditWindowDataSet.getInstance().setUploadedImageURL(imageURL);
                                EditWindowDataSet.getInstance().setImageHasBeenUploaded(true);
                            }

                            // show progress dialog
                            ReferenceHolder.showProgressDialog(ReferenceHolder.PARTIAL_REFRESH);
                            // The progress dialog shown just before this is hidden in each final
                            // loader callback. The uploaded image is displayed in ivUploadImage,
                            // the icon the user tapped, replacing its picture.
                            ReferenceHolder.imageLoader.displayImage(imageURL, ivUploadImage, null, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // hide the progress dialog
                                    ReferenceHolder.hideProgressDialog(ReferenceHolder.PARTIAL_REFRESH);

                                    // reset upload data in case of failure
                                    synchronized (EditWindowDataSet.getInstance()) {
                                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedImageURL("");

                                        // reset gif upload data as well
                                        EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedGIFURL("");
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // hide the progress dialog
                                    ReferenceHolder.hideProgressDialog(ReferenceHolder.PARTIAL_REFRESH);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    // hide the progress dialog
                                    ReferenceHolder.hideProgressDialog(ReferenceHolder.PARTIAL_REFRESH);

                                    // reset upload data in case loading cancelled
                                    synchronized (EditWindowDataSet.getInstance()) {
                                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedImageURL("");

                                        // reset gif upload data in case loading cancelled
                                        EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                                        EditWindowDataSet.getInstance().setUploadedGIFURL("");
                                    }
                                }
                            });
                        }
                    }
                }

                // A failure of the second request clears the image and GIF data alike.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // handle static connectivity issue
                    ReferenceHolder.showNoInternetWarning(ReferenceHolder.TOP_REFRESH);
                    Log.d("new_log_seq", ".makeUploadRequestToTheServer() error has occured");

                    // reset upload data if error occurs
                    synchronized (EditWindowDataSet.getInstance()) {
                        EditWindowDataSet.getInstance().setImageHasBeenUploaded(false);
                        EditWindowDataSet.getInstance().setUploadedImageURL("");

                        // reset gif upload data in case if error occurr
                        EditWindowDataSet.getInstance().setGifHasBeenUploaded(false);
                        EditWindowDataSet.getInstance().setUploadedGIFURL("");
                    }
                }
            });
        }
    }


    // this method controls the uploading of the selected video to the server ,and also handles the UI and the Exceptions the SDK throws
    private void makeVideoUploadRequestToTheServer(File fileObject, String fileName) {
        // Sends a video file as a multipart video/mp4 part, with the account id and fixed fields,
        // in one request. Its callbacks only log the outcome and change neither the screen nor
        // shared state.
        Log.e("new_log_seq", ".makeVideoUploadRequestToTheServer() called");

        // An empty file name sends nothing.
        if (!fileName.equals("")) {
            // create params list
            RequestParams params = new RequestParams();

            // If the file cannot be opened, the exception is only printed and the request still
            // goes out, without a file part.
            try {
                params.put("file", fileObject, "video/mp4", fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("last_updated", "not set");
            params.put("userid", "{{user.id}}");
            params.put("frontend", "android_v30");

            // The CSRF token is added only when ZenrorioRestClient holds a csrf cookie; otherwise
            // the field is omitted.
            if(ZenrorioRestClient.csrfCookie != null){
                params.put("csrfmiddlewaretoken", ZenrorioRestClient.csrfCookie.getValue());
            }

            // This method builds its own AsyncHttpClient instead of going through
            // ZenrorioRestClient, so it can apply the video timeout and allow one retry.
            AsyncHttpClient uploadClient = new AsyncHttpClient();
            uploadClient.setTimeout(ZenrorioRestClient.VIDEO_UPLOAD_REQUEST_TIMEOUT);
            uploadClient.setMaxRetriesAndTimeout(1, ZenrorioRestClient.VIDEO_UPLOAD_REQUEST_TIMEOUT);

            // make the async network request

            uploadClient.post(this, "https://upload.example/upload_video",  params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        Log.e("SUCCESS", "" + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    throwable.printStackTrace();
                }

            });


        }

    }


    // this method submits the suggested post to the server
    private void performSuggestPost() {
        // Stays empty when there is neither an uploaded image nor a typed image URL, and the empty
        // string is then sent as the image.
        String imageUrl = "";

        String postText;
        String postUrl;

        // Holding the singleton's monitor while reading the flag and the URL keeps the two from
        // different moments out of one post.
        synchronized (EditWindowDataSet.getInstance()) {

            // Image source priority: a completed upload in the shared data first, then the typed
            // image URL field.
            if (EditWindowDataSet.getInstance().isImageHasBeenUploaded()) {
                imageUrl = EditWindowDataSet.getInstance().getUploadedImageURL();
            } else if (etPostImageurl.getText().length() > 0) {
                imageUrl = etPostImageurl.getText().toString();
            }

            postText = etPostText.getText().toString();
            postUrl = etPostUrl.getText().toString();


        }

        // Without a PostingAccount for the current id in the main activity's map, nothing is sent
        // and no message is shown. Otherwise the account's own id goes into the request.
        PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
        if (account == null) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("ea_suggest_post_text", postText);
        params.put("ea_suggest_post_url", postUrl);
        params.put("ea_suggest_post_image", imageUrl);
        params.put("account", account.id);


        ZenrorioRestClient.post("ea_suggest_post", params, new ZenrorioResponseHandler(this, ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Only the first message is read. When its level is success, a toast shows the
                    // server's text, the draft is cleared and the screen closes. Any other level,
                    // or a missing or malformed field, leaves the screen open.
                    JSONArray messages = response.getJSONArray("messages");
                    JSONObject message = (JSONObject) messages.get(0);

                    if (message.getString("level").equalsIgnoreCase("success")) {
                        Toast.makeText(SuggestPostActivity.this, message.getString("text"), Toast.LENGTH_SHORT).show();
                        // clearTempData must run before onBackPressed, because the override saves
                        // the draft again; with the fields already emptied it stores nothing.
                        clearTempData();
                        onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On a failed request the fields keep the draft, which is saved for a later try.
                saveTemporaryData();
            }
        });
    }


    // this method controls the uploading of the selected video to the server ,and also handles the UI and the Exceptions the SDK throws
    private void upload(String videoPath) {
        // Sends the raw video through ZenrorioRestClient with the main activity's user id and a
        // forced multipart content type.
        File f = new File(videoPath);
        RequestParams params = new RequestParams();
        params.put("userid", ReferenceHolder.mainActivity.userId);
        params.put("last_updated", "notset");
        params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
        params.setForceMultipartEntityContentType(true);

        // An unreadable file shows a toast and returns before the progress dialog is created or
        // any request is made.
        try {
            params.put("file", f);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to read the video file", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is kept in the shared ReferenceHolder.progressDialog slot, and each callback
        // below hides it.
        ReferenceHolder.progressDialog = new ProgressDialog(this);
        ReferenceHolder.progressDialog.setMessage("Please wait");
        ReferenceHolder.progressDialog.setCancelable(false);

        Log.e("here", "here" + f.exists() + " " + f);
        // The handler gets ReferenceHolder.mainActivity as its context, not this activity.
        ZenrorioRestClient.post("upload_video", params, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                ReferenceHolder.progressDialog.hide();
                Log.e("hereresponse", "hereresponse" + i + " " + jsonObject.toString());
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                ReferenceHolder.progressDialog.hide();
                Log.e("hereerror", "hereerror" + i + " " + jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Text written into etPostImageurl here is what performSuggestPost sends as the
                // image when no image upload is flagged in the shared data.
                ReferenceHolder.progressDialog.hide();
                Log.e("hereerror", "hereerror" + statusCode + " " + responseString);
                // A successful upload answers with the video's URL as plain text; an error body is
                // not a URL.
                if (statusCode >= 200 && statusCode < 300) etPostImageurl.setText(responseString);
            }

        });

    }

    /**
     * Writes each non-empty field under its draft key with commit, which writes synchronously. An
     * emptied field leaves any earlier stored value in place, so initViews brings back that older
     * text next time.
     */
    public void saveTemporaryData() {
        SharedPreferences prefs = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();


        if (!etPostText.getText().toString().equals("")) {
            editor.putString("temPostText", etPostText.getText().toString());
        }

        if (!etPostUrl.getText().toString().equals("")) {
            editor.putString("temPostUrl", etPostUrl.getText().toString());
        }
        if (!etPostImageurl.getText().toString().equals("")) {
            editor.putString("temPostImageurl", etPostImageurl.getText().toString());
        }

        editor.commit();
    }

    /**
     * Empties the three fields and removes the three draft keys. apply writes to disk in the
     * background, but the in-memory preferences already reflect the removals, so the log read
     * after it sees an empty value.
     */
    public void clearTempData() {
        etPostText.setText("");
        etPostUrl.setText("");
        etPostImageurl.setText("");

        Log.v("eeeeeee", "eeeeeee");
        SharedPreferences prefs = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Log.v("rrrrrr", "rrrrrr" + prefs.getString("temPostText", ""));


        editor.remove("temPostText");
        editor.remove("temPostUrl");
        editor.remove("temPostImageurl");

        editor.apply();

        Log.v("tttttt", "ttttttt" + prefs.getString("temPostText", ""));

    }

    @Override
    public void onBackPressed() {
        // System back, the toolbar arrow and a successful post all pass through here, so whatever
        // remains in the fields is saved before the screen closes.
        saveTemporaryData();
        super.onBackPressed();
    }
}
