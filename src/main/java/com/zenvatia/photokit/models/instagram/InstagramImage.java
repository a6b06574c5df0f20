/*
 * Gson fills one entry of the media list's data array. media_type and media_url map through their
 * annotations, and id and timestamp map by field name. Every value is kept as the raw string.
 */
package com.zenvatia.photokit.models.instagram;

import com.google.gson.annotations.SerializedName;

/**
 * One media item of the Instagram media list.
 */
public class InstagramImage {

    private String id;
    @SerializedName("media_type")
    private String mediaType;
    @SerializedName("media_url")
    private String mediaUrl;
    private String timestamp;

    public String getId() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
