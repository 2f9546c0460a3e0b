/*
 * Registers the "PresentationConf" data item with a result that loads the config JSON and a
 * version manager keeping 10 backups; unlike the presentation data, it sets no conf or request of
 * its own.
 */
package com.daltedex.noah.presentation.ararat;

import com.daltedex.noah.ararat.AraratData;
import com.daltedex.noah.ararat.DataVersionManager;

public class PresentationConfAraratData extends AraratData {

    static final String PRESENT_CONF_DATANAME = "PresentationConf";
    private static final int BACKCUP_NUM = 10;

    public PresentationConfAraratData() {
        super(PRESENT_CONF_DATANAME);
        result = new PresentationConfResult();
        versionManager = new DataVersionManager(PRESENT_CONF_DATANAME, BACKCUP_NUM);
    }

}
