// Stands in for the Stripe Android SDK's token (not served).
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    private final String id;

    private Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static Token fromString(String json) {
        try {
            // Only the id is kept here. Stripe's token also keeps its other JSON members, such as
            // the card.
            return new Token(new JSONObject(json).getString("id"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
