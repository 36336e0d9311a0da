// Stand-in for the Adobe Pass SDK, which can't be had here: a registration code issued to a device.
package com.turner.android.clientless.adobe.pass.data;

public class RegToken {
    public final String code;

    public RegToken(String code) {
        this.code = code;
    }
}
