package com.daltedex.noah.presentation.ararat;

import com.daltedex.noah.ararat.DataConf;

/** The rules data's conf: read from the stored "PresentationConf" data. */
public class PresentationDataConf extends DataConf {

    @Override
    protected String getConfDataname() {
        return PresentationConfAraratData.PRESENT_CONF_DATANAME;
    }
}
