package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.util.Log;

import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.toast.PresentToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * action="changeLocalSettings": changes host settings through the driver's
 * change{Bool,Int,Long,String}Setting. Each setting is a child element named by its type, with
 * the setting's key in "name" and the value as text:
 * <pre>
 * &lt;action action="changeLocalSettings" onlyForDefault="false"&gt;
 *   &lt;bool name="KEY_A"&gt;true&lt;/bool&gt;
 *   &lt;integer name="KEY_B"&gt;3&lt;/integer&gt;
 *   &lt;long name="KEY_C"&gt;86400000&lt;/long&gt;
 *   &lt;string name="KEY_D"&gt;text&lt;/string&gt;
 * &lt;/action&gt;
 * </pre>
 * onlyForDefault changes the settings' default values (the driver's isPerson) rather than the
 * values the user holds. It waits for no host event.
 */
public class ChangeLocalSettingsAction extends PresentAction {

    private static final String TAG = "ChangeLocalSettingsAction";

    private static final class Setting {
        final String type;
        final String name;
        final Object value;

        Setting(String type, String name, Object value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }
    }

    private final List<Setting> mSettings = new ArrayList<Setting>();
    private final boolean mOnlyForDefault;

    /**
     * At least one setting is required; a setting without a name, or a value that is not of its
     * type (bool: exactly "true" or "false"), rejects the action. Other children are skipped. Leaves
     * the parser on the action's END_TAG.
     */
    public ChangeLocalSettingsAction(XmlPullParser parser) throws XmlPullParserException, IOException {
        super(parser);
        mOnlyForDefault = PresentConfigParser.getBoolAttr(parser, PresentConfigXmlTag.ACTION_ATTR_ONLY_FOR_DEFAULT, false);
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                String type = parser.getName();
                if (isSettingType(type)) {
                    String name = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_SETTING_NAME);
                    String text = PresentConfigParser.readText(parser);
                    mSettings.add(new Setting(type, name, parseValue(type, text)));
                } else {
                    PresentConfigParser.skipTo(parser, depth + 1);
                }
            }
        }
        if (mSettings.isEmpty()) {
            throw new IllegalArgumentException(PresentConfigXmlTag.ACTION_ATTR_SETTING_NAME);
        }
    }

    private static boolean isSettingType(String name) {
        return PresentConfigXmlTag.SETTING_TYPE_BOOLEAN.equals(name)
                || PresentConfigXmlTag.SETTING_TYPE_INT.equals(name)
                || PresentConfigXmlTag.SETTING_TYPE_LONG.equals(name)
                || PresentConfigXmlTag.SETTING_TYPE_STRING.equals(name);
    }

    private static Object parseValue(String type, String text) {
        if (PresentConfigXmlTag.SETTING_TYPE_BOOLEAN.equals(type)) {
            if (!"true".equals(text) && !"false".equals(text)) {
                throw new IllegalArgumentException(type);
            }
            return Boolean.valueOf(text);
        } else if (PresentConfigXmlTag.SETTING_TYPE_INT.equals(type)) {
            return Integer.valueOf(text);
        } else if (PresentConfigXmlTag.SETTING_TYPE_LONG.equals(type)) {
            return Long.valueOf(text);
        }
        return text;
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
        boolean allChanged = true;
        for (Setting s : mSettings) {
            try {
                boolean changed;
                if (PresentConfigXmlTag.SETTING_TYPE_BOOLEAN.equals(s.type)) {
                    changed = driver.changeBoolSetting(s.name, (Boolean) s.value, mOnlyForDefault);
                } else if (PresentConfigXmlTag.SETTING_TYPE_INT.equals(s.type)) {
                    changed = driver.changeIntSetting(s.name, (Integer) s.value, mOnlyForDefault);
                } else if (PresentConfigXmlTag.SETTING_TYPE_LONG.equals(s.type)) {
                    changed = driver.changeLongSetting(s.name, (Long) s.value, mOnlyForDefault);
                } else {
                    changed = driver.changeStringSetting(s.name, (String) s.value, mOnlyForDefault);
                }
                allChanged &= changed;
            } catch (RemoteException e) {
                e.printStackTrace();
                allChanged = false;
            }
        }
        if (!allChanged) {
            PresentationSystem.getInstance().clickException(pt);
        }
        finishClick(pt);
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            StringBuilder sb = new StringBuilder("onlyForDefault: ").append(mOnlyForDefault);
            for (Setting s : mSettings) {
                sb.append("\n").append(s.type).append(' ').append(s.name).append('=').append(s.value);
            }
            Log.i(TAG, sb.toString());
        }
    }
}
