package com.daltedex.presentation.service.feature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;appSensitivePromo&gt;: promotes an app (as promoApp: not installed, or older than
 * packageOldVersion) to users who have one of the sensitive apps installed. "app" holds regular
 * expressions separated by ";", each matched against whole installed package names (as
 * appSensitiveUsage does against the host's); a malformed one is skipped.
 */
public class SensitiveAppPromoteFeature extends AppPromoteFeature {

    private static final String TAG = "SensitiveAppPromoteFeature";
    private static final String SEPARATOR = ";";

    private final String[] mSensitivePackageNames;

    /** "app" is required, besides promoApp's packageName. */
    public SensitiveAppPromoteFeature(XmlPullParser xpp) {
        super(xpp);
        mSensitivePackageNames = PresentConfigParser.requireAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_SENSITIVE_APPS)
                .split(SEPARATOR);
    }

    @Override
    protected boolean matchSpecial(String re) {
        if (!super.matchSpecial(re)) {
            return false;
        }
        Context context = PresentationSystem.getInstance().getContext();
        if (context == null) {
            return false;
        }
        List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
        for (String sensitiveRe : mSensitivePackageNames) {
            Pattern pattern;
            try {
                pattern = Pattern.compile(sensitiveRe);
            } catch (PatternSyntaxException e) {
                continue;
            }
            for (PackageInfo pi : installed) {
                if (pi.packageName != null && pattern.matcher(pi.packageName).matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void dumpSpecial() {
        super.dumpSpecial();
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "app: " + Arrays.toString(mSensitivePackageNames));
        }
    }
}
