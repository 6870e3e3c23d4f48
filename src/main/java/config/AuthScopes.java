package config;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The OAuth scopes the app asks FullAuth for at sign-in, refresh and revoke.
 */
public final class AuthScopes {
    private AuthScopes() {
    }

    public static final HashSet<String> SCOPES = new HashSet<>(Arrays.asList("openid", "email", "profile"));
}
