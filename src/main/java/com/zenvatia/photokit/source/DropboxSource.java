/*
 * Exposes a Dropbox account as a photo source, keeping the OAuth token in app-private shared
 * preferences. login starts the OAuth flow and waits for PhotoKit.onResume to report back through
 * a DropboxListener. loadAlbums first copies any fresh token from the auth library into
 * preferences, then lists the whole account recursively and rebuilds the static album list from
 * folders that hold images. loadPhotos chains a client, a folder listing, per-image temporary
 * links with cached thumbnails, and Photo construction, adding each photo to the album, with
 * network work on the IO scheduler and results delivered on the main thread.
 */
package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetTemporaryLinkResult;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.zenvatia.photokit.PhotoKit;
import com.zenvatia.photokit.R;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropboxSource extends PhotoSource {

    /**
     * Passed to retry in getLink, so each image's link and thumbnail fetch is attempted up to four
     * times in all before its error reaches the merged stream.
     */
    private static final int RX_RETRIES = 3;
    /**
     * Static, so this list is shared by all instances. Each load starts a new list, which
     * loadAlbums emits.
     */
    private static List<Album> albums = new ArrayList<>();

    /**
     * Set once by the constructor as name/version and read through getClientId whenever a request
     * config is built.
     */
    private String clientId = null;

    public DropboxSource(String clientName, String clientVersion) {
        setClientIdentifier(clientName, clientVersion);
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.DROPBOX;
    }

    @Override
    public Completable login(Activity activity) {
        return Completable.create(emitter -> {
            // The listener is registered before the OAuth screen starts, because PhotoKit.onResume
            // answers it when the user returns, completing or failing this Completable;
            // registration and launch run on the main thread.
            PhotoKit.shared().setDropboxListener(new DropboxListener() {
                @Override
                public void onSuccess() {
                    emitter.onComplete();
                }

                @Override
                public void onFailure() {
                    emitter.onError(new Throwable("Dropbox Login Failure"));
                }
            });
            Auth.startOAuth2Authentication(activity, activity.getString(R.string.dropbox_client_key));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void logOut(Context context) {
        // Storing null under the token key is what isLoggedIn reads as signed out; the next
        // loadAlbums stores a token again if the auth library still returns one.
        SharedPreferences.Editor edit = context.getSharedPreferences("com.zenvatia.photokit:shared.preferences", Context.MODE_PRIVATE).edit();
        edit.putString("com.zenvatia.photokit:shared.preferences:dropbox", null);
        edit.apply();
    }

    @Override
    public boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("com.zenvatia.photokit:shared.preferences", Context.MODE_PRIVATE).getString("com.zenvatia.photokit:shared.preferences:dropbox", null) != null;
    }

    @Override
    public Observable<List<Album>> loadAlbums(Context context) {
        // Must come before the isLoggedIn check so a token obtained by a just-finished OAuth flow
        // is saved and counted.
        auth(context);

        if (isLoggedIn(context)) {
            // The token is read again inside the subscription, so a logOut between this call and
            // subscription leads to the Token hasn't been set exception, which Observable.create
            // turns into onError.
            return Observable.create((ObservableOnSubscribe<List<Album>>) emitter -> {
                try {
                    DbxRequestConfig config = DbxRequestConfig.newBuilder(getClientId()).build();

                    String accessToken = context.getSharedPreferences("com.zenvatia.photokit:shared.preferences", Context.MODE_PRIVATE).getString("com.zenvatia.photokit:shared.preferences:dropbox", null);


                    if (accessToken == null) {
                        throw new Exception("Token hasn't been set");
                    } else {

                        DbxClientV2 dbxClient = new DbxClientV2(config, accessToken);

                        // Get files and folder metadata from Dropbox root directory
                        ListFolderResult result = dbxClient.files().listFolderBuilder("")
                                .withIncludeMediaInfo(true)
                                .withRecursive(true)
                                .start();

                        List<Metadata> entries = new ArrayList<>(result.getEntries());

                        // Pages through the recursive listing with the cursor until the server
                        // reports no more entries, so entries holds every file and folder of the
                        // account.
                        while (result.getHasMore()) {
                            result = dbxClient.files().listFolderContinue(result.getCursor());
                            entries.addAll(result.getEntries());
                        }

                        // Replaces the static album list before it is emitted; the list itself is
                        // emitted, not a copy.
                        processInitialResponse(entries);

                        emitter.onNext(albums);
                        emitter.onComplete();
                    }

                } catch (DbxException e) {
                    // An expired or revoked token clears the stored token so isLoggedIn turns
                    // false; the error is still passed downstream.
                    if (e.getMessage().contains("invalid_access_token")) {
                        logOut(context);
                    }
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        // Reached only when no token is stored, without contacting the server.
        return Observable.error(new Throwable("Not Authenticated"));
    }

    private Observable<DbxClientV2> gatherClient(Context context) {
        return Observable.create(subscriber -> {
            String accessToken = context.getSharedPreferences("com.zenvatia.photokit:shared.preferences", Context.MODE_PRIVATE).getString("com.zenvatia.photokit:shared.preferences:dropbox", null);

            if (accessToken == null) {
                subscriber.onError(new Exception("Token hasn't been set"));
            } else {
                DbxRequestConfig config = DbxRequestConfig.newBuilder(getClientId()).build();
                DbxClientV2 dbxClient = new DbxClientV2(config, accessToken);
                subscriber.onNext(dbxClient);
                subscriber.onComplete();
            }
        });
    }

    private Observable<Pair<DbxClientV2, List<Metadata>>> gatherLinksToPhotos(DbxClientV2 client, Album album) {

        return Observable.create(subscriber -> {

            ListFolderResult result;

            // An id containing All lists the root; any other album's name is used as the folder
            // path. Neither listing is recursive, so only direct children are included.
            if (album.getId().contains("All")) {
                result = client.files().listFolderBuilder("").withIncludeMediaInfo(true).start();
            } else {
                result = client.files().listFolderBuilder(album.getName()).withIncludeMediaInfo(true).start();
            }

            List<Metadata> entries = new ArrayList<>(result.getEntries());

            while (result.getHasMore()) {
                result = client.files().listFolderContinue(result.getCursor());
                entries.addAll(result.getEntries());
            }

            subscriber.onNext(new Pair<>(client, entries));
            subscriber.onComplete();
        });
    }

    private Observable<List<Pair<GetTemporaryLinkResult, Uri>>> gatherTemporaryListResults(Context context, DbxClientV2 client, List<Metadata> entries) {
        List<Observable<Pair<GetTemporaryLinkResult, Uri>>> observableList = new ArrayList<>();
        for (Metadata metadata : entries) {
            if (metadata instanceof FileMetadata) {
                String mimeType = guessMimeType(metadata.getPathLower().replace(" ", ""));

                if (isMimeTypeAnImage(mimeType)) {
                    observableList.add(getLink(context, client, metadata.getPathLower()));
                }
            }
        }

        // Link requests run concurrently and are merged in completion order, then grouped into
        // lists the size of the processor count; with 8 processors and 20 images the lists hold 8,
        // 8 and 4 pairs. With no images nothing is emitted.
        return Observable.merge(observableList).buffer(Runtime.getRuntime().availableProcessors());
    }

    private Observable<List<Photo>> gatherPhotos(List<Pair<GetTemporaryLinkResult, Uri>> temporaryLinkResult, PhotoAlbum album) {
        // Called once per batch, so the album gains photos batch by batch and its thumbnail ends
        // up as the first photo of the last batch handled.
        return Observable.create(subscriber -> {
            List<Photo> photoList = new ArrayList<>();

            for (Pair<GetTemporaryLinkResult, Uri> pair : temporaryLinkResult) {
                // The photo id is the file id, its main URI the temporary link, and its thumbnail
                // the URI from getLink, which is either a cached file or that same link.
                Photo photo = new Photo(pair.first.getMetadata().getId(), Uri.parse(pair.first.getLink()), pair.second, getSourceType());

                FileMetadata metadata = pair.first.getMetadata();

                if (metadata != null && metadata.getMediaInfo() != null) {
                    if (metadata.getMediaInfo().getMetadataValue().getDimensions() != null) {
                        // Dimensions are cast to int and the capture time is stored as its
                        // toString text; both are skipped when the file has no media info.
                        photo.setHeight((int) metadata.getMediaInfo().getMetadataValue().getDimensions().getHeight());
                        photo.setWidth((int) metadata.getMediaInfo().getMetadataValue().getDimensions().getWidth());
                    }

                    if (metadata.getMediaInfo().getMetadataValue().getTimeTaken() != null) {
                        photo.setDate(metadata.getMediaInfo().getMetadataValue().getTimeTaken().toString());
                    }
                }

                photoList.add(photo);
                album.addPhoto(photo);
            }

            if (photoList.size() > 0) {
                album.setThumbnailUri(photoList.get(0).getThumbnailUri());
            }

            subscriber.onNext(photoList);
            subscriber.onComplete();
        });
    }

    @Override
    public Observable<List<Photo>> loadPhotos(Context context, PhotoAlbum album) {


        // concatMap keeps the batches in emission order, and each step starts only after the
        // previous one emits; the error handler clears the stored token on an invalid-token
        // message, and the error still reaches the subscriber.
        return gatherClient(context)
                .concatMap((DbxClientV2 dbxClientV2) -> gatherLinksToPhotos(dbxClientV2, album))
                .concatMap((Pair<DbxClientV2, List<Metadata>> pair) -> gatherTemporaryListResults(context, pair.first, pair.second))
                .concatMap((List<Pair<GetTemporaryLinkResult, Uri>> list) -> gatherPhotos(list, album))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                    if (e.getMessage().contains("invalid_access_token")) {
                        logOut(context);
                    }
                    e.printStackTrace();
                });
    }

    private void auth(Context context) {
        // Only a non-null token is written, so a token already in preferences survives when the
        // auth library has none.
        String token = Auth.getOAuth2Token();

        if (token != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("com.zenvatia.photokit:shared.preferences", Context.MODE_PRIVATE).edit();
            edit.putString("com.zenvatia.photokit:shared.preferences:dropbox", token);
            edit.apply();
        }
    }

    /**
     * Reports whether the auth library currently holds a token; PhotoKit.onResume uses it to
     * decide success or failure of a pending login.
     */
    public boolean checkIfLoggedInSuccessfully() {
        return Auth.getOAuth2Token() != null;
    }

    private void setClientIdentifier(String identifier, String versionName) {
        this.clientId = identifier + "/" + versionName;
    }

    private String getClientId() {
        if (clientId == null) {
            throw new RuntimeException("ClientId has not been set");
        } else {
            // Appends the library marker, e.g. Photos/3.4.2 becomes Photos/3.4.2 PhotoKit/3.4.2.
            return this.clientId.trim() + " PhotoKit/3.4.2";
        }
    }

    private void processInitialResponse(List<Metadata> entries) {
        // Maps a lower-cased album name to its image count; only keys seeded here or for a folder
        // are counted, since the increments skip absent keys.
        Map<String, Integer> folderMap = new HashMap<>();
        albums = new ArrayList<>();
        PhotoAlbum rootFolder = new PhotoAlbum("All", "/");
        albums.add(rootFolder);
        folderMap.put(rootFolder.getName().toLowerCase(), 0);


        for (Metadata metadata : entries) {
            if (metadata instanceof FolderMetadata) {
                FolderMetadata folder = (FolderMetadata) metadata;
                PhotoAlbum album = new PhotoAlbum(folder.getId(), folder.getPathDisplay());
                albums.add(album);
                folderMap.put(album.getName().toLowerCase(), 0);
            } else if (metadata instanceof FileMetadata) {
                FileMetadata fileMetadata = (FileMetadata) metadata;

                String mimeType = guessMimeType(fileMetadata.getPathDisplay().replace(" ", ""));

                if (isMimeTypeAnImage(mimeType)) {
                    // It's either in root directory, or in a specific folder

                    String[] path = fileMetadata.getPathDisplay().split("/");
                    int lastSlash = fileMetadata.getPathDisplay().lastIndexOf("/");

                    // Splitting on slashes gives a leading empty part: /a.jpg yields two parts and
                    // counts toward the root key /, while /Trips/Rome/a.jpg yields four and counts
                    // toward /trips/rome, the text before its last slash lower-cased.
                    if (path.length <= 1) {
                        continue;
                    } else if (path.length == 2) {
                        // The file is in the Root directory
                        Integer rootCount = folderMap.get("/");
                        if (rootCount != null) {
                            rootCount++;
                            folderMap.put("/", rootCount);
                        }
                    } else {
                        String folderPath = fileMetadata.getPathDisplay().substring(0, lastSlash);
                        // The file is in a folder of some depth
                        Integer countFolder = folderMap.get(folderPath.toLowerCase());
                        if (countFolder != null) {
                            countFolder++;
                            folderMap.put(folderPath.toLowerCase(), countFolder);
                        }
                    }
                    // Every image, wherever it sits, also counts toward the all key.
                    Integer countFolder = folderMap.get("All".toLowerCase());
                    if (countFolder != null) {
                        countFolder++;
                        folderMap.put("All".toLowerCase(), countFolder);
                    }

                }
            }
        }

        // Each key matches the album whose lower-cased name equals it. Albums with zero images are
        // removed, and the others get their count.
        List<Album> toRemove = new ArrayList<>();

        for (Map.Entry<String, Integer> entry : folderMap.entrySet()) {
            for (Album album : albums) {
                boolean matched = entry.getKey().equals(album.getName().toLowerCase());

                // For each key, only the first album with a matching name is updated or removed.
                if (matched && entry.getValue() <= 0) {
                    toRemove.add(album);
                    break;
                } else if (matched && entry.getValue() > 0) {
                    album.setPhotosCount(entry.getValue());
                    break;
                }
            }
        }

        // Removal happens after the loops so the album list is not changed while it is being
        // iterated.
        albums.removeAll(toRemove);
    }

    private Observable<Pair<GetTemporaryLinkResult, Uri>> getLink(Context context, DbxClientV2 client, String pathLower) {
        return Observable.create((ObservableEmitter<Pair<GetTemporaryLinkResult, Uri>> emitter) -> {
            Uri localPhotoUri = null;
            FileOutputStream outputStream = null;
            // Fetched outside the try, so a failure here reaches the emitter as an error and
            // triggers a retry.
            GetTemporaryLinkResult temporaryLinkResult = client.files().getTemporaryLink(pathLower);

            try {
                // The thumbnail goes to a temp file in the cache directory named after the file,
                // as a 256x256 JPEG; a download failure is only logged and leaves the URI null.
                File tempFile = File.createTempFile(temporaryLinkResult.getMetadata().getName(), null, context.getCacheDir());

                outputStream = new FileOutputStream(tempFile);
                client.files().getThumbnailBuilder(pathLower).withSize(ThumbnailSize.W256H256).withFormat(ThumbnailFormat.JPEG).start().download(outputStream);

                localPhotoUri = Uri.fromFile(tempFile);

            } catch (DbxException ex) {
                ex.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether or not the download succeeded.
                if (outputStream != null) {
                    outputStream.close();
                }
            }

            // Without a temporary link the pair cannot be built, so this emits an error, which
            // retry resubscribes up to three times.
            if (temporaryLinkResult.getLink() == null) {
                emitter.onError(new Throwable("Unable to gather link"));
            } else {
                // Fall back to the remote link when no local thumbnail could be written
                if (localPhotoUri == null) {
                    localPhotoUri = Uri.parse(temporaryLinkResult.getLink());
                }

                emitter.onNext(new Pair<>(temporaryLinkResult, localPhotoUri));
                emitter.onComplete();
            }
        }).retry(RX_RETRIES).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public interface DropboxListener {
        void onSuccess();
        void onFailure();
    }
}
