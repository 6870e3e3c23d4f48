package ssl.trust;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Trusted certificates grouped by subject name; several may share one subject, and lookups try
 * them in insertion order.
 */
public final class BasicTrustRootIndex implements TrustRootIndex {
    private final LinkedHashMap certsBySubject = new LinkedHashMap();

    public BasicTrustRootIndex(X509Certificate... x509CertificateArr) {
        int length = x509CertificateArr.length;
        for (int i = 0; i < length; i++) {
            X509Certificate x509Certificate = x509CertificateArr[i];
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            Set set = (Set) this.certsBySubject.get(subjectX500Principal);
            if (set == null) {
                set = new LinkedHashSet(1);
                this.certsBySubject.put(subjectX500Principal, set);
            }
            // A certificate passed twice is stored once.
            set.add(x509Certificate);
        }
    }

    @Override
    public final X509Certificate findTrustedIssuer(X509Certificate x509Certificate) {
        Set<X509Certificate> set = (Set) this.certsBySubject.get(x509Certificate.getIssuerX500Principal());
        if (set == null) {
            return null;
        }
        for (X509Certificate x509Certificate2 : set) {
            PublicKey publicKey = x509Certificate2.getPublicKey();
            try {
                x509Certificate.verify(publicKey);
                return x509Certificate2;
            } catch (Exception unused) {
            }
        }
        return null;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof BasicTrustRootIndex) && ((BasicTrustRootIndex) obj).certsBySubject.equals(this.certsBySubject));
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.certsBySubject.hashCode();
    }
}
