/*
 * Builds one hot category entry from a JSON object. Plain fields are read directly, and each entry
 * of the sections array is routed by its type into one of three lists: banner entries and
 * recommendation entries become IndexItem objects, while item category sections become
 * CategoryItem objects. createEachHotCategoryItem does all the parsing, then calls the full
 * constructor and keeps the source JSON text in mObjString. The copy constructor keeps the plain
 * fields but starts with three new, empty lists.
 */
package com.daltedex.touchlife.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EachHotCategoryItem {
    /**
     * Multiplier applied to highlightStart and highlightDuration during parsing, so a JSON value
     * of 30 is stored as 30000.
     */
    public static final int THOUSAND = 1000;
    private static final String TYPE_NAME = "name";
    private static final String TYPE_SUBNAME = "subName";
    private static final String TYPE_CATEGORY_ID = "categoryId";
    private static final String TYPE_ICON_LINK = "iconLink";
    private static final String TYPE_ICON_PATH = "iconPath";
    /**
     * These keys are read inside each entry of the sections array. The type key picks the branch,
     * and the banners or itemRecommands key holds the nested entries for the banner and
     * recommendation branches.
     */
    private static final String TYPE_SECIONS = "sections";
    private static final String TYPE_SECTION_TYPE = "type";
    private static final String TYPE_BANNERS = "banners";
    private static final String TYPE_ITEM_RECOMMANDS = "itemRecommands";
    public static final String TYPE_HIGH_LIGHT_STYLE = "highlightStyle";
    public static final String TYPE_HIGH_LIGHT_TEXT = "highlightText";
    public static final String TYPE_HIDDEN_ON_CLICK = "hiddenOnclick";
    public static final String TYPE_HIGH_LIGHT_START = "highlightStart";
    public static final String TYPE_HIGH_LIGHT_DURATION = "highlightDuration";

    public String mName;
    public String mSubName;
    public String mCategoryId;
    public String mIconLink;
    public String mIconPath;
    public String mHighlightStyle;
    public String mHighlightText;
    public boolean mHiddenOnClick;
    public long mHighlightStart;
    public long mHighlightDuration;

    public List<IndexItem> mBanners;
    public List<CategoryItem> mCategoryItems;
    public List<IndexItem> mRecommands;

    /**
     * Holds the whole source JSON object as text. createEachHotCategoryItem sets it, and the copy
     * constructor leaves it null.
     */
    public String mObjString;

    public EachHotCategoryItem(String id, String name, String subName, String iconLink, String iconPath,
                               ArrayList<IndexItem> banners, ArrayList<CategoryItem> categoryItems, ArrayList<IndexItem> recommands,
                               String highlightStyle, String highlightText, boolean hiddenOnClick,
                               long highlightStart, long highlightDuration, String objString) {
        this.mCategoryId = id;
        this.mName = name;
        this.mSubName = subName;
        this.mIconLink = iconLink;
        this.mIconPath = iconPath;
        this.mBanners = banners;
        this.mCategoryItems = categoryItems;
        this.mRecommands = recommands;
        this.mHighlightStyle = highlightStyle;
        this.mHighlightText = highlightText;
        this.mHiddenOnClick = hiddenOnClick;
        this.mHighlightStart = highlightStart;
        this.mHighlightDuration = highlightDuration;
        this.mObjString = objString;
    }

    /**
     * Copies the name, icon and highlight fields but neither the lists nor mObjString. The three
     * lists are new and empty and mObjString stays null, so changes to the copy's lists never
     * reach the source item.
     */
    public EachHotCategoryItem(EachHotCategoryItem item) {
        this.mCategoryId = item.mCategoryId;
        this.mName = item.mName;
        this.mSubName = item.mSubName;
        this.mIconLink = item.mIconLink;
        this.mIconPath = item.mIconPath;
        this.mBanners = new ArrayList<IndexItem>();
        this.mCategoryItems = new ArrayList<CategoryItem>();
        this.mRecommands = new ArrayList<IndexItem>();
        this.mHiddenOnClick = item.mHiddenOnClick;
        this.mHighlightDuration = item.mHighlightDuration;
        this.mHighlightStart = item.mHighlightStart;
        this.mHighlightStyle = item.mHighlightStyle;
        this.mHighlightText = item.mHighlightText;
    }

    public static EachHotCategoryItem createEachHotCategoryItem(JSONObject obj) {
        String name = obj.optString(TYPE_NAME);
        String subName = obj.optString(TYPE_SUBNAME);
        String id = obj.optString(TYPE_CATEGORY_ID);
        String iconLink = obj.optString(TYPE_ICON_LINK);
        String iconPath = obj.optString(TYPE_ICON_PATH);
        // A missing or non-array sections value gives null here. The instanceof check below treats
        // that as no sections, which leaves all three lists empty.
        JSONArray sections = obj.optJSONArray(TYPE_SECIONS);
        String highlightStyle = obj.optString(TYPE_HIGH_LIGHT_STYLE);
        String highlightText = obj.optString(TYPE_HIGH_LIGHT_TEXT);
        boolean hiddenOnClick = obj.optBoolean(TYPE_HIDDEN_ON_CLICK);
        // optLong reads a missing key as 0, so an absent highlightStart stays 0 after scaling,
        // while 5 becomes 5000.
        long highlightStart = obj.optLong(TYPE_HIGH_LIGHT_START) * THOUSAND;
        long highlightDuration = obj.optLong(TYPE_HIGH_LIGHT_DURATION) * THOUSAND;
        String objString = obj.toString();

        ArrayList<IndexItem> banners = new ArrayList<IndexItem>();
        ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
        ArrayList<IndexItem> recommands = new ArrayList<IndexItem>();
        if (sections instanceof JSONArray) {
            int ln = sections.length();
            for (int i = 0; i < ln; i ++) {
                // Entries that are not JSON objects give null and are skipped, so an array such as
                // [1, {...}] yields at most one section.
                JSONObject o = sections.optJSONObject(i);
                if (o != null) {
                    String sectionType = o.optString(TYPE_SECTION_TYPE);
                    // Section types are compared exactly. Any other value, including the empty
                    // string optString returns for a missing type, matches no branch, and that
                    // section is dropped.
                    if (sectionType != null && sectionType.equals("banner")) {
                        JSONArray bannerItems = o.optJSONArray(TYPE_BANNERS);
                        if (bannerItems instanceof JSONArray) {
                            int lnBannerItems = bannerItems.length();
                            for (int j = 0; j < lnBannerItems; j ++) {
                                JSONObject eachBanner = bannerItems.optJSONObject(j);
                                if (eachBanner != null) {
                                    // Each banner becomes an IndexItem in array order, and
                                    // non-object entries inside banners are skipped.
                                    IndexItem item = IndexItem.createItem(eachBanner);
                                    banners.add(item);
                                }
                            }
                        }
                    }
                    else if (sectionType != null && sectionType.equals("itemCategory")) {
                        // Unlike the other two branches, this one hands the whole section object
                        // to CategoryItem.createItem, so one section adds exactly one entry.
                        CategoryItem categoryItem = CategoryItem.createItem(o);
                        categoryItems.add(categoryItem);
                    }
                    else if (sectionType != null && sectionType.equals("itemRecommand")) {
                        // Recommendations are read from this section's itemRecommands key, not
                        // from banners, and they go into the third list.
                        JSONArray items = o.optJSONArray(TYPE_ITEM_RECOMMANDS);
                        if (items instanceof JSONArray) {
                            int lnItems = items.length();
                            for (int j = 0; j < lnItems; j ++) {
                                JSONObject eachItem = items.optJSONObject(j);
                                if (eachItem != null) {
                                    IndexItem item = IndexItem.createItem(eachItem);
                                    recommands.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The argument order must match the constructor, which takes id first and then name and
        // subName.
        return new EachHotCategoryItem(id, name, subName, iconLink, iconPath,
                banners, categoryItems, recommands, highlightStyle, highlightText, hiddenOnClick,
                highlightStart, highlightDuration, objString);
    }
}
