/*
 * A shortcut launches this activity with a "present_id" extra, and it forwards a click for that id
 * to PresentationManager. If PresentationManager is not working, it first broadcasts a START_WORK
 * action and tries the click again 3000 ms later. The activity finishes at once and never shows
 * its own UI.
 */
package com.daltedex.presentation.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.daltedex.presentation.sdk.PresentationManager;

public class ShortcutActionHandler extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String presentId = intent.getStringExtra("present_id");
        // When the extra is missing or empty, the activity only finishes.
        if (!TextUtils.isEmpty(presentId)){
            if (!PresentationManager.isWorking()) {
                Intent startWorkIntent = new Intent();
                startWorkIntent.setAction("com.daltedex.presentation.action.START_WORK");
                // Restricting the broadcast to this package keeps other apps from receiving
                // START_WORK.
                startWorkIntent.setPackage(getPackageName());
                sendBroadcast(startWorkIntent);
                Handler handler = new Handler();
                // The click is tried once, after 3 seconds. If work has still not started by then,
                // the click is dropped with no message.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PresentationManager.isWorking()) {
                            performClick(presentId);
                        }
                    }
                }, 3000);
            } else {
                performClick(presentId);
            }
        }
        // Runs on every path, including before the delayed click fires, so the Runnable outlives
        // the visible activity.
        finish();
    }

    private void performClick(String presentId) {
        // An id with no matching toast gets a short message and no click.
        if (!PresentationManager.isToastExists(presentId)){
            Toast.makeText(this, "No action, remove me!", Toast.LENGTH_SHORT).show();
            return;
        }
        PresentationManager.clicked(presentId);
    }

}
