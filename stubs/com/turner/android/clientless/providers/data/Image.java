// Stand-in for the Adobe Pass SDK, which can't be had here: a provider's logo.
package com.turner.android.clientless.providers.data;

public class Image {
    private final String mUrl;

    public Image(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
