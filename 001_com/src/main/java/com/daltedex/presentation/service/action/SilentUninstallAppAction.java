/*
 * Describes a toast action that, when clicked, asks the action driver to handle an uninstall of
 * one package through a named processing module, passing typed extras as a JSON array string. The
 * constructor reads the attributes and flattens child elements named bool, integer, long or string
 * into extra. A click reports action id 17 with "FINISH" only when the driver says handling
 * finished, and meetAction matches a report of id 17 for the same package.
 */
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

    /**
     * Both identifiers default to the empty string; onClick does nothing unless both are
     * non-empty.
     */
    private String mProcessModuleId = "";
    private String mPackageName = "";
    private boolean mRequestToken = false;
    public String extra;

    private boolean extraTypesMatched(String type) {
        if (type.equals("bool") || type.equals("integer") || type.equals("long") || type.equals("string"))
            return true;
        return false;
    }

    public SilentUninstallAppAction(XmlPullParser parser) throws XmlPullParserException, IOException {
        super(parser);
        // The attribute is read as processMoudle; when absent this becomes null, which onClick
        // treats like empty.
        mProcessModuleId = parser.getAttributeValue(null, "processMoudle");

        String requestToken = parser.getAttributeValue(null, "requestToken");
        // Only the exact strings "true" and "false" are honoured; anything else, including
        // absence, leaves the flag false.
        if (null != requestToken && (requestToken.equals("false") || requestToken.equals("true"))) {
            mRequestToken = Boolean.parseBoolean(requestToken);
        } else {
            mRequestToken = false;
        }

        String clean_acknowledge = parser.getAttributeValue(null, "cleanAcknowledge");
        // The only accepted value is "uninstallProcessed" in any letter case, setting the
        // inherited cleanAcknowledge to 17, the same id reported on finish; any other value throws
        // IllegalArgumentException, and absence sets 0.
        if (null != clean_acknowledge) {
            if (clean_acknowledge.equalsIgnoreCase("uninstallProcessed")) {
                cleanAcknowledge = 17;
            } else
                throw new IllegalArgumentException("cleanAcknowledge");
        } else {
            cleanAcknowledge = 0;
        }

        String package_name = parser.getAttributeValue(null, "packageName");
        if (null != package_name) {
            this.mPackageName = package_name;
        } else {
            this.mPackageName = "";
        }

        // Moves to the first child; the loop consumes consecutive bool, integer, long and string
        // children, stopping at the first other tag name.
        parser.nextTag();
        JSONArray extra = new JSONArray();
        while (extraTypesMatched(parser.getName())) {
            JSONObject kv = new JSONObject();
            String type = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG &&
                    type.equals("bool")) {
                String name = parser.getAttributeValue(null, "name");
                String v = PresentConfigParser.readText(parser);
                // Boolean text other than exact lowercase, such as "True", is skipped, and
                // unparsable long or integer text drops just that entry.
                if (v.equals("false") || v.equals("true")) {
                    Boolean value = Boolean.parseBoolean(v);
                    try {
                        kv.put("key", name);
                        kv.put("type", "bool");
                        kv.put("value", value);
                        extra.put(kv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (parser.getEventType() == XmlPullParser.START_TAG &&
                    type.equals("long")) {
                String name = parser.getAttributeValue(null, "name");
                String v = PresentConfigParser.readText(parser);
                try {
                    long value = Long.parseLong(v);
                    try {
                        kv.put("key", name);
                        kv.put("type", "long");
                        kv.put("value", value);
                        extra.put(kv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                }
            } else if (parser.getEventType() == XmlPullParser.START_TAG &&
                    type.equals("integer")) {
                String name = parser.getAttributeValue(null, "name");
                String v = PresentConfigParser.readText(parser);
                try {
                    int value = Integer.parseInt(v);
                    try {
                        kv.put("key", name);
                        // Integer entries are labelled "int": <integer name="n">5</integer>
                        // becomes {"key":"n","type":"int","value":5}.
                        kv.put("type", "int");
                        kv.put("value", value);
                        extra.put(kv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                }
            } else if (parser.getEventType() == XmlPullParser.START_TAG &&
                    type.equals("string")) {
                String name = parser.getAttributeValue(null, "name");
                String value = PresentConfigParser.readText(parser);
                try {
                    kv.put("key", name);
                    kv.put("type", "string");
                    kv.put("value", value);
                    extra.put(kv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            parser.nextTag();
        }
        // "[]" when there are no recognised children.
        this.extra = extra.toString();
    }

    /**
     * This dump includes the extras JSON; it is logged only when DUMPINFO is set.
     */
    @Override
    public void dumpSpecial() {
        StringBuffer sb = new StringBuffer();
        sb.append("processMoudle: ");
        sb.append(mProcessModuleId);
        sb.append("\n");

        sb.append("pkgName: ");
        sb.append(mPackageName);
        sb.append("\n");

        sb.append("extra: ");
        sb.append(extra);
        sb.append("\n");

        if (PresentationSystem.DUMPINFO) {
            Log.i(tag, sb.toString());
        }
    }

    @Override
    public void onClick(PresentToast toast, boolean confirmed) {

        if (PresentationSystem.getInstance().getActionDriver() == null) {
            return;
        }

        // With an empty module id or package name the click is ignored entirely, including the
        // clickClean close below.
        if (!TextUtils.isEmpty(mProcessModuleId) && !TextUtils.isEmpty(mPackageName)) {
            boolean bFinishProcessed = false;
            try {
                // A RemoteException leaves bFinishProcessed false, so no FINISH is reported.
                bFinishProcessed = PresentationSystem.getInstance().getActionDriver()
                        .handleUninstallApp(mProcessModuleId, mPackageName, extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (bFinishProcessed) {
                PresentationSystem.getInstance().actionPerformed(17, "FINISH", mPackageName);
            }

            // Closing on clickClean happens whether or not the driver reported finished handling.
            if (toast.clickClean) {
                PresentationSystem.getInstance().setCleanType(9);
                try {
                    PresentationSystem.getInstance().getActionDriver().close(toast.getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    @Override
    public boolean meetAction(int id, String[] args) {
        // Matches id 17 when the first argument equals the configured package name; further
        // arguments are ignored.
        if (id == 17) {
            if (TextUtils.equals(args[0], this.mPackageName)) {
                return true;
            }
        }
        return false;
    }
}
