// Stand-in for Facebook Login (cannot reach Facebook's servers here): the access token the login
// gives, built from the host's result intent. Besides the token it carries the account's name and
// e-mail, which Facebook's Graph API would tell whoever holds the token (the Firebase Auth
// stand-in reads them from the current access token).
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final String userName;
    private final String userEmail;

    public AccessToken(String accessToken, String userId, Collection<String> permissions,
                       String userName, String userEmail) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.userName = userName;
        this.userEmail = userEmail;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only stores the token here; the Facebook SDK also caches it to disk and broadcasts the
     * change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** Stand-in only: the account's name, as the Graph API gives it for this token. */
    public String getUserName() {
        return userName;
    }

    /** Stand-in only: the account's e-mail (granted with the "email" permission). */
    public String getUserEmail() {
        return permissions.contains("email") ? userEmail : null;
    }

    @Override
    public String toString() {
        // The token itself is left out, so logs never show it.
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + " permissions:" + permissions + "}";
    }
}
