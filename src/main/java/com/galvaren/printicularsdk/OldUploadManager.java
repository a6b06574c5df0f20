package com.galvaren.printicularsdk;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.api.service.AuthService;
import com.galvaren.printicularsdk.api.service.PrinticularService;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.json.CognitoToken;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.utils.ImageValidator;
import com.galvaren.printicularsdk.utils.Md5Generator;
import com.zenvatia.photokit.models.Photo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import moe.banana.jsonapi2.ArrayDocument;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

/**
 * Responsible for uploading Photos to AWS and registering them
 */
@SuppressWarnings("WeakerAccess")
public class OldUploadManager {
    /**
     * The Rx retry resubscribes the whole upload; the AWS retry count applies inside the S3
     * client. The socket timeout is in milliseconds, so 30000 is 30 s.
     */
    private final static int RX_UPLOAD_RETRY = 3;
    private final static int AWS_MAX_ERROR_RETRY = 10;
    private final static int AWS_SOCKET_TIMEOUT = 30000;

    private Md5Generator mMd5Generator;
    private AuthService mAuthService;
    private String mDeviceId;
    private TransferUtility mTransferUtility;
    /**
     * The token, S3 client and transfer utility are replaced together in updateS3TransferUtility
     * and reused across calls until the token expires.
     */
    private CognitoToken mCognitoToken;
    private AmazonS3Client mS3Client;
    private PrinticularService mPrinticularService;

    OldUploadManager(AuthService authService, PrinticularService printicularService, String deviceId, Md5Generator md5Generator) {
        mAuthService = authService;
        mPrinticularService = printicularService;
        mDeviceId = deviceId;
        mMd5Generator = md5Generator;
    }

