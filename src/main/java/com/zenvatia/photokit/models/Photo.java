package com.zenvatia.photokit.models;

import android.net.Uri;

import com.zenvatia.photokit.SourceTypeEnum;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * A photo from any source. Uris are kept as strings so that both Java serialization and Gson can
 * restore them. Two photos are equal when their ids are.
 */
public class Photo implements Serializable {

    private final String id;
    private final String uri;
    private final String thumbnailUri;
    private final SourceTypeEnum sourceTypeEnum;
    private String name;
    private String date;
    private int width;
    private int height;
    private String previewUrlString;
    private String checksum;
    /**
     * Transient for Gson, which cannot write the cycle (the list holds the photo itself). Java
     * serialization writes it in writeObject.
     */
    private transient List<Photo> relatedPhotos;

    public Photo(String id, Uri uri, Uri thumbnailUri, SourceTypeEnum sourceTypeEnum) {
        this.id = id;
        this.uri = uri == null ? null : uri.toString();
        this.thumbnailUri = thumbnailUri == null ? null : thumbnailUri.toString();
        this.sourceTypeEnum = sourceTypeEnum;
    }

    public String getId() {
        return id;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public Uri getThumbnailUri() {
        return thumbnailUri == null ? null : Uri.parse(thumbnailUri);
    }

    public SourceTypeEnum getSourceTypeEnum() {
        return sourceTypeEnum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Long side over short side, the way product ratios are given.
     */
    public double getPhotoRatio() {
        return Math.max(width, height) / (double) Math.min(width, height);
    }

    public List<Photo> getRelatedPhotos() {
        return relatedPhotos;
    }

    public void setRelatedPhotos(List<Photo> relatedPhotos) {
        this.relatedPhotos = relatedPhotos;
    }

    public String getPreviewUrlString() {
        return previewUrlString;
    }

    public void setPreviewUrlString(String previewUrlString) {
        this.previewUrlString = previewUrlString;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public boolean isLocalPhoto() {
        return sourceTypeEnum == SourceTypeEnum.LOCAL;
    }

    public boolean isNetworkPhoto() {
        return !isLocalPhoto();
    }

    /**
     * True when the uri names a file on this device that exists, e.g. a device photo or a cropped
     * copy of a network photo.
     */
    public boolean isLocalFileReady() {
        Uri fileUri = getUri();
        return fileUri != null && (fileUri.getScheme() == null || "file".equals(fileUri.getScheme()))
                && fileUri.getPath() != null && new File(fileUri.getPath()).isFile();
    }

    public String getLocalFileUriString() {
        return isLocalFileReady() ? uri : null;
    }

    /**
     * A photo is valid while it has an id and a uri, and, for a device photo, its file still exists.
     */
    public boolean isValid() {
        return id != null && uri != null && (!isLocalPhoto() || isLocalFileReady());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && id != null && id.equals(((Photo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(relatedPhotos);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        relatedPhotos = (List<Photo>) in.readObject();
    }
}
