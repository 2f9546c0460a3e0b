/*
 * Holds one yellow-page search entry and implements YellowPageItem over it, with the name as the
 * main text and the number as the alternate text. Entries can be grouped under a parent by
 * collecting child ids through addChild. All values come from the constructor except the initial
 * letter and the hit info, which also have setters.
 */
package com.daltedex.smartdialer.model.provider;

import java.util.ArrayList;

public class YellowPageResult implements YellowPageItem {
	
	/**
	 * Integer codes returned by getType; this class always reports TYPE_YELLOW_PAGE.
	 */
	public static final class YellowPageType {
		public static final int TYPE_INVALID = -1;
		public static final int TYPE_NONE = 0;
		public static final int TYPE_SINGLE = 1;
		public static final int TYPE_MULTI = 2;
		public static final int TYPE_YELLOW_PAGE = 3;
		public static final int TYPE_OTHER = 4;
		
		private YellowPageType() {}
	}
	
	public int[] mYPHitInfo;
	
	private long mId;
	private String mName;
	private String mNumber;
	private String[] mAttachedNumber;
	private String[] mAliasName;
	private String mExtraName;
	private boolean mIsParent;
	/**
	 * Stays null until the first addChild, so getChildIds returns null for an entry that has no
	 * children added.
	 */
	private ArrayList mChildren;
	private long mParentId;
	private long mTime;
	private int mChildCount;
	/**
	 * The constructor does not set this, so it reads 0 until setInitialLetter is called.
	 */
	private int mInitialLetter;
	
	public YellowPageResult(long id, String name, String number, String[] attachedNumber, String[] aliasName, String extraName, boolean isParent, long parentId, int childCount, long time, int[] hitInfo) {
		mId = id;
		mName = name;
		mNumber = number;
		mAttachedNumber = attachedNumber;
		mAliasName = aliasName;
		mExtraName = extraName;
		mIsParent = isParent;
		mParentId = parentId;
		mChildCount = childCount;
		mTime = time;
		mYPHitInfo = hitInfo;
	}
	

	@Override
	public int[] getYPHitInfo() {
		return mYPHitInfo;
	}
	
	public void setYPHitInfo(int[] hitInfo) {
		mYPHitInfo = hitInfo;
	}
	
	/**
	 * Returns the alias of only the yellow page result. 
	 */
	@Override
	public String[] getAlias() {
		return mAliasName;
	}
	
	@Override
	public int getType() {
		return YellowPageType.TYPE_YELLOW_PAGE;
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
	public boolean isParent() {
		return mIsParent;
	}

	@Override
	public ArrayList getChildIds() {
		return mChildren;
	}

	public long getTime() {
		return mTime;
	}

	@Override
	public int getChildCount() {
		// A nonzero count given to the constructor takes precedence and gains one when the entry
		// has its own number: count 3 with number "123" gives 4, and with "" gives 3.
		if (mChildCount != 0) {
			return mNumber.length() > 0 ? mChildCount + 1 : mChildCount;
		}
		
		// Otherwise the children added through addChild are counted plus one, so two added ids
		// give 3; with none added the result is 0.
		return mChildren != null ? mChildren.size() + 1 : 0;
	}

	public void addChild(long id) {
		if (mChildren == null) {
			mChildren = new ArrayList();
		}
		
		// The long is boxed into a Long in the raw list, and duplicates are kept.
		mChildren.add(id);
	}

	public long getParentId() {
		return mParentId;
	}

	@Override
	public int getInitialLetter() {
		return mInitialLetter;
	}

	public void setInitialLetter(int initialLetter) {
		mInitialLetter = initialLetter;
	}
}
