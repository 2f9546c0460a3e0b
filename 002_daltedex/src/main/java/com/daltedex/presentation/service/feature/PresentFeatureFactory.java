/*
 * Builds a presentation feature from the XML element the parser is currently on, picking the
 * concrete feature type by tag name. Each recognized tag hands the parser to that type's
 * constructor, which reads its own attributes from it. An empty or unknown tag yields null, and so
 * does a constructor that rejects its input with IllegalArgumentException, so callers must check
 * for null.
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
	public static PresentFeature generate(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
	    PresentFeature retPF = null;
	    String tag = xpp.getName();
	    
	    // Debug dump of every tag seen, logged at error level so it shows under default log
	    // filters.
	    if (PresentationSystem.DUMPINFO)
	    {
	        Log.e("PresentFeatureFactory", tag);
	    }
	    
	    try
	    {
	        // XmlPullParser.getName() is null unless the parser sits on a tag; isEmpty covers both
	        // null and "".
	        if (TextUtils.isEmpty(tag))
	        {
	            retPF = null;
	        }
	        else if (tag.equals("promoApp"))
	        {
	            retPF = new AppPromoteFeature(xpp);
	        }
	        else if (tag.equals("keywordAppPromo"))
	        {
	            retPF = new KeywordAppPromoteFeature(xpp);
	        }
	        else if( tag.equals("newWordsUpdate"))
	        {
	            retPF = new NewWordsUpdateFeature(xpp);
	        }
	        else if( tag.equals("periodicTask"))
	        {
	            retPF = new PeriodicTaskFeature(xpp);
	        }
	        else if( tag.equals("personalEvent"))
	        {
	            retPF = new PersonalEventFeature(xpp);
	        }
	        else if( tag.equals("pushEvent"))
	        {
	            retPF = new PushEventFeature(xpp);
	        }
	        else if( tag.equals("appSensitivePromo"))
	        {
	            retPF = new SensitiveAppPromoteFeature(xpp);
	        }
	        else if( tag.equals("appSensitiveUsage"))
	        {
	            retPF = new SensitiveAppUsageFeature(xpp);
	        }
	        else if( tag.equals("updateProgram"))
	        {
	            retPF = new UpdateProgramFeature(xpp);
	        }
	        else if( tag.equals("extensionPointFeature"))
	        {
	            retPF = new ExtensionPointFeature(xpp);
	        }
	        else if( tag.equals("toastDriven"))
	        {
	            retPF = new ToastDrivenFeature(xpp);
	        }
	        else if( tag.equals("intervalPromote"))
	        {
	            retPF = new IntervalPromoteFeature(xpp);
	        }
	        else
	        {
	            retPF = null;
	        }
	    }
	    catch ( IllegalArgumentException e )
	    {
	        // Constructors throw IllegalArgumentException for a missing required attribute
	        // (SensitiveAppUsageFeature does so for "app"); that one element is dropped as null
	        // while XmlPullParserException and IOException still propagate to the caller.
	        retPF = null;
	    }	    
	    
	    return retPF;
	}
}
