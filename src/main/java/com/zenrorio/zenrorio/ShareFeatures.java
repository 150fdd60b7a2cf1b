/*
 * Builds a plain-text ACTION_SEND intent holding the text passed at construction and starts it
 * from the given activity through a chooser, so the user picks the receiving app each time.
 */
package com.zenrorio.zenrorio;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text through the system share sheet.
 */
public class ShareFeatures {
    private final String text;
    private final Activity activity;

    public ShareFeatures(String text, Activity activity) {
        this.text = text;
        this.activity = activity;
    }

    public void shareIt() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
