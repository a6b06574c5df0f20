/*
 * Static file helpers: JPEG paths in app folders, recursive deletion, MD5 hashing, Java-serialized
 * objects in private app storage, and turning content URIs into a Photo or a cached local copy.
 * writeObjectToFile, readObjectFromFile and clearFile share the app's private file names, so one
 * name saves, loads and deletes the same data. writeUriToFile uses writeResponseToDisk for
 * streaming copies and read for hashing the bytes, and keeps its result in the cache directory.
 */
package com.zenvatia.printicularandroid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.PrinticularApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileUtil {
    public static final String STORE_FOLDER_NAME = "com.galvaren.picdrop";

    /**
     * Creates the folder under the external storage root if needed and returns null only when that
     * fails. The returned File itself is not created.
     */
    public static File getExternalJpegFile(String jpegName) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), STORE_FOLDER_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        if (jpegName == null) {
            jpegName = getDefaultJpegFileName();
        }
        return new File(mediaStorageDir.getPath(), jpegName);
    }

    /**
     * Same folder name as the external one, but under the app's private files directory; null when
     * it cannot be created.
     */
    public static File getAppInternalFolder(Context context) {
        File mediaStorageDir = new File(context.getFilesDir(), STORE_FOLDER_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        return mediaStorageDir;
    }

    public static File getInternalJpegFile(Context context, String jpegName) {
        if (jpegName == null) {
            jpegName = getDefaultJpegFileName();
        }

        return new File(getAppInternalFolder(context), jpegName);
    }

    private static String getDefaultJpegFileName() {
        // The name is TEMP_, a 14-digit yyyyMMddHHmmss stamp, an underscore, a random 0 to 99998,
        // then .jpg. Two calls in the same second clash only if the random parts match.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return "TEMP_" + timeStamp + "_" + new Random().nextInt(99999) + ".jpg";
    }

    /**
     * Depth-first, because File.delete cannot remove a non-empty directory. Failed deletions are
     * ignored.
     */
    public static void deleteFilesRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteFilesRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public static String getMD5Hash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The whole file is read into memory for a single digest update.
        md.update(FileUtils.readFileToByteArray(file));
        byte[] bytes = md.digest();

        StringBuilder hex = new StringBuilder();
        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, leaving
            // two zero-padded digits per byte. For example, 0x0a gives 266, then "10a", then "0a",
            // and -1 gives 511, then "1ff", then "ff". The 16-byte digest therefore becomes 32
            // lowercase characters.
            hex.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }

        return hex.toString();
    }

    /**
     * A null object returns at once and leaves any existing file untouched. The write runs on
     * AsyncTask's executor, so this returns before the file is written and a read right after may
     * see old contents. A non-Serializable object raises an IOException that is only printed.
     */
    public static void writeObjectToFile(final Context context, final Object object, final String fileName) {
        if (object == null) {
            return;
        }
        AsyncTask.execute(() -> {
            ObjectOutputStream out = null;

            try {
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                out = new ObjectOutputStream(fos);
                out.writeObject(object);
                // Syncing the descriptor forces the bytes to the storage device before the stream
                // is closed.
                fos.getFD().sync();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        });
    }

    /**
     * Returns null when the file is missing (silently), when reading or deserializing fails
     * (logged to analytics with the exception class and message), or when the stored object was
     * null. The logging cast assumes the application context is a PrinticularApplication.
     */
    public static Object readObjectFromFile(Context context, String fileName) {
        Object object = null;

        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = context.getApplicationContext().openFileInput(fileName);
            in = new ObjectInputStream(fis);
            object = in.readObject();
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (Exception e) {
            e.printStackTrace();
            ((PrinticularApplication) context.getApplicationContext()).getAnalyticsTracker().logError("failed_to_read_saved_singleton", e.getClass().getName() + " " + e.getMessage());
        } finally {
            // Closing the object stream also closes fis, so fis is closed on its own only when the
            // object stream was never built, as when its header could not be read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return object;
    }

    public static void clearFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * Only content URIs are queried. Any other scheme, a null uri or an empty result yields null,
     * and only the first row is used. The Photo's id is "local_" plus the row's _ID, and both of
     * its URIs point at the DATA path.
     */
    public static Photo getOriginalPathPhoto(ContentResolver contentResolver, Uri uri) throws IOException {
        if (uri != null && "content".equals(uri.getScheme())) {
            Cursor cursor = contentResolver.query(uri, new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.ORIENTATION
            }, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                String dateAdded = cursor.getString(dateAddedColumn);
                String path = cursor.getString(dataColumn);
                long id = cursor.getLong(idColumn);
                int width = cursor.getInt(widthColumn);
                int height = cursor.getInt(heightColumn);
                int orientation = cursor.getInt(orientationColumn);

                String name = FilenameUtils.getName(path);
                Uri uriToShow = Uri.parse("file://" + path);

                Photo photo = new Photo("local_" + id, uriToShow, uriToShow, SourceTypeEnum.LOCAL);
                photo.setName(name);
                photo.setDate(dateAdded);
                // A 90 or 270 orientation swaps the sizes so the Photo reports upright dimensions:
                // 4000 wide by 3000 high at 90 becomes width 3000, height 4000.
                if (orientation == 90 || orientation == 270) {
                    photo.setWidth(height);
                    photo.setHeight(width);
                } else {
                    photo.setWidth(width);
                    photo.setHeight(height);
                }

                cursor.close();

                return photo;
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Streams the content twice: first into a temporary file whose bytes name the result, then,
     * only if no file of that name exists, into the final cache file. Identical content therefore
     * maps to one cached file.
     */
    public static Uri writeUriToFile(Context context, Uri originalUri) throws IOException, SecurityException {
        /**
         * Get the file's content type.
         */
        String mimeType = context.getContentResolver().getType(originalUri);
        String fileExtension = "";

        // The extension comes from a substring match on the MIME type. A null or unrecognised type
        // gives no extension, so the same bytes can map to different names under different types.
        if (mimeType != null) {
            if (mimeType.contains("jpeg")) {
                fileExtension = ".jpg";
            } else if (mimeType.contains("png")) {
                fileExtension = ".png";
            } else if (mimeType.contains("webp")) {
                fileExtension = ".webp";
            }
        }

        File tempFile = writeResponseToDisk(originalUri, File.createTempFile("tempFile", ".tmp", context.getCacheDir()), context.getContentResolver());
        if (tempFile != null) {
            /**
             * Load the content as a byte array.
             */
            byte[] fileContents = read(tempFile);
            /**
             * Use the byte array data to create a UUID.
             */
            final String fileUUID = UUID.nameUUIDFromBytes(fileContents).toString();
            // nameUUIDFromBytes yields a type 3, MD5-based UUID, so equal contents always produce
            // the same file name.
            File newFile = new File(context.getCacheDir(), fileUUID + fileExtension);
            /**
             * If our new File already exists, we don't need to copy it again.
             * Simply return the URI and delete the temporary copy of the original file.
             */
            if (newFile.exists()) {
                tempFile.delete();
                return Uri.fromFile(newFile);
            } else {
                /**
                 * Copy the original data to our new cache File and remove the
                 * temporary file.
                 */
                File newWrittenFile = writeResponseToDisk(originalUri, newFile, context.getContentResolver());
                if (newWrittenFile == null) {
                    throw new IOException("Could not create file");
                }

                tempFile.delete();
                return Uri.fromFile(newWrittenFile);
            }
        } else {
            return null;
        }
    }

    /**
     * Copies in 4096-byte chunks, truncating any existing file, and returns the File it was given.
     * Both streams are closed even when copying throws.
     */
    private static File writeResponseToDisk(Uri originalUri, File file, ContentResolver contentResolver) throws IOException, SecurityException {
        byte[] byteBuffer = new byte[4096];
        InputStream inputStream = contentResolver.openInputStream(originalUri);
        OutputStream outputStream = new FileOutputStream(file);
        try {
            int bytesRead;
            while ((bytesRead = inputStream.read(byteBuffer)) != -1) {
                outputStream.write(byteBuffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            outputStream.close();
        }
        return file;
    }

    public static byte[] read(File file) throws IOException {
        byte[] buffer = new byte[(int) file.length()];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // A single read fills the buffer sized from the file length. For an empty file, read
            // on a zero-length buffer returns 0, not -1, so an empty array comes back instead of
            // the exception.
            if (inputStream.read(buffer) == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }
}
