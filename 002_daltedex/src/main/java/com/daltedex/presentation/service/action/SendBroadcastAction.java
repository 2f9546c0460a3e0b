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
	 * packageName and intent are required, but an empty string passes. data is optional.
	 * Consecutive bool, integer, long and string child elements are gathered into extra as a JSON
	 * array of key, type and value objects.
	 */
	public SendBroadcastAction(XmlPullParser parser)
			throws IllegalArgumentException, XmlPullParserException, IOException {
		super(parser);
		// parse the package name of the app
		packageName = parser.getAttributeValue(null,"packageName");
		if (packageName == null)
			throw new IllegalArgumentException("packageName");
		
		// parse the intent of the app
		intent = parser.getAttributeValue(null, "intent");
		if (intent == null)
			throw new IllegalArgumentException("intent");

		// parse the data of the app
		data = parser.getAttributeValue(null, "data");

		// move the parser to the first extra tag
		parser.nextTag();
		// Only bool, integer, long and string extras are supported.
		JSONArray jsonArray = new JSONArray();
		// The loop stops at the first element whose name is not one of the four types, usually the
		// end tag of the action.
		while (extraTypesMatched(parser.getName())) {
			JSONObject item = new JSONObject();
			String tagName = parser.getName();
			int eventType = parser.getEventType();

			// Only START_TAG events add an item. An end tag with one of these names is passed over
			// by the nextTag below.
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equals("bool")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				// Only exact lowercase "true" or "false" is kept. Any other text drops this extra
				// without error.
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
					// Text that is not a number, or is outside long range, drops this extra.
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
					// Values beyond int range, such as "3000000000", drop the extra. Note that the
					// stored type is "int", not the tag name "integer".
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

		// With no extras this is "[]", never null.
		extra = jsonArray.toString();
	}

	private boolean extraTypesMatched(String s) {
		return (s.equals("bool") || s.equals("integer") || s.equals("long") || s
				.equals("string"));
	}

	@Override
	public void dumpSpecial() {
		StringBuffer sb = new StringBuffer();
		sb.append("intent: ").append(intent).append("\n");
		sb.append("packageName: ").append(packageName).append("\n");
		sb.append("data: ").append(data).append("\n");
		if (PresentationSystem.DUMPINFO) {
			Log.i(getClass().getSimpleName(), sb.toString());
		}
	}

	@Override
	public boolean meetCondition() {
		// an empty package name always meets the condition
		if (TextUtils.isEmpty(packageName))
			return true;
		PackageInfo pi = PresentationSystem.getInstance().getPackageInfo(packageName);
		if (pi == null) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(PresentToast pt, boolean afterConfirm) {
		if(PresentationSystem.getInstance().getActionDriver() == null){
			return;
		}
		
		boolean needActionConfirm = !TextUtils.isEmpty(pt.getActionConfirm());
		// When the toast has confirm text, the first call only shows the dialog. The broadcast is
		// sent on the later call with afterConfirm true.
		if(!afterConfirm && needActionConfirm){
			try {
				PresentationSystem.getInstance().getActionDriver().showActionConfirmDialog(pt.getId(), pt.getActionConfirm());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}
		
		try {
			boolean b = 
					PresentationSystem.getInstance().getActionDriver().sendBroadcast(
								packageName, intent, data, extra);
			// Type 15 with packageName, intent and data mirrors the three arguments meetAction
			// checks.
			if(b)
				PresentationSystem.getInstance().actionPerformed(15, "HANDLED", packageName, intent, data);
			else
				PresentationSystem.getInstance().clickException(pt);
			
		} catch (RemoteException e) {e.printStackTrace();}
		// Runs even when sending failed or threw RemoteException.
		pt.onToastClicked();
		if (pt.clickClean) {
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
        switch(actionType){
        case 15:{
        	// Needs exactly three args. An empty packageName matches any package, and data matches
        	// when both sides are empty or equal.
        	if(args.length != 3){
        		return false;
        	}
        	String args0 = args[0];
        	String args1 = args[1];
        	String args2 = args[2];
        	
        	if(!TextUtils.isEmpty(packageName) && !args0.equals(packageName)){
        		return false;
        	} else if(!args1.equals(intent)){
        		return false;
        	} else if((TextUtils.isEmpty(args2) && TextUtils.isEmpty(data)) || 
        			TextUtils.equals(args2, data)){
        		return true;
        	} else{
        		return false;
        	}
        }
		default:
			break;
        }
        
        return false;
    }
}
