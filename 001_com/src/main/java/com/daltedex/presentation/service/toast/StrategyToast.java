/*
 * A toast whose parsing carries settings rather than content: its XML attributes set the toolbar,
 * statusbar and startup quiet-day counts in the shared history manager, which
 * PresentToastFactory.needQuiet reads. Its display callbacks and parcel hooks are empty, so a
 * parceled StrategyToast holds only the base PresentToast state.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import org.xmlpull.v1.XmlPullParser;

public class StrategyToast extends PresentToast {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public StrategyToast createFromParcel(Parcel source) {
            return new StrategyToast(source);
        }

        @Override
        public StrategyToast[] newArray(int size) {
            return new StrategyToast[size];
        }

    };

    public StrategyToast(XmlPullParser parser) {
        super(parser);

        // The settings are written during construction, so they take effect even if the toast
        // object itself is later dropped.
        PresentationSystem ps = PresentationSystem.getInstance();
        PresentHistoryManager hm = ps.getHistoryManager();

        // 判断Toolbar在一段时间内需不需要显示提示
        String toolbarQuietDays = parser.getAttributeValue(null, "toolbarQuietDays");
        if (toolbarQuietDays != null) {
            // A value that does not parse as an integer is ignored and leaves the earlier setting
            // unchanged, as does a missing attribute.
            try {
                hm.setToolbarQuietDay(Integer.parseInt(toolbarQuietDays));
            } catch (Exception e) {
            }
        }

        // 判断Statusbar在一段时间内需不需要显示提示
        String statusbarQuietDays = parser.getAttributeValue(null, "statusbarQuietDays");
        if (statusbarQuietDays != null) {
            try {
                hm.setStatusQuietDay(Integer.parseInt(statusbarQuietDays));
            } catch (Exception e) {
            }
        }

        // 判断Startup在一段时间内需不需要显示提示
        String startupQuietDays = parser.getAttributeValue(null, "startupQuietDays");
        if (startupQuietDays != null) {
            try {
                hm.setStartupQuietDay(Integer.parseInt(startupQuietDays));
            } catch (Exception e) {
            }
        }
    }

    public StrategyToast(Parcel parcel) {
        super(parcel);
    }


    /**
     * No extra data is written or read, so these two hooks must stay empty together.
     */
    @Override
    protected void readFromParcelSpecial(Parcel parcel) {

    }

    @Override
    protected void writeToParcelSpecial(Parcel parcel, int flags) {

    }

    @Override
    protected void onClicked() {

    }

    @Override
    protected void onCleared() {

    }

    @Override
    protected void onShown() {

    }

    @Override
    protected void onForbidden() {

    }

    @Override
    public void postParse(XmlPullParser parser) {

    }

    @Override
    protected void dumpSpecial() {

    }
}
