/*
 * Looks up a trusted certificate that issued and signed the given one, else null.
 */
package ssl.trust;

import java.security.cert.X509Certificate;

public interface TrustRootIndex {
    X509Certificate findTrustedIssuer(X509Certificate cert);
}
