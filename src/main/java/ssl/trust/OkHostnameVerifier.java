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

    /**
     * Tags 7 and 2 are the SubjectAltName iPAddress and dNSName types; IP entries come first.
     */
    public static ArrayList allSubjectAltNames(X509Certificate x509Certificate) {
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, 7);
        List<String> subjectAltNamesOfType2 = getSubjectAltNamesOfType(x509Certificate, 2);
        ArrayList arrayList = new ArrayList(subjectAltNamesOfType2.size() + subjectAltNamesOfType.size());
        arrayList.addAll(subjectAltNamesOfType);
        arrayList.addAll(subjectAltNamesOfType2);
        return arrayList;
    }

    /**
     * A certificate with no SAN extension, or one that fails to parse, yields an empty list, so
     * nothing can match.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate x509Certificate, int i) {
        ArrayList arrayList = new ArrayList();
        try {
            Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> next : subjectAlternativeNames) {
                if (next != null && next.size() >= 2) {
                    Integer num = (Integer) next.get(0);
                    if (num != null && num.intValue() == i) {
                        String str = (String) next.get(1);
                        if (str != null) {
                            arrayList.add(str);
                        }
                    }
                }
            }
            return arrayList;
        } catch (CertificateParsingException unused) {
            return Collections.emptyList();
        }
    }

    public static boolean matchHostname(String str, X509Certificate x509Certificate) {
        boolean matched;
        // IP hosts are compared only with iPAddress entries, never with DNS names or wildcards.
        if (HostUtil.isIpAddress(str)) {
            List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, 7);
            int size = subjectAltNamesOfType.size();
            for (int i = 0; i < size; i++) {
                if (str.equalsIgnoreCase(subjectAltNamesOfType.get(i))) {
                    return true;
                }
            }
            return false;
        }
        // Locale.US keeps case folding independent of the device locale.
        String lowerCase = str.toLowerCase(Locale.US);
        Iterator<String> it = getSubjectAltNamesOfType(x509Certificate, 2).iterator();
        while (true) {
            if (!it.hasNext()) {
                matched = false;
                break;
            }
            String next = it.next();
            // An empty name, a leading dot or a trailing ".." on either side rejects this entry;
            // the loop moves on.
            if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..") || next == null || next.length() == 0 || next.startsWith(".") || next.endsWith("..")) {
                matched = false;
            } else {
                // A trailing dot on both sides makes "example.com" and "example.com." compare
                // equal.
                if (!lowerCase.endsWith(".")) {
                    lowerCase = lowerCase + '.';
                }
                if (!next.endsWith(".")) {
                    next = next + '.';
                }
                String lowerCase2 = next.toLowerCase(Locale.US);
                if (!lowerCase2.contains("*")) {
                    matched = lowerCase.equals(lowerCase2);
                } else if (!lowerCase2.startsWith("*.") || lowerCase2.indexOf(42, 1) != -1 || lowerCase.length() < lowerCase2.length() || "*.".equals(lowerCase2)) {
                    matched = false;
                } else {
                    // "*.example.com." becomes ".example.com.", which the host must end with.
                    String substring = lowerCase2.substring(1);
                    if (!lowerCase.endsWith(substring)) {
                        matched = false;
                    } else {
                        // The wildcard may only stand for a single label
                        int length = lowerCase.length() - substring.length();
                        if (length > 0 && lowerCase.lastIndexOf(46, length - 1) != -1) {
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
    public final boolean verify(String str, SSLSession sSLSession) {
        try {
            // Only the leaf is checked; an unverified session throws SSLPeerUnverifiedException,
            // an SSLException, and yields false.
            return matchHostname(str, (X509Certificate) sSLSession.getPeerCertificates()[0]);
        } catch (SSLException unused) {
            return false;
        }
    }
}
