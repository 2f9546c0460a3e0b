/*
 * Models one category section and builds it from JSON, including its nested content. fromJson
 * reads the section's own fields, keeps the whole input as a string in rawJson, and then walks the
 * sections array, dispatching each entry on its type: banner entries add Elements from their
 * banners array, itemCategory entries become one ItemCategory each, and itemRecommand entries add
 * Elements from their itemRecommands array. Entries of any other type, and non-object entries, are
 * skipped, so each list gathers content from all matching entries in array order.
 */
package com.daltedex.touchlife.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Section 能容纳子项 */

public final class Section {
	/** 所属分类的 id */
	public String categoryId;
	/** section 的名称 */
	public String name;
    public String subName;
	/** 图标链接 */
	public String iconLink;
	/** icon路径 */
	public String iconPath;
    public List banners;
    public List itemCategories;
    public List itemRecommands;
	public String highlightStyle;
	public String highlightText;
	public boolean hiddenOnclick;
	public long highlightStart;
	public long highlightDuration;
	public String rawJson;

	/**
	 * Stores the three lists as given, without copying.
	 */
	private Section(String categoryId, String name, String subName, String iconLink, String iconPath, ArrayList banners
			, ArrayList itemCategories, ArrayList itemrecommands, String highlightStyle, String highlightText, boolean hiddenOnclick, long highlightStart, long highlightDuration, String rawJson)
	{
		this.categoryId = categoryId;
		this.name = name;
		this.subName = subName;
		this.iconLink = iconLink;
		this.iconPath = iconPath;
		this.banners = banners;
		this.itemCategories = itemCategories;
		this.itemRecommands = itemrecommands;
		this.highlightStyle = highlightStyle;
		this.highlightText = highlightText;
		this.hiddenOnclick = hiddenOnclick;
		this.highlightStart = highlightStart;
		this.highlightDuration = highlightDuration;
		this.rawJson = rawJson;
	}

	/**
	 * Copies names, icons and highlight fields but starts with three new empty lists; origin must
	 * not be null.
	 */
	private Section(Section origin)
	{
		this.categoryId = origin.categoryId;
		this.name = origin.name;
		this.subName = origin.subName;
		this.iconLink = origin.iconLink;
		this.iconPath = origin.iconPath;

		banners = new ArrayList();
		itemCategories = new ArrayList();
		itemRecommands = new ArrayList();
		this.hiddenOnclick = origin.hiddenOnclick;
		this.highlightDuration = origin.highlightDuration;
		this.highlightStart = origin.highlightStart;
		this.highlightStyle = origin.highlightStyle;
		this.highlightText = origin.highlightText;
	}

	private static final String KEY_NAME = "name";
	private static final String KEY_SUB_NAME = "subName";
	private static final String KEY_CATEGORY_ID = "categoryId";
	private static final String KEY_ICON_LINK = "iconLink";
	private static final String KEY_ICON_PATH = "iconPath";
	private static final String KEY_SECTIONS = "sections";

	private static final String KEY_TYPE = "type";

	private static final String KEY_BANNERS = "banners";
	private static final String KEY_ITEM_RECOMMANDS = "itemRecommands";
	public static final String KEY_HIGHLIGHT_STYLE = "highlightStyle";
	public static final String KEY_HIGHLIGHT_TEXT = "highlightText";
	public static final String KEY_HIDDEN_ONCLICK = "hiddenOnclick";
	public static final String KEY_HIGHLIGHT_START = "highlightStart";
	public static final String KEY_HIGHLIGHT_DURATION = "highlightDuration";
	public static final int MILLIS_PER_SECOND = 1000;

	public static Section fromJson(JSONObject jsonObject) {
        String name = jsonObject.optString(KEY_NAME);
        String subName = jsonObject.optString(KEY_SUB_NAME);
		String categoryId = jsonObject.optString(KEY_CATEGORY_ID);
		String iconLink = jsonObject.optString(KEY_ICON_LINK);
		String iconPath = jsonObject.optString(KEY_ICON_PATH);
		// Read here but walked only after the scalar fields; a missing or non-array value leaves
		// all three lists empty.
		JSONArray jsonArray = jsonObject.optJSONArray(KEY_SECTIONS);
		String highlightStyle = jsonObject.optString(KEY_HIGHLIGHT_STYLE);
		String highlightText = jsonObject.optString(KEY_HIGHLIGHT_TEXT);
		boolean hiddenOnclick = jsonObject.optBoolean(KEY_HIDDEN_ONCLICK);
		// Seconds to milliseconds, as in Element: 30 becomes 30000, and an absent key gives 0.
		long highlightStart = jsonObject.optLong(KEY_HIGHLIGHT_START) * MILLIS_PER_SECOND;
		long highlightDuration = jsonObject.optLong(KEY_HIGHLIGHT_DURATION) * MILLIS_PER_SECOND;
		// Serialized form of the entire input, nested sections included.
		String rawJson = jsonObject.toString();
		// Container sub-elements
        ArrayList banners = new ArrayList();
        ArrayList itemCategories = new ArrayList();
        ArrayList itemRecommands = new ArrayList();
        if (jsonArray instanceof JSONArray) {
			int m = jsonArray.length();
			for (int j = 0; j < m; ++j) {
				JSONObject sectionJson = jsonArray.optJSONObject(j);
				if ( sectionJson != null) {
					String type = sectionJson.optString(KEY_TYPE);
					// Several banner entries append to the same list, so banners from two entries
					// end up together; an entry without a banners array adds nothing.
					if (type != null && type.equals("banner")) {
						JSONArray bannerJsonArray = sectionJson.optJSONArray(KEY_BANNERS);
						if (bannerJsonArray instanceof JSONArray) {
							int n = bannerJsonArray.length();
							for (int i = 0; i < n; ++i) {
								JSONObject bannerJson = bannerJsonArray.optJSONObject(i);
								if (bannerJson != null) {
									Element banner = Element.fromJson(bannerJson);
									banners.add(banner);
								}
							}
						}
					}
					else if (type != null && type.equals("itemCategory")) {
						// Parsed from the entry object itself, so that entry's title, iconLink,
						// iconPath and itemCategories keys describe the ItemCategory.
						ItemCategory itemCategory = ItemCategory.fromJson(sectionJson);
						itemCategories.add(itemCategory);
					}
					else if (type != null && type.equals("itemRecommand")) {
						// The items sit under itemRecommands in this entry, the type name
						// itemRecommand with a trailing s.
						JSONArray itemArray = sectionJson.optJSONArray(KEY_ITEM_RECOMMANDS);
						if (itemArray instanceof JSONArray) {
							int n = itemArray.length();
							for (int i = 0; i < n; ++i) {
								JSONObject itemJson = itemArray.optJSONObject(i);
								if (itemJson != null) {
									Element item = Element.fromJson(itemJson);
									itemRecommands.add(item);
								}
							}
						}
					}
				}
				
			}
		}
        Section section = new Section(categoryId, name, subName, iconLink, iconPath, banners, itemCategories, itemRecommands, highlightStyle, highlightText, hiddenOnclick, highlightStart, highlightDuration, rawJson);
		return section;
	}
}
