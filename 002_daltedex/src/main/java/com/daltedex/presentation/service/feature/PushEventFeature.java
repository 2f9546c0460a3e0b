package com.daltedex.presentation.service.feature;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;pushEvent&gt;: a rule that push sets off. It holds when the engine asks about the push event
 * that names its fid (re), or once a push message has named its fid (the history's pushed fids,
 * kept after the rules fetch that follows has brought the rule). A rule no push named waits.
 */
public class PushEventFeature extends PresentFeature {

    private static final String TAG = "PushEventFeature";

    public PushEventFeature(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected boolean matchSpecial(String re) {
        return featureId.equals(re)
                || PresentationSystem.getInstance().getHistoryManager().getPushedFids().contains(featureId);
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "fid: " + featureId);
        }
    }
}
