package com.galvaren.printicularsdk.model;

/**
 * A failed SDK call: the server's error code (or the HTTP status, or 0 when the server was not
 * reached), its message, and what the call was about.
 */
public class PrinticularSdkError extends Throwable {
    private final int mCode;
    private final transient Object mData;

    public PrinticularSdkError(int code, String msg, Object data) {
        super(msg);
        mCode = code;
        mData = data;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return getMessage();
    }

    public Object getData() {
        return mData;
    }
}
