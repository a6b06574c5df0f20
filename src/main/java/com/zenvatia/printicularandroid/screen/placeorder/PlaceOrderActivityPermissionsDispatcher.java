/*
 * Runs the activity's location search only after the fine location permission is granted. If the
 * permission is already held, the check method starts the search at once; otherwise it requests
 * the permission with request code 1. The activity must pass its permission result to
 * onRequestPermissionsResult, which starts the search if every result was granted and otherwise
 * calls the activity's denial handler. Other request codes are ignored.
 */
package com.zenvatia.printicularandroid.screen.placeorder;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PlaceOrderActivityPermissionsDispatcher {
    private static final int REQUEST_STARTSEARCHBYLOCATION = 1;

    private static final String[] PERMISSION_STARTSEARCHBYLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private PlaceOrderActivityPermissionsDispatcher() {
    }

    static void startSearchByLocationWithPermissionCheck(PlaceOrderActivity target) {
        String[] PERMISSIONS = PERMISSION_STARTSEARCHBYLOCATION;
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.startSearchByLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_STARTSEARCHBYLOCATION);
        }
    }

    /**
     * Only the grant results are checked, not the permission names, so the request code alone
     * identifies which request is answering.
     */
    static void onRequestPermissionsResult(PlaceOrderActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTSEARCHBYLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startSearchByLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            default:
                break;
        }
    }
}
