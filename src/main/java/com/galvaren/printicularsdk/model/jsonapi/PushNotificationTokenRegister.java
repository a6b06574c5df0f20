/*
 * Body of a "push-notification-tokens" resource pairing an fcmToken with a device id; both are set
 * only by the constructor, as there are no setters.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "push-notification-tokens")
public class PushNotificationTokenRegister extends Resource {
    private String fcmToken;
    private String deviceId;

    public PushNotificationTokenRegister(String fcmToken, String deviceId) {
        this.fcmToken = fcmToken;
        this.deviceId = deviceId;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
