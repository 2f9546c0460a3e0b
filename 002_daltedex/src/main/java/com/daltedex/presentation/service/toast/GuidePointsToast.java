package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A tree of guide points, the marks the host puts on its entries to draw the user to them (tag
 * "guidePointsToast"):
 * <pre>
 * &lt;guidePointsToast guidePointId="root"&gt;
 *   &lt;guidePoints&gt;
 *     &lt;guidePoint id="root" dismissRule="anyChildClicked"&gt;
 *       &lt;guidePoint id="item" holderShowConditions="..." selfShowConditions="..."/&gt;
 *     &lt;/guidePoint&gt;
 *   &lt;/guidePoints&gt;
 * &lt;/guidePointsToast&gt;
 * </pre>
 * A guidePoint inside another has that one as its holder. A guidePoint without an id is dropped with
 * the points inside it, and other elements are passed over. Its own attribute guidePointId (null
 * when absent) names the point the toast stands for.
 */
public class GuidePointsToast extends PresentToast {

    /** One guidePoint element; the values as written (null when absent) unless said otherwise. */
    public static final class GuidePoint {
        private final String mId;
        private final String mHolderId;
        private final String mType;
        private final String mDismissRule;
        private final String mRefreshRule;
        private final String mHolderShowConditions;
        private final String mSelfShowConditions;
        private final String mExtensionPointId;
        private final long mRefreshPeriod;

        private GuidePoint(XmlPullParser xpp, String id, String holderId) {
            mId = id;
            mHolderId = holderId;
            mType = xpp.getAttributeValue(null, PresentConfigXmlTag.GUIDE_POINT_ATTR_TYPE);
            mDismissRule = PresentConfigParser.getAttr(xpp, PresentConfigXmlTag.GUIDE_PIONT_ATTR_DISMISS_RULE,
                    PresentConfigXmlTag.GUIDE_POINT_DISSMISS_RULE_SELF_CLICKED);
            mRefreshRule = PresentConfigParser.getAttr(xpp, PresentConfigXmlTag.GUIDE_POINT_ATTR_REFRESH_RULE,
                    PresentConfigXmlTag.GUIDE_POINT_REFRESH_RULE_NONE);
            mHolderShowConditions = xpp.getAttributeValue(null, PresentConfigXmlTag.GUIDE_POINT_ATTR_HOLDER_SHOW_CONDITION);
            mSelfShowConditions = xpp.getAttributeValue(null, PresentConfigXmlTag.GUIDE_POINT_ATTR_SELF_SHOW_CONDITION);
            mExtensionPointId = xpp.getAttributeValue(null, PresentConfigXmlTag.GUIDE_PIONT_ATTR_EXTENSION_ID);
            long period = 0;
            try {
                // postParse may throw only parse errors, so a bad number is kept as 0 here
                period = PresentConfigParser.getLongAttr(xpp, PresentConfigXmlTag.GUIDE_POINT_ATTR_REFRESH_PERIOD, 0L);
            } catch (NumberFormatException e) {
                // keep 0
            }
            mRefreshPeriod = period;
        }

        private GuidePoint(Parcel in) {
            mId = in.readString();
            mHolderId = in.readString();
            mType = in.readString();
            mDismissRule = in.readString();
            mRefreshRule = in.readString();
            mHolderShowConditions = in.readString();
            mSelfShowConditions = in.readString();
            mExtensionPointId = in.readString();
            mRefreshPeriod = in.readLong();
        }

        private void writeTo(Parcel dest) {
            dest.writeString(mId);
            dest.writeString(mHolderId);
            dest.writeString(mType);
            dest.writeString(mDismissRule);
            dest.writeString(mRefreshRule);
            dest.writeString(mHolderShowConditions);
            dest.writeString(mSelfShowConditions);
            dest.writeString(mExtensionPointId);
            dest.writeLong(mRefreshPeriod);
        }

        public String getId() {
            return mId;
        }

        /** The id of the guidePoint this one sits in; null for a point directly in guidePoints. */
        public String getHolderId() {
            return mHolderId;
        }

        public String getType() {
            return mType;
        }

        /** One of the GUIDE_POINT_DISSMISS_RULE_* values; "selfClicked" when absent. */
        public String getDismissRule() {
            return mDismissRule;
        }

