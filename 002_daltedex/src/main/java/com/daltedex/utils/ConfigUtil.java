/*
 * Reads and writes VoIP feature switches in preferences. Reads return false and writes are skipped
 * until PrefUtil reports that it is initialized.
 */
package com.daltedex.utils;

import com.daltedex.pref.PrefUtil;

public class ConfigUtil {
    public static boolean isVoipModeOn(){
        if (! PrefUtil.isInitialized()) {
            return false;
        }
        // Defaults to on when the key has never been written.
        return PrefUtil.getKeyBoolean("voip_mode_on", true);
    }

    public static void setVoipModeOn(boolean modeOn) {
        if (! PrefUtil.isInitialized()) {
            return;
        }
        PrefUtil.setKey("voip_mode_on", modeOn);
    }

    public static boolean isVoipFullVersion() {
    	if (! PrefUtil.isInitialized()) {
			return false;
		}

    	return PrefUtil.getKeyBoolean("ENABLE_VOIP");
    }

}
