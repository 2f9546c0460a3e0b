package com.daltedex.smartdialer.yellowpage;

import java.io.Serializable;

/**
 * One city package of the remote package list: its full (main) package and its incremental
 * (update) package. Cached by Java serialization in package_list.cache.
 */
public class YellowPagePackage implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String cityId;
    public final String cityName;
    public final int mainVersion;
    public final String mainUrl;
    public final int mainSize;
    public final int updateVersion;
    public final String updateUrl;
    public final int updateSize;

    public YellowPagePackage(String cityId, String cityName, String mainVersion, String mainUrl, int mainSize,
            String updateVersion, String updateUrl, int updateSize) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.mainVersion = Integer.parseInt(mainVersion);
        this.mainUrl = mainUrl;
        this.mainSize = mainSize;
        this.updateVersion = Integer.parseInt(updateVersion);
        this.updateUrl = updateUrl;
        this.updateSize = updateSize;
    }
}
