package com.daltedex.smartdialer.websearch;

/**
 * 红点监听类
 */
public interface RedPointListener {
    /**
     * 接收到红点消息
     * @param flag boolean 是否显示红点
     * @param oidList String 所有的oid,以json数组的形式返回, 形如: {"prefix1.1.1", "prefix1.2.3"}
     */
    void onRedPointReceive(boolean flag, String oidList);
}
