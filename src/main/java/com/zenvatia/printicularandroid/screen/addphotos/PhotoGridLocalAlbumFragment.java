/*
 * Shows the device's photos, read from MediaStore, instead of a remote source. start is replaced
 * by a permission check through the generated dispatcher. If write-storage access is granted, the
 * placeholder hides and the inherited loadAlbums runs; if it is denied, a placeholder explains why
 * and its button either asks again or opens the app's settings. getAlbums runs one MediaStore
 * query that sorts photos into an "all" album plus one album per bucket, and getPhotos returns the
 * photos that query already attached to each album.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The device's tab: once storage access is granted, an album of all photos and one per folder,
 * from MediaStore, newest first.
 */
@RuntimePermissions
public class PhotoGridLocalAlbumFragment extends PhotoGridFragment {

    /**
     * super.start is not called, so no PhotoSource is ever created for this tab.
     */
    @Override
    protected void start() {
        PhotoGridLocalAlbumFragmentPermissionsDispatcher.startGettingLocalAlbumsWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the dispatcher, which calls one of the three annotated
        // methods below.
        PhotoGridLocalAlbumFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void startGettingLocalAlbums() {
        mClLocalPermissionPlaceholder.setVisibility(View.GONE);
        loadAlbums();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForStorage() {
        showPermissionPlaceholder(R.string.permission_denied_msg);
        // Runs start again, which goes back through the permission check and can show the system
        // request again.
        mBtnEnable.setOnClickListener(v -> start());
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskAgainForStorage() {
        showPermissionPlaceholder(R.string.permission_never_ask_msg);
        // After "never ask again" the system no longer shows the request, so the button opens this
        // app's details page in settings, named by its package.
        mBtnEnable.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null))));
    }

    private void showPermissionPlaceholder(int message) {
        mClLocalPermissionPlaceholder.<TextView>findViewById(R.id.tv_permission_msg).setText(message);
        mClLocalPermissionPlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    protected Observable<List<Album>> getAlbums() {
        // fromCallable delays the query until subscription, so the io scheduler in loadAlbums
        // keeps it off the main thread.
        return Observable.fromCallable(this::queryAlbums);
    }

    @Override
    protected Observable<List<Photo>> getPhotos(PhotoAlbum album) {
        // Nothing more to load: queryAlbums already put each photo in its album.
        return Observable.just(album.getInternalPhotos());
    }

    private List<Album> queryAlbums() throws IOException {
        ContentResolver resolver = requireContext().getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String all = getString(R.string.album_name_all);
        // Uses the localized name as both id and name. This album always comes first, so with no
        // photos loadAlbums still opens album 0, and its empty photo list then shows the no-items
        // view.
        PhotoAlbum allAlbum = new PhotoAlbum(all, all);
        // Keeps albums in the order their first photo is met. Rows come newest first, so the
        // bucket holding the newest photo comes right after the all album.
        Map<String, PhotoAlbum> albums = new LinkedHashMap<>();
        // Columns are read by index below: 0 is the image id, 1 the bucket id and 2 the bucket
        // name.
        try (Cursor cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor gives no rows, which leaves only the empty all album.
            while (cursor != null && cursor.moveToNext()) {
                // Each image's content URI is built from its id. A row for which FileUtil returns
                // no photo is skipped and appears in no album.
                Photo photo = FileUtil.getOriginalPathPhoto(resolver, ContentUris.withAppendedId(images, cursor.getLong(0)));
                if (photo == null) {
                    continue;
                }
                // The bucket id keys the map; a bucket's first photo creates its album under the
                // bucket's display name.
                PhotoAlbum album = albums.get(cursor.getString(1));
                if (album == null) {
                    album = new PhotoAlbum(cursor.getString(1), cursor.getString(2));
                    albums.put(cursor.getString(1), album);
                }
                // Each kept photo goes into both its bucket album and the all album, so the all
                // album holds every photo kept.
                album.addPhoto(photo);
                allAlbum.addPhoto(photo);
            }
        }
        List<Album> result = new ArrayList<>();
        result.add(allAlbum);
        result.addAll(albums.values());
        return result;
    }
}
