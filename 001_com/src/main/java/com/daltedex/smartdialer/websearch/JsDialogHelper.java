/*
 * Shows the native dialogs a WebView asks for on JavaScript alert, confirm and prompt, and answers
 * the held JsResult at most once. Only one dialog and one pending result exist at a time: each
 * show method first cancels whatever is still pending, then stores the new result and dialog. OK
 * confirms the result, while Cancel, the dismiss callback or a later show call cancels it.
 */
package com.daltedex.smartdialer.websearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

public final class JsDialogHelper
{
	Context context;       
	AlertDialog dialog;    
	/**
	 * Result still waiting for an answer; it is set to null as soon as it is confirmed or
	 * cancelled, so the other path then does nothing.
	 */
	JsResult pendingResult;
	
	public JsDialogHelper(Context context){
		this.context = context;
	}
	
	public void dismissDialog()
	{
		if (dialog != null) 
		{
			dialog.dismiss();
			dialog = null;
		}
	}
    
	public void cancelPending()
	{
		if (pendingResult != null){
			pendingResult.cancel();
			pendingResult = null;
		}
		dismissDialog();
	}
	
	public void showAlert(String message, final JsResult result)
	{
		// Cancelling first answers any earlier page dialog, so its script is not left waiting when
		// the new result replaces it.
		cancelPending();
		pendingResult = result;
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提示");
		b.setMessage(message);
		b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				if (pendingResult != null){
					pendingResult.confirm();
					pendingResult = null;
				}
				dismissDialog();
			}
		});
		b.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// The dismiss callback can arrive after a newer dialog has been shown; comparing
				// against the current dialog keeps an old dismissal from cancelling the new
				// result. After OK, pendingResult is already null, so this cancel does nothing.
				if (JsDialogHelper.this.dialog == null || JsDialogHelper.this.dialog == dialog) {
					cancelPending();
				}
			}
		});
		dialog = b.create();
		dialog.show();
	}

	public void showConfirm(String message, final JsResult result) {
		cancelPending();
		pendingResult = result;
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提示");
		b.setMessage(message);

		b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (pendingResult != null){
					pendingResult.confirm();
					pendingResult = null;
				}
				dismissDialog();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelPending();
			}
		});
		b.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (JsDialogHelper.this.dialog == null || JsDialogHelper.this.dialog == dialog) {
					cancelPending();
				}
			}
		});
		dialog = b.create();
		dialog.show();
	}
	
	public void showPrompt(final WebView view, String message, String defaultValue, final JsPromptResult result) {
		cancelPending();
		pendingResult = result;
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("提示");
		b.setMessage(message);

		// Single-line field filled with the page's default value, with the cursor placed at its
		// start.
		final EditText input = new EditText(view.getContext());
		input.setSingleLine();
		input.setText(defaultValue);
		input.setSelection(0);
		b.setView(input);
		b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The stored result was passed in as a JsPromptResult, so the cast holds; the
				// typed text becomes the prompt's return value.
				if (pendingResult != null){
					((JsPromptResult) pendingResult).confirm(input.getText().toString());
					pendingResult = null;
				}
				dismissDialog();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				cancelPending();
			}
		});
		b.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (JsDialogHelper.this.dialog == null || JsDialogHelper.this.dialog == dialog) {
					cancelPending();
				}
			}
		});
		dialog = b.create();
		dialog.show();
	}
}
