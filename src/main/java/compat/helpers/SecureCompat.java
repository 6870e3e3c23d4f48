/*
 * Static forwarders for three unrelated platform calls: setting the persons on a shortcut builder,
 * setting system gesture insets, and turning on TLS session tickets for an SSLSocket.
 */
package compat.helpers;

import android.app.Person;
import android.content.pm.ShortcutInfo;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.view.WindowInsets;

import javax.net.ssl.SSLSocket;

public final class SecureCompat {

    public static void setShortcutPersons(ShortcutInfo.Builder b, Person[] people){ b.setPersons(people); }
    public static void setSystemGestureInsets(WindowInsets.Builder b, Insets i){ b.setSystemGestureInsets(i); }
    public static void enableSessionTickets(SSLSocket s){ SSLSockets.setUseSessionTickets(s, true); }
}
