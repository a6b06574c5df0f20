package com.zenvatia.printicularandroid.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class BitmapUtil {

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100); a failure is only logged.
     */
    public static void saveBitmap(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Timber.e(e, "Could not save %s", file);
        }
    }
}
