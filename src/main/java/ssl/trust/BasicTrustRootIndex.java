/*
 * Indexes trusted CA certificates by subject name, so a certificate's issuer is found with one map
 * lookup. Certificates that share a subject go into one insertion-ordered set. findTrustedIssuer
 * returns the first of them whose public key verifies the given certificate's signature, or null
 * when none does or the issuer is unknown.
 */
package ssl.trust;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class BasicTrustRootIndex implements TrustRootIndex {
    private final LinkedHashMap certsBySubject = new LinkedHashMap();

    public BasicTrustRootIndex(X509Certificate... caCerts) {
        int length = caCerts.length;
        for (int i = 0; i < length; i++) {
            X509Certificate cert = caCerts[i];
            X500Principal subject = cert.getSubjectX500Principal();
            Set set = (Set) this.certsBySubject.get(subject);
            if (set == null) {
                set = new LinkedHashSet(1);
                this.certsBySubject.put(subject, set);
            }
            set.add(cert);
        }
    }

    @Override
    public final X509Certificate findTrustedIssuer(X509Certificate cert) {
        Set<X509Certificate> set = (Set) this.certsBySubject.get(cert.getIssuerX500Principal());
        if (set == null) {
            return null;
        }
        for (X509Certificate trustedCert : set) {
            PublicKey publicKey = trustedCert.getPublicKey();
            // Any exception from verify, including an unsupported key type, just moves on to the
            // next candidate.
            try {
                cert.verify(publicKey);
                return trustedCert;
            } catch (Exception unused) {
            }
        }
        return null;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // Equality and hashCode compare the whole subject map, so both depend on the same
        // certificates grouped under the same subjects.
        return obj == this || ((obj instanceof BasicTrustRootIndex) && ((BasicTrustRootIndex) obj).certsBySubject.equals(this.certsBySubject));
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.certsBySubject.hashCode();
    }
}
