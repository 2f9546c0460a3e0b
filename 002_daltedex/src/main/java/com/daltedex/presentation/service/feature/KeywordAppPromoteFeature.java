package com.daltedex.presentation.service.feature;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;keywordAppPromo&gt;: promotes an app (as promoApp: not installed, or older than
 * packageOldVersion) when the engine asks about a word the user typed or searched (re) that
 * contains one of keywords. keywords holds regular expressions separated by ";" (a plain word is
 * one); a malformed one is skipped. Without a word (re null, the periodic check) it never holds.
 */
public class KeywordAppPromoteFeature extends AppPromoteFeature {

    private static final String TAG = "KeywordAppPromoteFeature";
    private static final String SEPARATOR = ";";

    private final String[] mKeywords;

    /** keywords is required, besides promoApp's packageName. */
    public KeywordAppPromoteFeature(XmlPullParser xpp) {
        super(xpp);
        mKeywords = PresentConfigParser.requireAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_KEYWORDS).split(SEPARATOR);
    }

    @Override
    protected boolean matchSpecial(String re) {
        if (TextUtils.isEmpty(re) || !super.matchSpecial(re)) {
            return false;
        }
        for (String keyword : mKeywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            try {
                if (Pattern.compile(keyword).matcher(re).find()) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
                // a malformed keyword: try the others
            }
        }
        return false;
    }

    @Override
    protected void dumpSpecial() {
        super.dumpSpecial();
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "keywords: " + Arrays.toString(mKeywords));
        }
    }
}
