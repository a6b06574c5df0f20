package com.zenvatia.photokit.models;

import android.net.Uri;

import com.zenvatia.photokit.SourceTypeEnum;

/**
 * A designer-print template photo whose variants are its related photos.
 */
public class DesignerPrintsPhoto extends Photo {

    public DesignerPrintsPhoto(String id, Uri uri, Uri thumbnailUri, SourceTypeEnum sourceTypeEnum) {
        super(id, uri, thumbnailUri, sourceTypeEnum);
    }
}
