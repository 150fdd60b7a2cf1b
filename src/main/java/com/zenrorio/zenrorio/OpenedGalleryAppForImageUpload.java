package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;

//This is to check whether the app came to foreground from the background because the gallery
//app was opened to upload an image.
public class OpenedGalleryAppForImageUpload
{
    private static OpenedGalleryAppForImageUpload openedGalleryAppForImageUpload;

    //Flag that is true when the gallery app was opened to select photos for image upload.
    private static boolean openedTheGalleryAppToSelectPhotosForImageUpload;

    private OpenedGalleryAppForImageUpload(){}

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized OpenedGalleryAppForImageUpload getInstance()
    {
        if( openedGalleryAppForImageUpload == null )
            openedGalleryAppForImageUpload = new OpenedGalleryAppForImageUpload();

        return openedGalleryAppForImageUpload;
    }

    /**
     * Always reads from SharedPreferences, so the flag outlives the process while the gallery is
     * open. Returns false when nothing was stored.
     */
    public static boolean getFlag()
    {
        openedTheGalleryAppToSelectPhotosForImageUpload = getBooleanFromSP( "flag" );
        return openedTheGalleryAppToSelectPhotosForImageUpload;
    }

    public static void setFlag( boolean openedTheGalleryAppToSelectPhotosForImageUpload )
    {
        // The static field and the stored value are set together, so getFlag agrees with the last
        // setFlag.
        OpenedGalleryAppForImageUpload.openedTheGalleryAppToSelectPhotosForImageUpload = openedTheGalleryAppToSelectPhotosForImageUpload;
        saveBooleanInSP( "flag", openedTheGalleryAppToSelectPhotosForImageUpload );
    }

    public static boolean getBooleanFromSP( String key )
    {
        SharedPreferences sp = ReferenceHolder.appContext.getSharedPreferences("OpenedGalleryAppForImageUpload",
                Context.MODE_PRIVATE );
        return sp.getBoolean( key, false );
    }

    public static void saveBooleanInSP( String key, boolean value )
    {
        // Uses its own preferences file, so the shared "flag" key does not clash with the camera
        // and browser flags.
        SharedPreferences sp = ReferenceHolder.appContext.getSharedPreferences("OpenedGalleryAppForImageUpload",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean( key, value );
        editor.commit();
    }
}
