/*
 * Parses a titled group of hot categories. createHotCategoryItem reads title, describe and count
 * as strings. It turns each object in the categories array into an EachHotCategoryItem through
 * that class's factory, keeping array order.
 */
package com.daltedex.touchlife.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotCategoryItem {
    private static final String TYPE_TITLE = "title";
    private static final String TYPE_DES = "describe";
    private static final String TYPE_COUNT = "count";
    private static final String TYPE_CATEGORIES = "categories";

    public String mTitle;
    public String mDes;
    public String mCount;
    public List<EachHotCategoryItem> mEachHotCategoryItem;

    public HotCategoryItem(String title, String describe, String count,
                           ArrayList<EachHotCategoryItem> categoryItem) {
        this.mTitle = title;
        this.mDes = describe;
        this.mCount = count;
        this.mEachHotCategoryItem = categoryItem;
    }

    /**
     * A null source leaves every field null, including the list. Otherwise the text fields are
     * copied and the list starts new and empty.
     */
    public HotCategoryItem(HotCategoryItem item) {
        if (item != null) {
            this.mTitle = item.mTitle;
            this.mDes = item.mDes;
            this.mCount = item.mCount;
            this.mEachHotCategoryItem = new ArrayList<EachHotCategoryItem>();
        }
    }

    public static HotCategoryItem createHotCategoryItem(JSONObject obj) {
        String title = obj.optString(TYPE_TITLE);
        String des = obj.optString(TYPE_DES);
        String count = obj.optString(TYPE_COUNT);
        // A missing or non-array categories value yields null and so an empty list. Non-object
        // entries in the array are skipped.
        JSONArray categoryItems = obj.optJSONArray(TYPE_CATEGORIES);
        ArrayList<EachHotCategoryItem> indexItems = new ArrayList<EachHotCategoryItem>();
        if (categoryItems instanceof JSONArray) {
            int ln = categoryItems.length();
            for (int i = 0; i < ln; i++) {
                JSONObject o = categoryItems.optJSONObject(i);
                if (o != null) {
                    EachHotCategoryItem item = EachHotCategoryItem.createEachHotCategoryItem(o);
                    indexItems.add(item);
                }
            }
        }
        return new HotCategoryItem(title, des, count, indexItems);
    }

    /**
     * Empties the list in place. The constructor stores the list it is given without copying it,
     * so the list that was passed in is emptied too.
     */
    public void clear() {
        if (mEachHotCategoryItem != null) {
            mEachHotCategoryItem.clear();
        }
    }
}
