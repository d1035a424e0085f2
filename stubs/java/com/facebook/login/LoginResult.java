// Stand-in for Facebook Login (cannot reach Facebook's servers here): what a successful login
// hands to FacebookCallback.onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Unlike the Facebook SDK's LoginResult, this stub has no getters for the granted and denied
 * permission sets.
 */
public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult(accessToken=" + accessToken
                + ", recentlyGrantedPermissions=" + recentlyGrantedPermissions
                + ", recentlyDeniedPermissions=" + recentlyDeniedPermissions + ")";
    }
}
