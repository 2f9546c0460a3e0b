/*
 * Shows the user's remaining free call minutes and how long they stay valid, plus two sections
 * whose action labels open a share dialog and a tasks page. The layout, views, strings and colors
 * are all looked up by resource name through ResourceIdUtil at runtime. The counts first come from
 * intent extras in onCreate. After either section action sets needsRefresh, the next onResume
 * queries VoipAIDL, and its callback stores the counts and posts to a main-thread Handler that
 * calls updateMinutesDisplay.
 */
package com.daltedex.touchlife.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.smartdialer.voip.aidl.IVoipRemainCallback;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.touchlife.utils.RewardDialogHelper;
import com.daltedex.utils.ShareUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.TypefaceHelper;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.debug.DebugLog;

public class C2CCenter extends Activity{
    private RelativeLayout  rootLayout;
    // Set when the user leaves for the invite or tasks page, so the minutes are queried again on return.
    private boolean needsRefresh = false;
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
		// The no-title feature has to be requested before setContentView, because Android throws
		// if a window feature is requested after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // The layout is resolved by name rather than by a compiled R constant. Inflating with a
        // null parent and attachToRoot false returns the RelativeLayout itself, which is then
        // installed as the content view.
        int layoutId = ResourceIdUtil.getResourceId(this, "daltedex_activity_tl_c2c_center", "layout");
        rootLayout = (RelativeLayout) (((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null, false));
        setContentView(rootLayout);
        // initViews must run before updateMinutesDisplay, since that method draws nothing while
        // permanentAccountText or temporaryAccountText is still null.
        initViews();
        // Both counts default to 0 when the extras are absent, so a missing effective_minutes
        // shows the no-expiry text rather than hiding the line.
        remainingMinutes = getIntent().getIntExtra("remain_minutes", 0);
        effectiveMinutes = getIntent().getIntExtra("effective_minutes", 0);
        updateMinutesDisplay();
    }
	
    /**
     * These counts are drawn by updateMinutesDisplay. They are written from the VoipAIDL callback
     * and read on the main thread, and the callback sets both before it sends the Handler message.
     */
    int remainingMinutes;
    int effectiveMinutes;
    @Override
    protected void onResume() {
    	super.onResume();
    	// The query only runs after a section action has set the flag, so the first onResume after
    	// onCreate shows the intent extras instead.
    	if (needsRefresh) {
			// The Handler is bound to the main looper so that updateMinutesDisplay touches the
			// views on the UI thread, even though the remote callback may arrive on a binder
			// thread.
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					updateMinutesDisplay();
				}
			};

