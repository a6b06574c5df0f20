/*
 * Exposes a user's Instagram media as one album, signing in through a web login dialog and keeping
 * the access token in private shared preferences. loadPhotos walks the paged media endpoint with
 * getImages, which appends each page's images to one shared list and emits that growing list after
 * every page. Carousel posts are held back in the carouselPhotos field until the last page, then
 * replaced by the images fetched from each carousel's children endpoint. loadPhotos also logs the
 * user out when an HTTP error reports an OAuth token exception.
 */
package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zenvatia.photokit.R;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;
import com.zenvatia.photokit.models.instagram.InstagramImage;
import com.zenvatia.photokit.models.instagram.InstagramImageCollection;
import com.zenvatia.photokit.network.InstagramApiService;
import com.zenvatia.photokit.util.InstagramLoginDialog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class InstagramSource extends PhotoSource {

    private static final String INSTAGRAM_ID_PREFIX = "instagram_";
    private static final String CAROUSEL_ALBUM = "CAROUSEL_ALBUM";
    /**
     * Carousel posts found on pages read so far; each page in getImages adds to it, and it is
     * cleared once the last page turns them into children requests. As an instance field it is
     * shared by every loadPhotos call on this source.
     */
    private ArrayList<Photo> carouselPhotos = new ArrayList<>();

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.INSTAGRAM;
    }

    @Override
    public Completable login(Activity mainActivity) {
        // These resources are read when login is called, not when the Completable is subscribed.
        final String clientId = mainActivity.getString(R.string.instagram_client_id);
        final String redirectUri = mainActivity.getString(R.string.instagram_redirect_uri);
        final String secret = mainActivity.getString(R.string.instagram_secret);

        return Completable.create(emitter -> {

            InstagramLoginDialog dialog = new InstagramLoginDialog(mainActivity,
                    "https://api.instagram.com/oauth/authorize", clientId, secret, redirectUri,
                    new InstagramLoginListener(this, mainActivity, emitter));
            // Dismissing the dialog fails the Completable with login_dialog_dismissed, separate
            // from the access_denied error the listener reports.
            dialog.setOnCancelListener(dialogInterface -> emitter.onError(new Throwable("login_dialog_dismissed")));
            dialog.show();

        });
    }

    @Override
    public void logOut(Context context) {
        removeToken(context);
    }

    @Override
    public boolean isLoggedIn(Context context) {
        String token = getToken(context);
        // A missing token and an empty one both count as logged out.
        return !(token == null || "".equals(token));
    }

    @Override
    public Observable<List<Album>> loadAlbums(Context context) {
        // The same string resource serves as both the album id and its name; loadPhotos never
        // reads the id.
        PhotoAlbum album = new PhotoAlbum(context.getString(R.string.album_name_all), context.getString(R.string.album_name_all));

        List<Album> list = new ArrayList<>();
        list.add(album);
        return Observable.just(list);
    }

    @Override
    public Observable<List<Photo>> loadPhotos(Context context, PhotoAlbum album) {
        List<Photo> photos = new ArrayList<>();
        String token = getToken(context);
        // photos is the single list getImages fills across every page and carousel request, so
        // each emission below carries the same, growing list.
        return getImages("https://graph.instagram.com/me/media", token, photos)
                .concatMap(new Function<List<Photo>, Observable<List<Photo>>>() {
                    @Override
                    public Observable<List<Photo>> apply(List<Photo> loadedPhotos) throws Exception {
                        album.setInternalPhotos(photos);
                        // The thumbnail is taken from the first photo collected so far and is set
                        // again on every emission; with no photos yet the album keeps whatever
                        // thumbnail it had.
                        if (!photos.isEmpty()) album.setThumbnailUri(photos.get(0).getUri());

                        return Observable.just(photos);
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException) {

                            HttpException ex = (HttpException) throwable;
                            ResponseBody responseBody = ex.response().errorBody();

                            // string() reads the error body, and an OkHttp body can be read only
                            // once, so later handlers cannot read it again. The match ignores
                            // case; doOnError only observes, so the error still reaches the
                            // subscriber after the token is removed.
                            if (responseBody != null && responseBody.string().toLowerCase().contains("OAuthAccessTokenException".toLowerCase())) {
                                // perform logout when the access token has expired
                                logOut(context);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches one page, moves its carousel posts into carouselPhotos, adds the rest to photos,
     * then either recurses on the next page or, after the last page, requests each carousel's
     * children. Each children request is itself a getImages call, so its pages take the same path
     * and append to the same photos list.
     */
    private Observable<List<Photo>> getImages(String url, String token, List<Photo> photos) {
        return InstagramApiService.retrofit.create(InstagramApiService.class)
                .getImages(url, "media_type,media_url,thumbnail_url,permalink,timestamp", token)
                .concatMap(new Function<InstagramImageCollection, Observable<List<Photo>>>() {
                    @Override
                    public Observable<List<Photo>> apply(InstagramImageCollection page) throws Exception {
                        List<Photo> newPhotos = consumeMedia(page);
                        List<Photo> pageCarouselPhotos = new ArrayList<>();
                        for (Photo item : newPhotos) {
                            // consumeMedia stores the media type in the name, so a name of
                            // CAROUSEL_ALBUM marks a carousel post rather than a displayable
                            // image.
                            if (item.getName() != null && item.getName().equals(CAROUSEL_ALBUM)) {
                                pageCarouselPhotos.add(item);
                            }
                        }
                        newPhotos.removeAll(pageCarouselPhotos);
                        carouselPhotos.addAll(pageCarouselPhotos);

                        photos.addAll(newPhotos);

                        if (page.getNextUrl() != null && !page.getNextUrl().isEmpty()) {
                            // The list is emitted first and the next page is requested only after
                            // that, through concatWith, so pages load strictly in order.
                            return Observable.just(photos).concatWith(
                                    Observable.just(page).concatMap(
                                            new Function<InstagramImageCollection, Observable<List<Photo>>>() {
                                                @Override
                                                public Observable<List<Photo>> apply(InstagramImageCollection instagramImageCollection) throws Exception {
                                                    return getImages(instagramImageCollection.getNextUrl(), token, photos);
                                                }
                                            }
                                    )
                            );
                        } else {
                            // once all pages are loaded, fetch the children of each carousel album
                            List<Observable<List<Photo>>> carouselRequests = new ArrayList<>();
                            List<Photo> carouselToRemove = new ArrayList<>();
                            for (Photo item : carouselPhotos) {
                                if (item.getName() != null && item.getName().equals(CAROUSEL_ALBUM)) {
                                    carouselToRemove.add(item);
                                    carouselRequests.add(getImages("https://graph.instagram.com/" + item.getId() + "/children", token, photos));
                                }
                            }
                            // Reset before the children requests run, so carousels found within
                            // those children pages start from an empty list.
                            carouselPhotos = new ArrayList<>();
                            photos.removeAll(carouselToRemove);

                            // The children requests run one after another, and the final
                            // just(photos) emits the list once more after all of them finish.
                            return Observable.concat(carouselRequests).concatWith(Observable.just(photos));
                        }
                    }
                });
    }

    private List<Photo> consumeMedia(InstagramImageCollection data) {
        List<Photo> photos = new ArrayList<>();
        for (InstagramImage item : data.getData()) {
            Log.d(getSourceType().name(), "Media type:" + item.getMediaType());
            // Videos are skipped, and so is any item without a media URL; each kept item uses its
            // media URL for both of the Photo's URIs.
            if (!item.getMediaType().equals("VIDEO")) {
                Uri imageUrl = null;
                if (item.getMediaUrl() != null) {
                    imageUrl = Uri.parse(item.getMediaUrl());
                }

                if (imageUrl == null) {
                    continue;
                }

                Photo photo = new Photo(item.getId(), imageUrl, imageUrl, SourceTypeEnum.INSTAGRAM);
                photo.setName(item.getMediaType());
                photo.setDate(item.getTimestamp());
                photos.add(photo);
            }
        }
        return photos;
    }

    /**
     * Package-private so InstagramLoginListener can store the token after a successful login;
     * apply writes asynchronously.
     */
    final void saveToken(Context context, String token) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.zenvatia.photokit:shared.preferences", Context.MODE_PRIVATE).edit();
        edit.putString("com.zenvatia.photokit:shared.preferences:basicdisplayinstagram", token);
        edit.apply();
    }

    private void removeToken(Context context) {
        // Putting null for a key removes it from SharedPreferences, so getToken returns null
        // afterwards.
        saveToken(context, null);
    }

    private String getToken(Context context) {
        return context.getSharedPreferences("com.zenvatia.photokit:shared.preferences", Context.MODE_PRIVATE).getString("com.zenvatia.photokit:shared.preferences:basicdisplayinstagram", null);
    }

}
