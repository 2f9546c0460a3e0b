/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: the tag object that Poster builds.
 */
package com.jalsavan.analytics.objects;

public class PostObjTag extends PostTag {
}
