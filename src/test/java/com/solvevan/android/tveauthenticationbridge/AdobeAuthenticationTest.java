/*
 * Checks AdobeAuthentication against the in-memory SDK stub by turning each listener callback into
 * a short string in mEvents and comparing the whole list, so both which callbacks fire and their
 * order are tested. The SDK singleton keeps its linked provider and code across tests, so setUp
 * configures a fresh bridge, logs out and clears the events. The configure and signIn helpers act
 * as an app and a user would, and the main looper is idled after each step so that posted work has
 * run before the events are read.
 */
package com.solvevan.android.tveauthenticationbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.turner.android.clientless.auth.Authentication;

import junit.framework.AssertionFailedError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdobeAuthenticationTest {
    /**
     * Three providers cover the logo cases: both cobrand images, only the other one, and none.
     */
    private static final String MVPDS = "[{\"id\":\"first\",\"displayName\":\"First TV\","
            + "\"cobrandImage\":\"http://logo/1.png\",\"cobrandImageAlt\":\"http://logo/1alt.png\"},"
            + "{\"id\":\"alt\",\"displayName\":\"Alt TV\",\"cobrandImageAlt\":\"http://logo/2alt.png\"},"
            + "{\"id\":\"none\",\"displayName\":\"No Logo TV\"}]";

    private final List<String> mEvents = new ArrayList<>();
    private AdobeAuthentication mAuth;
    private String mMvpdConfigUrl;
    /**
     * Holds the latest code the listener received; the SDK's signIn accepts only its own most
     * recent code.
     */
    private String mRegCode;

    private final AdobeAuthentication.InfoListener mListener = new AdobeAuthentication.InfoListener() {
        public void onRegistrationCodeAcquired(String regCode) { mRegCode = regCode; mEvents.add("code"); }
        public void onRegistrationCodeRequestError(String code, String message) { mEvents.add("codeError " + code); }
        public void onTokenizedUrlAcquired(String url) { mEvents.add("url " + url); }
        public void onTokenizedUrlRequestError(String code, String message) { mEvents.add("urlError " + code); }
        // The tests expect empty strings rather than null for a missing name or logo, so such an
        // event ends in spaces.
        public void onUserIsAuthenticated(String mvpd, String name, String logo) {
            mEvents.add("authenticated " + mvpd + " " + name + " " + logo);
        }
        public void onUserIsNotAuthenticated() { mEvents.add("notAuthenticated"); }
        public void onPollingAuthStatusStarted() { mEvents.add("pollingStarted"); }
        public void onPollingAuthStatusStopped() { mEvents.add("pollingStopped"); }
    };

    @Before
    public void setUp() throws Exception {
        File mvpds = File.createTempFile("mvpds", ".json");
        Files.write(mvpds.toPath(), MVPDS.getBytes("UTF-8"));
        mMvpdConfigUrl = mvpds.toURI().toString();
        configure(mMvpdConfigUrl, "http://register");
        // The SDK singleton outlives each test: sign out what an earlier test signed in.
        mAuth.logout();
        ShadowLooper.idleMainLooper();
        mEvents.clear();
    }

    /** Starts a new AdobeAuthentication as an app does. */
    private void configure(String mvpdConfigUrl, String registrationUrl) {
        mAuth = new AdobeAuthentication();
        mAuth.setInfoListener(mListener);
        assertTrue(mAuth.initialize(RuntimeEnvironment.getApplication()));
        assertTrue(mAuth.configure("android", "brand", registrationUrl, "private", "public",
                mvpdConfigUrl, "http://token"));
        // The tests below count on configure alone adding a notAuthenticated or authenticated
        // event.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each sign-in asks for a new code, which adds a code event; the SDK refuses an old code or an
     * MVPD id that is not in the loaded list.
     */
    private void signIn(String mvpd) {
        mAuth.getRegistrationCodeAsync();
        ShadowLooper.idleMainLooper();
        assertTrue(Authentication.getInstance().signIn(mRegCode, mvpd));
    }

    @Test
    public void startChecksTheAuthStatus() throws Exception {
        configure(mMvpdConfigUrl, "http://register");
        signIn("first");
        configure(mMvpdConfigUrl, "http://register");
        // A provider list without the signed-in provider leaves no provider selected.
        File noProviders = File.createTempFile("mvpds", ".json");
        Files.write(noProviders.toPath(), "[]".getBytes("UTF-8"));
        configure(noProviders.toURI().toString(), "http://register");
        // The first configure finds nobody signed in and the second reports the full provider. The
        // empty list keeps the linked id first but gives no name or logo.
        assertEquals(Arrays.asList("notAuthenticated", "code",
                "authenticated first First TV http://logo/1.png", "authenticated first  "), mEvents);
    }

    @Test
    public void startWithoutContextOrReadableMvpdConfig() {
        // initialize fails without a Context. An unreadable configuration file gives no error
        // event, only the status check's notAuthenticated.
        assertFalse(new AdobeAuthentication().initialize(null));
        configure("file:/no/such/mvpds.json", "http://register");
        assertEquals(Arrays.asList("notAuthenticated"), mEvents);
    }

    @Test(expected = AssertionFailedError.class)
    public void callsBeforeConfigureFail() {
        AdobeAuthentication auth = new AdobeAuthentication();
        auth.initialize(RuntimeEnvironment.getApplication());
        // A request made between initialize and configure is expected to fail with JUnit's
        // AssertionFailedError.
        auth.getRegistrationCodeAsync();
    }

    @Test
    public void registrationCode() {
        mAuth.getRegistrationCodeAsync();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("code"), mEvents);
        // The SDK issues seven characters drawn from its code alphabet.
        assertEquals(7, mRegCode.length());

        configure(mMvpdConfigUrl, "");
        // Drops the notAuthenticated from that configure; the empty registration URL then makes
        // the SDK fail with 400, which the listener gets as text.
        mEvents.clear();
        mAuth.getRegistrationCodeAsync();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("codeError 400"), mEvents);
    }

    @Test
    public void authStatusReportsTheFirstCobrandImageElseTheOtherElseNone() {
        assertFalse(mAuth.isAuthenticated());
        // Each pass links a new provider, replacing the last one. The check reports cobrandImage
        // if present, else cobrandImageAlt, else empty.
        for (String mvpd : new String[] {"first", "alt", "none"}) {
            signIn(mvpd);
            mAuth.checkAuthStatusAsync();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(mAuth.isAuthenticated());
        assertEquals(Arrays.asList("code", "authenticated first First TV http://logo/1.png",
                "code", "authenticated alt Alt TV http://logo/2alt.png",
                "code", "authenticated none No Logo TV "), mEvents);
    }

    @Test
    public void pollingEndsWhenTheUserSignsInWithTheCode() {
        mAuth.getRegistrationCodeAsync();
        mAuth.startPollingAuthStatus();
        ShadowLooper.idleMainLooper();
        // A wrong code and an unknown MVPD id are both refused, so the poll runs in the next 15
        // seconds keep rescheduling themselves.
        assertFalse(Authentication.getInstance().signIn("WRONG", "first"));
        assertFalse(Authentication.getInstance().signIn(mRegCode, "unknown"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(mAuth.isAuthenticated());

        assertTrue(Authentication.getInstance().signIn(mRegCode, "first"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(mAuth.isAuthenticated());
        mAuth.stopPollingAuthStatus();
        ShadowLooper.idleMainLooper();
        // Once a poll run sees the link, pollingStopped comes before the authenticated event, and
        // the later stop reports pollingStopped again.
        assertEquals(Arrays.asList("code", "pollingStarted", "pollingStopped",
                "authenticated first First TV http://logo/1.png", "pollingStopped"), mEvents);
    }

    @Test
    public void tokenizedUrlOnlyForASignedInUser() {
        mAuth.getTokenizedUrlAsync("http://video/1.m3u8", "cnn");
        ShadowLooper.idleMainLooper();
        // Before sign-in the error carries an empty code, unlike the 400 for the empty URL below.
        assertEquals(Arrays.asList("urlError "), mEvents);
        mEvents.clear();

        signIn("first");
        mAuth.checkAuthStatusAsync();
        ShadowLooper.idleMainLooper();
        // Both requests are made before one idle, and their events come in call order; this URL
        // already has a query, so the token follows an ampersand.
        mAuth.getTokenizedUrlAsync("http://video/1.m3u8?hd=1", "cnn");
        mAuth.getTokenizedUrlAsync("", "cnn");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("code", "authenticated first First TV http://logo/1.png",
                "url http://video/1.m3u8?hd=1&token=YnJhbmQ6Y25uOmZpcnN0", "urlError 400"), mEvents);
    }

    @Test
    public void logoutSignsTheUserOut() {
        signIn("first");
        mAuth.checkAuthStatusAsync();
        ShadowLooper.idleMainLooper();
        assertTrue(mAuth.isAuthenticated());
        mAuth.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(mAuth.isAuthenticated());
        mEvents.clear();
        // After logout the SDK holds no linked provider and refuses the check with 401, which the
        // listener sees as notAuthenticated.
        mAuth.checkAuthStatusAsync();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("notAuthenticated"), mEvents);
    }
}
