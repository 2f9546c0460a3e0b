/*
 * Maps XML tag names to toast subclasses in three ways. generate builds a toast from the parser's
 * current element, and tagMatched checks whether an existing toast belongs to a tag name.
 * needQuiet decides whether toolbar, statusbar or startup toasts are still inside a quiet period.
 * generate and tagMatched use the same tag table, so a new toast type needs an entry in both.
 * needQuiet reads quiet-day counts and last-shown times from the history manager of the
 * PresentationSystem singleton, the same counts that StrategyToast writes when it is parsed.
 */
package com.daltedex.presentation.service.toast;

import com.daltedex.presentation.sdk.SystemFacade;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import org.xmlpull.v1.XmlPullParser;

public class PresentToastFactory {

    // 判断标签与提示类型是否匹配
    public static boolean tagMatched(String id, PresentToast toast) {

        // Each check uses instanceof, so a subclass also matches its parent's tag: a
        // SkinToolbarToast or VoipSetNetworkToolbarToast returns true for toolbarToast as well as
        // for its own tag. Tag names are compared case-sensitively, and any name not listed here
        // gives false.
        if (id.equals("statusbarToast")) {
            return toast instanceof StatusbarToast;
        }
        if (id.equals("toolbarToast")) {
            return toast instanceof ToolbarToast;
        }
        if (id.equals("nextWordToast")) {
            return toast instanceof NextWordToast;
        }
        if (id.equals("cloudInputToast")) {
            return toast instanceof CloudInputToast;
        }
        if (id.equals("startupToast")) {
            return toast instanceof StartupToast;
        }
        if (id.equals("dummyToast")) {
            return toast instanceof DummyToast;
        }
        if (id.equals("fullscreenToast")) {
            return toast instanceof FullscreenToast;
        }
        if (id.equals("extensionStaticToast")) {
            return toast instanceof ExtensionStaticToast;
        }
        if (id.equals("guidePointsToast")) {
            return toast instanceof GuidePointsToast;
        }
        if (id.equals("desktopShortcutToast")) {
            return toast instanceof DesktopShortcutToast;
        }
        if (id.equals("popupToast")) {
            return toast instanceof PopupToast;
        }
        if (id.equals("backgroundImageToast")) {
            return toast instanceof BackgroundImageToast;
        }
        if (id.equals("freecallHangupToast")) {
            return toast instanceof FreecallHangupToast;
        }
        if (id.equals("visualKeyboardDummyToast")) {
            return toast instanceof VisualKeyboardDummyToast;
        }
        // The tag voipSetNetworkToast pairs with the class VoipSetNetworkToolbarToast, the same
        // pairing generate uses.
        if (id.equals("voipSetNetworkToast")) {
            return toast instanceof VoipSetNetworkToolbarToast;
        }
        // The tag is spelled skinToolBarToast with a capital B, and the XML must use that exact
        // spelling.
        if (id.equals("skinToolBarToast")) {
            return toast instanceof SkinToolbarToast;
        }
        if (id.equals("toolbarAdsToast")) {
            return toast instanceof ToolbarAdsToast;
        }
        if (id.equals("strategyToast")) {
            return toast instanceof StrategyToast;
        }
        if (id.equals("exitAppToast")) {
            return toast instanceof ExitAppToast;
        }
        if (id.equals("switchPageToast")) {
            return toast instanceof SwitchPageToast;
        }
        if (id.equals("balloonToast")) {
            return toast instanceof BalloonToast;
        }

        return false;
    }

    /**
     * Reads only the current element's name and hands the parser to the matching subclass
     * constructor, which reads the attributes; the parser must be positioned on a start tag. An
     * unknown name returns null.
     */
    public static PresentToast generate(XmlPullParser parser) {
        try {
            String id = parser.getName();
            if (id.equals("statusbarToast")) {
                return new StatusbarToast(parser);
            } else if (id.equals("toolbarToast")) {
                return new ToolbarToast(parser);
            } else if (id.equals("nextWordToast")) {
                return new NextWordToast(parser);
            } else if (id.equals("cloudInputToast")) {
                return new CloudInputToast(parser);
            } else if (id.equals("startupToast")) {
                return new StartupToast(parser);
            } else if (id.equals("dummyToast")) {
                return new DummyToast(parser);
            } else if (id.equals("fullscreenToast")) {
                return new FullscreenToast(parser);
            } else if (id.equals("extensionStaticToast")) {
                return new ExtensionStaticToast(parser);
            } else if (id.equals("guidePointsToast")) {
                return new GuidePointsToast(parser);
            } else if (id.equals("desktopShortcutToast")) {
                return new DesktopShortcutToast(parser);
            } else if (id.equals("popupToast")) {
                return new PopupToast(parser);
            } else if (id.equals("backgroundImageToast")) {
                return new BackgroundImageToast(parser);
            } else if (id.equals("freecallHangupToast")) {
                return new FreecallHangupToast(parser);
            } else if (id.equals("visualKeyboardDummyToast")) {
                return new VisualKeyboardDummyToast(parser);
            } else if (id.equals("voipSetNetworkToast")) {
                return new VoipSetNetworkToolbarToast(parser);
            } else if (id.equals("skinToolBarToast")) {
                return new SkinToolbarToast(parser);
            } else if (id.equals("toolbarAdsToast")) {
                return new ToolbarAdsToast(parser);
            } else if (id.equals("strategyToast")) {
                return new StrategyToast(parser);
            } else if (id.equals("exitAppToast")) {
                return new ExitAppToast(parser);
            } else if (id.equals("switchPageToast")) {
                return new SwitchPageToast(parser);
            } else if (id.equals("balloonToast")) {
                return new BalloonToast(parser);
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            // A subclass constructor reports a missing required attribute with
            // IllegalArgumentException, as SwitchPageToast does, so such an element gives null
            // instead of an exception; other exception types still propagate.
            return null;
        }
    }

    // 判断在一段特定时间内需不需要显示某类提示，默认=false显示
    public static boolean needQuiet(Class toastClass) {
        long currentTime = SystemFacade.currentTimeMillis();
        PresentationSystem ps = PresentationSystem.getInstance();
        PresentHistoryManager hm = ps.getHistoryManager();

        // -1 is only a starting value; each branch that reaches the check below overwrites it from
        // the history manager, and a stored -1 means no quiet period.
        int quietdays = -1;
        long lastShowTime = 0;

        // isAssignableFrom lets subclasses share their parent's quiet period, so SkinToolbarToast
        // and VoipSetNetworkToolbarToast follow the toolbar settings; classes outside the three
        // families get false.
        if (ToolbarToast.class.isAssignableFrom(toastClass)) {
            quietdays = hm.getToolbarQuietDay();
            lastShowTime = hm.getLastToolbarPresentTime();

        } else if (StatusbarToast.class.isAssignableFrom(toastClass)) {
            quietdays = hm.getStatusQuietDay();
            lastShowTime = hm.getLastStatusbarPresentTime();

        } else if (StartupToast.class.isAssignableFrom(toastClass)) {
            quietdays = hm.getStartupQuietDay();
            lastShowTime = hm.getLastStartupPresentTime();

        } else
            return false;

        // The 24L makes the day-to-millisecond product long math, so large day counts do not
        // overflow int. Example: quietdays 3 and lastShowTime 1,000,000 give an end of 1,000,000 +
        // 259,200,000 = 260,200,000 ms; a currentTime before that returns true, at or after it
        // false. With quietdays 0 the period ends at lastShowTime itself.
        if (quietdays == -1 || currentTime >= lastShowTime + quietdays * 24L * 60 * 60 * 1000)
            return false;

        return true;
    }

}
