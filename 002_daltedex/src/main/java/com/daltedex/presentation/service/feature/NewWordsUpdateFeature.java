package com.daltedex.presentation.service.feature;

import android.os.RemoteException;
import android.util.Log;

import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.presentation.sdk.SystemFacade;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;newWordsUpdate&gt;: delivers updated word data (its toast's action fetches it), paced by the
 * host: it holds when the host's update check interval (INativeAppInfo.getUpdateCheckInterval, ms)
 * has passed since the feature's toast was last shown, or it was never shown, or the host sets no
 * interval.
 */
public class NewWordsUpdateFeature extends PresentFeature {

    private static final String TAG = "NewWordsUpdateFeature";

    public NewWordsUpdateFeature(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected boolean matchSpecial(String re) {
        PresentationSystem ps = PresentationSystem.getInstance();
        long lastShow = ps.getHistoryManager().getFeatureSettingLong(featureId,
                PresentHistoryManager.LAST_SHOW_TIMESTAMP);
        if (lastShow == 0) {
            return true;
        }
        long interval = 0;
        INativeAppInfo info = ps.getNativeAppInfo();
        if (info != null) {
            try {
                interval = info.getUpdateCheckInterval();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return SystemFacade.currentTimeMillis() - lastShow >= interval;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "fid: " + featureId);
        }
    }
}
