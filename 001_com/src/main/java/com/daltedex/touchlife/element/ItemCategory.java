/*
 * Holds a titled group of display items with an icon, parsed from JSON. fromJson reads the title
 * and icon fields and turns each object in the itemCategories array into an Element via
 * Element.fromJson, which also hands each element to DataProvider.
 */
package com.daltedex.touchlife.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表数组
 *
 */
public final class ItemCategory {
    /** 标题 */
    public String title;
    /** icon链接 */
    public String iconLink;
    /** icon路径 */
    public String iconPath;
    public List itemCategories;

    /**
     * Stores the given list itself rather than a copy.
     */
    private ItemCategory(String title, String iconLink, String iconPath, ArrayList itemCategories)
    {
        this.title = title;
        this.iconLink = iconLink;
        this.iconPath = iconPath;
        this.itemCategories = itemCategories;
    }

    /**
     * Copies the title and icon fields and starts with a new empty list; origin must not be null.
     */
    private ItemCategory(ItemCategory origin)
    {
        this.title = origin.title;
        this.iconLink = origin.iconLink;
        this.iconPath = origin.iconPath;
        itemCategories = new ArrayList();
    }



	private static final String KEY_TITLE = "title";
    private static final String KEY_ICON_LINK = "iconLink";
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_ITEM_CATEGORIES = "itemCategories";
    /**
     * Expects a non-null object; Section.fromJson passes a whole section entry here, so the same
     * object also carries that entry's type key.
     */
    public static ItemCategory fromJson(JSONObject jsonObject) {
        String title = jsonObject.optString(KEY_TITLE);
        String iconLink = jsonObject.optString(KEY_ICON_LINK);
        String iconPath = jsonObject.optString(KEY_ICON_PATH);
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_ITEM_CATEGORIES);
        ArrayList itemCategories = new ArrayList();
        // A missing or non-array value gives an empty list; non-object entries are skipped.
        if (jsonArray instanceof JSONArray) {
            int n = jsonArray.length();
            for (int i = 0; i < n; ++i) {
                JSONObject itemJson = jsonArray.optJSONObject(i);
                if (itemJson != null) {
                    Element item = Element.fromJson(itemJson);
                    itemCategories.add(item);
                }
            }
        }
        ItemCategory itemCategory = new ItemCategory(title, iconLink, iconPath, itemCategories);
        return itemCategory;
    }
}
