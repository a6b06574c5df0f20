/*
 * Offers the signed-in user's recent Twitter photos as one album, with login and login state held
 * by the Twitter SDK session. login runs PhotoKit's shared auth client, and loadPhotos fetches the
 * home timeline and hands the response to TwitterHomeTimelineCallback, which fills the given
 * album.
 */
package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.services.StatusesService;
import com.zenvatia.photokit.PhotoKit;
import com.zenvatia.photokit.R;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TwitterSource extends PhotoSource {

    private static final String TWITTER_ID_PREFIX = "twitter_";

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.TWITTER;
    }

    @Override
    public Completable login(Activity mainActivity) {
        // Each subscription starts its own authorization; the Completable ends when
        // TwitterLoginCallback receives the result.
        return Completable.create(emitter -> PhotoKit.shared()
                .getTwitterAuthClient()
                .authorize(mainActivity, new TwitterLoginCallback(this, emitter)));
    }

    @Override
    public void logOut(Context context) {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    @Override
    public boolean isLoggedIn(Context context) {
        return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
    }

    @Override
    public Observable<List<Album>> loadAlbums(Context context) {
        // The id recent is fixed; loadPhotos does not read it and always loads the home timeline.
        PhotoAlbum album = new PhotoAlbum("recent", context.getString(R.string.album_name_recent));
        List<Album> list = new ArrayList<>();
        list.add(album);
        return Observable.just(list);
    }

    @Override
    public Observable<List<Photo>> loadPhotos(Context context, PhotoAlbum album) {

        return Observable.<List<Photo>>create(emitter -> {
            StatusesService statusesService = TwitterCore.getInstance().getApiClient().getStatusesService();
            // The first argument asks for up to 200 tweets; only photos found in that single
            // response are returned, and no older page is requested.
            statusesService.homeTimeline(200, null, null, false, false, false, true)
                    .enqueue(new TwitterHomeTimelineCallback(this, album, emitter));
        }).subscribeOn(Schedulers.io());
    }

}
