// Stands in for Google Pay's task resolver (play-services-wallet, not served): a failed task comes back as RESULT_ERROR with its status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String KEY_STATUS = "com.google.android.gms.wallet.status";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        // Only failures send a result here. Unlike Google Pay, a successful task sends nothing
        // back to the activity.
        task.addOnFailureListener(activity, e -> {
            Intent data = new Intent();
            if (e instanceof ApiException) data.putExtra(KEY_STATUS, ((ApiException) e).getStatus());
            try {
                activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                        .send(RESULT_ERROR);
            } catch (PendingIntent.CanceledException ignored) {
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(KEY_STATUS);
    }
}
