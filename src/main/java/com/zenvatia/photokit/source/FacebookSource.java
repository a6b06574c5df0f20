/*
 * Lists the signed-in Facebook user's albums and an album's photos through Graph API requests,
 * with login state held by the SDK's current access token. login must succeed before loadAlbums or
 * loadPhotos, since both build their requests from that token. Each load wraps one asynchronous
 * Graph request in an Observable that emits a single list and completes, or fails on an API error
 * or unexpected JSON.
 */
package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.zenvatia.photokit.PhotoKit;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSource extends PhotoSource {

    /**
     * Prepended to each photo id built in loadPhotos; album ids are used exactly as the Graph API
     * returns them, because loadPhotos sends them back in its request path.
     */
    private static final String FACEBOOK_ID_PREFIX = "facebook_";

    public FacebookSource() {
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.FACEBOOK;
    }

    @Override
    public boolean isLoggedIn(Context context) {
        // The context is not used; a non-null current access token held by the SDK counts as
        // logged in.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public Completable login(Activity mainActivity) {
        // Nothing happens until subscription; each subscriber starts a fresh login for the two
        // read permissions and registers a new FacebookLoginCallback on PhotoKit's shared callback
        // manager, and that callback ends this Completable.
        return Completable.create(emitter -> {
            LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile", "user_photos"));
            LoginManager.getInstance().registerCallback(PhotoKit.shared().getCallbackManager(), new FacebookLoginCallback(this, emitter));
        });
    }

    @Override
    public void logOut(Context context) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public Observable<List<Album>> loadAlbums(Context context) {
        return Observable.<List<Album>>create(emitter -> {
            List<Album> albums = new ArrayList<>();
            Bundle params = new Bundle();
            // Only this one response page is read and no further page is requested, so albums
            // beyond the first page are not loaded.
            params.putString("limit", "1000");
            // picture.type(album) makes each album carry a nested picture object whose data.url
            // becomes the thumbnail below.
            params.putString("fields", "id, name, created_time, picture.type(album)");

            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/albums", params, HttpMethod.GET);
            request.setCallback(response -> {
                try {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        Log.e("Facebook Source", error.getErrorCode() + " " + error.getErrorMessage());
                        emitter.onError(new Throwable(error.getErrorMessage()));
                        return;
                    }

                    // A null body or a missing "data" array throws, and the catch below
                    // turns that into onError.
                    JSONArray data = response.getJSONObject()
                            .getJSONArray("data");

                    // Every album needs id, name, created_time and picture.data.url; one missing
                    // field throws JSONException and fails the whole load rather than skipping
                    // that album.
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject albumJson = data.getJSONObject(i);

                        JSONObject picture = albumJson.getJSONObject("picture").getJSONObject("data");
                        PhotoAlbum photoAlbum = new PhotoAlbum(albumJson.getString("id"), albumJson.getString("name"));
                        photoAlbum.setCreateDate(albumJson.getString("created_time"));
                        photoAlbum.setThumbnailUri(Uri.parse(picture.getString("url")));

                        albums.add(photoAlbum);
                    }
                    emitter.onNext(albums);
                    emitter.onComplete();

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            });

            // The create block runs on an io thread and only starts the request; the emitter is
            // completed later from the request callback.
            request.executeAsync();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Photo>> loadPhotos(Context context, PhotoAlbum album) {
        // A null album fails on subscription instead of throwing a NullPointerException while the
        // request path is built.
        if (album == null) {
            return Observable.error(new Throwable("The album is null"));

        }

        return Observable.<List<Photo>>create(emitter -> {
            List<Photo> photos = new ArrayList<>();

            Bundle params = new Bundle();
            params.putString("fields", "id,created_time,images,name");
            params.putString("limit", "1000");

            // The path is the album id followed by /photos, using the unprefixed id that
            // loadAlbums stored.
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), album.getId() + "/photos", params, HttpMethod.GET);
            request.setCallback(response -> {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.e("Facebook Source", error.getErrorCode() + " " + error.getErrorMessage());
                    emitter.onError(new Throwable(error.getErrorMessage()));
                    return;
                }

                try {
                    JSONArray data = response.getJSONObject()
                            .getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject photoJson = data.getJSONObject(i);

                        String id = FACEBOOK_ID_PREFIX + photoJson.getString("id");
                        // optString yields an empty string when name is absent, so a missing
                        // caption does not fail the photo, unlike the required fields here.
                        String name = photoJson.optString("name");
                        String createdTime = photoJson.getString("created_time");
                        JSONArray images = photoJson.getJSONArray("images");
                        // Size and the small URL come from the first images entry and the original
                        // URL from the last; with three entries that is index 0 and index 2, while
                        // a single entry supplies both URLs. An empty images array throws
                        // JSONException and fails the load.
                        JSONObject firstImage = (JSONObject) images.get(0);
                        int height = firstImage.getInt("height");
                        int width = firstImage.getInt("width");
                        String smallUrl = firstImage.getString("source");
                        String originalUrl = ((JSONObject) images.get(images.length() - 1)).getString("source");

                        Photo photo = new Photo(id, Uri.parse(smallUrl), Uri.parse(originalUrl), SourceTypeEnum.FACEBOOK);
                        photo.setName(name);
                        photo.setDate(createdTime);
                        photo.setHeight(height);
                        photo.setWidth(width);

                        photos.add(photo);

                    }

                    // The album keeps the parsed list before it is emitted, so it is filled by the
                    // time subscribers see onNext.
                    album.setInternalPhotos(photos);

                    emitter.onNext(photos);
                    emitter.onComplete();

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            });
            request.executeAsync();

        }).subscribeOn(Schedulers.io());
    }

}
