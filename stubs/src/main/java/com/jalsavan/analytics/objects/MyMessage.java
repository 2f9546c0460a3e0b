/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: the server's reply as JSONParser
 * reads it.
 */
package com.jalsavan.analytics.objects;

public class MyMessage {
    private boolean flag;
    private String msg;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
