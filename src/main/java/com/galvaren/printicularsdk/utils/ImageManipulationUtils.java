/*
 * Shrinks a photo to the pixels its product prints before it is sent. minimize reads the file's
 * bounds, picks one scale factor, decodes with a power-of-two sample size, resizes to the exact
 * target and saves a JPEG in the cache, returning a new local Photo; the public method runs it on
 * the io scheduler and emits that one result.
 */
package com.galvaren.printicularsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageManipulationUtils {
    private static final int JPEG_QUALITY = 90;

    /**
     * Scales a photo down to the pixels its product prints (never up) and saves it as a JPEG in the
     * cache. The result is a local photo with the same id; a photo that needs no scaling, has no
     * file on the device, or is for a product without a pixel size comes back as it is.
     */
    public Flowable<Photo> minimizeSingleImageSize(Pair<Photo, Product> photoAndProduct, Context context) {
        return Flowable.fromCallable(() -> minimize(photoAndProduct.first, photoAndProduct.second, context))
                .subscribeOn(Schedulers.io());
    }

    private Photo minimize(Photo photo, Product product, Context context) throws IOException {
        // A device photo uses its own uri; any other photo needs a ready local file, such as a
        // cropped copy, or the path stays null.
        String path = photo.isLocalPhoto() ? photo.getUri().getPath()
                : photo.isLocalFileReady() ? Uri.parse(photo.getLocalFileUriString()).getPath() : null;
        if (path == null || product == null || product.getPixelWidthWithWraps() == null || product.getPixelHeightWithWraps() == null) {
            return photo;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read, no pixels; the sizes stay non-positive
        // when the file can't be decoded.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Can't decode " + path);
        }
        int productLong = Math.max(product.getPixelWidthWithWraps(), product.getPixelHeightWithWraps());
        int productShort = Math.min(product.getPixelWidthWithWraps(), product.getPixelHeightWithWraps());
        // The larger ratio keeps both sides at or above the product's. Example: product 1800x1200
        // and photo 4000x3000 give 0.45 and 0.4, so scale is 0.45 and the result is 1800x1350.
        double scale = Math.max(productLong / (double) Math.max(bounds.outWidth, bounds.outHeight),
                productShort / (double) Math.min(bounds.outWidth, bounds.outHeight));
        if (scale >= 1) {
            return photo;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the sampled image still covers the target, so the decoded
        // bitmap is never smaller than it. With scale 0.45: 0.9 moves it to 2, then 1.8 stops,
        // decoding about 2000x1500.
        while (options.inSampleSize * 2 * scale <= 1) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        int width = (int) Math.round(bounds.outWidth * scale);
        int height = (int) Math.round(bounds.outHeight * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);

        // Named from the photo id's hash and the product id, so the same pair writes over the same
        // cache file.
        File out = new File(context.getCacheDir(), "compressed_" + Integer.toHexString(photo.getId().hashCode()) + "_" + product.getId() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        }
        Photo compressed = new Photo(photo.getId(), Uri.fromFile(out), photo.getThumbnailUri(), SourceTypeEnum.LOCAL);
        compressed.setWidth(width);
        compressed.setHeight(height);
        return compressed;
    }
}