    /**
     * Upload the compressed images to AWS
     *
     * @param context  Context low-level "global" information about an application environment
     * @param callback Use the callback to continuously update the UI with the state of the API call
     * @return When called returns an array of the images that have been uploaded
     */
    public Maybe<Image[]> beginImageUploadProcess(Context context, List<Photo> photoList, PrinticularUploadCallback<Image[]> callback) {
        // Steps run in order: credentials, then every upload, then one registration call. The
        // result is empty when no image passes validation.
        return getAwsCognitoTokenRx(context)
                .toFlowable()
                .concatMap(cognitoToken -> getImageUploadFlowable(photoList, cognitoToken, callback).toFlowable())
                .concatMapMaybe(this::registerImages)
                .singleElement()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Get the cognito data from the printicular api
     * The cached token is reused while it is not expired.
     *
     * @param context Context low-level "global" information about an application environment
     * @return Flowable Completed token
     */
    private Single<CognitoToken> getAwsCognitoTokenRx(Context context) {
        // Check if cognitoToken is available and not expired
        if (mCognitoToken == null || mCognitoToken.isExpired() || mTransferUtility == null || mS3Client == null) {
            // A fresh token is fetched if any of the three cached pieces is missing, since uploads
            // read the client fields directly.
            Timber.i("CognitoToken is NOT ready, make server call");
            String key = PrinticularSDK.shared(context).getClientKey();
            return mAuthService.getAwsCognitoTokenRx("Bearer " + key, mDeviceId)
                    .doOnSuccess(cognitoToken -> {
                        // The token and client must be stored before downstream uploads subscribe,
                        // because uploadImageFlowable reads mS3Client and mTransferUtility rather
                        // than its parameter.
                        mCognitoToken = cognitoToken;
                        updateS3TransferUtility(context, mCognitoToken);
                    })
                    .subscribeOn(Schedulers.io());
        } else {
            Timber.i("CognitoToken is ready");
            // The cached token is reused without a server call.
            return Single.just(mCognitoToken).subscribeOn(Schedulers.io());
        }
    }


    /**
     * Uploads all supplied photos in parallel and collects the resulting images
     *
     * @param photoList     Photos to upload
     * @param cognitoToken  The token data from the server
     * @param callback      Notified about failed images
     * @return The list of uploaded images
     */
    private Single<List<Image>> getImageUploadFlowable(List<Photo> photoList, CognitoToken cognitoToken, PrinticularUploadCallback<Image[]> callback) {
        List<Flowable<Image>> allImageFlowable = new ArrayList<>();
        for (Photo photo : photoList) {
            allImageFlowable.add(uploadImageFlowable(photo, cognitoToken, callback));
        }
        // mergeDelayError lets every upload finish before any error surfaces. The error is
        // reported once through onImageFailure and then swallowed, so the list keeps only the
        // images that did emit.
        return Flowable.mergeDelayError(allImageFlowable)
                .parallel()
                .runOn(Schedulers.io())
                .sequential()
                .doOnError(callback::onImageFailure)
                .onErrorResumeNext(Flowable.empty())
                .toList();
    }

    /**
     * @param photo              Photo that is being uploaded
     * @param cognitoToken       The token data from the server
     * @param uploadEmitCallback Callback to notify the UI about how the current state of the API
     * @return An image that has been uploaded to AWS or does not require upload
     */
    private Flowable<Image> uploadImageFlowable(Photo photo, CognitoToken cognitoToken, PrinticularUploadCallback<Image[]> uploadEmitCallback) {
        // The retry resubscribes this whole block: existence is checked again and a new transfer
        // is started on each attempt.
        return Flowable.<Image>create(emitter -> {
            Image image;
            boolean imageExists;
            File file;

            // There are three cases: a local photo, a network photo with no local copy, or a
            // network photo with a local file.
            if (photo.isLocalPhoto()) {
                if (!photo.isLocalFileReady()) {
                    // A local photo whose file is not ready fails with code 7020 and nothing is
                    // uploaded.
                    emitter.onError(new PrinticularSdkError(7020, "Photo is invalid and cannot be resolved", photo));
                    return;
                }
                file = new File(photo.getUri().getPath());
                image = generateAwsImage(mCognitoToken.getLocation(), file, photo);
                // The key is built from the checksum and byte size, so identical content yields
                // the same key and an existing object is not uploaded again.
                imageExists = mS3Client.doesObjectExist(cognitoToken.getBucket(), image.getKey());
            } else {
                //if the photo cannot be found locally then generate a Network image
                if (photo.isNetworkPhoto() && !photo.isLocalFileReady()) {
                    // With no local copy there is nothing to upload; the image carries only the
                    // external URL and counts as already present.
                    image = generateNetworkImage(photo);
                    file = null;
                    imageExists = true;
                } else {
                    file = new File(Uri.parse(photo.getLocalFileUriString()).getPath());
                    image = generateAwsImage(mCognitoToken.getLocation(), file, photo);
                    imageExists = mS3Client.doesObjectExist(cognitoToken.getBucket(), image.getKey());
                }
            }

            // Both the existing and the freshly uploaded paths notify the callback before
            // emitting, so progress is reported once per image.
            if (imageExists) {
                Timber.i("AWS, image existed " + image.getKey());
                notifyImageUploaded(image, photo.getId(), uploadEmitCallback);
                emitter.onNext(image);
                emitter.onComplete();
            } else {
                mTransferUtility.upload(cognitoToken.getBucket(), image.getKey(), file)
                        .setTransferListener(new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState transferState) {
                                // Only COMPLETED, FAILED and CANCELED end the stream; every other
                                // state is ignored and the Flowable stays open.
                                switch (transferState) {
                                    case COMPLETED:
                                        Timber.i("AWS, uploaded: " + image.getKey());
                                        notifyImageUploaded(image, photo.getId(), uploadEmitCallback);
                                        emitter.onNext(image);
                                        emitter.onComplete();
                                        break;
                                    case FAILED:
                                        Timber.e("AWS, failed to upload:" + image.getKey());
                                        emitter.onError(new PrinticularSdkError(7000, "AWS upload failed", null));
                                        break;
                                    case CANCELED:
                                        Timber.e("AWS, upload cancelled" + image.getKey());
                                        emitter.onError(new PrinticularSdkError(7002, "AWS cancelled upload", null));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                // This guards against division by zero when the total is unknown.
                                // For example, 512 of 2048 bytes logs 25%.
                                if (bytesTotal > 0) {
                                    long percentage = bytesCurrent * 100 / bytesTotal;
                                    Timber.i("AWS, upload Progress: " + percentage + "%, " + image.getKey());
                                } else {
                                    Timber.i("AWS, upload Progress: Unknown, " + image.getKey());
                                }
                            }

                            @Override
                            public void onError(int id, Exception e) {
                                Timber.e("AWS, onError:" + e.getMessage() + ", " + image.getKey());
                                emitter.onError(new PrinticularSdkError(7001, e.getMessage(), e));
                            }
                        });
            }
        }, BackpressureStrategy.BUFFER).retry(RX_UPLOAD_RETRY).subscribeOn(Schedulers.io());
    }

