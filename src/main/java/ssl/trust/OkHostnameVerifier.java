/*
 * Checks whether a server's leaf certificate names the host that was contacted, using only its
 * subject alternative names. IP-address hosts are compared with the certificate's IP entries, and
 * other hosts with its DNS entries, where a leading "*." may stand for one label. verify passes
 * the session's first peer certificate to matchHostname and turns an SSLException into false.
 * allSubjectAltNames lists both entry kinds, with IP entries first.
 */
package ssl.trust;

import net.HostUtil;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class OkHostnameVerifier implements HostnameVerifier {
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    public static ArrayList allSubjectAltNames(X509Certificate certificate) {
        // General name type 7 holds IP addresses and type 2 DNS names, as
        // getSubjectAlternativeNames reports them.
        List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);
        ArrayList result = new ArrayList(dnsNames.size() + ipAddresses.size());
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    /**
     * Returns an empty list when the certificate has no alternative names or they cannot be
     * parsed. Entries that are shorter than two elements, of another type or null-valued are
     * skipped.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        ArrayList result = new ArrayList();
        try {
            Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> next : subjectAlternativeNames) {
                if (next != null && next.size() >= 2) {
                    Integer altNameType = (Integer) next.get(0);
                    if (altNameType != null && altNameType.intValue() == type) {
                        String altName = (String) next.get(1);
                        if (altName != null) {
                            result.add(altName);
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException unused) {
            return Collections.emptyList();
        }
    }

    public static boolean matchHostname(String host, X509Certificate certificate) {
        boolean matched;
        // IP hosts need an exact, case-insensitive match with an IP entry; DNS entries are never
        // consulted for them.
        if (HostUtil.isIpAddress(host)) {
            List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
            int size = ipAddresses.size();
            for (int i = 0; i < size; i++) {
                if (host.equalsIgnoreCase(ipAddresses.get(i))) {
                    return true;
                }
            }
            return false;
        }
        String hostname = host.toLowerCase(Locale.US);
        Iterator<String> it = getSubjectAltNamesOfType(certificate, 2).iterator();
        while (true) {
            if (!it.hasNext()) {
                matched = false;
                break;
            }
            String altName = it.next();
            // Rejects empty names, a leading dot, or a trailing double dot on either side; a
            // rejected entry just moves on to the next one.
            if (hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith("..") || altName == null || altName.length() == 0 || altName.startsWith(".") || altName.endsWith("..")) {
                matched = false;
            } else {
                // Making both names absolute lets "example.com" and "example.com." compare equal.
                if (!hostname.endsWith(".")) {
                    hostname = hostname + '.';
                }
                if (!altName.endsWith(".")) {
                    altName = altName + '.';
                }
                String pattern = altName.toLowerCase(Locale.US);
                if (!pattern.contains("*")) {
                    matched = hostname.equals(pattern);
                } else if (!pattern.startsWith("*.") || pattern.indexOf(42, 1) != -1 || hostname.length() < pattern.length() || "*.".equals(pattern)) {
                    matched = false;
                } else {
                    String suffix = pattern.substring(1);
                    if (!hostname.endsWith(suffix)) {
                        matched = false;
                    } else {
                        // The wildcard may only stand for a single label
                        int length = hostname.length() - suffix.length();
                        // Example: "a.example.com." minus the suffix ".example.com." leaves a
                        // length of 1 with no dot, so it matches. "b.a.example.com." leaves "b.a",
                        // which holds a dot, so it does not.
                        if (length > 0 && hostname.lastIndexOf(46, length - 1) != -1) {
                            matched = false;
                        } else {
                            matched = true;
                        }
                    }
                }
            }
            if (matched) {
                break;
            }
        }
        if (matched) {
            return true;
        }
        return false;
    }

    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String host, SSLSession session) {
        try {
            // Only the leaf, which comes first among the peer certificates, is checked; the cast
            // expects an X509Certificate.
            return matchHostname(host, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException unused) {
            return false;
        }
    }
}
