package com.galvaren.printicularsdk.model.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * An uploaded photo (key, checksum, size and file name) or a photo elsewhere (external URL); the
 * server gives it an id when it is registered.
 */
@JsonApi(type = "images")
public class Image extends Resource {
    private String key;
    private String checksum;
    private long bytesize;
    private String filename;
    private String externalUrl;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getBytesize() {
        return bytesize;
    }

    public void setBytesize(long bytesize) {
        this.bytesize = bytesize;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }
}
