package com.daltedex.presentation.service.feature;

import android.os.RemoteException;
import android.util.Log;

import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;extensionPointFeature&gt;: content for a place in the host's screens (extensionPoint) that
 * the host lets extend: it holds when the host's canExtend(extensionPoint, extensionConditions)
 * says yes. When the engine asks about one extension point (re), only that point's feature holds.
 */
public class ExtensionPointFeature extends PresentFeature {

    private static final String TAG = "ExtensionPointFeature";

    private final String mExtensionPoint;
    private final String mExtensionConditions;

    /** extensionPoint is required. */
    public ExtensionPointFeature(XmlPullParser xpp) {
        super(xpp);
        mExtensionPoint = PresentConfigParser.requireAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_EXTENSION_POINT);
        mExtensionConditions = xpp.getAttributeValue(null, PresentConfigXmlTag.FEATURE_ATTR_EXTENSION_CONDITIONS);
    }

    @Override
    protected boolean matchSpecial(String re) {
        if (re != null && !re.equals(mExtensionPoint)) {
            return false;
        }
        INativeAppInfo info = PresentationSystem.getInstance().getNativeAppInfo();
        if (info == null) {
            return false;
        }
        try {
            return info.canExtend(mExtensionPoint, mExtensionConditions);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "extensionPoint: " + mExtensionPoint + " extensionConditions: " + mExtensionConditions);
        }
    }
}
