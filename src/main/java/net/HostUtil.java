package net;

import java.util.regex.Pattern;

/**
 * Host-name checks for certificate matching.
 */
public final class HostUtil {
    /** An IPv4 literal (digits and dots) or an IPv6 literal (hex digits and colons, maybe dots). */
    private static final Pattern IP_ADDRESS = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private HostUtil() {
    }

    public static boolean isIpAddress(String host) {
        return IP_ADDRESS.matcher(host).matches();
    }
}
