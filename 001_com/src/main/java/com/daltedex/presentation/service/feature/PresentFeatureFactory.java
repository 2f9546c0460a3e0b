/*
 * Builds a PresentFeature from the XML element the parser currently sits on, choosing the subclass
 * by the element's name. Each chosen constructor reads its own attributes from that same parser
 * position. An empty or unknown name, or a constructor that throws IllegalArgumentException, gives
 * null, so callers must check the result before use.
 */
package com.daltedex.presentation.service.feature;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PresentFeatureFactory
{
    public static PresentFeature generate(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        PresentFeature feature = null;

        final String featureType = parser.getName();
        // When the DUMPINFO flag is set, every element name handed to the factory is written to
        // the log at error level.
        if(PresentationSystem.DUMPINFO)
        {
            Log.e("PresentFeatureFactory", featureType);
        }

        try
        {
            // getName returns null when the parser is not on a start or end tag, and isEmpty
            // covers both null and "", so equals is never called on null.
            if(TextUtils.isEmpty(featureType))
            {
                feature = null;
            }
            else
            {
                // Names are compared exactly and case-sensitively; for example "PromoApp" fails
                // every branch and leaves feature null.
                if (featureType.equals("promoApp")) {
                    feature = new AppPromoteFeature(parser);
                } else if (featureType.equals("keywordAppPromo")) {
                    feature = new KeywordAppPromoteFeature(parser);
                } else if (featureType.equals("newWordsUpdate")) {
                    feature = new NewWordsUpdateFeature(parser);
                } else if (featureType.equals("periodicTask")) {
                    feature = new PeriodicTaskFeature(parser);
                } else if (featureType.equals("personalEvent")) {
                    feature = new PersonalEventFeature(parser);
                } else if (featureType.equals("pushEvent")) {
                    feature = new PushEventFeature(parser);
                } else if (featureType.equals("appSensitivePromo")) {
                    feature = new SensitiveAppPromoteFeature(parser);
                } else if (featureType.equals("appSensitiveUsage")) {
                    feature = new SensitiveAppUsageFeature(parser);
                } else if (featureType.equals("updateProgram")) {
                    feature = new UpdateProgramFeature(parser);
                }
                else if (featureType.equals("extensionPointFeature"))
                {
                    feature = new ExtensionPointFeature(parser);
                }
                else if (featureType.equals("toastDriven"))
                {
                    feature = new ToastDrivenFeature(parser);
                }
                else if (featureType.equals("intervalPromote"))
                {
                    feature = new IntervalPromoteFeature(parser);
                }
            }
        }
        catch(IllegalArgumentException e)
        {
            // Constructors reject bad input, such as a missing required attribute, by throwing
            // IllegalArgumentException, so only this element is dropped while
            // XmlPullParserException and IOException still reach the caller.
            feature = null;
        }

        return feature;
    }
}
