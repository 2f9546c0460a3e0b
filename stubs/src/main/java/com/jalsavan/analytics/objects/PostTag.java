/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: one tag, as TagController sends
 * and caches it.
 */
package com.jalsavan.analytics.objects;

public class PostTag extends ParamList {
    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
