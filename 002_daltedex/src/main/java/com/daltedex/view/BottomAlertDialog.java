/*
 * Shows a dialog pinned to the bottom of the screen, with a title, a message, an optional custom
 * view and a single button. Each setter stores its value in a field and pushes it to the widget
 * only if that widget already exists. setupView, run from onCreate, replays every stored value, so
 * setters work before or after the dialog is first shown. Pressing the button cancels the dialog
 * and then calls the listener given to setButton.
 */
package com.daltedex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BottomAlertDialog extends AlertDialog {

    TextView mMessage;
    FrameLayout mCustom;
    Button mButton;
    DialogInterface.OnClickListener mButtonClickListener;
    /**
     * The dialog is cancelled before the listener runs, and the listener always receives 0 as its
     * button index.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == mButton) {
                cancel();
                if(mButtonClickListener != null) {
                    mButtonClickListener.onClick(BottomAlertDialog.this, 0);
                }
            }
        }
    };
    TextView mTitle;
    Context mContext;
    Window mWindow;
    CharSequence mTitleText;
    CharSequence mMessageText;
    View mCustomView;
    CharSequence mButtonText;

    public BottomAlertDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = getWindow();
        // The layout is found by resource name at runtime, so renaming the layout file breaks this
        // lookup rather than the build.
        int resId = mContext.getResources().getIdentifier("daltedex_dialog_bottom_alert", "layout", mContext.getPackageName());
        mWindow.setContentView(resId);
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = mWindow .getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        setupView();
    }

    private void setupView() {
        // The ids are resolved by name and looked up in the window, so this must run after
        // setContentView in onCreate.
        int titleId = mContext.getResources().getIdentifier("title", "id", mContext.getPackageName());
        int messageId = mContext.getResources().getIdentifier("message", "id", mContext.getPackageName());
        int customLayoutId = mContext.getResources().getIdentifier("customlayout", "id", mContext.getPackageName());
        int buttonId = mContext.getResources().getIdentifier("cancel", "id", mContext.getPackageName());
        mTitle = (TextView)mWindow.findViewById(titleId);
        mMessage = (TextView) mWindow.findViewById(messageId);
        mCustom = (FrameLayout)mWindow.findViewById(customLayoutId);
        mButton = (Button)mWindow.findViewById(buttonId);
        mButton.setOnClickListener(mClickListener);
        // These values were stored by setters called before onCreate, when the widgets did not
        // exist yet.
        if(mTitleText != null) {
            setTitle(mTitleText);
        }
        if(mMessageText != null) {
            setMessage(mMessageText);
        }
        if(mCustomView != null) {
            setCustomView(mCustomView);
        }
        if(mButtonText != null) {
            mButton.setText(mButtonText);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleText = title;
        if(mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setMessage(CharSequence msg) {
        mMessageText = msg;
        if(mMessage != null) {
            mMessage.setText(msg);
            // A message or custom view is made visible explicitly whenever one is set.
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setCustomView(View view) {
        mCustomView = view;
        if(mCustom != null) {
            // The view is added without removing earlier children, so each call that reaches this
            // line adds another child to the container.
            mCustom.addView(view);
            mCustom.setVisibility(View.VISIBLE);
        }
    }

    public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The text and listener are both kept in fields; mClickListener reads the listener when
        // the button is pressed.
        mButtonText = text;
        mButtonClickListener = listener;
        if(mButton != null) {
            mButton.setText(text);
        }
    }

}
