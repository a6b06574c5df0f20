package com.galvaren.printicularsdk.model.jsonapi;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * The versions of the app that must be updated, as regular expressions.
 */
@JsonApi(type = "versions")
public class Version extends Resource {
    private List<String> blackList;

    public List<String> getBlackList() {
        return blackList;
    }
}
