package com.galvaren.printicularsdk.model;

import java.util.UUID;

/**
 * What the SDK calls the server with: the client's key, the API and upload base URLs, and this
 * install's device id.
 */
public class ClientData {
    private final String clientKey;
    private final String apiUrl;
    private final String uploadUrl;
    private final String deviceId = UUID.randomUUID().toString();

    public ClientData(String clientKey, String apiUrl, String uploadUrl) {
        this.clientKey = clientKey;
        this.apiUrl = apiUrl;
        this.uploadUrl = uploadUrl;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
