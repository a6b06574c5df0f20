package com.galvaren.printicularsdk;

import android.content.SharedPreferences;
import android.net.Uri;

import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.api.service.AuthService;
import com.galvaren.printicularsdk.api.service.AwsUploadService;
import com.galvaren.printicularsdk.api.service.PrinticularService;
import com.galvaren.printicularsdk.api.service.RetrofitServiceGenerator;
import com.galvaren.printicularsdk.model.AwsUploadRequestData;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.json.S3Credentials;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.sharedpreference.SharedPreferencesInteractor;
import com.galvaren.printicularsdk.utils.ImageValidator;
import com.galvaren.printicularsdk.utils.Md5Generator;
import com.zenvatia.photokit.models.Photo;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import moe.banana.jsonapi2.ArrayDocument;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Responsible for uploading Photos to AWS and registering them
 */
@SuppressWarnings("WeakerAccess")
class UploadManager {
    /**
     * This retry count is used at three levels: the existence check with upload, the upload
     * itself, and registration.
     */
    private final static int RX_UPLOAD_RETRY = 3;

    private Md5Generator mMd5Generator;
    private AuthService mAuthService;
    private String mDeviceId;
    private PrinticularService mPrinticularService;
    private String mUploadUrl;

    UploadManager(AuthService authService, PrinticularService printicularService, String deviceId, Md5Generator md5Generator, String uploadUrl) {
        mAuthService = authService;
        mUploadUrl = uploadUrl;
        mPrinticularService = printicularService;
        mDeviceId = deviceId;
        mMd5Generator = md5Generator;
    }

