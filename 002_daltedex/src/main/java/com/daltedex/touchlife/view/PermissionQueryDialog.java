package com.daltedex.touchlife.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.TelephonyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionQueryDialog extends Activity {

    public static final String EXTRA_RETRY_URL = "com.daltedex.smartdialer.websearch.query_retryurl";
    public static final String EXTRA_RETRY_CLASSNAME = "com.daltedex.smartdialer.yellowpage."
            + "retry_classname";

    private Intent mIntent;

    public static void startUrlWithNetQuery(Context activity, String title,
            String url, String from) {

        if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
            Intent intent = null;
            if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
                intent = new Intent();
                intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(),
                        TouchLifePageActivity.class.getName());
                intent.putExtra("EXTRA_URL_STRING", url);
                intent.putExtra("EXTRA_TITLE", title);
                intent.putExtra("EXTRA_FROM", from);
            }
            boolean success = IntentUtil.startIntent(activity, intent);
            if (!success) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                IntentUtil.startIntent(activity, intent);
            }
            return;
        }

        if (!PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")){
            return;
        }

        Intent it = new Intent();
        it.setClass(activity, PermissionQueryDialog.class);
        it.putExtra(EXTRA_RETRY_URL, url);
        IntentUtil.startIntent(activity, it);
    }

    public static void startNetQuery(Context activity) {

        if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
            return;
        }

        if (!PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")){
            return;
        }

        Intent it = new Intent();
        it.setClass(activity, PermissionQueryDialog.class);
        IntentUtil.startIntent(activity, it);
    }

    public static void startIntentWithNetQuery(Context activity, Intent it) {

        if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
            IntentUtil.startIntent(activity, it);
            return;
        }

        if (!PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")){
            return;
        }

        ComponentName cp = it.getComponent();

        if (cp == null) {
            return;
        }

        String targetClassName = cp.getClassName();

        if (TextUtils.isEmpty(targetClassName)) {
            return;
        }

        it.setClass(activity, PermissionQueryDialog.class);
        it.putExtra(EXTRA_RETRY_CLASSNAME, targetClassName);
        IntentUtil.startIntent(activity, it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mIntent = this.getIntent();

        if (mIntent.hasExtra("called_from_other")
                && mIntent.getBooleanExtra("called_from_other", false)) {
            String number = TelephonyUtil.getAvailablePhoneNumber(this.getApplicationContext());
            number = number != null ? number : "";
            try {
                // Initialize the phone service via reflection, it may not be bundled
                Class<?> threadClazz = Class
                        .forName("com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService");
                Method method = threadClazz.getMethod("initialize", Context.class,
                        String.class, String.class);
                method.invoke(null, this, number, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            
        }

        if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
            if (mIntent.hasExtra(EXTRA_RETRY_CLASSNAME)) {
                String retryClassName = mIntent.getStringExtra(EXTRA_RETRY_CLASSNAME);
                mIntent.setClassName(this, retryClassName);
                IntentUtil.startIntent(this, mIntent);
            } 
            
            Log.e("alex", "ENABLE_NETWORK_ACCESS is true");  
            
            finish();
            return;
        } else {
            if (!PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")) {
                Log.e("alex", "ENABLE_PERMISSION_QUERY is false");  
                finish();
                return;
            }
        }

        if (mIntent.hasExtra(EXTRA_RETRY_URL)) {
            String retryUrl = mIntent.getStringExtra(EXTRA_RETRY_URL);
            showNetQueryDialog(this, "url", retryUrl, null);
        } else if (mIntent.hasExtra(EXTRA_RETRY_CLASSNAME)) {
            String retryClassName = mIntent.getStringExtra(EXTRA_RETRY_CLASSNAME);
            showNetQueryDialog(this, "class", null, retryClassName);
        } else {
            showNetQueryDialog(this, "class", null, null);
        }

        overridePendingTransition(0, 0);
    }

    private Dialog showNetQueryDialog(final Context context, final String type, final String url,
            final String className) {
        int titleId = context.getResources().getIdentifier("daltedex_dialog_net_query_title",
                "string", context.getPackageName());
        int posTxtId = context.getResources().getIdentifier("daltedex_dialog_net_query_posTxt",
                "string", context.getPackageName());
        int negTxtId = context.getResources().getIdentifier("daltedex_dialog_net_query_negTxt",
                "string", context.getPackageName());
        int msgId = context.getResources().getIdentifier("daltedex_dialog_net_query_msg",
                "string", context.getPackageName());
        int contentViewId = context.getResources().getIdentifier("daltedex_dialog_net_query", "layout",
                context.getPackageName());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(posTxtId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TouchLife.getTouchLifeAssist().setNetworkAccessible(true);
                if (type.equals("url")) {
                    Intent intent = null;
                    if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
                        intent = new Intent(context, TouchLifePageActivity.class);
                        intent.putExtra("EXTRA_URL_STRING", url);
                    }
                    boolean success = IntentUtil.startIntent(context, intent);
                    if (!success) {
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        IntentUtil.startIntent(context, intent);
                    }
                } else if (type.equals("class")) {
                    if (mIntent != null && className != null) {
                        mIntent.setClassName(context, className);
                        IntentUtil.startIntent(context, mIntent);
                    }
                }

            }
        });

        builder.setNegativeButton(negTxtId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.setTitle(titleId);

        if(PrefUtil.getKeyString("OEM_NAME").equals("oppo")) {
        	builder.setMessage(msgId);
        } else {
        	LayoutInflater inflater = LayoutInflater.from(context);
	        View contentView = inflater.inflate(contentViewId, null, true);
	        builder.setView(contentView);
        }
        
        Dialog dlg = builder.create();
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        return dlg;
    }

}
