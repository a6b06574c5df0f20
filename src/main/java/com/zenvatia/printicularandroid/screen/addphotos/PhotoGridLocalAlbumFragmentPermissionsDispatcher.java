/*
 * Gates PhotoGridLocalAlbumFragment.startGettingLocalAlbums behind the WRITE_EXTERNAL_STORAGE
 * permission. With the permission it runs at once; without it the fragment asks for it with
 * request code 0. The fragment must pass its permission result to onRequestPermissionsResult,
 * which then starts loading or shows the denied or never-ask-again message.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class PhotoGridLocalAlbumFragmentPermissionsDispatcher {
    private static final int REQUEST_STARTGETTINGLOCALALBUMS = 0;

    private static final String[] PERMISSION_STARTGETTINGLOCALALBUMS = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private PhotoGridLocalAlbumFragmentPermissionsDispatcher() {
    }

    static void startGettingLocalAlbumsWithPermissionCheck(PhotoGridLocalAlbumFragment target) {
        FragmentActivity requireActivity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(requireActivity, PERMISSION_STARTGETTINGLOCALALBUMS)) {
            target.startGettingLocalAlbums();
        } else {
                // Asked through the fragment, so the result arrives in the fragment's own
                // onRequestPermissionsResult.
                target.requestPermissions(PERMISSION_STARTGETTINGLOCALALBUMS, REQUEST_STARTGETTINGLOCALALBUMS);
        }
    }

    static void onRequestPermissionsResult(PhotoGridLocalAlbumFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_STARTGETTINGLOCALALBUMS:
        {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.startGettingLocalAlbums();
                  // PERMISSION GRANTED
            }
            else {
                // After a denial, Android returns false here when the user chose not to be asked
                // again, so that case gets its own message.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTGETTINGLOCALALBUMS)) {
                   target.showNeverAskAgainForStorage();

                } else {
                   target.showDeniedForStorage();
                }
            }
            break;
        }
        // Results for other request codes are ignored.
        default:
            break;
        }
    }
}
