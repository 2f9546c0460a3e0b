package com.daltedex.presentation.service.feature;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;promoApp&gt;: promotes the app packageName to users who do not have it, or have it at a
 * versionCode below packageOldVersion (default 0: only users without it). Kinds that promote an
 * app under further rules extend it and add theirs to matchSpecial.
 */
public class AppPromoteFeature extends PresentFeature {

    private static final String TAG = "AppPromoteFeature";

    public String packageName;
    public int packageOldVersion;

    /** packageName is required; packageOldVersion must be a number when given. */
    public AppPromoteFeature(XmlPullParser xpp) {
        super(xpp);
        packageName = PresentConfigParser.requireAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_PACKAGE_NAME);
        packageOldVersion = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_PACKAGE_OLD_VRESION, 0);
    }

    /** The app is not installed, or installed older than packageOldVersion. */
    @Override
    protected boolean matchSpecial(String re) {
        PackageInfo pi = PresentationSystem.getInstance().getPackageInfo(packageName);
        return pi == null || pi.versionCode < packageOldVersion;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "packageName: " + packageName + " packageOldVersion: " + packageOldVersion);
        }
    }
}
