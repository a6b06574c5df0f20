package com.zenvatia.photokit.models.instagram;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of both token exchanges.
 */
public class InstagramAccessToken {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
