/*
 * Turns one JSON entry into an IndexItem, which EachHotCategoryItem uses for banners and
 * recommendations. createItem reads each plain field with optString, optBoolean or optLong and
 * builds the link and filter through CTLink and ItemFilter. It then passes the finished item and
 * its identifier to DataProvider before returning it. Highlight times are multiplied by THOUSAND
 * as they are read.
 */
package com.daltedex.touchlife.element;

import com.daltedex.touchlife.utils.DataProvider;

import org.json.JSONObject;

public class IndexItem {
    public static final String TYPE_IDENTIFIER = "identifier";
    public static final String TYPE_TITLE = "title";
    public static final String TYPE_SUB_TITLE = "subTitle";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_FILTER = "filter";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_HIGH_LIGHT_STYLE = "highlightStyle";
    public static final String TYPE_HIGH_LIGHT_TEXT = "highlightText";
    public static final String TYPE_HIDDEN_ON_CLICK = "hiddenOnclick";
    public static final String TYPE_HIGH_LIGHT_START = "highlightStart";
    public static final String TYPE_HIGH_LIGHT_DURATION = "highlightDuration";
    public static final String TYPE_ICON_LINK = "iconLink";
    public static final String TYPE_ICON_PATH = "iconPath";
    public static final String TYPE_COUNT = "count";
    public static final String TYPE_ICON_PIC_LINk = "iconPicLink";
    public static final String TYPE_ICON_ZIP_LINK = "iconZipLink";
    public static final String TYPE_IMAGE_LINK = "image";
    public static final String TYPE_ICON_BG_COLOR = "iconBgColor";

    /**
     * These are style values that highlightStyle may hold. createItem stores the style string as
     * given and does not check it against them.
     */
    public static final String HIGH_LIGHT_TYPE_NORMAL = "normal";
    public static final String HIGH_LIGHT_TYPE_RED_POINT = "redpoint";
    public static final String HIGH_LIGHT_TYPE_RECTANGLE = "rectangle";


    /**
     * Scales highlightStart and highlightDuration, so a highlightDuration of 86400 is stored as
     * 86400000.
     */
    public final static int THOUSAND = 1000;

    public String mIdentifier;
    public String mTitle;
    public String mSubTitle;

    public CTLink mLink;
    public String mText;
    public ItemFilter mFilter;
    public String mHighlightStyle;
    public String mHighlightText;
    public boolean mHiddenOnClick;
    public long mHighlightStart;
    public long mHighlightDuration;
    public String mIconLink;
    public String mIconPath;
    public String mCount;
    public String mIconPicLink;
    public String mIconZipLink;
    public String mImageLink;
    public String mIconBgColor;

    /**
     * Parameter order differs from field order: count, iconPicLink and iconZipLink sit between
     * highlightStart and highlightDuration. Two swapped String arguments still compile but fill
     * the wrong fields.
     */
    public IndexItem(String id, String title, String subTitle, CTLink link, ItemFilter filter,
                     String text, String highlightStyle, String highlightText, boolean hiddenOnClick,
                     long highlightStart, String count, String iconPicLink, String iconZipLink,
                     long highlightDuration, String iconLink, String iconPath, String imageLink, String iconBgColor) {
        this.mIdentifier = id;
        this.mTitle = title;
        this.mSubTitle = subTitle;
        this.mLink = link;
        this.mFilter = filter;
        this.mText = text;
        this.mHighlightStyle = highlightStyle;
        this.mHighlightText = highlightText;
        this.mHiddenOnClick = hiddenOnClick;
        this.mHighlightStart = highlightStart;
        this.mHighlightDuration = highlightDuration;
        this.mIconLink = iconLink;
        this.mIconPath = iconPath;
        this.mCount = count;
        this.mIconPicLink = iconPicLink;
        this.mIconZipLink = iconZipLink;
        this.mImageLink = imageLink;
        this.mIconBgColor = iconBgColor;
    }

    public static IndexItem createItem(JSONObject obj) {
        // Absent string keys read as empty strings and absent numbers as 0. Only link and filter
        // can end up null.
        String id = obj.optString(TYPE_IDENTIFIER);
        String title = obj.optString(TYPE_TITLE);
        String text = obj.optString(TYPE_TEXT);
        String subTitle = obj.optString(TYPE_SUB_TITLE);
        String highlightStyle = obj.optString(TYPE_HIGH_LIGHT_STYLE);
        String highlightText = obj.optString(TYPE_HIGH_LIGHT_TEXT);
        boolean hiddenOnClick = obj.optBoolean(TYPE_HIDDEN_ON_CLICK);
        long highlightStart = obj.optLong(TYPE_HIGH_LIGHT_START) * THOUSAND;
        long highlightDuration = obj.optLong(TYPE_HIGH_LIGHT_DURATION) * THOUSAND;
        String iconLink = obj.optString(TYPE_ICON_LINK);
        String iconPath = obj.optString(TYPE_ICON_PATH);
        String count = obj.optString(TYPE_COUNT);
        String iconPicLink = obj.optString(TYPE_ICON_PIC_LINk);
        String iconZipLink = obj.optString(TYPE_ICON_ZIP_LINK);
        String imageLink = obj.optString(TYPE_IMAGE_LINK);
        String iconBgColor = obj.optString(TYPE_ICON_BG_COLOR);

        // A missing link object is passed on as null. The null check below lets the item be built
        // without a link whenever createCTLink returns null.
        JSONObject o = obj.optJSONObject(TYPE_LINK);
        CTLink link = CTLink.createCTLink(o);
        if(link != null) {
            // Copies the item's identifier into the link as its service id.
            link.mServiceId = id;
        }
        JSONObject b = obj.optJSONObject(TYPE_FILTER);
        // A missing filter object gives a null filter, and ItemFilter.validByFilter accepts a null
        // filter for any device, city and time.
        ItemFilter filter = ItemFilter.createFilter(b);
        IndexItem item = new IndexItem(id, title, subTitle, link, filter, text,
                highlightStyle, highlightText, hiddenOnClick, highlightStart,
                count, iconPicLink, iconZipLink, highlightDuration, iconLink, iconPath, imageLink, iconBgColor);
        // Every parsed item is handed to DataProvider under its identifier before it is returned.
        // Building an item therefore has this side effect for banners and recommendations alike.
        DataProvider.getInst().addIndexItem(id, item);
        return item;
    }

}
