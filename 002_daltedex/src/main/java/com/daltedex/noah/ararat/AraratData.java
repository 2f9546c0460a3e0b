package com.daltedex.noah.ararat;

/**
 * <p> Ararat机制的数据单元类.
 */
public class AraratData
{

    // constructor
    public AraratData(String identifier)
    {
        dataname = identifier;
    }

    // virtual hook functions for some special work, that have not been implemented by core

    /**
     * 当本地数据成功更新时, 回调此函数
     */
    protected void onUpdate()
    {

    }

    /**
     * 当本地数据无需更新时, 回调此函数
     */
    protected void onNoUpdate()
    {

    }

    /**
     * 当数据更新失败时, 回调此函数
     */
    protected void onUpdateFailed()
    {

    }

    /**
     * 未实现功能， 所以无需关注
     */
    protected void matchPushData()
    {

    }

    /**
     * 返回当前得到的Result值
     *
     * @return 当前Result值的json字段文本
     */
    public String getCurrentResult()
    {
        return (result.getResult());
    }

    /**
     * 回滚当前数据
     */
    public void rollBack()
    {
        versionManager.rollBack();
    }

    /**
     * 删除所有数据
     */
    public void clearAllData()
    {
        versionManager.clearAllData();
    }

    protected String dataname;
    protected DataConf conf;
    protected DataResult result;
    protected DataRequest request;
    protected DataVersionManager versionManager;
}
