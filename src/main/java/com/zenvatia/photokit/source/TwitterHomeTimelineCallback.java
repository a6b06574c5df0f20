/*
 * Turns one home timeline response into Photo objects for the single Twitter album, then fills the
 * album and emits the list once before completing; a request failure is passed on as the error.
 */
package com.zenvatia.photokit.source;

import android.net.Uri;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

class TwitterHomeTimelineCallback extends Callback<List<Tweet>> {
    final TwitterSource source;
    final PhotoAlbum album;
    final ObservableEmitter<List<Photo>> emitter;

    TwitterHomeTimelineCallback(TwitterSource source, PhotoAlbum album, ObservableEmitter<List<Photo>> emitter) {
        this.source = source;
        this.album = album;
        this.emitter = emitter;
    }

    @Override
    public void success(Result<List<Tweet>> result) {

        List<Photo> photos = new ArrayList<>();

        for (Tweet tweet : result.data) {

            // Only media entities typed photo are kept, so videos and other media in a tweet are
            // skipped.
            for (MediaEntity mediaEntity : tweet.entities.media) {
                if (!mediaEntity.type.equals("photo")) {
                    continue;
                }
                // The id uses the same twitter_ prefix as TwitterSource's constant, and the one
                // HTTPS media URL serves as both URIs; width and height come from the large size.
                Photo photo = new Photo("twitter_" + mediaEntity.idStr, Uri.parse(mediaEntity.mediaUrlHttps), Uri.parse(mediaEntity.mediaUrlHttps), SourceTypeEnum.TWITTER);
                photo.setWidth(mediaEntity.sizes.large.w);
                photo.setHeight(mediaEntity.sizes.large.h);
                photo.setDate(tweet.createdAt);
                photos.add(photo);
            }
        }

        // The album is filled before onNext, so subscribers see it populated.
        album.setInternalPhotos(photos);
        emitter.onNext(photos);
        emitter.onComplete();
    }

    @Override
    public void failure(TwitterException exception) {
        emitter.onError(exception);
    }
}
