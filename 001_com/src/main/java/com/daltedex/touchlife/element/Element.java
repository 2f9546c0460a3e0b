/*
 * Models one display item, such as a banner, a recommendation or an entry under an item category,
 * and builds it from JSON. fromJson reads every field with org.json's opt methods, so missing
 * strings become empty, missing flags false and missing numbers zero. It converts the two
 * highlight times from seconds to milliseconds, parses the nested link and filter objects, and
 * copies the element's identifier onto its Link. Each parsed element is then passed to the
 * DataProvider singleton together with its identifier before being returned, so parsing does more
 * than build the object.
 */
package com.daltedex.touchlife.element;

import com.daltedex.touchlife.utils.DataProvider;

import org.json.JSONObject;

/**
 * item （用于显示 banner、推荐) 也为各个category下的itemCategories
 *
 */
public final class Element {
	/** 标识符 */
	public String identifier;
	/** 标题 */
	public String title;
	/** 二级标题 */
    public String subTitle;
	/** 文本 */
	public String text;
	public Link link;
	public Filter filter;
	public String highlightStyle;
	public String highlightText;
	public boolean hiddenOnclick;
	public long highlightStart;
	public long highlightDuration;
	/** 计数 */
    public String count;
	/** icon链接 */
	public String iconLink;
	/** icon路径 */
	public String iconPath;
	/** icon图片链接 */
	public String iconPicLink;
	/** icon zip链接 */
	public String iconZipLink;
	/** icon背景色 */
	public String iconBgColor;
	/**
	 * item展示的图片链接
	 */
	public String image;

	/**
	 * Private, so fromJson is the only way to build an Element; the argument order differs from
	 * the field order, for example count comes before the icon links and highlightDuration sits
	 * between iconZipLink and iconLink.
	 */
	private Element(String identifier, String title, String subTitle, Link link, Filter filter,
			String text, String highlightStyle, String highlightText, boolean hiddenOnclick,
            long highlightStart, String count, String iconPicLink, String iconZipLink, long highlightDuration, String iconLink, String iconPath, String image, String iconBgColor) {
		this.identifier = identifier;
		this.title = title;
		this.subTitle = subTitle;
		this.link = link;
		this.filter = filter;
		this.text = text;
		this.highlightStyle = highlightStyle;
		this.highlightText = highlightText;
		this.hiddenOnclick = hiddenOnclick;
		this.highlightStart = highlightStart;
		this.count = count;
		this.highlightDuration = highlightDuration;
		this.iconLink = iconLink;
		this.iconPath = iconPath;
		this.iconPicLink = iconPicLink;
		this.iconZipLink = iconZipLink;
		this.image = image;
		this.iconBgColor = iconBgColor;
	}

	public static final String KEY_IDENTIFIER = "identifier";
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUB_TITLE = "subTitle";
	public static final String KEY_LINK = "link";
	public static final String KEY_FILTER = "filter";
	public static final String KEY_TEXT = "text";
	public static final String KEY_HIGHLIGHT_STYLE = "highlightStyle";
	public static final String KEY_HIGHLIGHT_TEXT = "highlightText";
	public static final String KEY_HIDDEN_ONCLICK = "hiddenOnclick";
	public static final String KEY_HIGHLIGHT_START = "highlightStart";
	public static final String KEY_HIGHLIGHT_DURATION = "highlightDuration";
    public static final String KEY_ICON_LINK = "iconLink";
    public static final String KEY_ICON_PATH = "iconPath";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ICON_PIC_LINK = "iconPicLink";
    public static final String KEY_ICON_ZIP_LINK = "iconZipLink";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_ICON_BG_COLOR = "iconBgColor";

	public static final String STYLE_NORMAL = "normal";
	public static final String STYLE_REDPOINT = "redpoint";
	public static final String STYLE_RECTANGLE = "rectangle";

	/**
	 * Multiplier from the seconds used in the JSON to the milliseconds stored in highlightStart
	 * and highlightDuration.
	 */
	public static final int MILLIS_PER_SECOND = 1000;
	
	public static Element fromJson(JSONObject jsonObject) {
		String identifier = jsonObject.optString(KEY_IDENTIFIER);
		String title = jsonObject.optString(KEY_TITLE);
		String text = jsonObject.optString(KEY_TEXT);
		String subTitle = jsonObject.optString(KEY_SUB_TITLE);
		String highlightStyle = jsonObject.optString(KEY_HIGHLIGHT_STYLE);
		String highlightText = jsonObject.optString(KEY_HIGHLIGHT_TEXT);
		boolean hiddenOnClick = jsonObject.optBoolean(KEY_HIDDEN_ONCLICK);
		// Seconds to milliseconds: a highlightStart of 90 becomes 90000; an absent key gives 0,
		// which stays 0.
		long highlightStart = jsonObject.optLong(KEY_HIGHLIGHT_START) * MILLIS_PER_SECOND;
		long highlightDuration = jsonObject.optLong(KEY_HIGHLIGHT_DURATION) * MILLIS_PER_SECOND;
		String iconLink = jsonObject.optString(KEY_ICON_LINK);
		String iconPath = jsonObject.optString(KEY_ICON_PATH);
		String count = jsonObject.optString(KEY_COUNT);
        String iconPicLink = jsonObject.optString(KEY_ICON_PIC_LINK);
        String iconZipLink = jsonObject.optString(KEY_ICON_ZIP_LINK);
        String image = jsonObject.optString(KEY_IMAGE);
        String iconBgColor = jsonObject.optString(KEY_ICON_BG_COLOR);
		JSONObject linkJson = jsonObject.optJSONObject(KEY_LINK);
		// Link.fromJson returns null when the link key is absent or not an object, so link may be
		// null and the identifier is copied only onto a real Link.
		Link link = Link.fromJson(linkJson);
		if (link != null) {
			link.identifier = identifier;
		}
		JSONObject filterJson = jsonObject.optJSONObject(KEY_FILTER);
		// Likewise null when there is no filter object.
		Filter filter = Filter.fromJson(filterJson);
		Element element = new Element(identifier, title, subTitle, link, filter, text, highlightStyle, highlightText, hiddenOnClick, highlightStart, count, iconPicLink, iconZipLink, highlightDuration, iconLink, iconPath, image, iconBgColor);
		// Runs for every parsed element, including banners, recommendations and item-category
		// entries reached from Section and ItemCategory; an empty identifier is passed as it is.
		DataProvider.getInstance().putRecommendation(identifier, element);
		return element;
	}
}
