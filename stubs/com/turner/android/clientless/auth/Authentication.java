// Stand-in for the Adobe Pass SDK and the sign-in service behind it, which can't be had here.
// Its state lives in memory; the only thing it reads from outside is the MVPD configuration's URL.
// signIn plays the user who enters the registration code on the registration page.
package com.turner.android.clientless.auth;

import android.content.Context;
import android.os.Handler;

import com.squareup.otto.Bus;
import com.turner.android.clientless.adobe.pass.config.AdobePassConfig;
import com.turner.android.clientless.adobe.pass.data.RegToken;
import com.turner.android.clientless.adobe.pass.events.AuthNChangedEvent;
import com.turner.android.clientless.adobe.pass.services.exceptions.ServiceException;
import com.turner.android.clientless.data.AsyncDataHandler;
import com.turner.android.clientless.providers.data.Image;
import com.turner.android.clientless.providers.data.Provider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class Authentication {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static Authentication sInstance;

    public static synchronized Authentication getInstance() {
        if (sInstance == null) {
            sInstance = new Authentication();
        }
        return sInstance;
    }

    public void configure(Context context, AdobePassConfig config) {
        mConfig = config;
        mHandler = new Handler(context.getMainLooper());
    }

    public void addListener(Object listener) {
        mBus.register(listener);
    }

    public void getMvpdConfig(AsyncDataHandler handler) {
        Map<String, Provider> providers = new LinkedHashMap<>();
        try (InputStream in = new URL(mConfig.mvpdConfigUrl).openStream()) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject mvpd = array.getJSONObject(i);
                providers.put(mvpd.getString("id"), new Provider(mvpd.getString("displayName"),
                        image(mvpd, "cobrandImage"), image(mvpd, "cobrandImageAlt")));
            }
        } catch (Exception e) {
            handler.onFailed(e);
            return;
        }
        mProviders = providers;
        handler.onSucceeded(providers);
    }

    public void getRegistrationCode(AsyncDataHandler handler) {
        if (mConfig.registrationURL == null || mConfig.registrationURL.isEmpty()) {
            handler.onFailed(new ServiceException(400, "No registration URL is configured"));
            return;
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            code.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
        }
        mRegCode = code.toString();
        handler.onSucceeded(new RegToken(mRegCode));
    }

    /**
     * Plays the user who enters regCode on the registration page and signs in with the MVPD mvpdId.
     * @return true when the device is now linked to that MVPD
     */
    public boolean signIn(String regCode, String mvpdId) {
        if (mRegCode == null || !mRegCode.equals(regCode) || !mProviders.containsKey(mvpdId)) {
            return false;
        }
        mLinkedMvpd = mvpdId;
        return true;
    }

    public void checkAuthNStatus(AsyncDataHandler handler) {
        if (mLinkedMvpd == null) {
            handler.onFailed(new ServiceException(401, "The device is not authenticated"));
            return;
        }
        selectLinkedProvider();
        handler.onSucceeded(mLinkedMvpd);
    }

    public void startAuthNPoll(AsyncDataHandler handler) {
        if (mRegCode == null) {
            handler.onFailed(new ServiceException(400, "No registration code was issued"));
            return;
        }
        stopAuthNPoll();
        mPoll = new Runnable() {
            @Override
            public void run() {
                if (mLinkedMvpd == null) {
                    mHandler.postDelayed(this, mConfig.authNPollInterval);
                    return;
                }
                mPoll = null;
                selectLinkedProvider();
                mBus.post(new AuthNChangedEvent(true));
            }
        };
        mHandler.postDelayed(mPoll, mConfig.authNPollInterval);
        handler.onSucceeded(null);
    }

    public void stopAuthNPoll() {
        if (mPoll != null) {
            mHandler.removeCallbacks(mPoll);
            mPoll = null;
        }
    }

    public AuthState retrieveStatus() {
        return new AuthState(mAuthenticated);
    }

    public void updateAuthState(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public Provider getSelectedProvider() {
        return mSelectedMvpd == null ? null : mProviders.get(mSelectedMvpd);
    }

    public String getMvpd() {
        return mSelectedMvpd;
    }

    public void logout(AsyncDataHandler handler) {
        mLinkedMvpd = null;
        mSelectedMvpd = null;
        mAuthenticated = false;
        handler.onSucceeded(null);
    }

    public void getTokenizedUrl(String videoUrl, String channelId, AsyncDataHandler handler) {
        if (mLinkedMvpd == null) {
            handler.onFailed(new ServiceException(401, "The device is not authenticated"));
            return;
        }
        if (videoUrl == null || videoUrl.isEmpty()) {
            handler.onFailed(new ServiceException(400, "No video URL is given"));
            return;
        }
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(
                (mConfig.requestor + ":" + channelId + ":" + mLinkedMvpd).getBytes(StandardCharsets.UTF_8));
        handler.onSucceeded(videoUrl + (videoUrl.contains("?") ? "&" : "?") + "token=" + token);
    }

    private void selectLinkedProvider() {
        mSelectedMvpd = mLinkedMvpd;
        mAuthenticated = true;
    }

    private static Image image(JSONObject mvpd, String name) {
        String url = mvpd.optString(name, null);
        return url == null ? null : new Image(url);
    }

    private final Bus mBus = new Bus();
    private final SecureRandom mRandom = new SecureRandom();
    private AdobePassConfig mConfig;
    private Handler mHandler;
    private Runnable mPoll;
    private Map<String, Provider> mProviders = new LinkedHashMap<>();
    private String mRegCode;
    private String mLinkedMvpd;
    private String mSelectedMvpd;
    private boolean mAuthenticated;
}
