/*
 * Request and response body of the "users" resource. The constructor sets only email and password;
 * names and authToken have getters alone and come from the answer, and the password has no getter.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * A user signing in (email and password) or signed in (name and session token).
 */
@JsonApi(type = "users")
public class User extends Resource {
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String authToken;

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAuthToken() {
        return authToken;
    }
}
