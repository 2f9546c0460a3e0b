/*
 * Plain holder for one user review, with author, numeric rating, text, time and a link, all fixed
 * at construction; unlike the other element types it is not Parcelable.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

public class Comment {
    private String mUser;
    private double mRating;
    private String mComment;
    private String mTime;
    private String mMoreLink;

    public Comment(String user, double rating, String comment, String time, String moreLink) {
        mUser = user;
        mRating = rating;
        mComment = comment;
        // The time is kept as the given string; nothing here parses it.
        mTime = time;
        mMoreLink = moreLink;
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
