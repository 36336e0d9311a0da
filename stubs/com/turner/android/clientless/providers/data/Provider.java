// Stand-in for the Adobe Pass SDK, which can't be had here: an MVPD (TV provider) read from the
// MVPD configuration.
package com.turner.android.clientless.providers.data;

public class Provider {
    private final String mDisplayName;
    private final Image mCobrandImage;
    private final Image mCobrandImageAlt;

    public Provider(String displayName, Image cobrandImage, Image cobrandImageAlt) {
        mDisplayName = displayName;
        mCobrandImage = cobrandImage;
        mCobrandImageAlt = cobrandImageAlt;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @param first true for the first cobrand image, false for the other one
     * @return the image, or null when the configuration has none
     */
    public Image getCobrandImage(boolean first) {
        return first ? mCobrandImage : mCobrandImageAlt;
    }
}
