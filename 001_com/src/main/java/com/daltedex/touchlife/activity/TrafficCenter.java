/*
 * Shows a data-balance screen with a back control and two action sections, one to earn and one to
 * use. onCreate inflates a layout looked up by name through ResourceIdUtil and fills the title
 * bar, the balance label, the section texts and the click handlers. The balance starts from the
 * intent extra "traffic". Tapping either action opens another page and sets pendingRefresh. The
 * next onResume then calls loadTraffic once, which parses the new balance on a worker thread into
 * trafficBytes and hands it to a main-looper Handler that writes it into trafficText.
 */
package com.daltedex.touchlife.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.element.CTLink;
import com.daltedex.touchlife.utils.RewardDialogHelper;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.TypefaceHelper;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class TrafficCenter extends Activity {
    /**
     * Root view inflated in onCreate and set as the content view; the section views are looked up
     * inside it, so it must be set before any of those lookups.
     */
    private RelativeLayout rootLayout;
    /**
     * Balance label; it is first filled from the intent extra and later rewritten by the handler
     * in loadTraffic.
     */
    TextView trafficText;
    /**
     * Last balance parsed by loadTraffic. The worker thread assigns it before sending the handler
     * message, and the handler then reads it on the main thread.
     */
    long trafficBytes;
    private final String dataUrl = "http://search.portal.example/page/mobiledata.html" ;
    private final String fallbackUrl = "http://search.portal.example/page/mobiledata.html";
    /**
     * Set only by the earn and use branches of the click listener and cleared by onResume, so the
     * balance reloads once after returning from one of those pages, not on every resume.
     */
    private boolean pendingRefresh = false;

    /**
     * One listener shared by the back, earn and use controls. The ids are looked up again by name
     * on every click, so they match the same named resources that onCreate wires up. A click on
     * any other view does nothing.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int backControlId = ResourceIdUtil.getResourceId(TrafficCenter.this, "titlebar_back", "id");
            int actionOneId = ResourceIdUtil.getResourceId(TrafficCenter.this, "section_one_action", "id");
            int actionTwoId = ResourceIdUtil.getResourceId(TrafficCenter.this, "section_two_action", "id");

            int viewId = v.getId();

            if (viewId == backControlId)  {
                // Delegates to the default back handling, which finishes this activity.
                onBackPressed();
            } else if (viewId == actionTwoId){
                // Builds a link to the URL from getServerUrl with the given extra strings and
                // passes it to the shared singleton's startService, with a null and an empty
                // string as the other arguments.
                CTLink link = new CTLink(getServerUrl(), "", "_v=3");
                TouchLife.getInstance().startService(TrafficCenter.this, null, link, "");
                // Set after the page starts so the onResume that follows the return triggers a
                // reload.
                TrafficCenter.this.pendingRefresh = true;
            } else if (viewId == actionOneId) {
                // Opens the earn page through the helper; the flag below makes the balance refresh
                // on return.
                RewardDialogHelper.openProfitCenter(TrafficCenter.this);
                TrafficCenter.this.pendingRefresh = true;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null parent and no attach, then cast, so the layout's root element must
        // be a RelativeLayout or the cast fails.
        rootLayout = (RelativeLayout)((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ResourceIdUtil.getResourceId(this, "daltedex_activity_tl_traffic_center", "layout"), null, false);
        setContentView(rootLayout);

        // The title bar and back control are found through the activity, which searches the
        // content view; that is the same tree that rootLayout searches later.
        View titleBar = findViewById(ResourceIdUtil.getResourceId(this, "titlebar", "id"));
        titleBar.setBackgroundColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));
        TextView appTitle = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id"));
        appTitle.setText(ResourceIdUtil.getStringText(this, "personal_center_traffic_wallet"));

        // Every id is resolved from its resource name at run time rather than from generated
        // constants.
        int backControlId = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
        int accountId     = ResourceIdUtil.getResourceId(this, "account", "id");
        int trafficIconId = ResourceIdUtil.getResourceId(this, "traffic_icon", "id");

        int instructionTitleId = ResourceIdUtil.getResourceId(this, "instruction_title", "id");

        int actionOneIconId      = ResourceIdUtil.getResourceId(this, "section_one_icon", "id");
        int actionOneTitleId     = ResourceIdUtil.getResourceId(this, "section_one_title", "id");
        int actionOneBtnId = ResourceIdUtil.getResourceId(this, "section_one_action", "id");
        int actionOneTipOneId    = ResourceIdUtil.getResourceId(this, "section_one_tip_one", "id");
        int actionOneTipTwoId    = ResourceIdUtil.getResourceId(this, "section_one_tip_two", "id");

        int actionTwoIconId      = ResourceIdUtil.getResourceId(this, "section_two_icon", "id");
        int actionTwoTitleId     = ResourceIdUtil.getResourceId(this, "section_two_title", "id");
        int actionTwoBtnId = ResourceIdUtil.getResourceId(this, "section_two_action", "id");
        int actionTwoTipOneId    = ResourceIdUtil.getResourceId(this, "section_two_tip_one", "id");
        int actionTwoTipTwoId    = ResourceIdUtil.getResourceId(this, "section_two_tip_two_container", "id");

        TextView backControl = (TextView) findViewById(backControlId);
        // The back control is a TextView showing a one-character glyph drawn with the shared
        // custom typeface.
        backControl.setTypeface(TypefaceHelper.touchlifeTypeface);
        backControl.setText("F");
        backControl.setOnClickListener(actionClickListener);

        trafficText = (TextView) rootLayout.findViewById(accountId);
        // getLongExtra returns 0 when the intent has no "traffic" extra. The value is shown as a
        // plain number with no unit formatting, so 1048576 displays as "1048576".
        long byteNum = getIntent().getLongExtra("traffic", 0);
        trafficText.setText(String.valueOf(byteNum));

        ((TextView) rootLayout.findViewById(instructionTitleId)).setText(ResourceIdUtil.getResourceId(this, "personal_center_data_info", "string"));

        // The texts below pass an int resource id, so TextView.setText(int) loads that string
        // resource. The title instead passes text already fetched with getStringText.
        TextView trafficIcon = (TextView) rootLayout.findViewById(trafficIconId);
        trafficIcon.setText("h");
        trafficIcon.setTypeface(TypefaceHelper.touchlifeTypeface);

        TextView sectionOnIcon = (TextView) rootLayout.findViewById(actionOneIconId);
        sectionOnIcon.setText("v");
        sectionOnIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        // The icons and buttons reuse the title bar's traffic_color so the screen keeps one accent
        // color.
        sectionOnIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));

        TextView sectionOnTitle = (TextView) rootLayout.findViewById(actionOneTitleId);
        sectionOnTitle.setText(ResourceIdUtil.getResourceId(this, "personal_center_data_info_title1", "string"));

        TextView sectionOneBtn = (TextView) rootLayout.findViewById(actionOneBtnId);
        sectionOneBtn.setText(ResourceIdUtil.getResourceId(this, "personal_center_earn", "string"));
        sectionOneBtn.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));
        // The earn button shares the listener, which tells it apart by its view id.
        sectionOneBtn.setOnClickListener(actionClickListener);

        TextView sectionOneTipOne   = (TextView) rootLayout.findViewById(actionOneTipOneId);
        sectionOneTipOne.setText(ResourceIdUtil.getResourceId(this,"personal_center_data_earn_tip1", "string"));

        TextView sectionOneTipTwo   = (TextView) rootLayout.findViewById(actionOneTipTwoId);
        sectionOneTipTwo.setText(ResourceIdUtil.getResourceId(this,"personal_center_data_earn_tip2", "string"));

        TextView sectionTwoIcon = (TextView) rootLayout.findViewById(actionTwoIconId);
        sectionTwoIcon.setText("v");
        sectionTwoIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        sectionTwoIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));

        TextView sectionTwoTitle = (TextView) rootLayout.findViewById(actionTwoTitleId);
        sectionTwoTitle.setText(ResourceIdUtil.getResourceId(this, "personal_center_data_info_title2", "string"));

        TextView sectionTwoBtn = (TextView) rootLayout.findViewById(actionTwoBtnId);
        sectionTwoBtn.setText(ResourceIdUtil.getResourceId(this, "personal_center_use", "string"));
        sectionTwoBtn.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));
        sectionTwoBtn.setOnClickListener(actionClickListener);

        TextView sectionTwoTipOne   = (TextView) rootLayout.findViewById(actionTwoTipOneId);
        sectionTwoTipOne.setText(ResourceIdUtil.getResourceId(this, "personal_center_data_use_tip1", "string"));

        View sectionTwoTipTwo = rootLayout.findViewById(actionTwoTipTwoId);
        // GONE removes the second tip of the use section from layout as well as from sight, so it
        // takes no space.
        sectionTwoTipTwo.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Logged before super.onResume, so the log line also appears on the first resume after
        // onCreate.
        DebugLog.debugClass(TrafficCenter.class, "onresume");
        super.onResume();

        // reload the balance after returning from an earn or use page
        if (pendingRefresh) {
            // loadTraffic returns at once because the fetch runs on its own thread, and the flag
            // is cleared right away. A failed fetch is therefore not retried on a later resume.
            loadTraffic();
            pendingRefresh = false;
        }
    }

    /**
     * Static helper that reads the boolean preference ENABLE_DEBUG_SERVER to choose the URL that
     * the use action opens.
     */
    private static String getServerUrl() {
        if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER"))
            return "http://search.portal.example/page/mobiledata.html";
        else
            return "http://search.portal.example/page/mobiledata.html";
    }

    /**
     * Repeats the view setup done in onCreate. It needs rootLayout to be already inflated and set
     * as the content view, or the lookups on it fail with a NullPointerException.
     */
    private void initViews(){
        View titleBar = findViewById(ResourceIdUtil.getResourceId(this, "titlebar", "id"));
        titleBar.setBackgroundColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));
        TextView appTitle = (TextView) findViewById(ResourceIdUtil.getResourceId(this, "titlebar_text", "id"));
        appTitle.setText(ResourceIdUtil.getStringText(this, "personal_center_traffic_wallet"));

        int backControlId = ResourceIdUtil.getResourceId(this, "titlebar_back", "id");
        int accountId     = ResourceIdUtil.getResourceId(this, "account", "id");
        int trafficIconId = ResourceIdUtil.getResourceId(this, "traffic_icon", "id");

        int instructionTitleId = ResourceIdUtil.getResourceId(this, "instruction_title", "id");

        int actionOneIconId      = ResourceIdUtil.getResourceId(this, "section_one_icon", "id");
        int actionOneTitleId     = ResourceIdUtil.getResourceId(this, "section_one_title", "id");
        int actionOneBtnId = ResourceIdUtil.getResourceId(this, "section_one_action", "id");
        int actionOneTipOneId    = ResourceIdUtil.getResourceId(this, "section_one_tip_one", "id");
        int actionOneTipTwoId    = ResourceIdUtil.getResourceId(this, "section_one_tip_two", "id");

        int actionTwoIconId      = ResourceIdUtil.getResourceId(this, "section_two_icon", "id");
        int actionTwoTitleId     = ResourceIdUtil.getResourceId(this, "section_two_title", "id");
        int actionTwoBtnId = ResourceIdUtil.getResourceId(this, "section_two_action", "id");
        int actionTwoTipOneId    = ResourceIdUtil.getResourceId(this, "section_two_tip_one", "id");
        int actionTwoTipTwoId    = ResourceIdUtil.getResourceId(this, "section_two_tip_two_container", "id");

        TextView backControl = (TextView) findViewById(backControlId);
        backControl.setTypeface(TypefaceHelper.touchlifeTypeface);
        backControl.setText("F");
        backControl.setOnClickListener(actionClickListener);

        trafficText = (TextView) rootLayout.findViewById(accountId);
        // This resets the label to the intent extra, replacing any balance that loadTraffic wrote
        // earlier.
        long byteNum = getIntent().getLongExtra("traffic", 0);
        trafficText.setText(String.valueOf(byteNum));

        ((TextView) rootLayout.findViewById(instructionTitleId)).setText(ResourceIdUtil.getResourceId(this, "personal_center_data_info", "string"));

        TextView trafficIcon = (TextView) rootLayout.findViewById(trafficIconId);
        trafficIcon.setText("h");
        trafficIcon.setTypeface(TypefaceHelper.touchlifeTypeface);

        TextView sectionOnIcon = (TextView) rootLayout.findViewById(actionOneIconId);
        sectionOnIcon.setText("v");
        sectionOnIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        sectionOnIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));

        TextView sectionOnTitle = (TextView) rootLayout.findViewById(actionOneTitleId);
        sectionOnTitle.setText(ResourceIdUtil.getResourceId(this, "personal_center_data_info_title1", "string"));

        TextView sectionOneBtn = (TextView) rootLayout.findViewById(actionOneBtnId);
        sectionOneBtn.setText(ResourceIdUtil.getResourceId(this, "personal_center_earn", "string"));
        sectionOneBtn.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));
        sectionOneBtn.setOnClickListener(actionClickListener);

        TextView sectionOneTipOne   = (TextView) rootLayout.findViewById(actionOneTipOneId);
        sectionOneTipOne.setText(ResourceIdUtil.getResourceId(this,"personal_center_data_earn_tip1", "string"));

        TextView sectionOneTipTwo   = (TextView) rootLayout.findViewById(actionOneTipTwoId);
        sectionOneTipTwo.setText(ResourceIdUtil.getResourceId(this,"personal_center_data_earn_tip2", "string"));

        TextView sectionTwoIcon = (TextView) rootLayout.findViewById(actionTwoIconId);
        sectionTwoIcon.setText("v");
        sectionTwoIcon.setTypeface(TypefaceHelper.touchlifeTypeface);
        sectionTwoIcon.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));

        TextView sectionTwoTitle = (TextView) rootLayout.findViewById(actionTwoTitleId);
        sectionTwoTitle.setText(ResourceIdUtil.getResourceId(this, "personal_center_data_info_title2", "string"));

        TextView sectionTwoBtn = (TextView) rootLayout.findViewById(actionTwoBtnId);
        sectionTwoBtn.setText(ResourceIdUtil.getResourceId(this, "personal_center_use", "string"));
        sectionTwoBtn.setTextColor(getResources().getColor(ResourceIdUtil.getResourceId(this, "traffic_color", "color")));
        sectionTwoBtn.setOnClickListener(actionClickListener);

        TextView sectionTwoTipOne   = (TextView) rootLayout.findViewById(actionTwoTipOneId);
        sectionTwoTipOne.setText(ResourceIdUtil.getResourceId(this, "personal_center_data_use_tip1", "string"));

        View sectionTwoTipTwo = rootLayout.findViewById(actionTwoTipTwoId);
        sectionTwoTipTwo.setVisibility(View.GONE);
    }

    private void loadTraffic() {
        // fetch the balance in the background and show it on the main thread
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message carries no data. It only signals that trafficBytes has been
                // assigned, and the label is set from that field.
                trafficText.setText(String.valueOf(trafficBytes));
            }
        };
        new Thread() {
            public void run() {
                // Runs on the worker thread. On a null response it logs and returns without
                // sending a message, so the label keeps its old value.
                String response = RewardDialogHelper.fetchAccountInfo();
                if (response == null) {
                    Log.e("TrafficCenter", "response null");
                    return;
                }

                try {
                    // The expected shape is {"result":{"bytes":N}}; for example,
                    // {"result":{"bytes":2048}} sets trafficBytes to 2048 and the label to "2048".
                    // optJSONObject returns null when "result" is absent, and getLong then fails.
                    JSONObject json = new JSONObject(response);
                    JSONObject result = json.optJSONObject("result");
                    trafficBytes = result.getLong("bytes");
                    // Sent only after the field is assigned, so the handler never reads a value
                    // from before this parse.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // Malformed JSON, a missing "result" or "bytes", or a non-numeric value all
                    // end here. The failure is printed, no message is sent and the label is left
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; nothing is released here.
        super.onDestroy();
    }
}
