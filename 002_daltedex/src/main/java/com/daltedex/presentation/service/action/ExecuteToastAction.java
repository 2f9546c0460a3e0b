package com.daltedex.presentation.service.action;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.feature.PresentFeature;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.presentation.service.toast.PresentToastFactory;

import org.xmlpull.v1.XmlPullParser;

/**
 * action="executeOther": a click drives another rule's toast. The target is the first toast of the
 * feature fid whose element is toastType (PresentToastFactory.tagMatched, so a subclass matches
 * its parent's name too). It is driven only when that feature holds for toastType
 * (feature.match(toastType); a toastDriven feature holds only when driven so). type "show" has the
 * engine present the target now (PresentationSystem.showToast); type "execute" (the default) runs
 * the target's action as if the target had been clicked. The toast is not shown while the rules
 * hold no such target (meetCondition). It waits for no host event.
 */
public class ExecuteToastAction extends PresentAction {

    private static final String TAG = "ExecuteToastAction";

    private final boolean mShow;
    private final String mFid;
    private final String mToastType;

    /** fid and toastType are required; type must be "show" or "execute". */
    public ExecuteToastAction(XmlPullParser parser) {
        super(parser);
        String type = PresentConfigParser.getAttr(parser, PresentConfigXmlTag.ACTION_ATTR_EXECUTE_TYPE,
                PresentConfigXmlTag.EXECTUE_TYPE_EXECUTE);
        if (PresentConfigXmlTag.EXECTUE_TYPE_SHOW.equals(type)) {
            mShow = true;
        } else if (PresentConfigXmlTag.EXECTUE_TYPE_EXECUTE.equals(type)) {
            mShow = false;
        } else {
            throw new IllegalArgumentException(PresentConfigXmlTag.ACTION_ATTR_EXECUTE_TYPE);
        }
        mFid = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_EXECUTE_FID);
        mToastType = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_TOAST_TYPE);
    }

    private PresentToast findTarget(PresentFeature feature) {
        if (feature != null) {
            for (PresentToast toast : feature.getToasts()) {
                if (PresentToastFactory.tagMatched(mToastType, toast)) {
                    return toast;
                }
            }
        }
        return null;
    }

    @Override
    public boolean meetCondition() {
        return findTarget(PresentationSystem.getInstance().getFeature(mFid)) != null;
    }

    @Override
    public void onClick(PresentToast pt, boolean confirmed) {
        if (getDriver() == null) {
            return;
        }
        if (askConfirmFirst(pt, confirmed)) {
            return;
        }
        PresentationSystem ps = PresentationSystem.getInstance();
        PresentFeature feature = ps.getFeature(mFid);
        PresentToast target = findTarget(feature);
        boolean driven = false;
        if (target != null && target != pt && feature.match(mToastType)) {
            if (mShow) {
                driven = ps.showToast(target);
            } else if (target.getAction() != null) {
                target.getAction().onClick(target, false);
                driven = true;
            }
        }
        if (!driven) {
            ps.clickException(pt);
        }
        finishClick(pt);
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "type: " + (mShow ? "show" : "execute") + " fid: " + mFid + " toastType: " + mToastType);
        }
    }
}
