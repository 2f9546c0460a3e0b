/*
 * Handles a shortcut launch by reading the present_id extra and triggering the matching
 * presentation click. When the presentation manager is not working, it first broadcasts a start
 * action to this package; in every case the activity then finishes at once.
 */
package com.daltedex.presentation.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.daltedex.presentation.sdk.PresentationManager;

public class ShortcutActionHandler extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		final String presentId = it.getStringExtra("present_id");
		if (!TextUtils.isEmpty(presentId)) {
			if (!PresentationManager.isWorking()) {
				// start the presentation service, then retry the click once it is running
				it = new Intent();
				it.setAction("com.daltedex.presentation.action.START_WORK");
				it.setPackage(getPackageName());
				sendBroadcast(it);
				Handler handler = new Handler();
				// This is a single retry after 3000 ms; if the manager is still not working then,
				// the click is dropped. The Handler uses the main looper, so the runnable still
				// runs after finish().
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
		// Runs whether or not an id was given, so the activity leaves the back stack right after
		// dispatching.
		this.finish();
	}

	private void performClick(String method) {
		// An id the manager does not know shows a short toast instead of a click.
		if(!PresentationManager.isToastExists(method)) {
			Toast.makeText(this, "No action, remove me!",Toast.LENGTH_SHORT).show();
			return;
		}
		PresentationManager.clicked(method);
	}
}
