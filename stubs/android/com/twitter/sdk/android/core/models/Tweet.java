// Stand-in for Twitter Kit's Tweet model (not served): the fields read.
package com.twitter.sdk.android.core.models;

public class Tweet {

    public String createdAt;
    public TweetEntities entities;
}
