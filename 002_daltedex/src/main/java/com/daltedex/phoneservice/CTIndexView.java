/*
 * Builds a service index screen: a search bar, a four-item top grid and a twelve-item category
 * grid, with overlays asking the user to allow network access or grant permissions. init resolves
 * icon ids by name and fills the permission list; loadUI must then be called to inflate the layout
 * and wire the clicks, and onResume only refreshes the permission overlay, so it relies on loadUI
 * having run. Tapping a category stores its name as JSON under the navigate_info preference and
 * opens TouchLifePageActivity on the navigate page URL.
 */
package com.daltedex.phoneservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.IntentUtil;
import com.daltedex.xstil.PermissionUtil;
import com.daltedex.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CTIndexView extends RelativeLayout {
    private Context mContext;
    /**
     * Drawable ids resolved from topFourIconsName in init; index i pairs with topFourNames[i], so
     * these three arrays must keep the same length, four.
     */
    private List<Integer> topFourIcons = new ArrayList<Integer>();
    private String[] topFourNames = { "银行", "酒店", "机票预订", "公共服务" };
    /**
     * Ids resolved from otherIconsName and paired by index with names; both hold twelve entries,
     * and loadUI reads names[i] for every icon, so an icon without a matching name throws
     * ArrayIndexOutOfBoundsException.
     */
    private List<Integer> icons = new ArrayList<Integer>();
    private String[] names = { "打车", "代驾", "租车", "证券", "投资理财", "保险", "电商客服", "游戏客服",
            "报警救援", "举报热线", "公益慈善", "售后服务" };

    String[] topFourIconsName = new String[] {
            "daltedex_indexview_icon_yinhang", "daltedex_indexview_icon_jiudian",
            "daltedex_indexview_icon_hangkonggongsi",
            "daltedex_indexview_icon_gonggongfuwu" };
    String[] otherIconsName = new String[] { "daltedex_indexview_icon_dache",
            "daltedex_indexview_icon_daijia", "daltedex_indexview_icon_zuche",
            "daltedex_indexview_icon_zhengquan",
            "daltedex_indexview_icon_touzilicai",
            "daltedex_indexview_icon_baoxian",
            "daltedex_indexview_icon_dianshang",
            "daltedex_indexview_icon_youxikefu",
            "daltedex_indexview_icon_baojingjiuyuan",
            "daltedex_indexview_icon_jubaorexian",
            "daltedex_indexview_icon_gongyicishan",
            "daltedex_indexview_icon_pinpaishouhou" };
    /**
     * Permissions the overlay checks, filled in init with the contacts, SMS and location entries.
     */
    private List<String> permissionList = new ArrayList<String>();
    private View netLayout;
    private View permissionLayout;
    private boolean lastPermissionCheckRes = true;

    public CTIndexView(Context context) {
        super(context);
        // getContext() returns the context handed to super, so mContext is that same context.
        mContext = getContext();
        init();
    }

    public CTIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = getContext();
        init();
    }

    private void init() {
        for (int i = 0; i < topFourIconsName.length; i++) {
            topFourIcons.add(ResUtil.getDrawableId(mContext, topFourIconsName[i]));
        }

        for (int i = 0; i < otherIconsName.length; i++) {
            icons.add(ResUtil.getDrawableId(mContext, otherIconsName[i]));
        }

        permissionList.add(Manifest.permission.READ_CONTACTS);
        permissionList.add(Manifest.permission.READ_SMS);
        permissionList.add(Manifest.permission.RECEIVE_SMS);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void loadUI() {
        // Passing this as root attaches the inflated layout to this view and returns this, so v is
        // this RelativeLayout and the cast holds.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                ResUtil.getLayoutId(mContext, "daltedex_indexview_fragment_native_yp"), this);

        // 设置提示层
        netLayout = v.findViewById(ResUtil.getTypeId(mContext, "network_enable_layout"));
        permissionLayout = v.findViewById(ResUtil.getTypeId(mContext, "permission_layout"));
        // The network overlay stays shown until the ENABLE_NETWORK_ACCESS preference reads true.
        netLayout.setVisibility(PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS") ? View.INVISIBLE
                : View.VISIBLE);
        // Both overlays consume every touch, so while one is shown nothing underneath reacts to
        // taps.
        permissionLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        netLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // The permission overlay is shown when any listed permission is missing.
        permissionLayout.setVisibility(checkPermission(getContext()) ? View.INVISIBLE : View.VISIBLE);
        TextView tView = (TextView) v.findViewById(ResUtil.getTypeId(mContext, "network_button"));
        tView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enables network access through TouchLife and hides the overlay right away
                // instead of waiting for another loadUI.
                TouchLife.getTouchLifeAssist().setNetworkAccessible(true);
                netLayout.setVisibility(View.INVISIBLE);
            }
        });
        TextView permissionBtn = (TextView) v.findViewById(ResUtil.getTypeId(mContext, "permission_button"));
        permissionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK is
                // needed because mContext need not be an Activity.
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtil.startIntent(mContext, intent);
            }
        });
        Drawable drawable = getResources().getDrawable(ResUtil.getDrawableId(mContext, "daltedex_indexview_search"));
        // setCompoundDrawables draws nothing without bounds, so the search icon is sized to 50 by
        // 50 pixels here.
        drawable.setBounds(0, 0, 50, 50);
        TextView searchTextView = (TextView) v.findViewById(ResUtil.getTypeId(mContext, "search_text_view"));
        searchTextView.setCompoundDrawables(drawable, null, null, null);
        searchTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        TouchLifePageActivity.class);
                // Searches started here send EXTRA_FROM "native", while the grid taps below send
                // "api".
                intent.putExtra("EXTRA_FROM", "native");
                intent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getSearchNativePageUrl());
                IntentUtil.startIntent(mContext, intent);
            }
        });
        GridView gridView = (GridView) v.findViewById(ResUtil.getTypeId(mContext, "topFourGrid"));
        GridView othersGridView = (GridView) v.findViewById(ResUtil.getTypeId(mContext, "othersGrid"));
        // 图标
        ArrayList<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> others_data_list = new ArrayList<Map<String, Object>>();

        // Each row maps "image" to a drawable id and "text" to its label; SimpleAdapter binds them
        // through from and to onto item_image and item_text in the item layout.
        for (int i = 0; i < topFourIcons.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", topFourIcons.get(i));
            map.put("text", topFourNames[i]);
            data_list.add(map);
        }

        int i = 0;
        for (i = 0; i < icons.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icons.get(i));
            map.put("text", names[i]);
            others_data_list.add(map);
        }

        String[] from = { "image", "text" };
        int[] to = { ResUtil.getTypeId(mContext, "item_image"), ResUtil.getTypeId(mContext, "item_text") };
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), data_list,
                ResUtil.getLayoutId(mContext, "daltedex_indexview_item"), from, to);
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The chosen category travels through the navigate_info preference, not the
                // intent; for position 2 this stores {"classify":"机票预订"} before the navigate page
                // opens.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("classify", topFourNames[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PrefUtil.setKey("navigate_info", jsonObject.toString());
                CTUrl url = new CTUrl(WebSearchUrlString.getNavigatePageUrl());
                Intent intent = new Intent(mContext, TouchLifePageActivity.class);
                intent.putExtra("EXTRA_FROM", "api");
                intent.putExtra("EXTRA_URL_STRING", url.toString());
                IntentUtil.startIntent(mContext, intent);
            }
        });
        // A ColorDrawable of 0 is fully transparent, so pressed items show no selector highlight.
        gridView.setSelector(new ColorDrawable(0));

        SimpleAdapter othersSimpleAdapter = new SimpleAdapter(getContext(), others_data_list,
                ResUtil.getLayoutId(mContext, "daltedex_indexview_item"), from, to);
        othersGridView.setAdapter(othersSimpleAdapter);
        othersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Same flow as the top grid but indexing names; position 0, for example, stores
                // {"classify":"打车"}.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("classify", names[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PrefUtil.setKey("navigate_info", jsonObject.toString());
                CTUrl url = new CTUrl(WebSearchUrlString.getNavigatePageUrl());
                Intent intent = new Intent(mContext, TouchLifePageActivity.class);
                intent.putExtra("EXTRA_FROM", "api");
                intent.putExtra("EXTRA_URL_STRING", url.toString());
                IntentUtil.startIntent(mContext, intent);
            }
        });
        othersGridView.setSelector(new ColorDrawable(0));
    }

    public void onResume() {
        // permissionLayout is assigned only in loadUI, so calling this before loadUI throws
        // NullPointerException.
        permissionLayout.setVisibility(checkPermission(getContext()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns true only when PermissionUtil reports every entry granted, stopping at the first one
     * denied; with contacts granted and READ_SMS denied it returns false after two checks. An
     * empty list returns true.
     */
    private boolean checkPermission(Context context) {
        if (permissionList != null && permissionList.size() > 0) {
            for (String permissionItem : permissionList) {
                if (!PermissionUtil.checkSelfPermission(context, permissionItem)) {
                    lastPermissionCheckRes = false;
                    return false;
                }
            }
        } else {
            lastPermissionCheckRes = true;
        }

        return true;
    }
}
