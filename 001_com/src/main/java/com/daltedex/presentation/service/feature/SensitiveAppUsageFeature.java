/*
 * A promotion feature that matches only when the package in its packageName field is installed at
 * a version above packageOldVersion and the host app's package name fully matches one of the
 * regular expressions in the "app" attribute. The patterns are split once in the constructor,
 * while installed-version and host-name lookups go through PresentationSystem on each matchSpecial
 * call.
 */
package com.daltedex.presentation.service.feature;

import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.presentation.service.PresentationSystem;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;

public class SensitiveAppUsageFeature extends AppPromoteFeature
{
    /**
     * Each entry is a full regular expression; "com\\.a\\..*;com\\.b" gives two patterns, and
     * split drops trailing empty entries.
     */
    public String[] sensitivePackageNames;
    private final static String SEPERATOR = ";";

    public SensitiveAppUsageFeature(XmlPullParser parser)
    {
        super(parser);

        String packageNameStr = parser.getAttributeValue(null, "app");
        if(packageNameStr != null)
        {
            sensitivePackageNames = packageNameStr.split(SEPERATOR);
        }
        else
        {
            // A missing "app" attribute aborts construction, which PresentFeatureFactory turns
            // into a null feature.
            throw new IllegalArgumentException("app");
        }
    }

    @Override
    public boolean matchSpecial(String packageName)
    {
        PackageInfo info = PresentationSystem.getInstance().getPackageInfo(this.packageName);
        // Not installed, or installed at a version no higher than packageOldVersion, means no
        // match.
        if(info == null || info.versionCode <= packageOldVersion)
        {
            return false;
        }
        else
        {
            String hostName = null;
            try
            {
                hostName = PresentationSystem.getInstance().getNativeAppInfo().getHostPackageName();
            }
            catch (RemoteException e)
            {
                // On a failed remote call hostName stays null, so the empty check below returns
                // false.
                e.printStackTrace();
            }

            if(TextUtils.isEmpty(hostName))
            {
                return false;
            }

            for(String pattern : sensitivePackageNames)
            {
                try
                {
                    // matches needs the whole name to match, so "com\\.foo" does not match
                    // "com.foo.bar".
                    if(Pattern.matches(pattern, hostName))
                    {
                        return true;
                    }
                }
                catch (PatternSyntaxException e)
                {
                    // invalid patterns are skipped
                }
            }

            return false;
        }
    }
}
