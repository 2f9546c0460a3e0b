package com.daltedex.presentation.service.toast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.sdk.SystemFacade;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.action.PresentAction;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One thing the engine can present (a notification, a desktop shortcut, a toolbar hint...). A
 * kind reads its own attributes in its (XmlPullParser) constructor after super(xpp), reads child
 * elements in postParse, and parcels its own fields in read/writeToParcelSpecial. The engine
 * reports what happens to it through onToastShown/Clicked/Cleared/Forbidden, which keep the
 * history (under the feature's fid) and then call the kind's hook.
 *
 * A kind must not give initial values to fields that it parcels: the (Parcel) constructor here
 * calls readFromParcelSpecial before the kind's field initializers run, which would overwrite
 * what was read.
 */
public abstract class PresentToast implements Parcelable {

    private static final String TAG = "PresentToast";

    /** getQuietKind values: which quiet-days setting (PresentToastFactory.needQuiet) a kind uses. */
    public static final int QUIET_KIND_NONE = 0;
    public static final int QUIET_KIND_TOOLBAR = 1;
    public static final int QUIET_KIND_STATUSBAR = 2;
    public static final int QUIET_KIND_STARTUP = 3;

    protected String id;
    protected String featureId;
    protected boolean allowClean;
    /** After a click the action closes the toast (driver.close) when this is set. */
    public boolean clickClean;
    protected String clearRule;
    protected boolean notShowAgain;
    protected boolean ensureNetwork;
    protected int showIndex;
    protected String display;
    protected String description;
    protected String actionConfirm;
    protected String imageUrl;
    protected String autoDownloadUrl;
    protected int downloadLimitDays;
    protected int downloadPeriod;
    protected String downloadType;
    protected String tag;
    protected String condition;
    protected long duration;
    protected String downloadStrategy;
    protected long startTime;
    protected long endTime;

    /** Not parcelled: the engine keeps the parsed toast. */
    protected PresentAction action;

    /**
     * Reads the common attributes of the element the parser is on. A number or time that does not
     * parse throws IllegalArgumentException, and the factory then skips the element.
     */
    public PresentToast(XmlPullParser xpp) {
        allowClean = PresentConfigParser.getBoolAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_ALLOW_CLEAN, true);
        clickClean = PresentConfigParser.getBoolAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_CLICK_CLEAN, false);
        clearRule = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_CLEAR_RULE);
        notShowAgain = PresentConfigParser.getBoolAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_NOT_SHOW_AGAIN, false);
        ensureNetwork = PresentConfigParser.getBoolAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_ENSURE_NETWORK, false);
        showIndex = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_SHOW_INDEX, 0);
        display = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_DISPLAY_TITLE);
        description = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_DISPLAY_SUMMARY);
        actionConfirm = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_ACTION_CONFIRM_INFO);
        imageUrl = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_IMAGE_URL);
        autoDownloadUrl = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_AUTO_DOWNLOAD_URL);
        downloadLimitDays = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_DOWNLOAD_LIMIT_DAYS, 0);
        downloadPeriod = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_DOWNLOAD_PERIOD, 0);
        downloadType = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_DOWNLOAD_TYPE);
        tag = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_TOAST_TAG);
        condition = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_TOAST_CONDITION);
        duration = PresentConfigParser.getLongAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_TOAST_DURATION, 0L);
        downloadStrategy = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_DOWNLOAD_STRATEGY);
        startTime = PresentConfigParser.getTimeAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_START_TIME, 0L);
        endTime = PresentConfigParser.getTimeAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_END_TIME, 0L);
    }

    /** Reads the common fields in writeToParcel's order, then the kind's own (readFromParcelSpecial). */
    public PresentToast(Parcel in) {
        id = in.readString();
        featureId = in.readString();
        allowClean = in.readInt() != 0;
        clickClean = in.readInt() != 0;
        clearRule = in.readString();
        notShowAgain = in.readInt() != 0;
        ensureNetwork = in.readInt() != 0;
        showIndex = in.readInt();
        display = in.readString();
        description = in.readString();
        actionConfirm = in.readString();
        imageUrl = in.readString();
        autoDownloadUrl = in.readString();
        downloadLimitDays = in.readInt();
        downloadPeriod = in.readInt();
        downloadType = in.readString();
        tag = in.readString();
        condition = in.readString();
        duration = in.readLong();
        downloadStrategy = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        readFromParcelSpecial(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(featureId);
        dest.writeInt(allowClean ? 1 : 0);
        dest.writeInt(clickClean ? 1 : 0);
        dest.writeString(clearRule);
        dest.writeInt(notShowAgain ? 1 : 0);
        dest.writeInt(ensureNetwork ? 1 : 0);
        dest.writeInt(showIndex);
        dest.writeString(display);
        dest.writeString(description);
        dest.writeString(actionConfirm);
        dest.writeString(imageUrl);
        dest.writeString(autoDownloadUrl);
        dest.writeInt(downloadLimitDays);
        dest.writeInt(downloadPeriod);
        dest.writeString(downloadType);
        dest.writeString(tag);
        dest.writeString(condition);
        dest.writeLong(duration);
        dest.writeString(downloadStrategy);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        writeToParcelSpecial(dest, flags);
    }

    // ---- hooks for the kinds; each does nothing unless a kind overrides it ----

    /**
     * Called once for each child element of the toast other than "action", with the parser on
     * that child's START_TAG. It may read into the child but not past the child's END_TAG; the
     * parser skips whatever is left of the child.
     */
    public void postParse(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    protected void onShown() {
    }

    protected void onClicked() {
    }

    protected void onCleared() {
    }

    protected void onForbidden() {
    }

    protected void dumpSpecial() {
    }

    /** Reads the kind's own fields, in writeToParcelSpecial's order. */
    protected void readFromParcelSpecial(Parcel in) {
    }

    protected void writeToParcelSpecial(Parcel dest, int flags) {
    }

    /** Which quiet-days setting applies; toolbar, status-bar and startup kinds override this. */
    public int getQuietKind() {
        return QUIET_KIND_NONE;
    }

    // ---- what the engine calls ----

    /** The toast was shown: counts the show for its feature, stamps its family's last show, then onShown. */
    public void onToastShown() {
        long now = SystemFacade.currentTimeMillis();
        PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();
        phm.recordShown(getHistoryKey(), now);
        switch (getQuietKind()) {
            case QUIET_KIND_TOOLBAR:
                phm.setLastToolbarPresentTime(now);
                break;
            case QUIET_KIND_STATUSBAR:
                phm.setLastStatusbarPresentTime(now);
                break;
            case QUIET_KIND_STARTUP:
                phm.setLastStartupPresentTime(now);
                break;
            default:
                break;
        }
        onShown();
    }

    /** The toast was clicked (actions call this once the click is handled): counts it, then onClicked. */
    public void onToastClicked() {
        PresentationSystem.getInstance().getHistoryManager()
                .recordClicked(getHistoryKey(), SystemFacade.currentTimeMillis());
        onClicked();
    }

    /** The user or the rules closed the toast: counts it, then onCleared. */
    public void onToastCleared() {
        PresentationSystem.getInstance().getHistoryManager().recordClosed(getHistoryKey());
        onCleared();
    }

    /** The host refused to show it (canToastShow false): onForbidden. */
    public void onToastForbidden() {
        onForbidden();
    }

    /**
     * The toast's own rules: inside startTime..endTime (0 = open), not already clicked or closed
     * when notShowAgain, and a network when ensureNetwork. Features, quiet days, the action's
     * meetCondition and the host's canToastShow are the engine's checks.
     */
    public boolean canShow(long now) {
        if (!isInTime(now)) {
            return false;
        }
        if (notShowAgain) {
            PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();
            if (phm.getFeatureSettingLong(getHistoryKey(), PresentHistoryManager.CLICKED_COUNT) > 0
                    || phm.getFeatureSettingLong(getHistoryKey(), PresentHistoryManager.CLOSED_COUNT) > 0) {
                return false;
            }
        }
        return !ensureNetwork || isNetworkConnected();
    }

    /** startTime <= now < endTime, a 0 bound being open. */
    public boolean isInTime(long now) {
        return (startTime == 0 || now >= startTime) && (endTime == 0 || now < endTime);
    }

    private static boolean isNetworkConnected() {
        try {
            Context context = PresentationSystem.getInstance().getContext();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Logs the common fields and the kind's (dumpSpecial) when PresentationSystem.DUMPINFO. */
    public void dump() {
        if (PresentationSystem.DUMPINFO) {
            Log.d(TAG, getClass().getSimpleName() + " id=" + id + " fid=" + featureId
                    + " display=" + display + " start=" + startTime + " end=" + endTime);
        }
        dumpSpecial();
    }

    // ---- accessors ----

    public String getId() {
        return id;
    }

    /** Set by the parser. */
    public void setId(String id) {
        this.id = id;
    }

    /** The fid of the feature the toast sits in; null for a toast outside any feature. */
    public String getFeatureId() {
        return featureId;
    }

    /** Set by the parser. */
    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    /** The key its history is kept under: the feature's fid, or the toast's id outside a feature. */
    public String getHistoryKey() {
        return featureId != null ? featureId : id;
    }

    public PresentAction getAction() {
        return action;
    }

    /** Set by the parser from the toast's "action" child. */
    public void setAction(PresentAction action) {
        this.action = action;
    }

    public boolean isAllowClean() {
        return allowClean;
    }

    public String getClearRule() {
        return clearRule;
    }

    public boolean isNotShowAgain() {
        return notShowAgain;
    }

    public boolean isEnsureNetwork() {
        return ensureNetwork;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public String getDisplay() {
        return display;
    }

    public String getDescription() {
        return description;
    }

    /** The question to ask before the action runs; null or empty when none. */
    public String getActionConfirm() {
        return actionConfirm;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAutoDownloadUrl() {
        return autoDownloadUrl;
    }

    public int getDownloadLimitDays() {
        return downloadLimitDays;
    }

    public int getDownloadPeriod() {
        return downloadPeriod;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public String getTag() {
        return tag;
    }

    /** Handed to the host's canToastShow(id, condition). */
    public String getCondition() {
        return condition;
    }

    /** The "duration" attribute as written (seconds); 0 when absent. */
    public long getDuration() {
        return duration;
    }

    public String getDownloadStrategy() {
        return downloadStrategy;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
