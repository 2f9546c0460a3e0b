package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

/**
 * What a toast does when clicked, read from its "action" child element. A kind reads its own
 * attributes in its (XmlPullParser) constructor after super(parser); onClick runs it through the
 * host's action driver. Host events reach every action through PresentationSystem.actionPerformed
 * (type, result, args) and meetAction(type, args): true means the event is the one the action
 * waits for. When that type equals cleanAcknowledge the engine clears the toast.
 */
public abstract class PresentAction {

    private static final String TAG = "PresentAction";

    // actionPerformed types (args in braces)
    /** {url, path}: the host finished a download. */
    public static final int ACTION_DOWNLOAD_FINISHED = 11;
    /** {path}: the host started installing a package. */
    public static final int ACTION_INSTALL_STARTED = 12;
    /** {url}: a page started loading in the host's web view. */
    public static final int ACTION_WEB_PAGE_OPENED = 13;
    /** {url}: a page finished loading in the host's web view. */
    public static final int ACTION_WEB_PAGE_LOADED = 14;
    /** {packageName}: a package was installed. */
    public static final int ACTION_PACKAGE_ADDED = 16;

    /** setCleanType value for a toast closed because it was clicked (clickClean). */
    public static final int CLEAN_TYPE_CLICK = 9;

    /** The "action" attribute (the kind's name in the rules). */
    protected final String actionType;

    /** The actionPerformed type whose meetAction clears the toast; 0 for none. Kinds set it. */
    protected int cleanAcknowledge;

    public PresentAction(XmlPullParser parser) {
        actionType = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_TYPE);
        cleanAcknowledge = 0;
    }

    /**
     * True when the reported host event (actionPerformed type and args) is the one this action
     * waits for; an action that waits for none keeps this answer, false.
     */
    public boolean meetAction(int actionType, String[] args) {
        return false;
    }

    /**
     * Runs the action for the clicked toast pt; confirmed is true on the call that follows the
     * user's yes to the confirm dialog (PhoneassistClient.actionConfirmed).
     */
    public abstract void onClick(PresentToast pt, boolean confirmed);

    protected abstract void dumpSpecial();

    /** Whether the action can run now (e.g. its package is installed); the engine shows no toast otherwise. */
    public boolean meetCondition() {
        return true;
    }

    public int getCleanAcknowledge() {
        return cleanAcknowledge;
    }

    public void dump() {
        if (PresentationSystem.DUMPINFO) {
            Log.d(TAG, getClass().getSimpleName() + " action=" + actionType
                    + " cleanAcknowledge=" + cleanAcknowledge);
        }
        dumpSpecial();
    }

    // ---- helpers for the kinds' onClick ----

    /** The host's action driver, or null. */
    protected static IActionDriver getDriver() {
        return PresentationSystem.getInstance().getActionDriver();
    }

    /**
     * When pt has confirm text and this is not the confirmed call, asks the host's confirm dialog
     * and returns true: onClick then returns and runs on the confirmed call.
     */
    protected boolean askConfirmFirst(PresentToast pt, boolean confirmed) {
        if (confirmed || TextUtils.isEmpty(pt.getActionConfirm())) {
            return false;
        }
        IActionDriver driver = getDriver();
        if (driver != null) {
            try {
                driver.showActionConfirmDialog(pt.getId(), pt.getActionConfirm());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /** After the action ran: records the click (pt.onToastClicked) and closes the toast when pt.clickClean. */
    protected void finishClick(PresentToast pt) {
        pt.onToastClicked();
        if (pt.clickClean) {
            PresentationSystem.getInstance().setCleanType(CLEAN_TYPE_CLICK);
            IActionDriver driver = getDriver();
            if (driver != null) {
                try {
                    driver.close(pt.getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