    /**
     * Register the supplied images with the Printicular server
     * This will retry if the server returns an error
     *
     * @param newImages The list of images to register on server
     * @return A complete list of images that have been registered
     */
    private Maybe<Image[]> registerImages(List<Image> newImages) {
        Timber.d("Register Image List: " + newImages.size());
        // validateImages removes entries from the list it is given and returns that same list.
        List<Image> validImages = validateImages(newImages);
        // With nothing valid to register, no server call is made and the upload process completes
        // without a value.
        if (validImages.isEmpty()) {
            return Maybe.empty();
        }

        ArrayDocument<Image> images = new ArrayDocument<>();
        images.addAll(validImages);
        // Registration is retried up to 3 more times on error.
        return mPrinticularService.registerImagesRx(images, mDeviceId)
                .retry(RX_UPLOAD_RETRY)
                .subscribeOn(Schedulers.io())
                .singleElement();
    }

    /**
     * This will remove any image that is not valid.
     *
     * @param images List of images that needs to the verified
     * @return the List of images that are valid
     */
    private List<Image> validateImages(List<Image> images) {
        ImageValidator imageValidator = new ImageValidator();
        Iterator<Image> iterator = images.iterator();
        while (iterator.hasNext()) {
            Image nextImage = iterator.next();
            // An image is kept if it has either its local properties or its external URL
            // properties. Removal goes through the iterator so the list can change during
            // iteration.
            if (!imageValidator.doLocalImagePropertiesExist(nextImage)) {
                if (!imageValidator.doExternalUrlPropertiesExist(nextImage)) {
                    iterator.remove();
                }
            }
        }
        return images;
    }

    /**
     * Notify the callback that the image has been uploaded
     *
     * @param image The picular sdk image model
     */
    final void notifyImageUploaded(Image image, String photoId, PrinticularUploadCallback emitCallback) {
        // The first callback argument is always null here.
        emitCallback.onProgress(null, photoId, image);
    }

    /**
     * Initiate or update the AWS TransferUtility that will upload the images
     *
     * @param context     Context low-level "global" information about an application environment
     * @param cognitoData Token data from the server that needs to be used to generate a valid AWS token
     */
    private void updateS3TransferUtility(Context context, CognitoToken cognitoData) {
        // Both the identity provider and the credentials provider use the fixed US_EAST_1 region.
        DeveloperAuthenticationProvider provider = new DeveloperAuthenticationProvider(null, Regions.US_EAST_1, cognitoData);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, provider, Regions.US_EAST_1);
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setMaxErrorRetry(AWS_MAX_ERROR_RETRY);
        clientConfiguration.setSocketTimeout(AWS_SOCKET_TIMEOUT);
        // Concurrent S3 connections equal the number of processors.
        clientConfiguration.setMaxConnections(Runtime.getRuntime().availableProcessors());
        mS3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);
        mTransferUtility = TransferUtility.builder().s3Client(mS3Client).context(context).build();
    }

    /**
     * Generate a network image from a photo
     *
     * @param photo Photo that needs to be converted to a PrinticularSDK image
     * @return The supplied photo that has been converted into an image, will set an external url
     */
    private Image generateNetworkImage(Photo photo) {
        Image image = new Image();
        image.setExternalUrl(photo.getUri().toString());
        return image;
    }

    /**
     * Generate an Image object based on Photo and File data
     * if the photo has a checksum set it on the image.
     *
     * @param bucketLocation bucket location used in to generate the Amazon key
     * @param file           file is used to get information for the Checksum file size
     * @param photo          Photo requires data set on the Image object
     * @return Returns a PrinticularSdkImage Object
     */
    private Image generateAwsImage(String bucketLocation, File file, Photo photo) {
        // Use the checksum already set on the photo, generating one if it is missing
        String checksum = photo.getChecksum();
        // A checksum already on the photo is reused. A newly generated one is written back only
        // when non-empty, so later calls skip rehashing.
        if (checksum == null || checksum.isEmpty()) {
            checksum = mMd5Generator.generateMd5(file);
            if (checksum != null && !checksum.isEmpty()) {
                photo.setChecksum(checksum);
            }
        }

        // For checksum "abc", 2048 bytes and "/p/x.jpg", this gives "abc-2048.jpg". The key is the
        // bucket location plus this name with no separator added.
        String filename = checksum + '-' + file.length() + '.' + FilenameUtils.getExtension(file.getAbsolutePath());
        Timber.i("Generated file name is: " + filename);

        String key = bucketLocation + filename;

        Image image = new Image();
        image.setKey(key);
        image.setChecksum(checksum);
        image.setBytesize(file.length());
        image.setFilename(filename);

        return image;
    }
}
