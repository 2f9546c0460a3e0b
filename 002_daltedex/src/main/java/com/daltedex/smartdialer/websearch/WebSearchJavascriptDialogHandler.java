/*
 * Shows native AlertDialogs for JavaScript alert, confirm and prompt calls from a WebView and
 * settles the matching JsResult. At most one dialog and one pending result are held. Each new
 * request cancels the previous one first, so the page waiting on it is released. OK confirms the
 * result, passing the typed text for prompts. Cancel or any other dismissal cancels it. Each
 * result is nulled once settled, so it is answered only once.
 */
package com.daltedex.smartdialer.websearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

public class WebSearchJavascriptDialogHandler {
    /**
     * Builder context for every dialog; AlertDialog.show needs a context that can host windows,
     * such as an Activity.
     */
    Context mActivity;
    AlertDialog mDialog;
    JsResult mJsResult;

    public WebSearchJavascriptDialogHandler(Context activity) {
        mActivity = activity;
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The result is settled before the dialog closes, so the dismiss listener then finds nothing
     * left to cancel.
     */
    public void cancel() {
        if (mJsResult != null) {
            mJsResult.cancel();
            mJsResult = null;
        }

        dismissDialog();
    }

    public void onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Settles any earlier pending result before taking this one, because the WebView blocks on
        // each JsResult until it is answered.
        cancel();
        mJsResult = result;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The null check stops a result from being confirmed after cancel has already
                // settled it.
                if (mJsResult != null) {
                    mJsResult.confirm();
                    mJsResult = null;
                }
                dismissDialog();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check ignores dismissals of a dialog already replaced or closed
                // through dismissDialog, so an old dialog cannot cancel a newer pending result.
                if (dialog == mDialog) cancel();
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }

    public void onJsConfirm(WebView view, String url, String message, final JsResult result) {
        cancel();
        mJsResult = result;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mJsResult != null) {
                    mJsResult.confirm();
                    mJsResult = null;
                }
                dismissDialog();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels the result and closes the dialog in one step.
                cancel();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == mDialog) cancel();
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }

    public void onJsPrompt(WebView view, String url, String message, String defaultValue,
            final JsPromptResult result) {
        cancel();
        mJsResult = result;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);
        builder.setTitle("提示");
        builder.setMessage(message);
        // Built with the WebView's context; its text is read only when OK is pressed.
        final EditText et = new EditText(view.getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        // Puts the cursor at the start of the default text.
        et.setSelection(0);
        builder.setView(et);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast holds because this dialog's result was stored as a JsPromptResult, and
                // any newer request cancels this dialog before replacing mJsResult.
                if (mJsResult != null) {
                    ((JsPromptResult)mJsResult).confirm(et.getText().toString());
                    mJsResult = null;
                }
                dismissDialog();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == mDialog) cancel();
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }
}
