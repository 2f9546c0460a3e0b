package com.daltedex.noah.ararat;

/**
 * The channel's own update conf, registered by DataChannel itself. It has no request, so it is
 * never fetched; the database keeps its default ("{}").
 */
public class UpdateConfData extends AraratData {

    static final String UPDATE_CONF_DATANAME = "UpdateConf";
    private static final int BACKUP_NUM = 1;

    public UpdateConfData() {
        super(UPDATE_CONF_DATANAME);
        result = new UpdateConfResult(UPDATE_CONF_DATANAME);
        versionManager = new DataVersionManager(UPDATE_CONF_DATANAME, BACKUP_NUM);
    }
}
