package com.zenvatia.photokit;

/**
 * Where a photo comes from. API_PHOTO marks photos served by the print API.
 */
public enum SourceTypeEnum {
    LOCAL,
    FACEBOOK,
    INSTAGRAM,
    TWITTER,
    DROPBOX,
    DESIGNER_PRINTS,
    API_PHOTO
}
