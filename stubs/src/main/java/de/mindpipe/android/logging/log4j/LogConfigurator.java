/*
 * Stand-in for android-logging-log4j's LogConfigurator, which no registry serves: the setters that
 * DebugLog calls, and configure(), which sets up the real log4j (a rolling file under the root
 * logger).
 */
package de.mindpipe.android.logging.log4j;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LogConfigurator {
    private long maxFileSize = 512 * 1024;
    private int maxBackupSize = 5;
    private String fileName = "android-log4j.log";
    private String filePattern = "%d - [%p::%c] - %m%n";
    private boolean resetConfiguration = true;
    private Level rootLevel = Level.DEBUG;

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxBackupSize(int maxBackupSize) {
        this.maxBackupSize = maxBackupSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

    /** Log lines go to logcat through android.util.Log in the callers; there is no log4j appender for it here. */
    public void setUseLogCatAppender(boolean useLogCatAppender) {
    }

    public void setResetConfiguration(boolean resetConfiguration) {
        this.resetConfiguration = resetConfiguration;
    }

    public void setRootLevel(Level rootLevel) {
        this.rootLevel = rootLevel;
    }

    public void configure() {
        Logger root = Logger.getRootLogger();
        if (resetConfiguration) {
            LogManager.getLoggerRepository().resetConfiguration();
        }
        try {
            RollingFileAppender appender = new RollingFileAppender(new PatternLayout(filePattern), fileName);
            appender.setMaximumFileSize(maxFileSize);
            appender.setMaxBackupIndex(maxBackupSize);
            root.addAppender(appender);
        } catch (IOException e) {
            throw new RuntimeException("Exception configuring log system", e);
        }
        root.setLevel(rootLevel);
    }
}