        /** "period" or "none"; "none" when absent. */
        public String getRefreshRule() {
            return mRefreshRule;
        }

        /** For the host's canPointHolderShow(pointId, holderId, condition). */
        public String getHolderShowConditions() {
            return mHolderShowConditions;
        }

        /** For the host's canPointSelfShow(pointId, condition). */
        public String getSelfShowConditions() {
            return mSelfShowConditions;
        }

        public String getExtensionPointId() {
            return mExtensionPointId;
        }

        /** refreshPeriod as written; 0 when absent or not a number. */
        public long getRefreshPeriod() {
            return mRefreshPeriod;
        }

        @Override
        public String toString() {
            return "guidePoint id=" + mId + " holder=" + mHolderId + " type=" + mType
                    + " dismissRule=" + mDismissRule + " refreshRule=" + mRefreshRule
                    + " refreshPeriod=" + mRefreshPeriod + " holderShowConditions=" + mHolderShowConditions
                    + " selfShowConditions=" + mSelfShowConditions + " extensionPointId=" + mExtensionPointId;
        }
    }

    /** No initializers: both are parcelled (see PresentToast). */
    private String mGuidePointId;
    private List<GuidePoint> mGuidePoints;

    public GuidePointsToast(XmlPullParser xpp) {
        super(xpp);
        mGuidePointId = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_GUIDE_POINT_ID);
        mGuidePoints = new ArrayList<GuidePoint>();
    }

    public GuidePointsToast(Parcel in) {
        super(in);
    }

    public String getGuidePointId() {
        return mGuidePointId;
    }

    /** Every guide point, in document order (a holder before the points inside it). */
    public List<GuidePoint> getGuidePoints() {
        return Collections.unmodifiableList(mGuidePoints);
    }

    /** The first guide point with this id, or null. */
    public GuidePoint getGuidePoint(String id) {
        for (GuidePoint point : mGuidePoints) {
            if (point.getId().equals(id)) {
                return point;
            }
        }
        return null;
    }

    /** Reads a guidePoints child; other children are left to the parser. */
    @Override
    public void postParse(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (PresentConfigXmlTag.GUIDE_POINTS_GROUP.equals(xpp.getName())) {
            readGuidePoints(xpp, null);
        }
    }

    /**
     * Reads the guidePoint children of the element the parser is on, each with holderId, and the
     * points inside them; leaves the parser on that element's END_TAG.
     */
    private void readGuidePoints(XmlPullParser xpp, String holderId) throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
            if (event == XmlPullParser.END_TAG && xpp.getDepth() == depth) {
                return;
            }
            if (event == XmlPullParser.START_TAG) {
                String id = xpp.getAttributeValue(null, PresentConfigXmlTag.GUIDE_POINT_ATTR_ID);
                if (PresentConfigXmlTag.GUIDE_POINT_NODE.equals(xpp.getName()) && id != null) {
                    mGuidePoints.add(new GuidePoint(xpp, id, holderId));
                    readGuidePoints(xpp, id);
                } else {
                    PresentConfigParser.skipTo(xpp, xpp.getDepth());
                }
            }
        }
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            StringBuilder sb = new StringBuilder();
            sb.append("guidePointId: ").append(mGuidePointId).append("\n");
            for (GuidePoint point : mGuidePoints) {
                sb.append(point).append("\n");
            }
            Log.d("Noah", sb.toString());
        }
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        mGuidePointId = in.readString();
        int count = in.readInt();
        mGuidePoints = new ArrayList<GuidePoint>(count);
        for (int i = 0; i < count; i++) {
            mGuidePoints.add(new GuidePoint(in));
        }
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mGuidePointId);
        dest.writeInt(mGuidePoints.size());
        for (GuidePoint point : mGuidePoints) {
            point.writeTo(dest);
        }
    }

    public static final Parcelable.Creator<GuidePointsToast> CREATOR = new Parcelable.Creator<GuidePointsToast>() {
        @Override
        public GuidePointsToast createFromParcel(Parcel source) {
            return new GuidePointsToast(source);
        }

        @Override
        public GuidePointsToast[] newArray(int size) {
            return new GuidePointsToast[size];
        }
    };
}
