package com.solvevan.android.tveauthenticationbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.turner.android.clientless.adobe.pass.config.AdobePassConfig;
import com.turner.android.clientless.adobe.pass.data.RegToken;
import com.turner.android.clientless.adobe.pass.events.AuthNChangedEvent;
import com.turner.android.clientless.adobe.pass.services.exceptions.ServiceException;
import com.turner.android.clientless.auth.Authentication;
import com.turner.android.clientless.data.AsyncDataHandler;
import com.turner.android.clientless.providers.data.Image;
import com.turner.android.clientless.providers.data.Provider;

import junit.framework.Assert;

/**
 * Connects the Authentication singleton to one InfoListener. Every SDK request is posted to the
 * main looper, and this instance is registered with the SDK as an otto subscriber in configure.
 * Call initialize, then configure, before any other method.
 */
public class AdobeAuthentication {
    private static String TAG = "AdobeAuthentication";

    /**
     * Sets AdobeAuthentication.InfoListener for this AdobeAuthentication.
     * Set null to stop notifications.
     *
     * @param listener a listener to receive the authentication information.
     */
    public void setInfoListener(InfoListener listener) {
        mInfoListener = listener;
    }

    public interface InfoListener {
        void onRegistrationCodeAcquired(String regCode);
        void onRegistrationCodeRequestError(String errorCode, String errorMessage);

        void onTokenizedUrlAcquired(String url);
        void onTokenizedUrlRequestError(String errorCode, String errorMessage);

        void onUserIsAuthenticated(String mvpd, String displayName, String imageFilePath);
        void onUserIsNotAuthenticated();

        void onPollingAuthStatusStarted();
        void onPollingAuthStatusStopped();
    }

