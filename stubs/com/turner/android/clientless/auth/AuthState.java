// Stand-in for the Adobe Pass SDK, which can't be had here: the stored authentication status.
package com.turner.android.clientless.auth;

public class AuthState {
    private final boolean mAuthenticated;

    public AuthState(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
