package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;

//This is to check whether the app came to foreground from the background because the camera
//app was opened to upload an image.
public class OpenedCameraAppForImageUpload
{
    private static OpenedCameraAppForImageUpload openedCameraAppForImageUpload;

    //Flag that is true when the camera app was opened to upload an image.
    private static boolean openedTheCameraAppForImageUpload;

    private OpenedCameraAppForImageUpload(){}

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized OpenedCameraAppForImageUpload getInstance()
    {
        if( openedCameraAppForImageUpload == null )
            openedCameraAppForImageUpload = new OpenedCameraAppForImageUpload();

        return openedCameraAppForImageUpload;
    }

    /**
     * Reads the stored value each time rather than the static field, so it survives the process
     * being killed while the camera app is in front. Returns false if never set.
     */
    public static boolean getFlag()
    {
        openedTheCameraAppForImageUpload = getBooleanFromSP( "flag" );
        return openedTheCameraAppForImageUpload;
    }

    public static void setFlag( boolean openedTheCameraAppForImageUpload )
    {
        OpenedCameraAppForImageUpload.openedTheCameraAppForImageUpload = openedTheCameraAppForImageUpload;
        saveBooleanInSP( "flag", openedTheCameraAppForImageUpload );
    }

    public static boolean getBooleanFromSP( String key )
    {
        // Each flag class uses its own preferences file under the same "flag" key, so the three
        // flags never overwrite one another. ReferenceHolder.appContext must already be set.
        SharedPreferences sp = ReferenceHolder.appContext.getSharedPreferences("OpenedCameraAppForImageUpload",
                Context.MODE_PRIVATE );
        return sp.getBoolean( key, false );
    }

    public static void saveBooleanInSP( String key, boolean value )
    {
        SharedPreferences sp = ReferenceHolder.appContext.getSharedPreferences("OpenedCameraAppForImageUpload",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean( key, value );
        editor.commit();
    }
}
