package com.zenvatia.printicularandroid.screen.addphotos;

import com.zenvatia.printicularandroid.R;

/**
 * A tab of the home screen: a photo source or a kind of fixed product, with its title.
 */
public enum EnumSourceType {
    LOCAL(R.string.tab_device),
    FACEBOOK(R.string.tab_facebook),
    INSTAGRAM(R.string.tab_instagram),
    DROPBOX(R.string.tab_dropbox),
    TWITTER(R.string.tab_twitter),
    WALL_ART(R.string.tab_designer_prints),
    STICKERS(R.string.tab_stickers),
    GIFTS(R.string.tab_gifts),
    VOUCHER(R.string.tab_vouchers);

    private final int mTitleRes;

    EnumSourceType(int titleRes) {
        mTitleRes = titleRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }
}
