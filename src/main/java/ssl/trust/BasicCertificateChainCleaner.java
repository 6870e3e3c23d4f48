/*
 * Rebuilds a peer's certificate chain as a list that starts at the leaf and climbs through issuers
 * until it reaches a certificate known to the TrustRootIndex. Supplied certificates that are not
 * on that path are left out of the result. Each pass first asks rootIndex for a trusted issuer;
 * failing that, it searches the remaining queue for a certificate whose subject matches the issuer
 * and whose key verifies the signature. The walk ends on a self-signed trusted root, or when a
 * trusted certificate was added earlier and no further issuer turns up; otherwise it throws
 * SSLPeerUnverifiedException.
 */
package ssl.trust;

import util.ListUtil;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class BasicCertificateChainCleaner extends CertificateChainCleaner {
    private final TrustRootIndex rootIndex;

    public BasicCertificateChainCleaner(TrustRootIndex trustRootIndex) {
        this.rootIndex = trustRootIndex;
    }

    @Override
    public final List clean(String hostname, List chain) throws SSLPeerUnverifiedException {
        // Candidates not yet placed; the first entry is taken as the leaf, so an empty chain makes
        // removeFirst throw NoSuchElementException.
        ArrayDeque queue = new ArrayDeque(chain);
        ArrayList result = new ArrayList();
        result.add((Certificate) queue.removeFirst());
        boolean foundTrustedCertificate = false;
        nextCertificate:
        for (int i = 0; i < 9; i++) {
            X509Certificate toVerify = (X509Certificate) ListUtil.getFromEnd(result, 1);
            X509Certificate trustedCert = this.rootIndex.findTrustedIssuer(toVerify);
            if (trustedCert == null) {
                Iterator it = queue.iterator();
                while (it.hasNext()) {
                    X509Certificate signingCert = (X509Certificate) it.next();
                    // A name match is not enough: a candidate whose key fails verification is
                    // skipped and stays in the queue.
                    if (toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
                        try {
                            toVerify.verify(signingCert.getPublicKey());
                        } catch (GeneralSecurityException unused) {
                            continue;
                        }
                        it.remove();
                        result.add(signingCert);
                        continue nextCertificate;
                    }
                }
                // With no issuer left in the queue, this succeeds only if an earlier pass already
                // reached a trusted certificate that was not self-signed.
                if (!foundTrustedCertificate) {
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                }
                return result;
            }
            // Skips appending only when the trusted issuer is the leaf itself, so a trusted leaf
            // is not listed twice.
            if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                result.add(trustedCert);
            }
            // A self-signed root whose own key verifies it ends the walk; if that self-check
            // fails, the loop simply runs another pass.
            if (trustedCert.getIssuerDN().equals(trustedCert.getSubjectDN())) {
                try {
                    trustedCert.verify(trustedCert.getPublicKey());
                    return result;
                } catch (GeneralSecurityException unused) {
                }
            }
            foundTrustedCertificate = true;
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: ".concat(result.toString()));
    }

    /**
     * Two cleaners are equal exactly when their root indexes are equal, and hashCode follows the
     * same index.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return (obj instanceof BasicCertificateChainCleaner) && ((BasicCertificateChainCleaner) obj).rootIndex.equals(this.rootIndex);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.rootIndex.hashCode();
    }
}
