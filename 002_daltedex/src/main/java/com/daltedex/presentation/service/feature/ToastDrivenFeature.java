package com.daltedex.presentation.service.feature;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.presentation.service.toast.PresentToastFactory;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;toastDriven&gt;: toasts that never show on their own but only when another toast drives them
 * (action executeOther with this fid): it holds only when asked about a toast type (re, an element
 * name such as "statusbarToast") that one of its toasts has.
 */
public class ToastDrivenFeature extends PresentFeature {

    private static final String TAG = "ToastDrivenFeature";

    public ToastDrivenFeature(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected boolean matchSpecial(String re) {
        if (re == null) {
            return false;
        }
        for (PresentToast toast : getToasts()) {
            if (PresentToastFactory.tagMatched(re, toast)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "toasts: " + getToasts().size());
        }
    }
}
