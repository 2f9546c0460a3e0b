package com.daltedex.presentation.service.feature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;updateProgram&gt;: offers the host app's own update: it holds while the host's versionCode is
 * below latestVersion.
 */
public class UpdateProgramFeature extends PresentFeature {

    private static final String TAG = "UpdateProgramFeature";

    private final int mLatestVersion;

    /** latestVersion is required and must be a number. */
    public UpdateProgramFeature(XmlPullParser xpp) {
        super(xpp);
        mLatestVersion = Integer.parseInt(
                PresentConfigParser.requireAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_LATEST_VERSTION).trim());
    }

    @Override
    protected boolean matchSpecial(String re) {
        PresentationSystem ps = PresentationSystem.getInstance();
        Context context = ps.getContext();
        PackageInfo pi = context == null ? null : ps.getPackageInfo(context.getPackageName());
        return pi != null && pi.versionCode < mLatestVersion;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "latestVersion: " + mLatestVersion);
        }
    }
}
