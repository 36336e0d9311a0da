/*
 * Runs the device flow an app goes through with AdobeAuthentication once, and prints every
 * listener callback and return value without asserting anything. It configures the bridge, gets a
 * registration code and starts polling. It then plays the user by calling signIn on the SDK
 * singleton with the code the listener kept in mRegCode, and ends with tokenized URLs, logout and
 * a last status check. The main looper is idled after each batch of calls, so work posted to it,
 * such as the SDK's poll runs, happens before the next step.
 */
import android.app.Application;

import com.solvevan.android.tveauthenticationbridge.AdobeAuthentication;
import com.turner.android.clientless.auth.Authentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Does an app's part with AdobeAuthentication, under Robolectric, against the stand-in SDK in
 * stubs/. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Set by the listener and read by signIn below; if no code has arrived by then it is still
     * null, and signIn returns false.
     */
    private String mRegCode;

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AdobeAuthentication auth = new AdobeAuthentication();
        auth.setInfoListener(new AdobeAuthentication.InfoListener() {
            public void onRegistrationCodeAcquired(String regCode) {
                mRegCode = regCode;
                System.out.println("onRegistrationCodeAcquired(" + regCode + ")");
            }
            public void onRegistrationCodeRequestError(String errorCode, String errorMessage) {
                System.out.println("onRegistrationCodeRequestError(" + errorCode + ", " + errorMessage + ")");
            }
            public void onTokenizedUrlAcquired(String url) {
                System.out.println("onTokenizedUrlAcquired(" + url + ")");
            }
            public void onTokenizedUrlRequestError(String errorCode, String errorMessage) {
                System.out.println("onTokenizedUrlRequestError(" + errorCode + ", " + errorMessage + ")");
            }
            public void onUserIsAuthenticated(String mvpd, String displayName, String imageFilePath) {
                System.out.println("onUserIsAuthenticated(" + mvpd + ", " + displayName + ", " + imageFilePath + ")");
            }
            public void onUserIsNotAuthenticated() {
                System.out.println("onUserIsNotAuthenticated()");
            }
            public void onPollingAuthStatusStarted() {
                System.out.println("onPollingAuthStatusStarted()");
            }
            public void onPollingAuthStatusStopped() {
                System.out.println("onPollingAuthStatusStopped()");
            }
        });

        System.out.println("initialize: " + auth.initialize(app));
        // The MVPD file's path is resolved against the working directory, and signIn below
        // succeeds only if that file lists an MVPD with the id sample-cable.
        System.out.println("configure: " + auth.configure("androidtv", "samplebrand",
                "https://example.com/activate", "private-key", "public-key",
                new File("example/mvpds.json").toURI().toString(), "https://example.com/token"));
        ShadowLooper.idleMainLooper();

        auth.getRegistrationCodeAsync();
        auth.startPollingAuthStatus();
        ShadowLooper.idleMainLooper();

        // The user enters the code on the registration page and signs in with a provider.
        System.out.println("signIn: " + Authentication.getInstance().signIn(mRegCode, "sample-cable"));
        // Advances the looper clock by 15 seconds so that delayed poll runs fall due and can see
        // the new sign-in.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        System.out.println("isAuthenticated: " + auth.isAuthenticated());

        auth.getTokenizedUrlAsync("https://example.com/live/stream.m3u8", "channel-7");
        // An empty video URL is refused with error code 400.
        auth.getTokenizedUrlAsync("", "channel-7");
        auth.stopPollingAuthStatus();
        ShadowLooper.idleMainLooper();

        auth.logout();
        ShadowLooper.idleMainLooper();
        System.out.println("isAuthenticated: " + auth.isAuthenticated());
        auth.checkAuthStatusAsync();
        ShadowLooper.idleMainLooper();
    }
}
