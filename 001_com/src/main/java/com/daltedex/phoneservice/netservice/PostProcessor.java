/*
 * Keeps a saved queue of HTTP commands and sends them in order on one background thread. Callers
 * use initialize to create the single instance, then call appendCmd or insertCmd. Each of these
 * calls posts three messages in turn (add, save, send) to a Handler on a HandlerThread, so changes
 * to the queue, file writes and send passes after construction all happen on that thread in the
 * order they were posted. The list is loaded from the command file at startup and written back
 * after each change and on deinitialize, so unsent commands carry over between runs.
 */
package com.daltedex.phoneservice.netservice;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.daltedex.phoneservice.netservice.cmd.ActivateCmd;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdBase;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.util.List;
import java.util.Vector;

public final class PostProcessor {
    public static final int STATUS_OK = 0;
    /**
     * Status passed to allowSend for passes started by appendCmd and insertCmd, which carry no
     * server result.
     */
    public static final int NO_RESULT_CODE = -1;
    public static final String CMD_FILE_NAME = "post_cmd.dat";

    /**
     * Message kinds handled by CommandHandler; the SAVE_* values ride in msg.obj of MSG_SAVE and
     * choose which end of the list may hold a command that is left out of the file.
     */
    private static final int MSG_SEND = 0;
    private static final int MSG_SAVE = 1;
    private static final int MSG_APPEND = 2;
    private static final int MSG_INSERT = 3;
    private static final int SAVE_HEAD = 0;
    private static final int SAVE_TAIL = 1;
    private static final int SAVE_ALL = 2;

    /**
     * Cap on queued commands; past it the add handlers drop one older entry, so the list holds at
     * most 200 after each add.
     */
    private static final int MAX_CMD_COUNT = 200;
    
    /**
     * Static, yet set by the instance constructor; deinitialize does not clear it, so
     * getAppContext keeps returning the last context given to initialize.
     */
    private static Context appContext;
    private static PostProcessor instance = null;
    /**
     * Guards creating and clearing instance in initialize and deinitialize; getInstance reads the
     * field without it.
     */
    private static Object lock = new Object();

    private HandlerThread thread;
    private Handler handler;
    private String filePath;
    /**
     * Raw list of HttpCmdBase with index 0 sent first; after construction it is touched only from
     * the handler thread.
     */
    private List cmdList;

    private PostProcessor(Context context, String path) {
        this.appContext = context;
        this.filePath = path;
        // All queued messages run on this one thread, so sends and file writes never overlap and
        // run in the order they were posted.
        this.thread = new HandlerThread("phoneservice");
        this.thread.start();
        this.handler = new CommandHandler(thread.getLooper());
        // If the read returns null, an empty Vector is used instead; otherwise commands left from
        // an earlier run are sent on the next pass.
        cmdList = (List) FileUtil2.readObject2(this.filePath);
        if (cmdList == null) {
            cmdList = new Vector();
        }
        printCmds("after init");
    }

    /**
     * Null before initialize and after deinitialize, so callers must check it before appending or
     * inserting.
     */
    public static PostProcessor getInstance() {
        return instance;
    }

    public static void deinitialize() {
        if (DebugLog.enabled) {
            DebugLog.info("PostProcesser", "deinitialize");
        }

        synchronized (lock) {
            if (instance != null) {
                // The save is queued before the looper is told to quit; quitSafely still runs
                // messages already due, so the full list is written before the thread ends.
                instance.sendSaveMessage(SAVE_ALL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    instance.thread.quitSafely();
                } else {
                    instance.thread.quit();
                }
                instance = null;
            }
        }
    }

    public static void initialize(Context context, String workingSpace) {
        if (DebugLog.enabled) {
            DebugLog.info("PostProcesser", "initialize");
        }

        synchronized (lock) {
            // Only the first call builds the instance; later calls keep its context and file path
            // even if they pass another working space.
            if (instance == null) {
                instance = new PostProcessor(context, workingSpace + File.separator + CMD_FILE_NAME);
            }
        }

        // Runs outside the lock on every call, after the instance exists and so after its read of
        // the command file.
        createWorkingSpace(workingSpace);
    }

