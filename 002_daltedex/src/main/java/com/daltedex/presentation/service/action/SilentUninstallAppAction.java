package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.toast.PresentToast;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SilentUninstallAppAction extends PresentAction {
    private static final String tag = "SilentUninstallAppAction";
    private String mPackageName;
    private String mProcessModuleId;
    private boolean mRequestToken;
    public String extra;
    
	private boolean extraTypesMatched(String s) {
		return (s.equals("bool") || s.equals("integer") || s.equals("long") || s
				.equals("string"));
	}

    /**
     * requestToken accepts only exact "true" or "false"; anything else gives false. A missing
     * packageName becomes "", which later makes onClick a no-op.
     */
    public SilentUninstallAppAction(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        super(parser);
        mProcessModuleId = parser.getAttributeValue(null, "processMoudle");
        String requestToken = parser.getAttributeValue(null, "requestToken");
        if (requestToken != null
                && (requestToken.equals("false") || requestToken.equals("true"))) {
            mRequestToken = Boolean.parseBoolean(requestToken);
        } else {
            mRequestToken = false; // default
        }

        String cleanAcknowledge = parser.getAttributeValue(null, "cleanAcknowledge");
        if (cleanAcknowledge != null) {
            // "uninstallProcessed" (any case) sets 17, the same type reported after a successful
            // uninstall. Any other value throws, so the factory yields null.
            if (cleanAcknowledge.equalsIgnoreCase("uninstallProcessed"))
                this.cleanAcknowledge = 17;
            else
                throw new IllegalArgumentException("cleanAcknowledge");
        } else {
            this.cleanAcknowledge = 0;
        }

        String pkgName = parser.getAttributeValue(null, "packageName");
        if (pkgName != null) {
            mPackageName = pkgName;
        } else {
            mPackageName = "";
        }
        // Extras are read the same way as in SendBroadcastAction. The loop stops at the first
        // element that is not bool, integer, long or string, and bad values are dropped.
        parser.nextTag();
		JSONArray jsonArray = new JSONArray();
		while (extraTypesMatched(parser.getName())) {
			JSONObject item = new JSONObject();
			String tagName = parser.getName();
			int eventType = parser.getEventType();

			if (eventType == XmlPullParser.START_TAG
					&& tagName.equals("bool")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				if (svalue.equals("false") || svalue.equals("true")) {
					Boolean bvalue = Boolean.parseBoolean(svalue);
					try {
						item.put("key", key);
						item.put("type", "bool");
						item.put("value", bvalue);
						jsonArray.put(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (eventType == XmlPullParser.START_TAG
					&& tagName.equals("long")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				long lvalue;
				try {
					lvalue = Long.parseLong(svalue);
					try {
						item.put("key", key);
						item.put("type", "long");
						item.put("value", lvalue);
						jsonArray.put(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (NumberFormatException e) {
				}
			} else if (eventType == XmlPullParser.START_TAG
					&& tagName.equals("integer")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				int ivalue;
				try {
					ivalue = Integer.parseInt(svalue);
					try {
						item.put("key", key);
						item.put("type", "int");
						item.put("value", ivalue);
						jsonArray.put(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (NumberFormatException e) {
				}
			} else if (eventType == XmlPullParser.START_TAG
					&& tagName.equals("string")) {
				String key = parser.getAttributeValue(null, "name");
				String value = PresentConfigParser.readText(parser);
				try {
					item.put("key", key);
					item.put("type", "string");
					item.put("value", value);
					jsonArray.put(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			parser.nextTag();
		}

		extra = jsonArray.toString();        
    }

    @Override
    public void dumpSpecial() {
        StringBuffer sb = new StringBuffer();
        sb.append("processMoudle: ").append(mProcessModuleId).append("\n");
        sb.append("pkgName: ").append(mPackageName).append("\n");
        sb.append("extra: ").append(extra).append("\n");        
        if (PresentationSystem.DUMPINFO) {
            Log.i(tag, sb.toString());
        }
    }

    @Override
    public void onClick(PresentToast pt, boolean b) {
		if(PresentationSystem.getInstance().getActionDriver() == null){
			return;
		}
		
        // Both the module id and the package name are required. Missing either skips the uninstall
        // and the clean step.
        if (TextUtils.isEmpty(mProcessModuleId) || TextUtils.isEmpty(mPackageName)) {
            return;
        }
        
		boolean success = false;
		try {
			success = PresentationSystem.getInstance().getActionDriver()
					.handleUninstallApp(mProcessModuleId, mPackageName, extra);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Type 17 is reported with the package name alone, which meetAction compares as args[0].
		if(success)
        PresentationSystem.getInstance().actionPerformed(17,
                "FINISH", mPackageName);
        
		// The clean step runs whether or not the uninstall succeeded.
		if(pt.clickClean){
			PresentationSystem.getInstance().setCleanType(9);
			try {
				PresentationSystem.getInstance().getActionDriver().close(pt.getId());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    }

    @Override
    public boolean meetAction(int actionType, String[] args) {
        // Expects at least one arg for type 17. TextUtils.equals treats two nulls as equal.
        if (actionType == 17) {
            if (TextUtils.equals(args[0], mPackageName)) {
                return true;
            }
        }

        return false;
    }
}
