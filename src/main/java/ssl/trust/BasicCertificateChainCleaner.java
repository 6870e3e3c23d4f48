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

/**
 * Rebuilds the peer chain from the leaf up to a trusted root, keeping only certificates that
 * actually signed the one below them.
 */
public final class BasicCertificateChainCleaner extends CertificateChainCleaner {
    private final TrustRootIndex rootIndex;

    public BasicCertificateChainCleaner(TrustRootIndex trustRootIndex) {
        this.rootIndex = trustRootIndex;
    }

    @Override
    public final List clean(String str, List list) throws SSLPeerUnverifiedException {
        // Candidates not yet placed; the first entry is taken as the leaf, so an empty list makes
        // removeFirst throw NoSuchElementException.
        ArrayDeque arrayDeque = new ArrayDeque(list);
        ArrayList arrayList = new ArrayList();
        arrayList.add((Certificate) arrayDeque.removeFirst());
        boolean foundTrustedCertificate = false;
        nextCertificate:
        for (int i = 0; i < 9; i++) {
            X509Certificate x509Certificate = (X509Certificate) ListUtil.getFromEnd(arrayList, 1);
            X509Certificate findTrustedIssuer = this.rootIndex.findTrustedIssuer(x509Certificate);
            if (findTrustedIssuer == null) {
                Iterator it = arrayDeque.iterator();
                while (it.hasNext()) {
                    X509Certificate x509Certificate2 = (X509Certificate) it.next();
                    // A matching issuer name is not enough: the candidate's key must verify the
                    // signature, otherwise the next candidate is tried.
                    if (x509Certificate.getIssuerDN().equals(x509Certificate2.getSubjectDN())) {
                        try {
                            x509Certificate.verify(x509Certificate2.getPublicKey());
                        } catch (GeneralSecurityException unused) {
                            continue;
                        }
                        it.remove();
                        arrayList.add(x509Certificate2);
                        continue nextCertificate;
                    }
                }
                // Running out of candidates is accepted only once some certificate has been
                // matched in the trust index.
                if (!foundTrustedCertificate) {
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + x509Certificate);
                }
                return arrayList;
            }
            // A leaf that is itself the trusted root is not added a second time.
            if (arrayList.size() > 1 || !x509Certificate.equals(findTrustedIssuer)) {
                arrayList.add(findTrustedIssuer);
            }
            // Only a self-signed trusted certificate ends the walk; otherwise the loop continues
            // upward from it.
            if (findTrustedIssuer.getIssuerDN().equals(findTrustedIssuer.getSubjectDN())) {
                try {
                    findTrustedIssuer.verify(findTrustedIssuer.getPublicKey());
                    return arrayList;
                } catch (GeneralSecurityException unused2) {
                }
            }
            foundTrustedCertificate = true;
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: ".concat(arrayList.toString()));
    }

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
