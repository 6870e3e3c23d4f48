/*
 * Wraps the platform's default TLS socket factory and restricts every socket it creates to TLSv1.1
 * and TLSv1.2. connect installs it on the websocket client. Each createSocket overload delegates
 * to the wrapped factory and then passes the result through enableTls, including the unconnected
 * socket from the no-argument overload.
 */
package app.settings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {

        // Default trust managers validate the server certificate
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing null for key managers, trust managers and the random source makes the context
        // use the platform defaults for each.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an existing socket; autoClose decides whether closing the TLS socket also
     * closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket ss = delegate.createSocket(s, host, port, autoClose);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket ss = delegate.createSocket(host, port);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket ss = delegate.createSocket(host, port, localHost, localPort);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ss = delegate.createSocket(host, port);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket ss = delegate.createSocket(address, port, localAddress, localPort);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket ss = delegate.createSocket();
        enableTls(ss);
        return ss;
    }

    /**
     * setEnabledProtocols replaces the delegate's enabled list outright, so only these two
     * versions can be negotiated. Non-SSL sockets and null are returned unchanged.
     */
    private static void enableTls(Socket socket) {
        if(socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
    }
}
