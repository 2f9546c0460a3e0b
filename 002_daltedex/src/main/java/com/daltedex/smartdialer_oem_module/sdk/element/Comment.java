/*
 * Plain value holder for one user comment: author, numeric rating, text, time as an unparsed
 * string, and a link to more. It has no setters and, unlike the other element classes, is not
 * Parcelable.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

public class Comment {
    private String mUser;
    private double mRating;
    private String mComment;
    private String mTime;
    private String mMoreLink;

    public Comment(String user, double rating, String comment, String time, String morelink) {
        mUser = user;
        mRating = rating;
        mComment = comment;
        mTime = time;
        mMoreLink = morelink;
    }

    public String getUser() {
        return mUser;
    }

    public double getRating() {
        return mRating;
    }

    public String getComment() {
        return mComment;
    }

    public String getTime() {
        return mTime;
    }

    public String getMoreLink() {
        return mMoreLink;
    }
}
