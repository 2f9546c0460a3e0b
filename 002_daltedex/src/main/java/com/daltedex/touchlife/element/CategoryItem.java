/*
 * Describes a category with a title, an icon link and path, and a list of IndexItem entries, built
 * from JSON by createItem.
 */
package com.daltedex.touchlife.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryItem {

	private static final String TYPE_TITLE = "title";
	private static final String TYPE_ICON_LINK = "iconLink";
	private static final String TYPE_ICON_PATH = "iconPath";
	private static final String TYPE_ITEMS = "itemCategories";
	public String mTitle;
	public String mIconLink;
	public String mIconPath;
	public List<IndexItem> mItems;
	
	public CategoryItem(String mTitle, String mIconLink, String mIconPath, ArrayList<IndexItem> mItems) {
		this.mTitle = mTitle;
		this.mIconLink = mIconLink;
		this.mIconPath = mIconPath;
		this.mItems = mItems;
	}

	/**
	 * Copies the title and icon fields but starts with a new empty item list instead of the
	 * source's items.
	 */
	public CategoryItem(CategoryItem clone) {
		this.mTitle = clone.mTitle;
		this.mIconLink = clone.mIconLink;
		this.mIconPath = clone.mIconPath;
		this.mItems = new ArrayList<IndexItem>();
	}
	
	/**
	 * obj must not be null, since optString is called on it directly. A missing or non-array
	 * itemCategories gives an empty list, and entries that are not JSON objects are skipped.
	 */
	public static CategoryItem createItem(JSONObject obj) {
		String title = obj.optString(TYPE_TITLE);
		String iconLink = obj.optString(TYPE_ICON_LINK);
		String iconPath = obj.optString(TYPE_ICON_PATH);
		JSONArray items = obj.optJSONArray(TYPE_ITEMS);
		ArrayList<IndexItem> indexItems = new ArrayList<IndexItem>();
		if ( items instanceof JSONArray ) {
			for ( int i = 0, ln = items.length(); i < ln; ++i ) {
				JSONObject o = items.optJSONObject(i);
				if ( o != null ) {
					IndexItem item = IndexItem.createItem(o);
					indexItems.add(item);
				}
			}
		}
		return new CategoryItem(title, iconLink, iconPath, indexItems);
	}
}
