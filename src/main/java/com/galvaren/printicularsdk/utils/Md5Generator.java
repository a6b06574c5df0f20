/*
 * Computes a file's MD5 by reading it in 8 KB chunks and returns it as hex, logging with Timber
 * and returning null when the file can't be read.
 */
package com.galvaren.printicularsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public class Md5Generator {
    /**
     * @return the file's MD5 as 32 lower-case hex digits, or null when the file can't be read
     */
    public String generateMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, read);
            }
            // BigInteger with sign 1 reads the digest as positive, and %032x pads leading zeros,
            // so a digest starting with byte 0x0f still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            Timber.e(e, "Can't generate the MD5 of %s", file);
            return null;
        }
    }
}
