/*
 * Holds one yellow-page entry as an ISearchResult, with a name, a main number, attached numbers,
 * aliases and parent/child links. Every value except the initial letter and the child list is
 * fixed by the constructor. getType always reports DATA_YELLOWPAGE, and getHitInfo and getAltTag
 * return fixed values.
 */
package com.daltedex.smartdialer.model.provider;

import java.util.ArrayList;

public class YellowPageResult implements ISearchResult {
	
	private long mId;
	private String mName;
	/**
	 * Not set by the constructor, so it stays 0 until setInitialLetter is called.
	 */
	private int mInitialLetter;
	private String mExtraName;
	private int mChildCount;
	private String[] mAttachedNumber;
	/**
	 * Null until the first addChild call.
	 */
	private ArrayList<Long> mChildren;
	private boolean mIsParent;
	private long mParentId;
	private String mNumber;
	private long mTime;
	private String[] mAliasName;
	public int[] mYPHitInfo;
	
	public static final class Dialer {
		public static final int DATA_UNKNOWN = -1;
		public static final int DATA_ENGINE = 0;
		public static final int DATA_CONTACT = 1;
		public static final int DATA_CALLLOG = 2;
		public static final int DATA_YELLOWPAGE = 3;
		public static final int DATA_APPLICATION = 4;

		private Dialer() {}
	}
	
	public YellowPageResult(long id, String name, String number, String[] attacheNumber, String[] aliasName, 
			String extraName, boolean isParent, long parentId, int childCount, long date, int[] YPHitInfo)
	{
		mId = id;
		mName = name;
		mNumber = number;
		mAttachedNumber = attacheNumber;
		mAliasName = aliasName;
		mExtraName = extraName;
		mIsParent = isParent;
		mParentId = parentId;
		mChildCount = childCount;
		mTime = date;
		mYPHitInfo = YPHitInfo;
	}
	
	public int[] getYPHitInfo() {
		return mYPHitInfo;
	}

	public void setYPHitInfo(int[] mYPHitInfo) {
		this.mYPHitInfo = mYPHitInfo;
	}

	@Override
	public String[] getAlias()
	{
		return mAliasName;
	}
	
	@Override
	public int getType() {
		return Dialer.DATA_YELLOWPAGE;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public String getMain() {
		return mName;
	}

	@Override
	public String getAlt() {
		return mNumber;
	}

	@Override
	public int getAltTag() {
		return 0;
	}

	@Override
	public byte[] getHitInfo() {
		return null;
	}

	@Override
	public String getExtraName() {
		return mExtraName;
	}

	public String[] getAttachedNumber() {
		return mAttachedNumber;
	}
	
	@Override
	public boolean isParent()
	{
		return mIsParent;
	}
	
	@Override
	public ArrayList<Long> getChildIds()
	{
		return mChildren;
	}

	public long getTime()
	{
		return mTime;
	}
	
	/**
	 * A nonzero constructor child count takes priority over any list built through addChild. In
	 * that case mNumber must be non-null. Example: a count of 4 with number "123" gives 5, and
	 * with "" gives 4. With a count of 0 and two added children, the result is 3. With neither, it
	 * is 0.
	 */
	@Override
	public int getChildCount()
	{
		if (mChildCount != 0)
		{
			if (mNumber.length() > 0)
				return mChildCount + 1;
			return mChildCount;
		}
		else if (mChildren != null)
		{
			return mChildren.size() + 1;
		}
		else
			return 0;
		
	}
	
	/**
	 * Creates the list lazily. Duplicate ids are kept, and each one adds to the count that
	 * getChildCount derives from the list.
	 */
	public void addChild(long childId)
	{
		if (mChildren == null)
			mChildren = new ArrayList<Long>();
		mChildren.add(childId);
	}
	
	public long getParentId()
	{
		return mParentId;
	}

	@Override
	public int getInitialLetter() {
		return mInitialLetter;
	}
	
	public void setInitialLetter(int l) {
		mInitialLetter = l;
	}		
}
