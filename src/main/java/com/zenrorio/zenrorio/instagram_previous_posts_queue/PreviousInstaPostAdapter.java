/*
 * Shows past Instagram posts as cards and lets each one be shared again to the Instagram app.
 * Binding fills a holder with its post's text and with its image, which is loaded without caching.
 * A share tap first checks that Instagram is installed and takes the bitmap currently shown in the
 * card. It writes that bitmap as a PNG to a fixed external storage path and raises the flags that
 * tell the list screen to restore from the database instead of fetching again. It then copies any
 * post text to the clipboard and opens InstagramSharePreparationFragment with the file path; that
 * fragment performs the actual launch.
 */
package com.zenrorio.zenrorio.instagram_previous_posts_queue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.existing_content_streams_related.message_display_fragment_related.NoContentStreamMessageDisplayFragment;
import com.zenrorio.zenrorio.IgnoreRefreshPreviousInstaPosts;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.shared_resources.OpenedInstagramAppToShareAPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PreviousInstaPostAdapter extends RecyclerView.Adapter<PreviousInstaPostAdapter.PostViewHolder> {

    /**
     * Holds the list object passed to the constructor or to setPosts, so the owner's changes to
     * that list show up here. setPosts calls no notify method, so the caller must refresh the view
     * itself.
     */
    private ArrayList<PreviousInstagramPostObject> posts = new ArrayList<>();

    public PreviousInstaPostAdapter(ArrayList<PreviousInstagramPostObject> posts) {
        this.posts = posts;
    }

    public ArrayList<PreviousInstagramPostObject> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<PreviousInstagramPostObject> posts) {
        this.posts = posts;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.instagram_previous_post_layout, parent, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        // The holder keeps the bound post so that its click listener uses the post shown at that
        // moment; rebinding a reused holder replaces both.
        holder.post = posts.get(position);
        holder.loadDataIntoView();
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up its views once, through the nested card_view and llHolder containers, and is
     * rebound to another post whenever the RecyclerView reuses it.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        public PreviousInstagramPostObject post;
        public View viewOfListItem;

        public CardView card_view;
        public LinearLayout llHolder;
        public ImageView postIV;
        public TextView tvPostTitle;

        public TextView tvSeparator;
        public Button shareOnInstagramBtn;


        public PostViewHolder(View v) {
            super(v);

            viewOfListItem = v;

            card_view = v.findViewById(R.id.card_view);
            llHolder = card_view.findViewById(R.id.llHolder);
            postIV = llHolder.findViewById(R.id.postIV);
            tvPostTitle = llHolder.findViewById(R.id.tvPostTitle);

            tvSeparator = llHolder.findViewById(R.id.tvSeparator);
            shareOnInstagramBtn = llHolder.findViewById(R.id.shareOnInstagramBtn);

        }

        //  this returns the height of imageView which is needed since the imageViews from api are received in different sizes
        public int getNewHeightForImageView(Bitmap bitmap, int viewWidth) {
            // The result is viewWidth scaled by the bitmap's height over its width. Example: a
            // bitmap 400 wide and 200 high shown 1000 pixels wide gives a factor of 400/200 = 2.0
            // and a height of 1000 / 2.0 = 500. A bitmap with zero height uses factor 1 and
            // returns viewWidth.
            int originalWidth = bitmap.getHeight();
            int originalHeight = bitmap.getWidth();

            int newWidth = viewWidth;
            float multiplyingFactor = originalWidth == 0 ? 1 : originalHeight/(float)originalWidth;
            return (int)(newWidth / multiplyingFactor);
        }

        public void loadDataIntoView() {
            setImage();
            setText();
            setFooterButtonListeners();
        }

        public void setImage() {
            // An empty image_url skips the loader call, so postIV is left unchanged.
            if(!post.image_url.equals("")) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                // With no disk or memory cache and no scale type, each bind downloads the image
                // again and decodes it without scaling.
                builder.cacheOnDisk(false);
                builder.cacheInMemory(false);
                builder.imageScaleType(ImageScaleType.NONE);
                DisplayImageOptions options = builder.build();

                // The share button later reads the bitmap back out of postIV, so sharing works
                // only after this load has placed a drawable there.
                ReferenceHolder.imageLoader.displayImage(post.image_url, postIV, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        int newHeight = getNewHeightForImageView(loadedImage, postIV.getWidth());
                        postIV.getWidth();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }
        }

        public void setText() {
            // Setting an empty string explicitly clears text left over from the post that a reused
            // holder showed before.
            if(post.text.isEmpty()) {
                tvPostTitle.setText("");
            } else {
                tvPostTitle.setText(post.text);
            }
        }

        public void setFooterButtonListeners() {
            shareOnInstagramBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each guard below shows a long toast and stops. Nothing is written or opened
                    // unless Instagram is installed and the card holds a loaded bitmap.
                    boolean installed = appInstalledOrNot("com.instagram.android");
                    if (installed) {
                        Drawable drawable = postIV.getDrawable();
                        if(drawable == null) {
                            ReferenceHolder.showToastLong("Sorry, The image is either absent or not loaded still");
                            return;
                        }

                        // The shared image is the one decoded for display, not a fresh download
                        // from image_url.
                        Bitmap bitmapToShare = ((BitmapDrawable)drawable).getBitmap();
                        if(bitmapToShare == null) {
                            ReferenceHolder.showToastLong("Sorry, The image is either absent or not loaded still");
                            return;
                        }

                        boolean isSavingSuccessful = saveImageInACommonLocation(bitmapToShare);
                        if(isSavingSuccessful) {
                            // signal zenrorio to retain its activity state.
                            signalZenroRioToRetainItsState();
                            // Must name the same directory and file that
                            // saveImageInACommonLocation writes, because only this path string
                            // reaches the preparation fragment.
                            String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/zenrorio_shared_images/shared_image.png";

                            //code for copying text to clipboard if the post contains any text

                            if(!post.text.isEmpty()) {
                                // Only non-empty text replaces the clipboard contents; when the
                                // post has no text, whatever was already on the clipboard stays.
                                ClipboardManager clipboard = (ClipboardManager) ReferenceHolder.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", post.text.toString());
                                clipboard.setPrimaryClip(clip);
                            }
                            //end of code for copying text to clipboard if the post contains any text

                            redirectToPreparationFragment("image/*", fullPath);
                        } else {
                            ReferenceHolder.showToastLong("Sorry could not share");
                        }

                    } else {
                        ReferenceHolder.showToastLong("Instagram App may not be installed on your device, Please install it and try again.");
                    }
                }
            });
        }
    }

    private boolean saveImageInACommonLocation(Bitmap bitmap) {
        // Returns false when external storage is not mounted, when the directory cannot be
        // created, or when writing throws. It returns true only after the stream has been written
        // and flushed.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(path + "/zenrorio_shared_images");
            if(!dir.exists()) {
                boolean success = dir.mkdirs();
                if(!success) {
                    return false;
                }
            }

            File file = new File(dir, "shared_image.png");
            // Every share reuses this one file, so only the most recent image is kept. The delete
            // result is ignored; FileOutputStream truncates an existing file anyway.
            if(file.exists()) {
                boolean fileDeleted = file.delete();
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // PNG is lossless, so the quality value of 100 does not change the output.
                fos.flush();
                fos.close();
                return true;
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    private void createInstagramIntentDirectTrial(String type, String mediaPath) {

        Uri uri = Uri.fromFile(new File(mediaPath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.setType("image/*");
        share.setPackage("com.instagram.android");
        ReferenceHolder.mainActivity.startActivity(share);
    }

    private void tempFragmentReDirection() {
        NoContentStreamMessageDisplayFragment tbrFragment = new NoContentStreamMessageDisplayFragment();
        ReferenceHolder.mainActivity.showFragment(tbrFragment, true);
    }

    /**
     * getPackageInfo throws when no package with this name is installed, and the catch turns that
     * into false.
     */
    private boolean appInstalledOrNot(String uri) {
        boolean app_installed = false;
        try {
            PackageManager pm = ReferenceHolder.mainActivity.getPackageManager();
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Each flag is set while holding its singleton's monitor; PreviousInstaPostsFragment takes the
     * same lock when it reads and resets the block flag.
     */
    private void signalZenroRioToRetainItsState() {

        // now the fragments state has to be maintained, so the below set of steps take care of this
        synchronized (IgnoreRefreshPreviousInstaPosts.getInstance()) {
            IgnoreRefreshPreviousInstaPosts.getInstance().setBlockTheRefresh(true);
        }
        synchronized (OpenedInstagramAppToShareAPost.getInstance()) {
            OpenedInstagramAppToShareAPost.getInstance().setFlag(true);
        }
        // ends here
    }

    private void redirectToPreparationFragment(String type, String mediaPath) {
        // Clearing the preparation fragment's preferences resets its step counter to 0. Without
        // this, a leftover value of 1 would make its first onResume pop it immediately instead of
        // scheduling the Instagram launch.
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("InstagramSharePreparationFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();

        Bundle bundle = new Bundle();
        // These keys must match the names InstagramSharePreparationFragment reads; a missing or
        // empty value makes it skip the launch.
        bundle.putString("type", type);
        bundle.putString("mediaPath", mediaPath);

        InstagramSharePreparationFragment prepFragment = new InstagramSharePreparationFragment();
        prepFragment.setArguments(bundle);

        // The preparation fragment swaps this back button for the drawer icon again when it pops
        // the last back stack entry.
        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
        ReferenceHolder.mainActivity.showFragment(prepFragment, true);
    }
}
