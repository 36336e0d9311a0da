// Stand-in for the Adobe Pass SDK, which can't be had here: the settings that configure takes.
package com.turner.android.clientless.adobe.pass.config;

public class AdobePassConfig {
    public String deviceID;
    public String deviceType;
    public String osID;
    public String propertyName;
    public String requestor;
    public String registrationURL;
    public String privateKey;
    public String publicKey;
    public String mvpdConfigUrl;
    public String tokenServiceUrl;
    /** Polling interval in milliseconds. */
    public int authNPollInterval;
}
