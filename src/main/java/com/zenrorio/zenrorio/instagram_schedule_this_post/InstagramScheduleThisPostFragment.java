/*
 * Shows one waiting Instagram post fetched from the server and hands its image to the Instagram
 * app, with the post text copied to the clipboard for pasting. A state machine drives the screen.
 * Each call to updateCurrentWindowState reads the state from shared preferences, moves it one step
 * along the chain and writes it back, so the state outlives the trip into Instagram. onResume
 * starts the chain, requestForInstagramPost fetches the text and image URL,
 * updateDisplayStateFromResponse fills the views and loads the bitmap, and the button saves the
 * bitmap to external storage and sends it. When the screen resumes after that share, onResume
 * clears the stored state and pops this fragment off the back stack.
 */
package com.zenrorio.zenrorio.instagram_schedule_this_post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.IgnoreRefreshQueuedPosts;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject;
import com.zenrorio.zenrorio.shared_resources.OpenedInstagramAppToShareAPost;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class InstagramScheduleThisPostFragment extends Fragment
{
    /**
     * StateVariableInitializer through TimeToCloseThisWindow form the linear chain that
     * updateCurrentWindowState walks one step per call. The two CouldNot constants are error
     * states that are only set directly and have no next step. StateVariableInitializer is also
     * the fallback for any unreadable stored value.
     */
    private enum CurrentStateOfThisWindow
    {
        StateVariableInitializer,
        WindowJustOpened,
        MakingRequestForInstagramPost,
        ResponseForInstagramPostReceived,
        ImageIsBeingLoaded,
        ImageLoadingComplete,
        SharedPostToInstagramApp,
        TimeToCloseThisWindow,
        CouldNotInterpretDataFromServer,
        CouldNotLoadImageFromGivenURL
    }

    //the state is persisted in shared preferences so that it survives leaving the app for instagram.
    //in onResume the window will be closed only if the state is clearly "TimeToCloseThisWindow"
    private CurrentStateOfThisWindow currentStateOfThisWindow = CurrentStateOfThisWindow.StateVariableInitializer;

    /**
     * Filled from the server response in onSuccess, even when the value is null and the response
     * is rejected.
     */
    private String textToBeLoaded = "";
    private String imageURLToBeLoaded = "";

    /**
     * Set only in onLoadingComplete and never persisted, so it is null until an image has loaded
     * in this fragment instance; the click handler refuses to share while it is null.
     */
    private Bitmap imageToBeShared = null;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public InstagramScheduleThisPostFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.instagram_schedule_this_post_layout , container , false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ProgressBar imageLoaderProgressBar = (ProgressBar) getView().findViewById(R.id.imageLoaderProgress);
        // The progress bar stays hidden until updateDisplayStateFromResponse starts the image
        // load.
        imageLoaderProgressBar.setVisibility(View.GONE);


        Button btn = (Button) getView().findViewById(R.id.btn);


        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // These checks read the persisted state, so they see what the load callbacks last
                // stored even if the field was changed elsewhere.
                if(getCurrentStateOfThisWindow() == CurrentStateOfThisWindow.CouldNotInterpretDataFromServer)
                {
                    ReferenceHolder.showToastLong("Sorry, could not share post. There is some problem");
                    return ;
                }
                else if(getCurrentStateOfThisWindow() == CurrentStateOfThisWindow.CouldNotLoadImageFromGivenURL)
                {
                    ReferenceHolder.showToastLong("Sorry, could not load image from URL");
                    return ;
                }
                else if(getCurrentStateOfThisWindow() == CurrentStateOfThisWindow.ImageIsBeingLoaded)
                {
                    ReferenceHolder.showToastLong("Please wait, The image is being loaded");
                    return ;
                }
                else if( getCurrentStateOfThisWindow() == CurrentStateOfThisWindow.ImageLoadingComplete)
                {

                }


                // The send intent below is limited to this package, so it is checked first;
                // starting an intent with no matching activity would throw
                // ActivityNotFoundException.
                boolean BooleanWhetherInstagramAppInstalled = appInstalledOrNot("com.instagram.android");
                if(BooleanWhetherInstagramAppInstalled)
                {

                    if(imageToBeShared == null)
                    {
                        ReferenceHolder.showToastLong("Sorry could not share");
                        return ;
                    }

                    boolean booleanWhetherSaveImageInACommonLocationSuccessful = saveImageInACommonLocation(imageToBeShared);

                    if(booleanWhetherSaveImageInACommonLocationSuccessful)
                    {

                        //tell drum up to keep its state while the user is in the instagram app,
                        //so that the flow is not broken after the post has been shared with instagram

                        signalZenroRioToRetainItsState();

                        String type = "image/*";
                        // This path must match the folder and file name that
                        // saveImageInACommonLocation writes, or the intent would point at a file
                        // that was never created.
                        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenrorio_shared_images/" + "shared_image.png";
                        createInstagramIntentDirectTrial(type, filename);


                        //the post text is put on the clipboard so the user can paste it in instagram
                        EditText postEditText = (EditText) getView().findViewById(R.id.postET);
                        // The text comes from the edit field, so any edits the user made to the
                        // loaded text are what reach the clipboard.
                        if(postEditText.getText().toString().isEmpty() == false)
                        {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText( "" , postEditText.getText().toString());
                            clipboard.setPrimaryClip(clip);
                        }


                        // From ImageLoadingComplete this moves the stored state to
                        // SharedPostToInstagramApp and commits it. When the user comes back from
                        // Instagram, onResume keeps that state and advances it to
                        // TimeToCloseThisWindow.
                        updateCurrentWindowState();
                    }
                    else
                    {
                        ReferenceHolder.showToastLong("Sorry could not share");
                    }
                }
                else
                {
                    ReferenceHolder.showToastLong("Instagram App may not be installed on your device, Please install it and try again.");
                }

            }
        });
    }




    @Override
    public void onResume()
    {
        super.onResume();

        // The main activity's floating button is hidden while this screen is shown.
        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);
        // Only the return from Instagram goes on from the stored state. Any other resume, such as
        // one after the screen was locked or after an error, starts the flow again.
        if(getCurrentStateOfThisWindow() != CurrentStateOfThisWindow.SharedPostToInstagramApp)
        {
            setCurrentStateOfThisWindow(CurrentStateOfThisWindow.StateVariableInitializer);
        }
        // Trace: a fresh resume goes from StateVariableInitializer to WindowJustOpened. A resume
        // after the share goes from SharedPostToInstagramApp to TimeToCloseThisWindow.
        updateCurrentWindowState();


        if(getCurrentStateOfThisWindow() == CurrentStateOfThisWindow.TimeToCloseThisWindow)
        {
            //this window has been reopened after the instagram sharing step,
            //so the stored state is cleared and the window is closed

            Context context = ReferenceHolder.appContext;
            SharedPreferences sharedPreferences = context.getSharedPreferences("InstagramScheduleThisPostFragment", Context.MODE_PRIVATE);


            SharedPreferences.Editor editorSharedPreferences = sharedPreferences.edit();
            // Clearing the whole preferences file removes windowState, so the next read falls back
            // to StateVariableInitializer and a later visit to this screen starts from the
            // beginning.
            editorSharedPreferences.clear();
            editorSharedPreferences.commit();



            // With one entry left, popping empties the back stack, so the main activity swaps the
            // back button for the navigation drawer icon first.
            if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
            {
                ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
            }
            ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();


            // Returning here keeps the closing screen from sending another request.
            return ;
        }
        else
        {
            // The post id comes from the static field on InstagramPostWaitingNotificationObject.
            requestForInstagramPost(InstagramPostWaitingNotificationObject.post_id_field);
        }

    }


    private void requestForInstagramPost(String instagramPostWaitingsPostIdField)
    {
        // Moves WindowJustOpened to MakingRequestForInstagramPost before the request goes out.
        updateCurrentWindowState();

        RequestParams requestParams = new RequestParams();

        requestParams.put("post_id", instagramPostWaitingsPostIdField);
        requestParams.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());

        ZenrorioRestClient.post( "get-instagram-post" , requestParams, new ZenrorioResponseHandler( getContext() , ReferenceHolder.PARTIAL_REFRESH)
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);

                // optString with a null fallback returns null when the key is missing, which is
                // what the presence test below relies on.
                String textFromServer = response.optString("text" , null);
                String imageURLFromServer = response.optString("image_url" , null);

                // Both keys must be present. If either is absent, the state jumps straight to an
                // error state that the next resume leaves.
                boolean requiredVariablesFullyExist = (textFromServer != null && imageURLFromServer != null);

                textToBeLoaded = textFromServer;
                imageURLToBeLoaded = imageURLFromServer;

                if(requiredVariablesFullyExist)
                {
                    // Moves MakingRequestForInstagramPost to ResponseForInstagramPostReceived.
                    // updateDisplayStateFromResponse then advances once more, so these two calls
                    // must stay in this order.
                    updateCurrentWindowState();
                    updateDisplayStateFromResponse();
                }
                else
                {
                    currentStateOfThisWindow = CurrentStateOfThisWindow.CouldNotInterpretDataFromServer;
                    setCurrentStateOfThisWindow(currentStateOfThisWindow);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // Only the base handler runs, so the stored state stays at
                // MakingRequestForInstagramPost and no image is loaded.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });


    }


    private void updateDisplayStateFromResponse()
    {
        // The user may have left the screen before the response arrived.
        if(getView() == null) return;
        final ImageView imageView = (ImageView) getView().findViewById(R.id.postIV);
        // postET is the edit field the click handler later copies from; it is read here through
        // its TextView supertype.
        final TextView textView = (TextView) getView().findViewById(R.id.postET);



        textView.setText(textToBeLoaded);


        // Moves ResponseForInstagramPostReceived to ImageIsBeingLoaded, so a button press during
        // the load gets the wait message.
        updateCurrentWindowState();

        final ProgressBar imageLoaderProgressBar = (ProgressBar) getView().findViewById(R.id.imageLoaderProgress);
        imageLoaderProgressBar.setVisibility(View.VISIBLE);



        // The callbacks arrive after this method returns, so the progress bar and state are
        // handled inside the listener and not after the call.
        ReferenceHolder.imageLoader.displayImage(imageURLToBeLoaded, imageView, null, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {
                // The state is set directly here instead of advanced, so later updates cannot move
                // it until the next resume starts the flow again.
                currentStateOfThisWindow = CurrentStateOfThisWindow.CouldNotLoadImageFromGivenURL;
                setCurrentStateOfThisWindow(currentStateOfThisWindow);

                imageLoaderProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {
                // Moves ImageIsBeingLoaded to ImageLoadingComplete, which lets the button go on to
                // share this bitmap.
                updateCurrentWindowState();
                imageToBeShared = bitmap;
                imageLoaderProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {
                // Cancelling leaves the state at ImageIsBeingLoaded, so the button keeps asking
                // the user to wait until the next resume resets the flow.
                imageLoaderProgressBar.setVisibility(View.GONE);
            }
        });


    }





    //advances the stored state to the next step of the sharing flow
    private void updateCurrentWindowState()
    {
        // The stored value, not the field, decides the step, so the field is refreshed from
        // preferences first. TimeToCloseThisWindow and the two error states match no branch and
        // are written back unchanged.
        currentStateOfThisWindow = getCurrentStateOfThisWindow();


        if(currentStateOfThisWindow == CurrentStateOfThisWindow.StateVariableInitializer)
        {
            currentStateOfThisWindow = CurrentStateOfThisWindow.WindowJustOpened;
        }
        else if(currentStateOfThisWindow == CurrentStateOfThisWindow.WindowJustOpened)
        {
            currentStateOfThisWindow = CurrentStateOfThisWindow.MakingRequestForInstagramPost;
        }
        else if(currentStateOfThisWindow == CurrentStateOfThisWindow.MakingRequestForInstagramPost)
        {
            currentStateOfThisWindow = CurrentStateOfThisWindow.ResponseForInstagramPostReceived;
        }
        else if(currentStateOfThisWindow == CurrentStateOfThisWindow.ResponseForInstagramPostReceived)
        {
            currentStateOfThisWindow = CurrentStateOfThisWindow.ImageIsBeingLoaded;
        }
        else if(currentStateOfThisWindow == CurrentStateOfThisWindow.ImageIsBeingLoaded)
        {
            currentStateOfThisWindow = CurrentStateOfThisWindow.ImageLoadingComplete;
        }
        else if(currentStateOfThisWindow == CurrentStateOfThisWindow.ImageLoadingComplete)
        {
            currentStateOfThisWindow = CurrentStateOfThisWindow.SharedPostToInstagramApp;
        }
        else if(currentStateOfThisWindow == CurrentStateOfThisWindow.SharedPostToInstagramApp)
        {
            currentStateOfThisWindow = CurrentStateOfThisWindow.TimeToCloseThisWindow;
        }


        // Every call persists the result, even when nothing changed.
        setCurrentStateOfThisWindow(currentStateOfThisWindow);

    }




    /**
     * Reads windowState from the private preferences file and also overwrites the field. A missing
     * key yields StateVariableInitializer.
     */
    private CurrentStateOfThisWindow getCurrentStateOfThisWindow()
    {
        Context context = ReferenceHolder.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("InstagramScheduleThisPostFragment", Context.MODE_PRIVATE);



        String resultFoundInSharedPreferences = sharedPreferences.getString("windowState", "StateVariableInitializer");



        currentStateOfThisWindow = stringToEnum(resultFoundInSharedPreferences);
        return currentStateOfThisWindow;



    }



    /**
     * Updates the field and the stored copy together. commit writes synchronously, so the state is
     * on disk before the method returns, for example before the user leaves for Instagram.
     */
    private void setCurrentStateOfThisWindow(CurrentStateOfThisWindow variableToBeStored)
    {
        currentStateOfThisWindow = variableToBeStored;


        Context context = ReferenceHolder.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("InstagramScheduleThisPostFragment", Context.MODE_PRIVATE);

        SharedPreferences.Editor editorSharedPreferences = sharedPreferences.edit();

        editorSharedPreferences.putString("windowState", enumToString(currentStateOfThisWindow));

        editorSharedPreferences.commit();


    }



    /**
     * Maps a stored string back to its state. Any string that matches no constant falls back to
     * StateVariableInitializer, which restarts the flow.
     */
    private CurrentStateOfThisWindow stringToEnum(String resultFoundInSharedPreferences)
    {

        if(resultFoundInSharedPreferences.equals("StateVariableInitializer"))
        {
            return CurrentStateOfThisWindow.StateVariableInitializer;
        }
        else if(resultFoundInSharedPreferences.equals("WindowJustOpened"))
        {
            return CurrentStateOfThisWindow.WindowJustOpened;
        }
        else if(resultFoundInSharedPreferences.equals("MakingRequestForInstagramPost"))
        {
            return CurrentStateOfThisWindow.MakingRequestForInstagramPost;
        }
        else if(resultFoundInSharedPreferences.equals("ResponseForInstagramPostReceived"))
        {
            return CurrentStateOfThisWindow.ResponseForInstagramPostReceived;
        }
        else if(resultFoundInSharedPreferences.equals("ImageIsBeingLoaded"))
        {
            return CurrentStateOfThisWindow.ImageIsBeingLoaded;
        }
        else if(resultFoundInSharedPreferences.equals("ImageLoadingComplete"))
        {
            return CurrentStateOfThisWindow.ImageLoadingComplete;
        }
        else if(resultFoundInSharedPreferences.equals("SharedPostToInstagramApp"))
        {
            return CurrentStateOfThisWindow.SharedPostToInstagramApp;
        }
        else if(resultFoundInSharedPreferences.equals("TimeToCloseThisWindow"))
        {
            return CurrentStateOfThisWindow.TimeToCloseThisWindow;
        }
        else if(resultFoundInSharedPreferences.equals("CouldNotInterpretDataFromServer"))
        {
            return CurrentStateOfThisWindow.CouldNotInterpretDataFromServer;
        }
        else if(resultFoundInSharedPreferences.equals("CouldNotLoadImageFromGivenURL"))
        {
            return CurrentStateOfThisWindow.CouldNotLoadImageFromGivenURL;
        }


        return CurrentStateOfThisWindow.StateVariableInitializer;




    }


    /**
     * Each string must match the one stringToEnum checks, or a stored state would read back as
     * StateVariableInitializer. A null argument also yields "StateVariableInitializer".
     */
    private String enumToString(CurrentStateOfThisWindow variableToBeStored)
    {
        if(variableToBeStored == CurrentStateOfThisWindow.StateVariableInitializer )
        {
            return "StateVariableInitializer";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.WindowJustOpened)
        {
            return "WindowJustOpened";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.MakingRequestForInstagramPost)
        {
            return "MakingRequestForInstagramPost";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.ResponseForInstagramPostReceived)
        {
            return "ResponseForInstagramPostReceived";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.ImageIsBeingLoaded)
        {
            return "ImageIsBeingLoaded";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.ImageLoadingComplete)
        {
            return "ImageLoadingComplete";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.SharedPostToInstagramApp)
        {
            return "SharedPostToInstagramApp";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.TimeToCloseThisWindow)
        {
            return "TimeToCloseThisWindow";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.CouldNotInterpretDataFromServer)
        {
            return "CouldNotInterpretDataFromServer";
        }
        else if(variableToBeStored == CurrentStateOfThisWindow.CouldNotLoadImageFromGivenURL)
        {
            return "CouldNotLoadImageFromGivenURL";
        }


        return "StateVariableInitializer";
    }






    /**
     * Despite the parameter name, this takes a package name. Any exception from the lookup,
     * including the one for an unknown package, counts as not installed.
     */
    private boolean appInstalledOrNot(String uri)
    {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e)
        {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Returns false when external storage is not mounted, when the folder cannot be made, or when
     * writing throws.
     */
    private boolean saveImageInACommonLocation(Bitmap bitmapIMG)
    {
        //saves the image as a png in a folder on external storage
        String extStorageState = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(extStorageState))
        {
            File storageDirectory = Environment.getExternalStorageDirectory();
            String storagePath = storageDirectory.getAbsolutePath();
            File myFolder = new File(storagePath + "/" + "zenrorio_shared_images");
            if(!myFolder.exists())
            {
                boolean success = myFolder.mkdirs();
                if(!success)
                {
                    //unable to make directory;
                    return false;
                }
            }

            File myFile = new File(myFolder, "shared_image.png");

            if(myFile.exists())
            {
                // Deleting first means each share overwrites the same single file, so only the
                // latest image is kept.
                myFile.delete();
            }

            try (FileOutputStream out = new FileOutputStream(myFile))
            {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmapIMG.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return true;
            } catch (Exception e)
            {
                return false;
            }
        }

        return false;
    }


    private void createInstagramIntentDirectTrial(String type, String mediaPath)
    {
        final String KEY_STRING_INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
        final String KEY_ACTION_SEND_STRING = "android.intent.action.SEND";
        final String KEY_EXTRA_STREAM_STRING = "android.intent.extra.STREAM";
        final String KEY_IMAGE_STRING = "image/*";
        // Create the new Intent using the 'Send' action.
        Uri uri = Uri.fromFile(new File(mediaPath));

        Intent share = new Intent(KEY_ACTION_SEND_STRING);

        // Add the URI to the Intent.
        share.putExtra(KEY_EXTRA_STREAM_STRING, uri);

        share.setType(KEY_IMAGE_STRING);

        // Send the Intent to the instagram app.
        share.setPackage(KEY_STRING_INSTAGRAM_PACKAGE_NAME);
        // startActivity leaves this app for Instagram. This fragment's onResume runs again when
        // the user comes back.
        startActivity(share);
    }




    /**
     * Sets two shared singleton flags, each inside a lock on its own instance, so that other code
     * reading them under the same lock sees the update.
     */
    private void signalZenroRioToRetainItsState()
    {
        synchronized(IgnoreRefreshQueuedPosts.getInstance())
        {
            IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(true);
        }

        synchronized (OpenedInstagramAppToShareAPost.getInstance())
        {
            OpenedInstagramAppToShareAPost.getInstance().setFlag(true);
        }
    }

}
