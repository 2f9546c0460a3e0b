/*
 * Read-only view of one entry in a yellow-page list: type, id, main and alternate text, hit data,
 * alias names and parent-child grouping.
 */
package com.daltedex.smartdialer.model.provider;

import java.util.ArrayList;

public interface YellowPageItem {
	
	public int getType();
	
	public long getId();
	
	public String getMain();
	
	public String getAlt();
	
	public int getAltTag();
	
	public byte[] getHitInfo();

	public String getExtraName();
	
	boolean isParent();

	ArrayList getChildIds();

	int getChildCount();

	int getInitialLetter();
	
	public int[] getYPHitInfo();
	
	public String[] getAlias();
}
