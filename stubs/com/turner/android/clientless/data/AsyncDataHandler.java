// Stand-in for the Adobe Pass SDK, which can't be had here: the callback of every asynchronous request.
package com.turner.android.clientless.data;

public interface AsyncDataHandler {
    void onSucceeded(Object obj);
    void onFailed(Throwable throwable);
}
