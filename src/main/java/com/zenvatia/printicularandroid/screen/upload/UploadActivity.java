/*
 * One RxJava chain, held in mCompositeDisposable, does the work. It collects line items that have
 * a product but no image yet and compresses each valid photo for its product. It then uploads the
 * compressed photos together with the invalid ones and matches the returned images back to the
 * line items. mLineItemsByPhoto ties an upload to every line item that used the same photo, so one
 * image can serve several line items. Success, error and empty completion each end in
 * finishUpload, which judges the outcome from the shared order rather than from the callback that
 * fired.
 */
package com.zenvatia.printicularandroid.screen.upload;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvaren.printicularsdk.CompressManager;
import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.model.CompressedItem;
import com.galvaren.printicularsdk.model.CompressedResult;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.utils.Md5Generator;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.BaseActivity;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.UploadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compresses the photo of each line item for its product, uploads the photos and registers them,
 * then gives each line item its image. RESULT_OK once every line item has one; otherwise the
 * photos' errors are shown and the screen closes.
 */
public class UploadActivity extends BaseActivity implements PrinticularUploadCallback<Image[]> {
    /**
     * Wrapped so that adds from the upload callbacks, on any thread, are serialized.
     */
    private final List<String> mErrors = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a photo's key to the line items using it; several line items with the same photo share
     * one entry.
     */
    private final Map<String, List<LineItem>> mLineItemsByPhoto = new HashMap<>();
    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    /**
     * Counts the images reported through onProgress; it drives the bar and the "n of m" text.
     */
    private int mUploaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsAppReady) return;
        setContentView(R.layout.activity_upload);
        mProgressBar = findViewById(R.id.progress_bar_upload);
        mTvProgress = findViewById(R.id.tv_upload_progress);
        upload();
    }

    private void upload() {
        List<CompressedItem<LineItem>> toCompress = new ArrayList<>();
        List<Photo> gone = new ArrayList<>();
        for (OrderItem orderItem : sPrinticularOrder.getOrderItems()) {
            for (LineItem lineItem : orderItem.getLineItems()) {
                // Line items that already have an image are skipped, so running again uploads only
                // what is still missing.
                if (lineItem.getProduct() != null && lineItem.getImage() == null) {
                    Photo photo = orderItem.getPhoto(lineItem.getProduct());
                    // Invalid photos are not compressed, but they are still passed to the upload
                    // and counted in the progress total.
                    if (photo.isValid()) {
                        toCompress.add(new CompressedItem<>(photo, lineItem.getProduct(), lineItem));
                    } else {
                        gone.add(photo);
                    }
                }
            }
        }
        // The maximum counts the compressed and invalid photos together, e.g. 3 + 1 = 4.
        mProgressBar.setMax(toCompress.size() + gone.size());
        showProgress();
        mCompositeDisposable.add(new CompressManager(new Md5Generator()).beginImageCompressionProcess(this, toCompress)
                .toList()
                .flatMapMaybe(results -> {
                    // The list starts with the invalid photos. They get no key in
                    // mLineItemsByPhoto, so any image returned for them matches no line item.
                    List<Photo> photos = new ArrayList<>(gone);
                    for (CompressedResult<LineItem> result : results) {
                        photos.add(result.getPhoto());
                        // The key uses the compressed photo's checksum, or its URI string when the
                        // checksum is empty.
                        String key = key(result.getPhoto().getChecksum(), result.getPhoto().getUri().toString());
                        if (!mLineItemsByPhoto.containsKey(key)) mLineItemsByPhoto.put(key, new ArrayList<>());
                        mLineItemsByPhoto.get(key).add(result.getHelperObject());
                    }
                    return getSdk().uploadImages(photos, this, false);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(images -> {
                    for (Image image : images) {
                        // The image's checksum and external URL build the same kind of key as the
                        // photo. An image with no match leaves its line items without an image,
                        // and finishUpload then reports failure.
                        List<LineItem> lineItems = mLineItemsByPhoto.get(key(image.getChecksum(), image.getExternalUrl()));
                        if (lineItems != null) for (LineItem lineItem : lineItems) lineItem.setImage(image);
                    }
                    finishUpload();
                }, e -> {
                    onImageFailure(e);
                    finishUpload();
                }, this::finishUpload));
    }

    /**
     * A photo and its registered image are matched by checksum, or by address for a photo that
     * stays on the network.
     */
    private static String key(String checksum, String address) {
        // A null or empty checksum falls back to the address.
        return TextUtils.isEmpty(checksum) ? address : checksum;
    }

    private void showProgress() {
        mProgressBar.setProgress(mUploaded);
        // Shows the number of the photo in progress, capped at the maximum: with a maximum of 4
        // and 0 uploaded it shows 1 of 4, and with 4 uploaded it shows min(5, 4) = 4 of 4.
        mTvProgress.setText(getString(R.string.upload_progress, Math.min(mUploaded + 1, mProgressBar.getMax()), mProgressBar.getMax()));
    }

    @Override
    public void onProgress(Image[] result, String photoId, Image image) {
        // The callback may come from a worker thread, so the counter and the views change on the
        // main thread.
        runOnUiThread(() -> {
            mUploaded++;
            showProgress();
        });
    }

    @Override
    public void onImageFailure(Throwable throwable) {
        // A CompositeException is split into its parts so each failure's message is listed on its
        // own.
        for (Throwable error : throwable instanceof CompositeException
                ? ((CompositeException) throwable).getExceptions() : Collections.singletonList(throwable)) {
            // The messages wait for finishUpload, which shows them all in one dialog.
            mErrors.add(error.getMessage());
        }
    }

    private void finishUpload() {
        // Success means every line item of the shared order has an image, whatever errors were
        // collected along the way.
        if (UploadUtils.INSTANCE.isImageReady(sPrinticularOrder)) {
            setResult(RESULT_OK);
            finish();
        } else {
            mTracker.logError("upload_failed", getAnalyticsName() + ": " + mErrors);
            // The messages are joined one per line; closing the dialog finishes without RESULT_OK,
            // so the caller sees a cancelled result.
            ErrorUtils.displayGeneralErrorDialog(this, getString(R.string.error_upload, TextUtils.join("\n", mErrors)),
                    (dialog, which) -> finish());
        }
    }

    @Override
    protected String getAnalyticsName() {
        return "UploadScreen";
    }
}
