/*
 * Bridge whose annotated methods a WebView page can call from JavaScript. A picked GIF URL is
 * stored in the shared EditWindowDataSet while holding its lock. Then, on the UI thread, the top
 * fragment is popped, and the drawer icon comes back when one back-stack entry remains.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zenrorio.zenrorio.schedule_edit_create_post_related.EditWindowDataSet;

public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    @JavascriptInterface
    public void setClickedGIFUrl(final String url)
    {

        synchronized (EditWindowDataSet.getInstance()) {
            // Null URLs and URLs of five characters or fewer are not stored, but the fragment is
            // still popped.
            if (url != null && url.length() > 5) {
                EditWindowDataSet.getInstance().setGifHasBeenUploaded(true);
                EditWindowDataSet.getInstance().setUploadedGIFURL(url);

            }
        }


        // JavascriptInterface calls arrive off the main thread, so fragment work is posted to the
        // UI thread.
        ReferenceHolder.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
                if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
            }
        });


    }
}
