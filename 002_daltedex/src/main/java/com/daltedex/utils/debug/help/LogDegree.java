/*
 * Pairs each log level with a lowercase tag string and looks levels up by tag.
 */
package com.daltedex.utils.debug.help;

/**
 * 确定等级
 */

public enum LogDegree {
    Crash("crash"),
    Debug("debug"),
    Info("info"),
    Error("error"),
    Warn("warn"),
    Verbose("verbose");

    private String logLevel;

    private LogDegree(String level) {
        logLevel = level;
    }

    public String getLogLevel() {
        return logLevel;
    }

    /**
     * Linear scan over values(); returns null when no tag matches, and a null tag throws
     * NullPointerException because equals is called on it.
     */
    public static LogDegree getLevel(String logLevelTag){
        for (LogDegree logDegreeItem : LogDegree.values()) {
            if (logLevelTag.equals(logDegreeItem.logLevel)){
                return logDegreeItem;
            }
        }
        return null;
    }
}
