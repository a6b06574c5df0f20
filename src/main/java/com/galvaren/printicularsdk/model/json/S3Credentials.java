package com.galvaren.printicularsdk.model.json;

import android.util.Base64;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A signed S3 POST policy: uploads go to the bucket under the location prefix until the policy
 * expires.
 */
public class S3Credentials {
    private String bucket;
    private String location;
    private String accessKeyId;
    private String acl;
    private String policy;
    private String signature;
    private long expirationTime;

    public String getBucket() {
        return bucket;
    }

    public String getLocation() {
        return location;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAcl() {
        return acl;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expirationTime;
    }

    /**
     * Reads the expiration time out of the policy, a base64 JSON document whose "expiration" is an
     * ISO 8601 UTC time. A policy that can't be read counts as expired.
     */
    public void assignExpirationTimeFromPolicy() {
        try {
            String json = new String(Base64.decode(policy, Base64.DEFAULT), StandardCharsets.UTF_8);
            String expiration = JsonParser.parseString(json).getAsJsonObject().get("expiration").getAsString();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            expirationTime = format.parse(expiration).getTime();
        } catch (ParseException | RuntimeException e) {
            expirationTime = 0;
        }
    }
}
