package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

/**
 * action="launchWebView": opens url in the host's web view (driver.openUrl), titled by title or
 * the toast's display; requestToken is passed as the driver's needWait.
 *
 * Host events: the page url started {url} or finished {url} loading in the host's web view.
 * cleanAcknowledge "webPageOpened" or "webPageLoaded" clears the toast on that event.
 */
public class LaunchWebViewAction extends PresentAction {

    private static final String TAG = "LaunchWebViewAction";

    private final String mUrl;
    private final String mTitle;
    private final boolean mNeedWait;

    /** url is required; cleanAcknowledge must be one of the two events above. */
    public LaunchWebViewAction(XmlPullParser parser) {
        super(parser);
        mUrl = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_URL);
        mTitle = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_TITLE);
        mNeedWait = PresentConfigParser.getBoolAttr(parser, PresentConfigXmlTag.ACTION_ATTR_REQUEST_TOKEN, false);
        String clean = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_CLEAN_ACKNOWLEDGE);
        if (clean != null) {
            if (clean.equalsIgnoreCase("webPageOpened")) {
                cleanAcknowledge = ACTION_WEB_PAGE_OPENED;
            } else if (clean.equalsIgnoreCase("webPageLoaded")) {
                cleanAcknowledge = ACTION_WEB_PAGE_LOADED;
            } else {
                throw new IllegalArgumentException(PresentConfigXmlTag.ACTION_ATTR_CLEAN_ACKNOWLEDGE);
            }
        }
    }

    @Override
    public void onClick(PresentToast pt, boolean confirmed) {
        IActionDriver driver = getDriver();
        if (driver == null) {
            return;
        }
        if (askConfirmFirst(pt, confirmed)) {
            return;
        }
        String title = TextUtils.isEmpty(mTitle) ? pt.getDisplay() : mTitle;
        boolean opened = false;
        try {
            opened = driver.openUrl(mUrl, title, mNeedWait);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (!opened) {
            PresentationSystem.getInstance().clickException(pt);
        }
        finishClick(pt);
    }

    @Override
    public boolean meetAction(int actionType, String[] args) {
        if (actionType != ACTION_WEB_PAGE_OPENED && actionType != ACTION_WEB_PAGE_LOADED) {
            return false;
        }
        return args != null && args.length > 0 && mUrl.equals(args[0]);
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "url: " + mUrl + " title: " + mTitle + " requestToken: " + mNeedWait);
        }
    }
}
