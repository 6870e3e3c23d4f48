/*
 * Turns a client id, an optional key id and an RSA private key into a signed JWT assertion.
 * jwtString builds a header map and a claims map, serializes each with Jackson and
 * base64url-encodes them. It then signs the joined text with SHA256withRSA and appends the encoded
 * signature, stamping fresh iat and exp times on every call.
 */
package com.synorix.api.service;

import com.synorix.api.model.JacksonObjectMapper;
import com.synorix.api.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

/**
 * A service account's signing identity. jwtString makes the RS256-signed assertion that the
 * jwt-bearer grant (FullAuthOauthService.requestAccessTokenWithJWT) trades for a server token.
 */
@Getter
public class ServiceAccountCredentials {
    /** Lifetime of one assertion, in seconds. */
    public static final long JWT_LIFETIME_SECONDS = 3600L;

    @NonNull
    private final String clientId;
    private final String keyId;
    @NonNull
    private final PrivateKey privateKey;

    public ServiceAccountCredentials(@NonNull String clientId, String keyId, @NonNull PrivateKey privateKey) {
        this.clientId = clientId;
        this.keyId = keyId;
        this.privateKey = privateKey;
    }

    /**
     * header.claims.signature, each part base64url without padding. The claims are iss and sub
     * (the client id), the space-joined scope, iat and exp (seconds).
     */
    public String jwtString(Collection<String> scopes) {
        // Whole seconds, truncated: 5,999 ms gives iat 5 and exp 3605.
        long now = System.currentTimeMillis() / 1000L;
        // LinkedHashMap keeps insertion order, so the header JSON is written as alg, typ, then
        // kid.
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("alg", "RS256");
        header.put("typ", "JWT");
        // Without a key id the header has no kid field.
        if (keyId != null) {
            header.put("kid", keyId);
        }
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", clientId);
        claims.put("sub", clientId);
        claims.put("scope", Utils.join(scopes, " "));
        claims.put("iat", now);
        claims.put("exp", now + JWT_LIFETIME_SECONDS);
        try {
            JacksonObjectMapper mapper = new JacksonObjectMapper();
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            String signingInput = encoder.encodeToString(mapper.writeValueAsBytes(header)) + "."
                    + encoder.encodeToString(mapper.writeValueAsBytes(claims));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            // Base64url text is pure ASCII, so US_ASCII encodes the signing input byte for byte.
            signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + encoder.encodeToString(signature.sign());
        } catch (GeneralSecurityException | java.io.IOException e) {
            // Checked failures from the signer or from Jackson become one unchecked exception that
            // keeps the cause.
            throw new IllegalStateException("could not sign the service account JWT", e);
        }
    }
}
