/*
 * Builds the form fields of a signed S3 POST for one image file. The object key comes from the
 * image; the access key id, ACL, policy and signature come from the credentials; the content type
 * is guessed from the file name. The caller sends the file itself as a separate part after these
 * fields.
 */
package com.galvaren.printicularsdk.model;

import com.galvaren.printicularsdk.model.json.S3Credentials;
import com.galvaren.printicularsdk.model.jsonapi.Image;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The form fields of an S3 POST upload of one file, signed by the credentials' policy.
 */
public class AwsUploadRequestData {
    private final Image mImage;
    private final S3Credentials mS3Credentials;
    private final File mFile;

    public AwsUploadRequestData(Image image, S3Credentials s3Credentials, File file) {
        mImage = image;
        mS3Credentials = s3Credentials;
        mFile = file;
    }

    /**
     * LinkedHashMap keeps insertion order, so the fields are sent in this order, before the file
     * part. S3 POST expects the file to be the last field.
     */
    public LinkedHashMap<String, RequestBody> gatherUploadRequestData() {
        LinkedHashMap<String, RequestBody> data = new LinkedHashMap<>();
        data.put("key", text(mImage.getKey()));
        data.put("acl", text(mS3Credentials.getAcl()));
        data.put("AWSAccessKeyId", text(mS3Credentials.getAccessKeyId()));
        data.put("policy", text(mS3Credentials.getPolicy()));
        data.put("signature", text(mS3Credentials.getSignature()));
        data.put("Content-Type", text(getContentType()));
        // Asks S3 to answer a successful upload with status 204 and no body.
        data.put("success_action_status", text("204"));
        return data;
    }

    /**
     * Guesses from the file name's extension: "photo.png" gives image/png. A name with no known
     * extension, such as "photo", falls back to image/jpeg.
     */
    public String getContentType() {
        String type = URLConnection.guessContentTypeFromName(mFile.getName());
        return type == null ? "image/jpeg" : type;
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
