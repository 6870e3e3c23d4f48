/*
 * Declares clean, which BasicCertificateChainCleaner implements to rebuild a peer's trusted chain.
 */
package ssl.trust;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class CertificateChainCleaner {
    public abstract List clean(String hostname, List chain) throws SSLPeerUnverifiedException;
}
