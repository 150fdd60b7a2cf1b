package com.zenrorio.zenrorio;

import android.view.View;

/**
 * Ids for views made in code, which never collide with the ids aapt gives.
 */
public class ViewIdGenerator {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
