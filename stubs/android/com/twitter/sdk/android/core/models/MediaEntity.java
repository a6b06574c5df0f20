// Stand-in for Twitter Kit's MediaEntity model (not served): the fields read.
package com.twitter.sdk.android.core.models;

public class MediaEntity {

    public String idStr;
    public String mediaUrlHttps;
    public String type;
    public Sizes sizes;

    public static class Sizes {
        public Size large;
    }

    public static class Size {
        public int w;
        public int h;
    }
}
