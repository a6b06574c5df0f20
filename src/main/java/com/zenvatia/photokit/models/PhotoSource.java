package com.zenvatia.photokit.models;

import android.app.Activity;
import android.content.Context;
import android.webkit.MimeTypeMap;

import com.zenvatia.photokit.SourceTypeEnum;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

/**
 * A place photos come from: its login, its albums and the photos of an album.
 */
public abstract class PhotoSource {

    public abstract SourceTypeEnum getSourceType();

    public abstract Completable login(Activity activity);

    public abstract void logOut(Context context);

    public abstract boolean isLoggedIn(Context context);

    public abstract Observable<List<Album>> loadAlbums(Context context);

    public abstract Observable<List<Photo>> loadPhotos(Context context, PhotoAlbum album);

    /**
     * The MIME type for the path's extension, or null when it has none or it is unknown.
     */
    protected String guessMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    protected boolean isMimeTypeAnImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
