package com.daltedex.presentation.service.action;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps the XML "action" attribute to a concrete PresentAction, and each action's constructor reads
 * its own attributes from the same parser.
 */
public class PresentActionFactory {
    final private static String tag = "PresentActionFactory";

    /**
     * Generates the action named by the parser's "action" attribute.
     * Returns null for a missing or unknown action, or when the action rejects its attributes.
     */
    public static PresentAction generate(XmlPullParser parser) throws XmlPullParserException, IOException {
        String action = parser.getAttributeValue(null, "action");

        if (PresentationSystem.DUMPINFO) Log.d(tag, action);
        if (action == null) {
            return null;
        }
        // Constructors throw IllegalArgumentException for bad attributes, which becomes null here,
        // while XmlPullParserException and IOException still reach the caller.
        try {
            // Names are compared exactly and case-sensitively, and any unlisted name yields null.
            if (action.equals("launchLocalApp")) {
                return new LaunchLocalAppAction(parser);
            }else if(action.equals("downloadInStatus")){
                return new DownloadInStatusAction(parser);
            }else if(action.equals("launchWebView")){
                return new LaunchWebViewAction(parser);
            }else if(action.equals("launchAppInstaller")){
                return new LaunchAppInstallerAction(parser);
            }else if(action.equals("changeLocalSettings")){
                return new ChangeLocalSettingsAction(parser);
            }else if(action.equals("downloadInBackground")){
                return new DownloadInBackgroundAction(parser);
            }else if(action.equals("silentUninstallApp")){
                return new SilentUninstallAppAction(parser);
            }else if(action.equals("dummy")){
                return new DummyAction(parser);
            }else if(action.equals("executeOther")) {
                return new ExecuteToastAction(parser);
            }else if (action.equals("sendBroadcast")){
                return new SendBroadcastAction(parser);
            }else if (action.equals("search")){
                return new SearchAction(parser);
            }else {
                return null;
            }
        }catch (IllegalArgumentException e){
            return null;
        }
    }
}
