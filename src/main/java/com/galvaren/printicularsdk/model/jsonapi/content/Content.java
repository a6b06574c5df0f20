/*
 * A "contents" resource with no attributes beyond what Resource holds.
 */
package com.galvaren.printicularsdk.model.jsonapi.content;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "contents")
public class Content extends Resource {
}
