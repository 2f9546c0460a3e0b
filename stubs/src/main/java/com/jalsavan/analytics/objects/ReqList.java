/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: one cached request entry.
 */
package com.jalsavan.analytics.objects;

public class ReqList extends ParamList {
    private String url;
    private String method;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
