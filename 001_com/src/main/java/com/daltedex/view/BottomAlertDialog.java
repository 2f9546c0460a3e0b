/*
 * Shows an AlertDialog pinned to the bottom of its window, with a title, a message, a custom-view
 * slot and one cancel button, all taken from a layout looked up by name at runtime. onCreate
 * installs that layout and bindViews finds the views by their id names in the context's package.
 * Until then the view fields are null, and setTitle, setMessage, addCustomView and setButton do
 * nothing. Those calls therefore only take effect once the dialog has been created, for example by
 * show().
 */
package com.daltedex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class BottomAlertDialog extends AlertDialog {
    TextView titleView;
    TextView messageView;
    FrameLayout customContainer;
    Button cancelButton;
    DialogInterface.OnClickListener buttonListener;

    Context context;
    Window window;

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Notifies the listener from setButton, if any, and always reports which = 0.
            if (v == cancelButton) {
                cancel();
                if (buttonListener != null) {
                    buttonListener.onClick(BottomAlertDialog.this, 0);
                }
            }
        }
    };

    public BottomAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = this.getWindow();
        // Names are resolved against the context's package, and getIdentifier returns 0 when a
        // layout or id name is not found there.
        int id = context.getResources().getIdentifier("daltedex_dialog_bottom_alert", "layout", context.getPackageName());
        window.setContentView(id);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // This must follow setContentView, because findViewById searches the content that was just
        // installed.
        bindViews();
    }

    private void bindViews() {
        int titleID = context.getResources().getIdentifier("title", "id", context.getPackageName());
        int messageID = context.getResources().getIdentifier("message", "id", context.getPackageName());
        int customViewID = context.getResources().getIdentifier("customlayout", "id", context.getPackageName());
        int cancelID = context.getResources().getIdentifier("cancel", "id", context.getPackageName());
        titleView = (TextView) window.findViewById(titleID);
        messageView = (TextView) window.findViewById(messageID);
        customContainer = (FrameLayout) window.findViewById(customViewID);
        cancelButton = (Button) window.findViewById(cancelID);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * It overrides Dialog.setTitle without calling super, so the text goes to the layout's title
     * view and not to the window title.
     */
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * It adds rather than replaces, so repeated calls stack views inside the container.
     */
    public void addCustomView(View view) {
        if (customContainer != null) {
            customContainer.addView(view);
            customContainer.setVisibility(View.VISIBLE);
        }
    }

    /** The 002 callers' name for addCustomView. */
    public void setCustomView(View view) {
        addCustomView(view);
    }

    /**
     * Only the single cancel button exists, and a tap on it calls cancel() and then this listener.
     */
    public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setText(text);
            buttonListener = listener;
        }
    }

}
