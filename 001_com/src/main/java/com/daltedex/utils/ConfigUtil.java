/*
 * Reads and writes VoIP settings through PrefUtil and checks isReady first, so before preferences
 * are ready reads return false and writes are dropped.
 */
package com.daltedex.utils;

import com.daltedex.pref.PrefUtil;

/**
 * 该类存储一些配置信息。若使用持久性成员变量，应先检查是否可用。
 */
public class ConfigUtil {
    
    /**
     * 语音模式是否开启。
     */
    public static boolean isVoipModeOn(){
        if (!PrefUtil.isReady()) {
            return false;
        }
        // Returns true when preferences are ready but the key has never been written.
        return PrefUtil.getBoolean("voip_mode_on", true);
    }

    public static void setVoipModeOn(boolean on){
        if (!PrefUtil.isReady()) {
            return;
        }
        PrefUtil.putBoolean2("voip_mode_on", on);
    }

    public static boolean isVoipFullVersion(){
        if (!PrefUtil.isReady()) {
            return false;
        }
        return PrefUtil.readBoolean("ENABLE_VOIP");
    }

}