    /**
     * Constructor for AdobeAuthentication.
     */
    public AdobeAuthentication() {
        // Requests go through this handler, so SDK calls start on the main thread whatever thread
        // the public methods are called from.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * initialize this instance
     * @return true if the initialization was successful; otherwise false
     */
    public boolean initialize(Context context) {
        if (context == null) {
            Log.e(TAG, "The context is required to process the authentication!!!");
            return false;
        }

        // configure reads ANDROID_ID and the application context through this, so it must be set
        // first.
        mContext = context;
        //get the reference of the authentication module.
        mAuthAdobe = Authentication.getInstance();

        return true;
    }

    /**
     * Configures the authentication and start getting a MVPD configuration.
     * @param deviceType  the type of the device, stored as the OS id
     * @param brandId the brand id
     * @param registrationURL the registration URL
     * @param privateKey the private key
     * @param publicKey the public key
     * @param mvpdConfigUrl the MVPD configuration URL
     * @param tokenServiceUrl the token service URL
     * @return true if this method is successful, otherwise, false.
     */
    public boolean configure(String deviceType, String brandId, String registrationURL,
                             String privateKey, String publicKey, String mvpdConfigUrl,
                             String tokenServiceUrl) {
        // Throws AssertionFailedError when initialize was not called or returned false.
        Assert.assertNotNull(mAuthAdobe);

        mAuthConfig = new AdobePassConfig();
        mAuthConfig.deviceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The device type is always "phone". The caller's deviceType is stored as osID instead.
        mAuthConfig.deviceType = "phone";
        mAuthConfig.osID = deviceType;
        // The brand id is used as both the property name and the requestor.
        mAuthConfig.propertyName = brandId;
        mAuthConfig.requestor = brandId;
        mAuthConfig.registrationURL = registrationURL;
        mAuthConfig.privateKey = privateKey;
        mAuthConfig.publicKey = publicKey;
        mAuthConfig.mvpdConfigUrl = mvpdConfigUrl;
        mAuthConfig.tokenServiceUrl = tokenServiceUrl;

        // Polling interval in milliseconds.
        mAuthConfig.authNPollInterval = 15000;

        // Passes the application context, not the context given to initialize.
        mAuthAdobe.configure(mContext.getApplicationContext(), mAuthConfig);

        //Register a subscriber, once for this instance
        if (!mListenerAdded) {
            mAuthAdobe.addListener(this);
            mListenerAdded = true;
        }

        // Start to get the MVPD configuration
        mAuthAdobe.getMvpdConfig(new AsyncDataHandler() {
            @Override
            public void onFailed(Throwable throwable) {
                Log.d(TAG, "[getMvpdConfig] Error=" + throwable);
                // Both outcomes go on to check the auth status, so the listener still gets an
                // authenticated or not-authenticated result when the MVPD configuration fails.
                checkAuthStatusAsync();
            }

            @Override
            public void onSucceeded(Object obj) {
                Log.d(TAG, "[getMvpdConfig] onSucceeded.");
                // Trigger to verify if a user has already logged in.
                checkAuthStatusAsync();
            }
        });

        return true;
    }

    /**
     * Start the request to generate a registration code for a user to use.
     * This method is asynchronized.
     */
    public void getRegistrationCodeAsync() {
        // Both must be set, which means initialize and configure must have run.
        Assert.assertNotNull(mAuthAdobe);
        Assert.assertNotNull(mAuthConfig);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAuthAdobe.getRegistrationCode(new AsyncDataHandler() {
                    @Override
                    public void onSucceeded(Object obj) {
                        Log.d(TAG, "[getRegistrationCode] onSucceeded.");
                        if (mInfoListener != null) {
                            // Assumes the SDK delivers a RegToken here. Any other type throws
                            // ClassCastException.
                            mInfoListener.onRegistrationCodeAcquired(((RegToken)obj).code);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        Log.d(TAG, "[getRegistrationCode] onFailed.");
                        // The error code is the numeric ServiceException code as text. For other
                        // throwables it is empty.
                        String errorCode = (throwable instanceof ServiceException) ?
                            Integer.toString(((ServiceException)throwable).getCode()) : "";
                        if (mInfoListener != null) {
                            mInfoListener.onRegistrationCodeRequestError(errorCode, throwable.getMessage());
                        }

                    }
                });
            }
        });
    }

    /**
     * Start to check a user's authentication status.
     * This method is asynchronized.
     */
    public void checkAuthStatusAsync() {
        Assert.assertNotNull(mAuthAdobe);
        Assert.assertNotNull(mAuthConfig);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAuthAdobe.checkAuthNStatus(new AsyncDataHandler() {
                    @Override
                    public void onSucceeded(Object obj) {
                        Log.d(TAG, "[checkAuthNStatus] onSucceeded.");
                        // Success means a session exists.
                        updateAuthProviderAndStatus(true);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Every failure, not only a logged-out user, is reported as not
                        // authenticated.
                        Log.d(TAG, "[checkAuthNStatus] onFailed: the user is not logged in.");
                        if (mInfoListener != null) {
                            mInfoListener.onUserIsNotAuthenticated();
                        }
                    }
                });
            }
        });
    }

    /**
     * Check if a user has already logged in, using the status stored in the
     * authentication module.
     * @return true if the user logged in, otherwise false.
     */
    public boolean isAuthenticated() {
        Assert.assertNotNull(mAuthAdobe);
        Assert.assertNotNull(mAuthConfig);

        // Synchronous and reads only the SDK's stored state, with no network request.
        return mAuthAdobe.retrieveStatus().isAuthenticated();
    }

    /**
     * Start polling auth status
     */
    public void startPollingAuthStatus() {
        Assert.assertNotNull(mAuthAdobe);
        Assert.assertNotNull(mAuthConfig);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAuthAdobe.startAuthNPoll(new AsyncDataHandler() {
                    @Override
                    public void onSucceeded(Object obj) {
                        Log.d(TAG, "[startAuthNPoll] onSucceeded.");
                        if (mInfoListener != null) {
                            mInfoListener.onPollingAuthStatusStarted();
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Failure is only logged, so onPollingAuthStatusStarted never fires and
                        // the listener gets no error.
                        Log.d(TAG, "[startAuthNPoll] onFailed: " + throwable);
                    }
                });
            }
        });
    }

    /**
     * Stop polling auth status
     */
    public void stopPollingAuthStatus() {
        Assert.assertNotNull(mAuthAdobe);
        Assert.assertNotNull(mAuthConfig);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The stopped callback fires whether or not polling had been started.
                mAuthAdobe.stopAuthNPoll();
                if (mInfoListener != null) {
                    mInfoListener.onPollingAuthStatusStopped();
                }
            }
        });
    }

    /**
     * Logout a user
     */
    public void logout() {
        Assert.assertNotNull(mAuthAdobe);

        // Uses the stored status, so no logout request is sent when the SDK already considers the
        // user logged out. The listener gets no callback on any logout path. isAuthenticated also
        // asserts mAuthConfig, so configure must have run.
        if (isAuthenticated()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAuthAdobe.logout(new AsyncDataHandler() {
                        @Override
                        public void onSucceeded(Object o) {
                            Log.d(TAG, "[logout] onSucceeded.");
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            Log.d(TAG, "[logout] onFailed: " + throwable.toString());
                        }
                    });
                }
            });
        }
    }

    /**
     * Get the tokenized video url for playback
     * This method is asynchronized.
     * @param videoUrl the video url requested for playback.
     * @param channelId the channel id passed along with the video url.
     */
    public void getTokenizedUrlAsync(final String videoUrl, final String channelId) {
        Assert.assertNotNull(mAuthAdobe);
        Assert.assertNotNull(mAuthConfig);

        // The user must be authenticated before getting a tokenized url
        if (isAuthenticated()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAuthAdobe.getTokenizedUrl(videoUrl, channelId, new AsyncDataHandler() {
                        @Override
                        public void onFailed(Throwable throwable) {
                            Log.d(TAG, "[getTokenizedUrl] onFailed: " + throwable.toString());
                            String errorCode = (throwable instanceof ServiceException) ?
                                Integer.toString(((ServiceException)throwable).getCode()) : "";
                            if (mInfoListener != null) {
                                mInfoListener.onTokenizedUrlRequestError(errorCode, throwable.getMessage());
                            }
                        }

                        @Override
                        public void onSucceeded(Object url) {
                            Log.d(TAG, "[getTokenizedUrl] onSucceeded.");
                            // Assumes the SDK delivers the tokenized URL as a String.
                            String tokenizedUrl = (String)url;
                            if (mInfoListener != null) {
                                mInfoListener.onTokenizedUrlAcquired(tokenizedUrl);
                            }
                        }
                    });
                }
            });
        } else if (mInfoListener != null) {
            // Nothing is requested, and the listener gets an error with an empty error code.
            mInfoListener.onTokenizedUrlRequestError("", "The user is not authenticated");
        }
    }

    /**
     * A callback function to update the authentication status.
     * @param event an event which carries the new authentication status
     */
    @Subscribe
    public void onAuthStatChanged(AuthNChangedEvent event) {
        // Only delivered after configure has called addListener(this). Before that, mAuthAdobe may
        // be null.
        Log.d(TAG, "[onAuthStatChanged] The authentication status is changed. Status=" + event.authenticated);

        // Update the status of in Adobe SDK for other API call.
        mAuthAdobe.updateAuthState(event.authenticated);

        // Always stop AuthNPoll when the user is authenticated
        if (event.authenticated) {
            // This runs directly rather than through mMainHandler.
            mAuthAdobe.stopAuthNPoll();
            if (mInfoListener != null) {
                mInfoListener.onPollingAuthStatusStopped();
            }
        }

        updateAuthProviderAndStatus(event.authenticated);
    }

    /**
     * Update all the values related to the mvpd provider and its status in this class,
     * and notify the listener.
     * @param authNStatus The authentication status to be updated.
     */
    private void updateAuthProviderAndStatus(boolean authNStatus){
        Assert.assertNotNull(mAuthAdobe);

        // When the SDK has no selected provider, the listener is still told the status, with an
        // empty display name and logo url.
        mProvider = mAuthAdobe.getSelectedProvider();

        // Report the provider with its logo url, preferring the first cobrand image variant
        if (authNStatus) {
            String mvpd = mAuthAdobe.getMvpd();
            Image providerLogo = null;
            String displayName = "";
            if (mProvider != null) {
                providerLogo = mProvider.getCobrandImage(true);
                if (providerLogo == null) {
                    providerLogo = mProvider.getCobrandImage(false);
                }
                displayName = mProvider.getDisplayName();
            }

            // This holds the logo URL, not a local path. It is empty when neither cobrand image
            // exists.
            String logoUrl = (providerLogo != null) ? providerLogo.getUrl() : "";

            Log.d(TAG, "A user is authenticated with provider:" + mvpd);
            if (mInfoListener != null) {
                mInfoListener.onUserIsAuthenticated(mvpd, displayName, logoUrl);
            }
        } else {
            if (mInfoListener != null) {
                mInfoListener.onUserIsNotAuthenticated();
            }
        }
    }

    private String saveImageToInternalStorage(Image providerLogo) {
        return "";
    }

    // Private members
    private Context         mContext;
    /**
     * Null until initialize succeeds.
     */
    private Authentication  mAuthAdobe;
    /**
     * Null until configure runs. Most public methods assert it.
     */
    private AdobePassConfig mAuthConfig;
    private Provider        mProvider;
    /**
     * May be null. Every callback checks it before use.
     */
    private InfoListener    mInfoListener;
    private Handler         mMainHandler;
    private boolean         mListenerAdded;
}
