/*
 * Common view of one search result as filled into the list by nativeQuery: display strings, id,
 * aliases, parent/child grouping and two forms of hit information.
 */
package com.daltedex.smartdialer.model.provider;

import java.util.ArrayList;

public interface ISearchResult {
    public int getType();
    public String getMain();
    public int getInitialLetter();
    public String getExtraName();
    public byte[] getHitInfo();

    public long getId();
    public String getAlt();
    public String[] getAlias();
    public int getAltTag();
    public boolean isParent();
    public int getChildCount();
    public ArrayList<Long> getChildIds();
    public int[] getYPHitInfo();

}
