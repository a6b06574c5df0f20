package com.galvaren.printicularsdk;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.galvaren.printicularsdk.model.CompressedItem;
import com.galvaren.printicularsdk.model.CompressedResult;
import com.galvaren.printicularsdk.utils.ImageManipulationUtils;
import com.galvaren.printicularsdk.utils.Md5Generator;
import com.galvaren.printicularsdk.utils.PhotoUtils;
import com.zenvatia.photokit.models.Photo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * This Object is used to compress and create checksums from images on a background thread
 * without blocking the main thread from drawing the user interface.
 */
public class CompressManager {
    /**
     * Each retry resubscribes the whole per-item chain, so a failure re-runs both compression and
     * checksum; with 3 that is up to 4 attempts per image.
     */
    private final static int RX_COMPRESS_RETRY = 3;
    private Md5Generator mMd5Generator;

    public CompressManager(Md5Generator md5Generator) {
        mMd5Generator = md5Generator;
    }

    /**
     * Compress the supplied images and then create a checksum from the compressed results
     *
     * @param context            Context low-level "global" information about an application environment
     * @param compressedItems List of {@link CompressedItem}'s that need to be compressed
     * @return Flowable List of completed compressed object that are ready to upload
     */
    public <T> Flowable<CompressedResult<T>> beginImageCompressionProcess(Context context, List<CompressedItem<T>> compressedItems) {
        return getImageCompressionFlowable(compressedItems, context);
    }

    /**
     * Builds one independent pipeline per item, then merges them; results arrive in completion
     * order, not list order.
     */
    private <T> Flowable<CompressedResult<T>> getImageCompressionFlowable(List<CompressedItem<T>> compressedItems, Context context) {
        List<Flowable<CompressedResult<T>>> compressedFlowables = new ArrayList<>();
        ImageManipulationUtils manipulationUtils = new ImageManipulationUtils();

        for (CompressedItem<T> compressedItem : compressedItems) {
            Flowable<CompressedResult<T>> compressedFlowable = manipulationUtils.minimizeSingleImageSize(Pair.create(compressedItem.getPhoto(), compressedItem.getProduct()), context)
                    .concatMap(this::createChecksumFlowable)
                    .retry(RX_COMPRESS_RETRY)
                    .flatMap(photo -> Flowable.just(new CompressedResult<>(photo, compressedItem.getHelperObject())));

            compressedFlowables.add(compressedFlowable);
        }
        //Use half of the available processors, at most 4 and at least 1, for compressing images
        int maxForAllCores = Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() / 2, 4));
        // Concurrency comes from the line above: 8 cores gives 4, 16 cores is capped at 4, and 1
        // core gives 0, raised to 1.
        return Flowable.merge(compressedFlowables, maxForAllCores).subscribeOn(Schedulers.io());
    }


    /**
     * Return an MD5 checksum for ao image supplied
     *
     * @param photo The objects to generate the checksum from
     * @return The same image supplied once the checksum has been added
     */
    private Flowable<Photo> createChecksumFlowable(Photo photo) {
        // Emits the same Photo instance it received, now carrying the checksum.
        return Flowable.<Photo>create(emitter -> {
            setChecksum(photo);
            emitter.onNext(photo);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Use {@link Md5Generator} to generate the checksum and set it on the supplied image object
     *
     * @param photo The Picture object that we need to generate the checksum for
     */
    private void setChecksum(Photo photo) {
        long startTimeInMillis = System.currentTimeMillis();
        Timber.d("Setting Checksum");
        Uri uri = photo.getUri();
        File file = new File(uri.getPath());

        String checksum = null;
        // A network photo with no readable local file gets an empty checksum instead of hashing a
        // path that isn't there. The local checksum stays null, so the timing log is skipped.
        if (PhotoUtils.isNetworkPhoto(photo) && (file.isDirectory() || !file.exists())) {
            photo.setChecksum("");
        } else {
            checksum = mMd5Generator.generateMd5(file);
        }
        // A null result from the generator leaves the photo's existing checksum untouched.
        if (checksum != null) {
            photo.setChecksum(checksum);
            long timeTakenToSetInMillis = System.currentTimeMillis() - startTimeInMillis;
            Timber.d("Setting Checksum, time taken: " + timeTakenToSetInMillis);
        }
    }
}
