/*
 * Keeps the UDP server list as a Java-serialized Vector of ip and port pairs in a file named
 * udp_list.temp under the internal CTassets/base directory, found through the context that
 * PostProcesser supplies. saveUDPList overwrites the file and restoreUDPList reads it back, and
 * UDPChannel restores it on every lookup. I/O failures in either direction are logged rather than
 * thrown.
 */
package com.daltedex.phoneservice.net;

import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Default Java serialization makes the field names mIp and mPort part of the saved file format, so
 * renaming or retyping them can leave existing files unreadable.
 */
public class UDPListItem implements Serializable {

    private static final String TAG = "CallerIdUdp";

    private static final String UDP_LIST_PATH = "udp_list.temp";
    public static final String UDP_LIST_DIR = "CTassets/base";
    private String mIp;
    private int mPort;

    public UDPListItem(String ip, int port) {
        this.mIp = ip;
        this.mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    public static boolean isUdpListTempFileExisted() {
        File path = FileUtil.getInternalDir(PostProcesser.getContext(), UDP_LIST_DIR);
        File udpFileTemp = new File(path, UDP_LIST_PATH);
        // Checks only that the file exists, not that it holds a readable list.
        return (udpFileTemp.exists()) ? true : false;
    }

    /**
     * Replaces any earlier file; the Vector and its elements must be serializable, and a failed
     * write is only logged.
     */
    public static void saveUDPList(Vector list) {
        FileOutputStream fileos = null;
        ObjectOutputStream objos = null;

        try {
            File path = FileUtil.getInternalDir(PostProcesser.getContext(), UDP_LIST_DIR);
            File udpFileTemp = new File(path, UDP_LIST_PATH);
            fileos = new FileOutputStream(udpFileTemp);
            objos = new ObjectOutputStream(fileos);
            objos.writeObject(list);
            objos.flush();

            DebugLog.verbose(TAG, "Serializable UDP list out succeed");
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.verbose(TAG, "Serializable UDP list failed:" + e.getMessage());
        } finally {
            try {
                if (fileos != null)
                    fileos.close();
                if (objos != null)
                    objos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts from an empty Vector so a missing file, an I/O error or an unknown class still yields
     * an empty list rather than null; the logging loop casts every element to UDPListItem.
     */
    public static Vector restoreUDPList() {
        Vector result = new Vector();
        FileInputStream fileis = null;
        ObjectInputStream objis = null;

        try {
            File path = FileUtil.getInternalDir(PostProcesser.getContext(), UDP_LIST_DIR);
            File udpFileTemp = new File(path, UDP_LIST_PATH);
            fileis = new FileInputStream(udpFileTemp);
            objis = new ObjectInputStream(fileis);
            result = (Vector) objis.readObject();

            DebugLog.verbose(TAG, "Serializable UDP list restore succeed");
            for (Object item : result) {
                DebugLog.verbose(TAG, "restore ip =" +
                        ((UDPListItem) item).mIp + ":" + ((UDPListItem) item).mPort);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileis != null)
                    fileis.close();
                if (objis != null)
                    objis.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
