/*
 * Turns XML toast elements into PresentToast subclasses, and decides whether a toast family is in
 * its quiet period. generate and tagMatched share one tag-to-class table, so a new toast type
 * needs an entry in both. needQuiet does not use the tags. It reads per-family quiet days and
 * last-present times from the PresentHistoryManager held by the PresentationSystem singleton.
 */
package com.daltedex.presentation.service.toast;

import com.daltedex.presentation.sdk.SystemFacade;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import org.xmlpull.v1.XmlPullParser;

public class PresentToastFactory {

    /**
     * Reads the element name with xpp.getName(), so the parser must sit on a start tag. Tag names
     * match case-sensitively. It returns null for an unknown tag, and also when a constructor
     * throws IllegalArgumentException, for example a switchPageToast without fromPageName. Any
     * other exception from a constructor propagates to the caller.
     */
    public static PresentToast generate(XmlPullParser xpp) {
        // toast constructors reject invalid attributes with IllegalArgumentException
        try {
            String tag = xpp.getName();
            if (tag.equals("statusbarToast")) {
                return new StatusbarToast(xpp);
            } else if (tag.equals("toolbarToast")) {
                return new ToolbarToast(xpp);
            } else if (tag.equals("nextWordToast")) {
                return new NextWordToast(xpp);
            } else if (tag.equals("cloudInputToast")) {
                return new CloudInputToast(xpp);
            } else if (tag.equals("startupToast")) {
                return new StartupToast(xpp);
            } else if (tag.equals("dummyToast")) {
                return new DummyToast(xpp);
            } else if (tag.equals("fullscreenToast")) {
                return new FullscreenToast(xpp);
            } else if (tag.equals("extensionStaticToast")) {
                return new ExtensionStaticToast(xpp);
            } else if (tag.equals("guidePointsToast")) {
                return new GuidePointsToast(xpp);
            } else if (tag.equals("desktopShortcutToast")) {
                return new DesktopShortcutToast(xpp);
            } else if (tag.equals("popupToast")) {
                return new PopupToast(xpp);
            } else if (tag.equals("backgroundImageToast")) {
                return new BackgroundImageToast(xpp);
            } else if (tag.equals("freecallHangupToast")) {
                return new FreecallHangupToast(xpp);
            } else if (tag.equals("visualKeyboardDummyToast")) {
                return new VisualKeyboardDummyToast(xpp);
            } else if (tag.equals("voipSetNetworkToast")) {
                // Here the tag name and the class name differ, so a search by class name will not
                // find this tag.
                return new VoipSetNetworkToolbarToast(xpp);
            } else if (tag.equals("skinToolBarToast")) {
                // The tag has a capital B ("skinToolBarToast"), while the class is
                // SkinToolbarToast.
                return new SkinToolbarToast(xpp);
            } else if (tag.equals("toolbarAdsToast")) {
                return new ToolbarAdsToast(xpp);
            } else if (tag.equals("strategyToast")) {
                return new StrategyToast(xpp);
            } else if (tag.equals("exitAppToast")) {
                return new ExitAppToast(xpp);
            } else if (tag.equals("switchPageToast")) {
                return new SwitchPageToast(xpp);
            } else if (tag.equals("balloonToast")) {
                return new BalloonToast(xpp);
            }
        } catch (IllegalArgumentException iae) {
            return null;
        }
        return null;
    }

    /**
     * Uses the same names as generate, but checks with instanceof, so subclass instances also
     * match. A SkinToolbarToast extends ToolbarToast, so it matches both "skinToolBarToast" and
     * "toolbarToast". An unknown name returns false, as does a null toast. name must be non-null.
     */
    public static boolean tagMatched(String name, PresentToast toast) {
        if (name.equals("statusbarToast")) {
            return toast instanceof StatusbarToast;
        } else if (name.equals("toolbarToast")) {
            return toast instanceof ToolbarToast;
        } else if (name.equals("nextWordToast")) {
            return toast instanceof NextWordToast;
        } else if (name.equals("cloudInputToast")) {
            return toast instanceof CloudInputToast;
        } else if (name.equals("startupToast")) {
            return toast instanceof StartupToast;
        } else if (name.equals("dummyToast")) {
            return toast instanceof DummyToast;
        } else if (name.equals("fullscreenToast")) {
            return toast instanceof FullscreenToast;
        } else if (name.equals("extensionStaticToast")) {
            return toast instanceof ExtensionStaticToast;
        } else if (name.equals("guidePointsToast")) {
            return toast instanceof GuidePointsToast;
        } else if (name.equals("desktopShortcutToast")) {
            return toast instanceof DesktopShortcutToast;
        } else if (name.equals("popupToast")) {
            return toast instanceof PopupToast;
        } else if (name.equals("backgroundImageToast")) {
            return toast instanceof BackgroundImageToast;
        } else if (name.equals("freecallHangupToast")) {
            return toast instanceof FreecallHangupToast;
        } else if (name.equals("visualKeyboardDummyToast")) {
            return toast instanceof VisualKeyboardDummyToast;
        } else if (name.equals("voipSetNetworkToast")) {
            return toast instanceof VoipSetNetworkToolbarToast;
        } else if (name.equals("skinToolBarToast")) {
            return toast instanceof SkinToolbarToast;
        } else if (name.equals("toolbarAdsToast")) {
            return toast instanceof ToolbarAdsToast;
        } else if (name.equals("strategyToast")) {
            return toast instanceof StrategyToast;
        } else if(name.equals("exitAppToast")) {
            return toast instanceof ExitAppToast;
        } else if(name.equals("switchPageToast")) {
            return toast instanceof SwitchPageToast;
        } else if(name.equals("balloonToast")) {
            return  toast instanceof BalloonToast;
        }
        return false;
    }

    /**
     * isAssignableFrom lets subclasses share their parent's settings, so SkinToolbarToast is timed
     * by the toolbar quiet days. Classes outside the toolbar, statusbar and startup families are
     * never quiet.
     */
    public static boolean needQuiet(Class<? extends PresentToast> clazz) {
        long curTimestamp = SystemFacade.currentTimeMillis();
        int toastQuietDays = 0;
        long lastPresentTime = 0;
        PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();
        // quiet settings of the first matching toast family
        if (ToolbarToast.class.isAssignableFrom(clazz)) {
            toastQuietDays = phm.getToolbarQuietDay();
            lastPresentTime = phm.getLastToolbarPresentTime();
        } else if (StatusbarToast.class.isAssignableFrom(clazz)) {
            toastQuietDays = phm.getStatusQuietDay();
            lastPresentTime = phm.getLastStatusbarPresentTime();
        } else if (StartupToast.class.isAssignableFrom(clazz)) {
            toastQuietDays = phm.getStartupQuietDay();
            lastPresentTime = phm.getLastStartupPresentTime();
        } else {
            return false;
        }
        // -1 quiet days means always quiet
        if (toastQuietDays != -1
                && (curTimestamp >= lastPresentTime + ((long) toastQuietDays) * 86400000L)) {
            return false;
        }
        return true;
    }
}
