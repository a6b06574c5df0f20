package com.galvaren.printicularsdk.api.callback;

import com.galvaren.printicularsdk.model.PrinticularSdkError;

/**
 * Called on the main thread with the result of an SDK call.
 */
public interface PrinticularCallback<T> {
    void onSuccess(T result);

    void onFailure(PrinticularSdkError error);
}