    /**
     * Upload the compressed images to AWS
     *
     * @param prefs          SharedPreference to be shared around the SDK
     * @param callback       Use the callback to continuously update the UI with the state of the API call
     * @param isAccelerateOn Boolean to enable accelerated upload to S3
     * @return When called returns an array of the images that have been uploaded
     */
    Maybe<Image[]> beginImageUploadProcess(SharedPreferences prefs, List<Photo> photoList, PrinticularUploadCallback<Image[]> callback, boolean isAccelerateOn) {
        // This follows the same order as the older flow, but credentials come from
        // SharedPreferences instead of in-memory fields.
        return getS3Resource(prefs)
                .toFlowable()
                .concatMap(s3Credentials -> getImageUploadFlowable(photoList, s3Credentials, isAccelerateOn, callback).toFlowable())
                .concatMapMaybe(this::registerImages)
                .singleElement()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Gathers the S3 Credentials and returns them
     *
     * @param prefs preference object for saving / loading data with preference utilities
     * @return Returns the S3 Credential object from user credentials or from an AuthService pull
     */
    private Single<S3Credentials> getS3Resource(SharedPreferences prefs) {
        SharedPreferencesInteractor sharedPreferencesInteractor = new SharedPreferencesInteractor();
        // Credentials are read from preferences, so a still-valid set is reused across instances
        // without a server call.
        S3Credentials s3Credentials = sharedPreferencesInteractor.readS3Credentials(prefs);
        if (s3Credentials == null || s3Credentials.isExpired()) {
            String key = sharedPreferencesInteractor.readClientData(prefs).getClientKey();

            return mAuthService.getS3Resource("Bearer " + key, mDeviceId)
                    .doOnSuccess(newCredentials -> {
                        Timber.d("Successfully gathered s3Credentials");
                        // The expiration time is derived before saving, so isExpired on a later
                        // read reflects the policy.
                        newCredentials.assignExpirationTimeFromPolicy();
                        sharedPreferencesInteractor.writeS3CredentialsToSharedPreferences(prefs, newCredentials);
                    })
                    .doOnError(Timber::e)
                    .subscribeOn(Schedulers.io());
        } else {
            // The cached path adds no scheduler; beginImageUploadProcess already subscribes on io.
            return Single.just(s3Credentials);
        }
    }

    /**
     * Gets the flowable image list associated with a photo list
     *
     * @param photoList     Photolist to create the flowable image list from
     * @param s3Credentials Credentials for S3 services
     * @param isAccelerateOn Boolean to enable accelerated upload to S3
     * @param callback      Use the callback to continuously update the UI with the state of the API call
     * @return The Single Image List from uploading the photos to S3
     */
    private Single<List<Image>> getImageUploadFlowable(List<Photo> photoList, S3Credentials s3Credentials, boolean isAccelerateOn, PrinticularUploadCallback<Image[]> callback) {
        List<Flowable<Image>> allImageFlowable = new ArrayList<>();
        for (Photo photo : photoList) {
            allImageFlowable.add(uploadImageFlowable(photo, s3Credentials, isAccelerateOn, callback).toFlowable());
        }
        int processors = Runtime.getRuntime().availableProcessors();

        // The rail count is one less than the processor count but at least 1: 8 processors give 7
        // rails, 1 processor gives 1.
        return Flowable.mergeDelayError(allImageFlowable)
                .parallel(processors > 1 ? processors - 1 : processors)
                .runOn(Schedulers.io())
                .sequential()
                .doOnError(callback::onImageFailure)
                .onErrorResumeNext(Flowable.empty())
                .toList();
    }

    /**
     * Uploads an image to S3
     *
     * @param photo         Photo that is being uploaded
     * @param s3Credentials The credentials for S3 uploading
     * @param isAccelerateOn Boolean to enable accelerated upload to S3
     * @param callback      Use the callback to continuously update the UI with the state of the API call
     * @return A single Image to signal completion of upload
     */
    private Single<Image> uploadImageFlowable(Photo photo, S3Credentials s3Credentials, boolean isAccelerateOn, PrinticularUploadCallback<Image[]> callback) {
        // There are three cases, matching the older manager: a local photo, a network photo with
        // no local copy, or a network photo with a local file.
        Image image;
        File file = null;
        boolean shouldSkipUpload = false;

        if (photo.isLocalPhoto()) {
            if (!photo.isLocalFileReady()) {
                // This error is returned before any retry is attached, so a missing local file
                // fails at once.
                return Single.error(new PrinticularSdkError(7020, "Photo supplied doesn't exist", photo));
            }
            file = new File(photo.getUri().getPath());
            image = generateAwsImage(s3Credentials.getLocation(), file, photo);
        } else if (photo.isNetworkPhoto() && !photo.isLocalFileReady()) {
            image = generateNetworkImage(photo);
            // A network photo with no local copy skips both the S3 check and the upload and keeps
            // only its external URL.
            shouldSkipUpload = true;
        } else {
            file = new File(Uri.parse(photo.getLocalFileUriString()).getPath());
            image = generateAwsImage(s3Credentials.getLocation(), file, photo);
        }

        if (shouldSkipUpload) {
            Timber.i("AWS, image existed " + image.getKey());
            notifyImageUploaded(image, photo.getId(), callback);
            return Single.just(image);
        } else {
            AwsUploadService awsUploadService = RetrofitServiceGenerator.createService(AwsUploadService.class, mUploadUrl);
            AwsUploadRequestData data = new AwsUploadRequestData(image, s3Credentials, file);
            // Form data is built once per photo, outside the retries, so every retry reuses the
            // same parts.
            LinkedHashMap<String, RequestBody> uploadData = data.gatherUploadRequestData();

            Image finalImage = image;
            File finalFile = file;
            // A successful response from the existence check means the object is already stored:
            // no upload is made, but the callback and external URL are still set.
            return awsUploadService.doesFileExistInS3(s3Credentials.getBucket(), finalImage.getKey())
                    .flatMap(response -> {
                        if (response.isSuccessful()) {
                            notifyImageUploaded(finalImage, photo.getId(), callback);
                            setExternalUrlOnImage(s3Credentials, finalImage);
                            return Single.just(finalImage);
                        } else {
                            return uploadImage(awsUploadService, finalImage, photo, callback, s3Credentials, uploadData, finalFile, data.getContentType(), isAccelerateOn);
                        }
                    })
                    .retry(RX_UPLOAD_RETRY)
                    .subscribeOn(Schedulers.io());
        }
    }

    /**
     * Uploads an image to S3
     *
     * @param awsUploadService Retrofit endpoint for S3
     * @param image            The image of the single that is being uplloaded to S3
     * @param photo            The photo associates with the list
     * @param callback         Use the callback to continuously update the UI with the state of the API call
     * @param s3Credentials    The credentials attached to S3 to validate upload
     * @param uploadData       The data attached to the upload request
     * @param file             The file to upload
     * @param contentType      The content type of the file to upload
     * @param isAccelerateOn Boolean to enable accelerated upload to S3
     * @return A single Image that is uploading to S3
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private Single<Image> uploadImage(AwsUploadService awsUploadService, Image image, Photo photo, PrinticularUploadCallback<Image[]> callback, S3Credentials s3Credentials, LinkedHashMap<String, RequestBody> uploadData, File file, String contentType, boolean isAccelerateOn) {
        // The extension defaults to ".jpg" when the file name has no dot; "a.png" gives ".png".
        String extension = ".jpg";
        int index = file.getName().lastIndexOf('.');
        if (index != -1) {
            extension = file.getName().substring(index);
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse(contentType), file);

        // The multipart file name is a random UUID plus the extension and is independent of the S3
        // key built from the checksum.
        String uniqueFileName = UUID.randomUUID().toString() + extension;
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", uniqueFileName, requestFile);

        //Checks the box to know if accelerate is turned on and chooses the method of uploading
        Single<Response<Image>> uploadRequest = getUploadManager(isAccelerateOn, awsUploadService, s3Credentials, uploadData, filePart);

        // A non-2xx response becomes an error so the retry below applies to it.
        return uploadRequest.flatMap(response -> {
            if (response.isSuccessful()) {
                notifyImageUploaded(image, photo.getId(), callback);
                setExternalUrlOnImage(s3Credentials, image);
                return Single.just(image);
            } else {
                if (response.errorBody() != null) {
                    // The error body is read as its message; reading it consumes the body.
                    return Single.error(new Throwable(response.errorBody().string()));
                } else {
                    return Single.error(new Throwable("Unknown error in uploading image"));
                }
            }
        }).retry(RX_UPLOAD_RETRY)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Gets the upload manager for the upload method you want
     *
     * @param isAccelerateOn     Boolean to enable accelerated upload to S3
     * @param awsUploadService   Retrofit endpoint for S3
     * @param s3Credentials      The credentials attached to S3 to validate upload
     * @param uploadData         The data attached to the upload request
     * @param filePartAsFormData Part of the upload form data
     * @return Returns a response of type Image for AWS
     */
    private Single<Response<Image>> getUploadManager(boolean isAccelerateOn, AwsUploadService awsUploadService, S3Credentials s3Credentials, LinkedHashMap<String, RequestBody> uploadData, MultipartBody.Part filePartAsFormData) {
        // Only the endpoint differs between the two paths; the bucket, form data and file part are
        // the same.
        return isAccelerateOn ? getS3AccelerateUploadManager(awsUploadService, s3Credentials, uploadData, filePartAsFormData)
                : getS3UploadManager(awsUploadService, s3Credentials, uploadData, filePartAsFormData);
    }

    /**
     * Gets the S3 accelerate upload manager
     *
     * @param awsUploadService   Retrofit endpoint for S3
     * @param s3Credentials      The credentials attached to S3 to validate upload
     * @param uploadData         The data attached to the upload request
     * @param filePartAsFormData Part of the upload form data
     * @return Returns a response of type Image for S3
     */
    private Single<Response<Image>> getS3AccelerateUploadManager(AwsUploadService awsUploadService, S3Credentials s3Credentials, LinkedHashMap<String, RequestBody> uploadData, MultipartBody.Part filePartAsFormData) {
        return awsUploadService.uploadToAwsUsingAccelerate(s3Credentials.getBucket(), uploadData, filePartAsFormData);
    }

    /**
     * Gets the S3 upload manager
     *
     * @param awsUploadService   Retrofit endpoint for S3
     * @param s3Credentials      The credentials attached to S3 to validate upload
     * @param uploadData         The data attached to the upload request
     * @param filePartAsFormData Part of the upload form data
     * @return Returns a response of type Image for AWS
     */
    private Single<Response<Image>> getS3UploadManager(AwsUploadService awsUploadService, S3Credentials s3Credentials, LinkedHashMap<String, RequestBody> uploadData, MultipartBody.Part filePartAsFormData) {
        return awsUploadService.uploadToAws(s3Credentials.getBucket(), uploadData, filePartAsFormData);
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
        if (validImages.isEmpty()) {
            return Maybe.empty();
        }

        ArrayDocument<Image> images = new ArrayDocument<>();
        images.addAll(validImages);
        // Registration is retried up to 3 more times on error. An empty valid list returns before
        // any call.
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
    private void notifyImageUploaded(Image image, String photoId, PrinticularUploadCallback emitCallback) {
        // The first callback argument is always null here.
        emitCallback.onProgress(null, photoId, image);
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
        // when non-empty.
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

    /**
     * Set the externalUrl with the generated network url came from AWS
     *
     * @param s3Credentials  The credentials attached to S3 to validate upload
     * @param image          The picular sdk image model
     */
    private void setExternalUrlOnImage(S3Credentials s3Credentials, Image image) {
        image.setExternalUrl("https://" + s3Credentials.getBucket() + ".s3-accelerate.amazonaws.com/" + image.getKey());
    }

}
