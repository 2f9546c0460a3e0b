/*
 * Runs a native search for a query string and collects ISearchResult items into a list that the
 * engine fills in place. The visibility, has-number and scope settings are passed through
 * unchanged.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.smartdialer.model.provider.ISearchResult;

import java.util.ArrayList;

public class NativeQueryCmd extends Cmd{

	private final int MAX_LENGTH = 30;
	private String mQuery;
	private boolean mOnlyVisible;
	private boolean mHasNumber;
	private int mScope;
	private int mCategory;
	
	/**
	 * Null until execute runs, and stays null when the query is too long.
	 */
	private ArrayList<ISearchResult> mList;
	
	public NativeQueryCmd(String query, boolean onlyVisible, boolean hasNumber, int scope, int category) {
		mQuery = query;
		mOnlyVisible = onlyVisible;
		mHasNumber = hasNumber;
		mScope = scope;
		mCategory = category;
	}
	
	@Override
	public String getId() {
		return "NativeQueryCmd";
	}

	@Override
	public void execute() {
		// The query must not be null, since its length is read directly; with 30 or more
		// characters no search runs.
		if(mQuery.length() < MAX_LENGTH){
			// A fresh list on each execute, so results from an earlier run are dropped.
			mList = new ArrayList<ISearchResult>();
			TEngine.nativeQuery(mQuery, mOnlyVisible, mHasNumber, mScope, mList);
		}
	}
	
	public ArrayList<ISearchResult> getResult() {
		return mList;
	}	

}
