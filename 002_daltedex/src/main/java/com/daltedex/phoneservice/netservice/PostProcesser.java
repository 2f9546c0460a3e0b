/*
 * Keeps a queue of HTTP commands that survives restarts by serializing it to a file, and sends the
 * commands in order through one background HandlerThread. Callers post append, insert, save and
 * send messages, and the WorkingHandler runs them one at a time on that thread in the order they
 * were posted. Apart from the load and the log in the constructor, the list is read and changed
 * only there. appendCmd and insertCmd each post an add, then a save, then a send, so a command is
 * in the list and on disk before the send pass that tries it. initialize must run before getInst
 * returns an instance, and deinitialize posts a final full save before it stops the thread.
 */
package com.daltedex.phoneservice.netservice;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.daltedex.phoneservice.netservice.cmd.HttpCmdBase;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class PostProcesser {
    /**
     * Timing values passed to HttpCmdBase.allowSend, which decides for each command whether this
     * pass may send it; appendCmd and insertCmd always pass TIMING_DEFAULT.
     */
    public static final int TIMING_DEFAULT = -1;
    public static final int TIMING_LOOP = 0;
    public static final String POST_CMD_DATA_FILE = "post_cmd.dat";
    /**
     * Cap on queued commands: an append past it drops the oldest command at index 0, and an insert
     * drops index 1 so the new head stays.
     */
    private static final int MAX_CMD_COUNT = 200;
    /**
     * Save modes for threadSaveData: INSERT examines the head command, APPEND examines the tail,
     * and DEFAULT writes the whole list as it is.
     */
    private static final int TYPE_SAVE_INSERT = 0;
    private static final int TYPE_SAVE_APPEND = 1;
    private static final int TYPE_SAVE_DEFAULT = 2;
    /**
     * WHAT_SEND is also written as the literal in removeMessages(0); keep them in step.
     */
    private static final int WHAT_SEND = 0;
    private static final int WHAT_SAVE = 1;
    private static final int WHAT_APPEND = 2;
    private static final int WHAT_INSERT = 3;

    /**
     * Guards creation and teardown of sInst; getInst reads sInst without taking this lock.
     */
    private static Object initializerLock = new Object();
    private static PostProcesser sInst = null;
    /**
     * Static, so every instance shares it; both the constructor and setContext overwrite it.
     */
    private static Context mCtx;

    private String mFilePath;
    private List<HttpCmdBase> mCmdList;
    private HandlerThread mThread;
    private Handler mWorkingHandler;

    private PostProcesser(Context ctx, String filePath) {
        mCtx = ctx;
        mFilePath = filePath;

        // All queue work runs on this single looper thread, so operations on mCmdList never
        // overlap each other.
        mThread = new HandlerThread("phoneservice");
        mThread.start();
        mWorkingHandler = new WorkingHandler(mThread.getLooper());

        // Restores the commands saved by an earlier run; any null from the load starts an empty
        // Vector instead.
        mCmdList = (List<HttpCmdBase>) FileUtil.loadSerializable(mFilePath);
        if (mCmdList == null) {
            mCmdList = new Vector<HttpCmdBase>();
        }

        printCmd("after init");
    }

    public static PostProcesser getInst() {
        return sInst;
    }

    public static void deinitialize() {
        if (TLog.DBG) {
            TLog.i("PostProcesser", "deinitialize");
        }
        synchronized (initializerLock) {
            if (sInst != null) {
                // Posted before the quit so that the whole list is written, including changes that
                // earlier send passes made only in memory.
                sInst.save(PostProcesser.TYPE_SAVE_DEFAULT);

                // quitSafely, available from API 18, lets messages that are already due run before
                // the looper stops, including the save just posted.
                if (Build.VERSION.SDK_INT >= 18) {
                    sInst.mThread.quitSafely();
                } else {
                    sInst.mThread.quit();
                }
                // From here on, getInst returns null until initialize runs again.
                sInst = null;
            }
        }
    }

    public static void initialize(Context ctx, String filePath) {
        if (TLog.DBG) {
            TLog.i("PostProcesser", "initialize");
        }
        synchronized (initializerLock) {
            // Only the first call builds the instance; later calls keep the existing file path and
            // context.
            if (sInst == null) {
                sInst = new PostProcesser(ctx, filePath + File.separator + PostProcesser.POST_CMD_DATA_FILE);
            }
        }
        // Runs on every call, outside the lock, and after the constructor has already tried to
        // load the file from this directory.
        createWorkingSpace(filePath);
    }

    private static void createWorkingSpace(String path) {
        File f = new File(path);
        if (!f.exists()) {
            if (TLog.DBG) {
                TLog.i("PhoneService", "createWorkingSpace");
            }
            f.mkdirs();
        }
    }

    public static Context getContext() {
        return mCtx;
    }

    public static void setContext(Context ctx) {
        mCtx = ctx;
    }

    /**
     * if receive 1001, we must renew the phone service
     */
    private void processErrorCode(int code)  {
        if (code == 1001) {
            TLog.i("PostProcesser", "send renew");
            CommonActivateHelper.activate("renew");
        }
    }

    private void threadSendData(int timing) {
        if (TLog.DBG) {
            TLog.i("PostProcesser", "send data");
        }
        printCmd("before threadSendData");
        // The index advances only when the command at i stays; a removal shifts the next command
        // into slot i. Example: [A succeeds, B fails, C succeeds] removes A, keeps B at index 0,
        // then removes C, leaving [B].
        for (int i = 0; i < mCmdList.size(); ) {
            HttpCmdBase cmd = mCmdList.get(i);

            // A command refused for this timing stays queued and does not stop the pass.
            boolean allowSend = cmd.allowSend(timing);
            if (!allowSend) {
                if (TLog.DBG) {
                    TLog.e("PostProcesser", "not allowed");
                }
                i++;
                continue;
            }

            HttpCmdBase.HttpResult result = cmd.execute();
            if (TLog.DBG) {
                TLog.e("PostProcesser", "result.success: " + result.success + " cmd.abort: " + cmd.abort());
            }

            // abort() drops a failed command for good instead of keeping it for a later pass.
            if (result.success || cmd.abort()) {
                if (TLog.DBG) {
                    TLog.e("PostProcesser", "remove");
                }
                // This changes only the list in memory; the file catches up at the next save
                // message.
                mCmdList.remove(cmd);
            } else {
                if (TLog.DBG) {
                    TLog.e("PostProcesser", "keep");
                }
                i++;
            }
            // Runs for every executed command, whether it succeeded or not.
            processErrorCode(result.errorCode);
            // A failed blocking command ends the pass, so the commands after it wait behind it.
            // Example: with [A blocking and failing, B], both stay queued and B is not executed.
            if (!result.success && cmd.blocking()) {
                if (TLog.DBG) {
                    TLog.i("PostProcesser", "blocking cmd, break");
                }
                break;
            }
        }
        printCmd("after threadSendData");
    }

    private void threadSaveData(int type) {
        if (TLog.DBG) {
            TLog.i("PostProcesser", "save data");
        }
        printCmd("before threadSaveData");
        // DEFAULT writes everything, even an empty list, and returns before the after-save log.
        if (type == TYPE_SAVE_DEFAULT) {
            FileUtil.saveSerializable(mFilePath, mCmdList);
            return ;
        }

        if (mCmdList != null && mCmdList.size() > 0) {
            HttpCmdBase targetCmd = null;
            switch (type) {
            case TYPE_SAVE_INSERT:
                targetCmd = mCmdList.get(0);
                // A head command that is abort() or blocking is left out of the written file only,
                // then put back at index 0, so the order in memory is unchanged. Example: [X
                // blocking, Y] writes [Y] and keeps [X, Y].
                if (targetCmd.abort() || targetCmd.blocking()) {
                    mCmdList.remove(0);
                }
                // If leaving out the target empties the list, nothing is written and the file
                // keeps its previous contents.
                if (mCmdList.size() > 0) {
                    FileUtil.saveSerializable(mFilePath, mCmdList);
                }
                if (targetCmd.abort() || targetCmd.blocking()) {
                    mCmdList.add(0, targetCmd);
                }
                break;
            case TYPE_SAVE_APPEND:
                // Applies the same rule as INSERT to the tail command.
                int lastIndex = mCmdList.size() - 1;
                targetCmd = mCmdList.get(lastIndex);
                if (targetCmd.abort() || targetCmd.blocking()) {
                    mCmdList.remove(lastIndex);
                }
                if (mCmdList.size() > 0) {
                    FileUtil.saveSerializable(mFilePath, mCmdList);
                }
                if (targetCmd.abort() || targetCmd.blocking()) {
                    mCmdList.add(targetCmd);
                }
                break;
            }
        }
        printCmd("after threadSaveData");
    }

    /**
     * Logs the simple class names of the queued commands in order, so a class named a.b.FooCmd
     * shows as FooCmd; a name without a dot is logged whole. It returns at once unless debug
     * logging is on.
     */
    private void printCmd(String when) {
        if (!TLog.DBG) {
            return;
        }
        StringBuffer cmdstr = new StringBuffer();
        for (HttpCmdBase cmd : mCmdList) {
            String name = cmd.getClass().getName();
            int index = name.lastIndexOf(".") + 1;
            cmdstr.append(name.substring(index));
            cmdstr.append(" ");
        }
        TLog.e("PostProcesser", "------printCmd------ " + when + ": " + cmdstr.toString());
    }

    /**
     * Being synchronized keeps the three posts of one call together, relative to other appendCmd
     * and insertCmd calls.
     */
    public synchronized void appendCmd(HttpCmdBase cmd, boolean unique) {
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG_ALL")) {
            TLog.i("PostProcesser", "append cmd: %s/%s", cmd.getApi(), cmd.getMessage());
        }
        append(cmd);
        save(TYPE_SAVE_APPEND);
        send(TIMING_DEFAULT);
    }

    /**
     * Same sequence as appendCmd, except that the command goes to the head and replaces any queued
     * commands with the same api.
     */
    public synchronized void insertCmd(HttpCmdBase cmd, boolean unique) {
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG_ALL")) {
            TLog.i("PostProcesser", "insert cmd: %s/%s", cmd.getApi(), cmd.getMessage());
        }
        insert(cmd);
        save(TYPE_SAVE_INSERT);
        send(TIMING_DEFAULT);
    }

    /**
     * Only posts the command; it joins the list when the handler thread reaches it, so a send
     * posted earlier will not see it.
     */
    public void append(HttpCmdBase cmd) {
        Message msg = mWorkingHandler.obtainMessage(WHAT_APPEND);
        msg.obj = cmd;
        mWorkingHandler.sendMessage(msg);
    }

    public void insert(HttpCmdBase cmd) {
        Message msg = mWorkingHandler.obtainMessage(WHAT_INSERT);
        msg.obj = cmd;
        mWorkingHandler.sendMessage(msg);
    }

    public void save(int type) {
        Message msg = mWorkingHandler.obtainMessage(WHAT_SAVE);
        // The int is boxed into Message.obj, and the handler casts it back to Integer.
        msg.obj = type;
        mWorkingHandler.sendMessage(msg);
    }

    public void send(int timing) {
        Message msg = mWorkingHandler.obtainMessage(WHAT_SEND);
        msg.obj = timing;
        mWorkingHandler.sendMessage(msg);
    }

    /**
     * Executes each queue operation on the HandlerThread's looper, one message at a time.
     */
    class WorkingHandler extends Handler {
        public WorkingHandler(Looper looper) {
            super (looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_SEND:
                // Pending send requests are dropped; this pass covers the whole list anyway. While a
                // command is still waiting to be added they stay, as they must send it.
                if (!hasMessages(WHAT_APPEND) && !hasMessages(WHAT_INSERT)) {
                    removeMessages(0);
                }
                try {
                    TLog.d("PostProcesser", "send cmd list");
                    // Unboxes the timing passed to send; any exception thrown by a command is
                    // printed, and the rest of that pass is skipped.
                    threadSendData((Integer) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_SAVE:
                // Every save runs: one posted after further appends or inserts (or by deinitialize)
                // must write what they added.
                try {
                    TLog.d("PostProcesser", "save cmd list");
                    threadSaveData((Integer) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_APPEND:
                TLog.d("PostProcesser", "append cmd list");
                HttpCmdBase cmd = (HttpCmdBase) msg.obj;
                mCmdList.add(cmd);
                // With 200 commands already queued, an append leaves 200 with the old head gone.
                if (mCmdList.size() > MAX_CMD_COUNT) {
                    mCmdList.remove(0);
                }
                printCmd("appendCmd");
                break;
            case WHAT_INSERT:
                TLog.d("PostProcesser", "insert cmd list");
                HttpCmdBase insert_cmd = (HttpCmdBase) msg.obj;
                // Removes every queued command whose getApi() equals the new command's, so after
                // an insert that api appears only once, at the head; null entries are skipped.
                for (int i = 0; i < mCmdList.size();) {
                    HttpCmdBase exist_cmd = mCmdList.get(i);
                    if (exist_cmd != null && exist_cmd.getApi().equals(insert_cmd.getApi())) {
                        mCmdList.remove(exist_cmd);
                    } else {
                        i++;
                    }
                }
                mCmdList.add(0, insert_cmd); // insert cmd to first
                if (mCmdList.size() > MAX_CMD_COUNT) {
                    mCmdList.remove(1); // keep the inserted cmd at the head
                }
                printCmd("insertCmd");
                break;
            }
        }
    }
}
