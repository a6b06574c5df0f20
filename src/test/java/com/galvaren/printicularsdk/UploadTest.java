/*
 * Exercises compressing a device photo and uploading it through the SDK against stubs/server. The
 * shared callback records each photo id whose upload reports progress and each per-image failure,
 * so the tests assert on those lists after blockingGet returns. print4x6 takes the first product
 * of the first print service the server lists and hands it to the compression step with the photo.
 * One test uploads the compressed file twice and checks the stored object; the other uploads a
 * photo whose file is missing.
 */
package com.galvaren.printicularsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.model.CompressedItem;
import com.galvaren.printicularsdk.model.CompressedResult;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.utils.Md5Generator;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moe.banana.jsonapi2.ArrayDocument;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends SdkServerBase {
    /**
     * Ids in the order onProgress reported them. The list is fresh for each test, since JUnit
     * builds a new instance per test method.
     */
    private final List<String> uploaded = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();
    private final PrinticularUploadCallback<Image[]> callback = new PrinticularUploadCallback<Image[]>() {
        @Override
        public void onProgress(Image[] result, String photoId, Image image) {
            uploaded.add(photoId);
        }

        @Override
        public void onImageFailure(Throwable throwable) {
            failures.add(throwable);
        }
    };

    /**
     * Goes through getPrintServices with await, so a failed request fails the test instead of
     * returning null.
     */
    private Product print4x6() throws Exception {
        ArrayDocument<PrintService> services = await(cb -> sdk().getPrintServices("null", cb));
        return services.get(0).getProducts().get(0);
    }

    @Test
    public void compressedPhotoIsUploadedOnceAndRegistered() throws Exception {
        File file = new File(context.getCacheDir(), "camera.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A 2000 x 1500 bitmap, wider than the 1800 asserted below, so the test shows the
            // compression step scaled it down.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Photo photo = new Photo("camera-1", Uri.fromFile(file), null, SourceTypeEnum.LOCAL);

        CompressedResult<String> compressed = new CompressManager(new Md5Generator())
                .beginImageCompressionProcess(context, Collections.singletonList(new CompressedItem<>(photo, print4x6(), "line-1")))
                .blockingFirst();
        assertEquals("line-1", compressed.getHelperObject());
        assertEquals(1800, compressed.getPhoto().getWidth());
        File small = new File(compressed.getPhoto().getUri().getPath());
        // The checksum recorded on the compressed photo must be the MD5 of the smaller file on
        // disk, not of the original.
        assertEquals(new Md5Generator().generateMd5(small), compressed.getPhoto().getChecksum());

        Image[] images = sdk().uploadImages(Collections.singletonList(compressed.getPhoto()), callback, false).blockingGet();
        // The same photo is uploaded again with the flag set to true. Both uploads report progress
        // (two ids below) and both yield the same key.
        Image again = sdk().uploadImages(Collections.singletonList(compressed.getPhoto()), callback, true).blockingGet()[0];

        assertEquals(Collections.nCopies(2, "camera-1"), uploaded);
        assertNotNull(images[0].getId());
        assertTrue(images[0].getKey().startsWith("uploads/"));
        assertEquals(small.length(), images[0].getBytesize());
        assertEquals(images[0].getKey(), again.getKey());
        // Asks the server's storage path for the uploaded key on its own port; a 200 shows the
        // bytes were stored, not only the image record.
        HttpURLConnection head = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/s3/photo-uploads/" + images[0].getKey()).openConnection();
        head.setRequestMethod("HEAD");
        assertEquals(200, head.getResponseCode());
    }

    @Test
    public void photoWhoseFileIsGoneFailsWithItsError() {
        Photo gone = new Photo("gone-1", Uri.fromFile(new File(context.getCacheDir(), "gone.jpg")), null, SourceTypeEnum.LOCAL);

        // A missing file yields a null result rather than an error from blockingGet; the failure
        // instead reaches onImageFailure with code 7020.
        assertNull(sdk().uploadImages(Collections.singletonList(gone), callback, false).blockingGet());
        assertEquals(7020, ((PrinticularSdkError) failures.get(0)).getCode());
    }
}