    private static void createWorkingSpace(String workingSpace) {
        File file = new File(workingSpace);
        if (!file.exists()) {
            if (DebugLog.enabled) {
                DebugLog.info("PhoneService", "createWorkingSpace");
            }

            file.mkdirs();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static void setAppContext(Context appContext) {
        PostProcessor.appContext = appContext;
    }

    // a not-activated result queues a renew command at the head of the list
    private static void enqueueRenew(int errorCode) {
        if (errorCode == 1001) {
            ActivateCmd renew = new ActivateCmd("renew");
            if (instance != null) {
                // This runs on the handler thread inside sendData, and insertCmd only posts
                // messages, so the renew command joins the head of the list after the current pass
                // ends and is sent in a later pass.
                instance.insertCmd(renew);
            }
        }
    }

    // order may change in this function
    private void sendData(int statusCode) {
        if (DebugLog.enabled) {
            DebugLog.info("PostProcesser", "send data");
        }

        printCmds("before threadSendData");
        // i moves forward only past commands that stay, because a removed command shifts the next
        // one into slot i. Example: with [A, B, C], if A is not allowed, i becomes 1; if B then
        // succeeds, it is removed and C moves to index 1 and is tried next.
        int i = 0;
        while (i < cmdList.size()) {
            HttpCmdBase breathingCmd = (HttpCmdBase) cmdList.get(i);
            boolean ret = breathingCmd.allowSend(statusCode);
            boolean continueProcess = true;
            if (!ret) {
                if (DebugLog.enabled) {
                    DebugLog.error("PostProcesser", "not allowed");
                }
                i++;
            } else {
                HttpCmdBase.CmdResult result = breathingCmd.execute();

                if (DebugLog.enabled) {
                    DebugLog.error("PostProcesser", "result.success: " + result.success + " cmd.abort: " + breathingCmd.abort());
                }

                // A command leaves the queue on success or when it reports abort; any other
                // failure keeps it for a later pass.
                if (result.success || breathingCmd.abort()) {
                    if (DebugLog.enabled) {
                        DebugLog.error("PostProcesser", "remove");
                    }
                    cmdList.remove(breathingCmd);
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.error("PostProcesser", "keep");
                    }
                    i++;
                }

                enqueueRenew(result.errorCode);

                // A failed blocking command stops the pass so later commands wait behind it,
                // whether it was kept or removed through abort.
                if (result.success == false && breathingCmd.blocking()) {
                    if (DebugLog.enabled) {
                        DebugLog.info("PostProcesser", "blocking cmd, break");
                    }
                    continueProcess = false;
                }
            }

            if (!continueProcess) {
                break;
            }
        }
        printCmds("after threadSendData");
    }

    // aborted or blocking commands at the edited end are left out of the saved file
    private void saveData(int saveMode) {
        if (DebugLog.enabled) {
            DebugLog.info("PostProcesser", "save data");
        }
        
        printCmds("before threadSaveData");
        // SAVE_ALL writes the list as it is and returns before the closing log line.
        if (saveMode == SAVE_ALL) {
            FileUtil2.writeObject2(filePath, cmdList);
            return;
        }
        
        // With an empty list, the head and tail modes write nothing and the file keeps its
        // previous contents.
        if (cmdList != null && cmdList.size() > 0) {
            switch (saveMode) {
                case SAVE_HEAD:
                    HttpCmdBase theFirstCmd = (HttpCmdBase) cmdList.get(0);
                    // The first command is taken out only for the write and put back at index 0
                    // afterwards, so the in-memory queue is unchanged; if it was the only command,
                    // nothing is written.
                    if (theFirstCmd.abort() || theFirstCmd.blocking()) {
                        cmdList.remove(0);
                    }
                    if (cmdList.size() > 0) {
                        FileUtil2.writeObject2(filePath, cmdList);
                    }
                    if (theFirstCmd.abort() || theFirstCmd.blocking()) {
                        cmdList.add(0, theFirstCmd);
                    }
                    break;

                case SAVE_TAIL:
                    // Works like the head case but on the last command, which is added back at the
                    // end.
                    int index = cmdList.size() - 1;
                    HttpCmdBase theLastCmd = (HttpCmdBase) cmdList.get(index);
                    if (theLastCmd.abort() || theLastCmd.blocking()) {
                        cmdList.remove(index);
                    }
                    if (cmdList.size() > 0) {
                        FileUtil2.writeObject2(filePath, cmdList);
                    }
                    if (theLastCmd.abort() || theLastCmd.blocking()) {
                        cmdList.add(theLastCmd);
                    }
                    break;
            }
        }
        
        printCmds("after threadSaveData");
    }

    private void printCmds(String tag) {
        if (!DebugLog.enabled) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (Object obj: cmdList) {
            HttpCmdBase httpCmdBase = (HttpCmdBase) obj;
            String name = httpCmdBase.getClass().getName();
            // Keeps only the text after the last dot, so a nested class still shows as
            // Outer$Inner.
            name = name.substring(name.lastIndexOf(".") + 1);
            sb.append(name);
            sb.append(" ");
        }
        DebugLog.error("PostProcesser", "------printCmd------ " + tag + ": " + sb.toString());
    }

    /**
     * Synchronized, so the add, save and send messages of one call are posted without those of
     * another appendCmd or insertCmd call in between; the Handler then runs them in that order, so
     * both the save and the send see the new command.
     */
    public final synchronized void appendCmd(HttpCmdBase cmd) {
        if (PrefUtil.readBoolean("ENABLE_DEBUG_LOG_ALL")) {
            DebugLog.infoFormat("PostProcesser", "append cmd: %s/%s", cmd.getApi(), cmd.getMessage());
        }

        postAppend(cmd);
        sendSaveMessage(SAVE_TAIL);
        sendSendMessage(NO_RESULT_CODE);
    }

    public final synchronized void insertCmd(HttpCmdBase cmd) {
        if (PrefUtil.readBoolean("ENABLE_DEBUG_LOG_ALL")) {
            DebugLog.infoFormat("PostProcesser", "insert cmd: %s/%s", cmd.getApi(), cmd.getMessage());
        }
        
        // Posts an insert paired with a head save, so the new first command is the one saveData
        // may leave out of the file.
        postInsert(cmd);
        sendSaveMessage(SAVE_HEAD);
        sendSendMessage(NO_RESULT_CODE);
    }

    private void postAppend(HttpCmdBase cmd) {
        Message msg = handler.obtainMessage(MSG_APPEND);
        msg.obj = cmd;

        handler.sendMessage(msg);
    }

    private void postInsert(HttpCmdBase cmd) {
        Message msg = handler.obtainMessage(MSG_INSERT);
        msg.obj = cmd;

        handler.sendMessage(msg);
    }

    private void sendSaveMessage(int saveMode) {
        Message msg = handler.obtainMessage(MSG_SAVE);
        // The mode is boxed to an Integer here and cast back in handleMessage.
        msg.obj = saveMode;

        handler.sendMessage(msg);
    }

    private void sendSendMessage(int statusCode) {
        Message msg = handler.obtainMessage(MSG_SEND);
        msg.obj = statusCode;

        handler.sendMessage(msg);
    }

    final class CommandHandler extends Handler {
        
        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            HttpCmdBase cmd;
            switch (msg.what) {
                case MSG_APPEND:
                    DebugLog.debug("PostProcesser", "append cmd list");
                    cmd = (HttpCmdBase) msg.obj;
                    cmdList.add(cmd);
                    // Over the cap, the oldest command at the head is dropped. Example: with 200
                    // queued, one more gives 201, then index 0 goes, leaving 200 with the new
                    // command last.
                    if (cmdList.size() > MAX_CMD_COUNT) {
                        cmdList.remove(0);
                    }
                    printCmds("appendCmd");
                    break;

                case MSG_INSERT:
                    DebugLog.debug("PostProcesser", "insert cmd list");
                    cmd = (HttpCmdBase) msg.obj;

                    // drop queued commands for the same api before inserting at the head
                    HttpCmdBase current = null;
                    // index moves forward only when nothing is removed, since a removal shifts the
                    // next command into the same slot.
                    for (int index = 0; index < cmdList.size(); ) {
                        current = (HttpCmdBase) cmdList.get(index);
                        if (current != null && current.getApi().equals(cmd.getApi())) {
                            cmdList.remove(current);
                        } else {
                            index++;
                        }
                    }

                    cmdList.add(0, cmd);
                    // Index 1 is dropped rather than 0 so the new head survives; index 1 holds the
                    // command that was first before this insert.
                    if (cmdList.size() > MAX_CMD_COUNT) {
                        cmdList.remove(1);
                    }
                    printCmds("insertCmd");
                    break;

                case MSG_SAVE:
                    // Pending saves are dropped, so a burst is written once, using only this
                    // message's mode. While a command is still waiting to be added they stay, as
                    // they must write it.
                    if (!hasMessages(MSG_APPEND) && !hasMessages(MSG_INSERT)) {
                        removeMessages(MSG_SAVE);
                    }
                    // Catching here keeps the handler thread alive when a write throws, and a
                    // later save message writes again.
                    try {
                        DebugLog.debug("PostProcesser", "save cmd list");
                        saveData((Integer) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_SEND:
                    // Pending sends are dropped, so one pass runs with this message's status code.
                    // While a command is still waiting to be added they stay, as they must send it.
                    if (!hasMessages(MSG_APPEND) && !hasMessages(MSG_INSERT)) {
                        removeMessages(MSG_SEND);
                    }
                    // A send pass that throws keeps its earlier removals, and the handler thread
                    // goes on to the next message.
                    try {
                        DebugLog.debug("PostProcesser", "send cmd list");
                        sendData((Integer) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
