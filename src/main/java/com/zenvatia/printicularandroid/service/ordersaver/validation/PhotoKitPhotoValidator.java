package com.zenvatia.printicularandroid.service.ordersaver.validation;

import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.model.OrderItem;

/**
 * Checks an item's photo the way photokit does: a device photo while its file exists, any other
 * photo while it has its address. Requiring a local file accepts only photos on the device.
 */
public class PhotoKitPhotoValidator implements PhotoValidator {
    private final boolean mRequireLocalFile;

    public PhotoKitPhotoValidator(boolean requireLocalFile) {
        mRequireLocalFile = requireLocalFile;
    }

    @Override
    public ValidatedPhoto isPhotoAccessible(OrderItem orderItem) {
        Photo photo = orderItem.getPhoto();
        boolean valid = photo != null && (mRequireLocalFile ? photo.isLocalFileReady() : photo.isValid());
        return new ValidatedPhoto(orderItem, valid);
    }
}
