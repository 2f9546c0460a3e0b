/*
 * Describes a toast action that, when clicked, asks the action driver to send a broadcast to a
 * package with an intent string, optional data and typed extras. The constructor reads the
 * element's attributes and its run of typed child elements, flattening the children into a JSON
 * array string in extra that goes unchanged to the driver. meetCondition gates the action on the
 * package resolving, onClick may route through a confirmation dialog before sending, and
 * meetAction recognises a later report of action id 15 with the same package, intent and data.
 */
package com.daltedex.presentation.service.action;

import android.content.pm.PackageInfo;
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

public class SendBroadcastAction extends PresentAction {

    public String intent;
    public String packageName;
    public String data;
    public String extra;

    /**
     * The packageName and intent attributes are required; a missing one throws
     * IllegalArgumentException naming the attribute, while data may stay null.
     */
    public SendBroadcastAction(XmlPullParser parser) throws IllegalArgumentException, XmlPullParserException,
            IOException {
        super(parser);
        packageName = parser.getAttributeValue(null, "packageName");
        if (packageName == null)
            throw new IllegalArgumentException("packageName");
        intent = parser.getAttributeValue(null, "intent");
        if (intent == null)
            throw new IllegalArgumentException("intent");
        data = parser.getAttributeValue(null, "data");
        // Moves to the first child tag or the element's end tag; the loop runs only while the
        // current tag's name is bool, integer, long or string, so the first other name ends the
        // extras.
        parser.nextTag();
        JSONArray extra = new JSONArray();
        while (extraTypesMatched(parser.getName())) {
            JSONObject kv = new JSONObject();
            String type = parser.getName();
            // Each branch acts only on a START_TAG; a matching end tag falls through to nextTag.
            // Only the exact lowercase "true" or "false" is kept, so "TRUE" adds nothing.
            if (parser.getEventType() == XmlPullParser.START_TAG && type.equals("bool")) {
                String name = parser.getAttributeValue(null, "name");
                String v = PresentConfigParser.readText(parser);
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
            } else if (parser.getEventType() == XmlPullParser.START_TAG && type.equals("long")) {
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
            } else if (parser.getEventType() == XmlPullParser.START_TAG && type.equals("integer")) {
                String name = parser.getAttributeValue(null, "name");
                String v = PresentConfigParser.readText(parser);
                try {
                    int value = Integer.parseInt(v);
                    try {
                        kv.put("key", name);
                        // The tag is "integer" but the stored type label is "int": <integer
                        // name="n">5</integer> becomes {"key":"n","type":"int","value":5}.
                        kv.put("type", "int");
                        kv.put("value", value);
                        extra.put(kv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                }
            } else if (parser.getEventType() == XmlPullParser.START_TAG && type.equals("string")) {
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
        // Always a JSON array string, "[]" when there are no recognised children.
        this.extra = extra.toString();
    }

    private boolean extraTypesMatched(String type) {
        if (type.equals("bool") || type.equals("integer") || type.equals("long") || type.equals("string"))
            return true;
        return false;
    }

    /**
     * Logs intent, package and data only when DUMPINFO is set; extra is not included.
     */
    @Override
    public void dumpSpecial() {
        StringBuffer sb = new StringBuffer();

        sb.append("intent: ");
        sb.append(intent);
        sb.append("\n");

        sb.append("packageName: ");
        sb.append(packageName);
        sb.append("\n");

        sb.append("data: ");
        sb.append(data);
        sb.append("\n");

        if (PresentationSystem.DUMPINFO) {
            Log.i(getClass().getSimpleName(), sb.toString());
        }
    }

    @Override
    public boolean meetCondition() {
        // The constructor rejects only a null package name, so an empty one reaches here and
        // passes unconditionally; otherwise the condition holds only when a PackageInfo is
        // returned.
        if (TextUtils.isEmpty(packageName))
            return true;

        PackageInfo packageInfo = PresentationSystem.getInstance().getPackageInfo(packageName);
        if (packageInfo == null)
            return false;
        return true;
    }

    @Override
    public void onClick(PresentToast toast, boolean confirmed) {
        // Without an action driver a click does nothing, not even marking the toast clicked.
        if (PresentationSystem.getInstance().getActionDriver() == null)
            return;
        boolean has_confirm = !TextUtils.isEmpty(toast.getActionConfirm());
        // An unconfirmed click on a toast with confirm text only opens the dialog and returns; the
        // broadcast is sent when onClick is called again with confirmed true, or at once when
        // there is no confirm text.
        if (!confirmed && has_confirm) {
            try {
                PresentationSystem.getInstance().getActionDriver()
                        .showActionConfirmDialog(toast.getId(), toast.getActionConfirm());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            // On success, reports action 15 with "HANDLED" and the same package, intent and data
            // that meetAction compares; on failure the toast goes to clickException. A
            // RemoteException skips both yet still reaches the click handling below.
            if (PresentationSystem.getInstance().getActionDriver().sendBroadcast(packageName, intent, data, extra)) {
                PresentationSystem.getInstance().actionPerformed(15, "HANDLED", packageName, intent, data);
            } else {
                PresentationSystem.getInstance().clickException(toast);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        toast.onToastClicked();
        // Toasts marked clickClean are closed by id after setting clean type 9.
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
    @Override
    public boolean meetAction(int id, String[] args) {
        if (id != 15)
            return false;
        if (args.length != 3) {
            return false;
        }
        String arg_pkg = args[0];
        String arg_intent = args[1];
        String arg_data = args[2];
        // An empty configured package matches any reported package.
        if (!TextUtils.isEmpty(packageName) && !arg_pkg.equals(packageName))
            return false;
        if (!arg_intent.equals(intent))
            return false;
        // Null and empty data count as equal, so data null with arg_data "" matches; otherwise
        // both must be equal strings.
        if ((TextUtils.isEmpty(arg_data) && TextUtils.isEmpty(data)) || TextUtils.equals(arg_data, data)) {
            return true;
        }
        return false;
    }
}
