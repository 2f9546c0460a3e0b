/*
 * Holds one group of category sections parsed from a JSON object: a title, a description, a count
 * kept as a string, and a list of Section objects. fromJson reads the scalar fields and turns each
 * object in the categories array into a Section through Section.fromJson, so every category gets
 * that parser's handling of banners, item categories and recommendations. clearCategories empties
 * the list in place.
 */
package com.daltedex.touchlife.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * category类型的section组合
 *
 */
public final class CategoryGroup {
	/** 标题 */
	public String title;
	/** 描述 */
    public String describe;
    public String count;
    public List categories;
    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show
     * through categories.
     */
    public CategoryGroup(String title, String describe, String count, ArrayList categories) {
		this.title = title;
		this.describe = describe;
		this.count = count;
		this.categories = categories;
	}
    /**
     * Copies the scalar fields but starts with a new empty list; a null argument leaves every
     * field null.
     */
    private CategoryGroup(CategoryGroup categoryGroup) {
    	if( categoryGroup != null ) {
    		this.title = categoryGroup.title;
    		this.describe = categoryGroup.describe;
    		this.count = categoryGroup.count;
    		this.categories = new ArrayList();
    	}
    }

	private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIBE = "describe";
    private static final String KEY_COUNT = "count";
    private static final String KEY_CATEGORIES = "categories";

    /**
     * Expects a non-null object; missing string keys come back from optString as empty strings,
     * not null.
     */
    public static CategoryGroup fromJson(JSONObject jsonObject) {
        String title = jsonObject.optString(KEY_TITLE);
        String describe = jsonObject.optString(KEY_DESCRIBE);
        String count = jsonObject.optString(KEY_COUNT);
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_CATEGORIES);
        ArrayList categories = new ArrayList();
        // A missing or non-array categories value gives an empty list; non-object entries are
        // skipped, so the list can be shorter than the array.
        if (jsonArray instanceof JSONArray) {
            int n = jsonArray.length();
            for (int i = 0; i < n; ++i) {
                JSONObject itemJson = jsonArray.optJSONObject(i);
                if (itemJson != null) {
                    Section section = Section.fromJson(itemJson);
                    categories.add(section);
                }
            }
        }
        CategoryGroup categoryGroup = new CategoryGroup(title,describe,count,categories);
        return categoryGroup;
    }

    /**
     * 清理categoryGroup的子列表
     */
    public final void clearCategories() {
        // Clears in place, so any other holder of the same list also sees it empty; a null list is
        // left alone.
        if( categories != null ) {
            categories.clear();
        }
    }
}
