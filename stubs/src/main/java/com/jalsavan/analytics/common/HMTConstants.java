/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: the upload paths. NetworkUitlity
 * puts them under the server that the system property "hmt.server" names (e.g. http://127.0.0.1:8080).
 */
package com.jalsavan.analytics.common;

public final class HMTConstants {
    public static final String preUrl = "/hmt/post";
    public static final String preReqUrl = "/hmt/req";
}
