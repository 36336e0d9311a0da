// Stand-in for the Adobe Pass SDK, which can't be had here: posted on the SDK's otto bus when the
// authentication status changes.
package com.turner.android.clientless.adobe.pass.events;

public class AuthNChangedEvent {
    public final boolean authenticated;

    public AuthNChangedEvent(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