			VoipAIDL.queryRemainMin(new IVoipRemainCallback.Stub() {

				@Override
				public void onRemainUpdate(int remianMinutes, int remainMinutesValidDays) throws RemoteException {
					DebugLog.error("voip aidl", "onQueryCompleted");
					// Message.obtain takes a Message from the shared pool. It carries no what or
					// data, because handleMessage only needs the signal and redraws from the
					// fields.
					Message msg = Message.obtain();
					remainingMinutes = remianMinutes;
					effectiveMinutes = remainMinutesValidDays;
					handler.sendMessage(msg);
				}
			});
			// The flag is cleared as soon as the query is issued, not when the answer arrives, so
			// resuming again before the callback fires does not start a second query.
			needsRefresh = false;
		} 
    }
    
    private TextView permanentAccountText;
    private TextView temporaryAccountText;
    
    /**
     * Finds every view by resource name and sets its labels, colors and click handling. The single
     * letters set on the icons and buttons are drawn with TypefaceHelper.touchlifeTypeface, so
     * what they show depends on that font.
     */
    private void initViews() {
        View titleBar = findViewById(ResourceIdUtil.getResourceId(this, "titlebar", "id"));
		titleBar.setBackgroundColor( getResources().getColor( ResourceIdUtil.getResourceId( this, "voip_color", "color" )) );
		
        TextView tvText = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id"));
        tvText.setText(ResourceIdUtil.getStringText(this, "personal_center_free_phone"));
        
        int backId = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
        int settingId = ResourceIdUtil.getResourceId(this, "titlebar_setting", "id");
        int permanentAccountId = ResourceIdUtil.getResourceId(this, "permanent_account", "id");
        int temporaryAccountId = ResourceIdUtil.getResourceId(this, "temporary_account", "id");
        int dialerIconId = ResourceIdUtil.getResourceId(this, "dialer_icon", "id");
        int instructionTitleIconId = ResourceIdUtil.getResourceId(this, "instruction_title", "id");
        
        int sectionOneIconId = ResourceIdUtil.getResourceId(this, "section_one_icon", "id");
        int sectionOneTitleId = ResourceIdUtil.getResourceId(this, "section_one_title", "id");
        int sectionOneActionId = ResourceIdUtil.getResourceId(this, "section_one_action", "id");
        int sectionOneTipOneId = ResourceIdUtil.getResourceId(this, "section_one_tip_one", "id");
        int sectionOneTipTwoId = ResourceIdUtil.getResourceId(this, "section_one_tip_two", "id");
        
        int sectionTwoIconId = ResourceIdUtil.getResourceId(this, "section_two_icon", "id");
        int sectionTwoTitleId = ResourceIdUtil.getResourceId(this, "section_two_title", "id");
        int sectionTwoActionId = ResourceIdUtil.getResourceId(this, "section_two_action", "id");
        int sectionTwoTipOneId = ResourceIdUtil.getResourceId(this, "section_two_tip_one", "id");
        int sectionTwoTipTwoId = ResourceIdUtil.getResourceId(this, "section_two_tip_two", "id");
        
        // btnBack is found through the activity while the other views are found through
        // rootLayout; both search the same tree because rootLayout is the content view.
        TextView btnBack = (TextView) findViewById(backId);
        btnBack.setTypeface(TypefaceHelper.touchlifeTypeface);
        btnBack.setText("F");
        btnBack.setOnClickListener(clickListener);
        
        // These two views are kept as fields because updateMinutesDisplay rewrites them whenever
        // new counts arrive.
        permanentAccountText = ( TextView ) rootLayout.findViewById( permanentAccountId );
        temporaryAccountText = ( TextView ) rootLayout.findViewById( temporaryAccountId );
        
        TextView dialerIcon = ( TextView ) rootLayout.findViewById( dialerIconId );
        dialerIcon.setText( "f" );
        dialerIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        
        TextView btnSetting = ( TextView ) rootLayout.findViewById( settingId );
        btnSetting.setText( "p" );
        btnSetting.setTypeface(TypefaceHelper.touchlifeTypeface);
        btnSetting.setOnClickListener(clickListener);
        
        TextView instructionTitle = (TextView) rootLayout.findViewById(instructionTitleIconId);
        instructionTitle.setText(ResourceIdUtil.getStringText(this, "personal_center_free_dialer_info"));
        
        TextView sectionOneIcon = ( TextView ) rootLayout.findViewById( sectionOneIconId );
        sectionOneIcon.setText( "v" );
        sectionOneIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        sectionOneIcon.setTextColor( getResources().getColor( ResourceIdUtil.getResourceId(this, "voip_color", "color") ) );
        
        TextView sectionOneTitle = ( TextView ) rootLayout.findViewById( sectionOneTitleId );
        sectionOneTitle.setText(ResourceIdUtil.getStringText(this, "personal_center_free_dialer_info_title1"));
        
        // Only the two action labels, the back button and the settings button get the shared click
        // listener; the titles, tips and icons stay static.
        TextView sectionOneAction = ( TextView ) rootLayout.findViewById( sectionOneActionId );
        sectionOneAction.setText(ResourceIdUtil.getStringText(this, "personal_center_invite"));
        sectionOneAction.setTextColor( getResources().getColor( ResourceIdUtil.getResourceId(this, "voip_color", "color") ) );
        sectionOneAction.setOnClickListener(clickListener);
        
        TextView sectionOneTipOne = ( TextView ) rootLayout.findViewById( sectionOneTipOneId );
        sectionOneTipOne.setText(ResourceIdUtil.getStringText(this, "personal_center_free_dialer_invite_tip1"));
        
        TextView sectionOneTipTwo = ( TextView ) rootLayout.findViewById( sectionOneTipTwoId );
        sectionOneTipTwo.setText(ResourceIdUtil.getStringText(this, "personal_center_free_dialer_invite_tip2"));
        
        TextView sectionTwoIcon = ( TextView ) rootLayout.findViewById( sectionTwoIconId );
        sectionTwoIcon.setText( "v" );
        sectionTwoIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        sectionTwoIcon.setTextColor( getResources().getColor( ResourceIdUtil.getResourceId(this, "voip_color", "color") ) );
        
        TextView sectionTwoTitle = ( TextView ) rootLayout.findViewById( sectionTwoTitleId );
        sectionTwoTitle.setText(ResourceIdUtil.getStringText(this, "personal_center_free_dialer_info_title2"));
        
        TextView sectionTwoAction = ( TextView ) rootLayout.findViewById( sectionTwoActionId );
        sectionTwoAction.setText(ResourceIdUtil.getStringText(this, "personal_center_view_tasks"));
        sectionTwoAction.setTextColor( getResources().getColor( ResourceIdUtil.getResourceId(this, "voip_color", "color") ) );
        sectionTwoAction.setOnClickListener(clickListener);
        
        TextView sectionTwoTipOne = ( TextView ) rootLayout.findViewById( sectionTwoTipOneId );
        sectionTwoTipOne.setText(ResourceIdUtil.getStringText(this, "personal_center_free_dialer_earn_tip1"));
        
        TextView sectionTwoTipTwo = ( TextView ) rootLayout.findViewById( sectionTwoTipTwoId );
        sectionTwoTipTwo.setText(ResourceIdUtil.getStringText(this, "personal_center_free_dialer_earn_tip2"));
    }
	
    /**
     * The listener is created when the activity is constructed, so it already exists when
     * initViews attaches it. It compares the clicked view's id with ids resolved by name each
     * time, and the if-chain order decides which branch wins; clicks from any other view do
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	int backId = ResourceIdUtil.getResourceId(C2CCenter.this, "titlebar_back", "id");
        	int settingId = ResourceIdUtil.getResourceId(C2CCenter.this, "titlebar_setting", "id");
        	int sectionOneActionId = ResourceIdUtil.getResourceId(C2CCenter.this, "section_one_action", "id");
        	int sectionTwoActionId = ResourceIdUtil.getResourceId(C2CCenter.this, "section_two_action", "id");
        	
            final int id = v.getId();
            if (id == backId) {
                onBackPressed();
			} else if (id == settingId) {
				// The VoIP center is reached by handing this action string to IntentUtil with
				// TYPE_BROADCAST, not by naming an activity class.
				Intent intent = new Intent(
						"com.daltedex.smartdialer.action.launchVoipCenter");
				
				IntentUtil.launchIntent(C2CCenter.this, intent, IntentUtil.TYPE_BROADCAST);
			} else if ( id == sectionTwoActionId ) {
                RewardDialogHelper.openProfitCenter( C2CCenter.this );
                // The tasks page and the share dialog each set the flag, so the next onResume
                // fetches fresh counts from VoipAIDL.
                needsRefresh = true;
            } else if ( id == sectionOneActionId ) {
    			ShareUtil.showShareDialog(C2CCenter.this);
            	needsRefresh = true;
            }

        }
    };

    /**
     * Shows the remaining minutes and the expiry info of the free minutes.
     */
    final void updateMinutesDisplay() {
    	// This guard covers calls made before initViews has bound the two text views.
    	if (permanentAccountText == null || temporaryAccountText == null) {
    		return;
    	}
        permanentAccountText.setText(String.valueOf(remainingMinutes));

        // Branches on effectiveMinutes. For 7, personal_center_free_dialer_expired is formatted
        // with 7 and shown; for 0, voip_c2c_no_expire_info is shown; for -1 or any negative value,
        // the line is set to GONE so it takes no space. remainingMinutes is always shown as a
        // plain number, so 30 becomes "30".
        if (effectiveMinutes > 0) {
            temporaryAccountText.setText(getString(ResourceIdUtil.getResourceId(this, "personal_center_free_dialer_expired", "string"), effectiveMinutes));
            temporaryAccountText.setVisibility(View.VISIBLE);
        } else if (effectiveMinutes == 0) {
            temporaryAccountText.setText(getString(ResourceIdUtil.getResourceId(this, "voip_c2c_no_expire_info", "string")));
            temporaryAccountText.setVisibility(View.VISIBLE);
        } else {
            temporaryAccountText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the same VoipAIDL query and main-thread redraw as onResume, but without checking or
     * clearing needsRefresh.
     */
    private void requestMinutes() {
        final Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateMinutesDisplay();
            }
        };
        // The callback writes both fields before sending, so the redraw never sees one new count
        // paired with one old count from the same reply.
        VoipAIDL.queryRemainMin(new IVoipRemainCallback.Stub() {
            @Override
            public void onRemainUpdate(int remianMinutes, int remainMinutesValidDays) throws RemoteException {
                DebugLog.error("voip aidl", "onQueryCompleted");
                Message msg = Message.obtain();
                remainingMinutes = remianMinutes;
                effectiveMinutes = remainMinutesValidDays;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Only delegates to the framework teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
