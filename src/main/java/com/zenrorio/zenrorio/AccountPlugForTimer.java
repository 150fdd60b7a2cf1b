/*
 * Groups five ValueForTheMap holders, one each for company, recommended, feed and scheduled posts
 * and one for settings; the constructor creates all five.
 */
package com.zenrorio.zenrorio;

import java.io.Serializable;

/**
 * Being Serializable lets maps of these be stored as bytes, and Java serialization then also
 * requires each ValueForTheMap field to be serializable.
 */
public class AccountPlugForTimer implements Serializable {

    public ValueForTheMap holderCompanyPost;
    public ValueForTheMap holderRecommendedPost;
    public ValueForTheMap holderFeedPost;
    public ValueForTheMap holderScheduledPost;
    public ValueForTheMap holderSettings;

    public AccountPlugForTimer() {
        holderCompanyPost = new ValueForTheMap();
        holderRecommendedPost = new ValueForTheMap();
        holderFeedPost = new ValueForTheMap();
        holderScheduledPost = new ValueForTheMap();
        holderSettings = new ValueForTheMap();
    }
}
