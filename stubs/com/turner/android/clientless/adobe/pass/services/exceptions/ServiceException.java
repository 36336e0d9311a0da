// Stand-in for the Adobe Pass SDK, which can't be had here: an error answered by the service.
package com.turner.android.clientless.adobe.pass.services.exceptions;

public class ServiceException extends Exception {
    private final int mCode;

    public ServiceException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
