package com.daltedex.presentation.service.action;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PresentActionFactory {
    private static final String tag = "PresentActionFactory";
	/**
	 * Maps the "action" attribute to a PresentAction subclass. Returns null when the attribute is
	 * missing or unknown, or when a constructor rejects its attributes with
	 * IllegalArgumentException. XML and IO errors still propagate.
	 */
	public static PresentAction generate(XmlPullParser parser)
	        throws XmlPullParserException, IOException {
		String s = parser.getAttributeValue(null, "action");
		if (PresentationSystem.DUMPINFO) {
			Log.d(tag, s);
		}
		if (s == null)
			return null;
		try {
			if (s.equals("launchLocalApp")) {
				return new LaunchLocalAppAction(parser);
			} else if (s.equals("downloadInStatus")) {
				return new DownloadInStatusAction(parser);
			} else if (s.equals("launchWebView")) {
				return new LaunchWebViewAction(parser);
			} else if (s.equals("launchAppInstaller")) {
				return new LaunchAppInstallerAction(parser);
			} else if (s.equals("changeLocalSettings")) {
				return new ChangeLocalSettingsAction(parser);
			} else if (s.equals("downloadInBackground")) {
				return new DownloadInBackgroundAction(parser);
			} else if (s.equals("silentUninstallApp")) {
				return new SilentUninstallAppAction(parser);
			} else if (s.equals("dummy")) {
				return new DummyAction(parser);
			} else if (s.equals("executeOther")) {
				// The name "executeOther" builds an ExecuteToastAction, so the attribute value and
				// the class name differ.
				return new ExecuteToastAction(parser);
			} else if (s.equals("sendBroadcast")) {
				return new SendBroadcastAction(parser);
			} else if (s.equals("search")) {
				return new SearchAction(parser);
			} else
				return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
