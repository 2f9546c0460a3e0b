/*
 * A compound input widget that inflates a named layout into itself, with a number-only text field
 * and a send image. The send image stays enabled only while the text is 1 to 30 characters long,
 * and every edit first calls the listener's onInputEdited. A tap on send goes to
 * SendClickListener, which, together with RedeemRequestThread and RedeemResultHandler, reads the
 * package-private fields below through its outer reference. A listener must be set with
 * setRewardSendListenner first, or a tap on send does nothing after the network check.
 */
package com.daltedex.touchlife.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.utils.ResourceIdUtil;

public class CompRewardInput extends LinearLayout {
	
	/**
	 * These fields are package-private so the send classes can reach them directly. initView sets
	 * the context, field and button once, and listener stays null until setRewardSendListenner is
	 * called.
	 */
	Context context;
	EditText inputField;
	ImageView sendButton;
	RewardSendListener listener;
	
	@SuppressLint("NewApi")
	public CompRewardInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CompRewardInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CompRewardInput(Context context) {
		super(context);
		initView(context);
	}
	
	public void setRewardSendListenner(RewardSendListener l) {
		listener = l;
	}
	
	private EditText getInputField() {
		return inputField;
	}
	
	public void setInputHint(int hint) {
		inputField.setHint(hint);
	}
	
	public void setInputHint(String hint) {
		inputField.setHint(hint);
	}
	
	private void initView(Context context) {
		this.context = context;
		// With attachToRoot true, inflate returns the root, which is this view itself, so the cast
		// to LinearLayout holds and the ids below are looked up among the inflated children.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				ResourceIdUtil.getResourceId(this.context, "comp_c2c_invite_input", "layout"), this, true);
		
		inputField = (EditText) view.findViewById(ResourceIdUtil.getResourceId(this.context, "invite", "id"));
		inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View inputHint) {
				if (listener != null) {
					if (inputField.isFocused()) {
						
					}
				}
			}
		});
		inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocusing) {
			}
		});
		// textWatcher comes from a field initializer, and field initializers run before the
		// constructor body calls initView, so it is already non-null here.
		inputField.addTextChangedListener(textWatcher);
		
		sendButton = (ImageView) view.findViewById(ResourceIdUtil.getResourceId(this.context, "send", "id"));
		// The field starts empty, so send stays disabled until afterTextChanged sees valid text.
		setSendEnabled(sendButton, false);
		sendButton.setOnClickListener(new SendClickListener(this));
	}

	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// This fires before every change, deletions included, so the listener hears of each
			// edit even while send stays disabled.
			if (listener == null) return;
			listener.onInputEdited();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String inputText = s.toString();
			setSendEnabled(sendButton, isValidText(inputText));
		}
	};
	
	private static void setSendEnabled(ImageView sendButton, boolean enabled) {
		sendButton.setEnabled(enabled);
	}
	
	/**
	 * Accepts 1 to 30 characters, so '' fails, '12345' passes, and a 31-digit entry fails and
	 * disables send.
	 */
	private static boolean isValidText(String input) {
		if (TextUtils.isEmpty(input)) return false;
		if (input.length() > 30) return false;
		return true;
	}
	
	/**
	 * SendClickListener calls onSendStarted before the request thread starts. RedeemResultHandler
	 * calls onSendResult with the server's result code or -1, and the text watcher calls
	 * onInputEdited.
	 */
	public interface RewardSendListener {
		public void onSendStarted();
		public void onSendFinished();
		public void onInputEdited();
		public void onSendResult(int result);
	}
}
