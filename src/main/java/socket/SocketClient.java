package socket;

import net.jalvovia.NamedValue;
import net.jalvovia.TypedResource;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Iterator;

/**
 * WebSocket client of the app's sockets (SocketManager and the support chat's ChatSocket). It
 * hands the server's opening handshake over as a {@link NamedValue} (its headers, with the HTTP
 * status message as the value) and reports a close without its code and reason.
 */
public abstract class SocketClient extends WebSocketClient {
    private Object callback;

    public SocketClient(URI uri) {
        super(uri);
    }

    public abstract void onOpen(NamedValue handshake);

    public abstract void onClose();

    @Override
    public final void onOpen(ServerHandshake handshakedata) {
        TypedResource handshake = new TypedResource();
        Iterator<String> names = handshakedata.iterateHttpFields();
        while (names.hasNext()) {
            String name = names.next();
            handshake.addHeader(name, handshakedata.getFieldValue(name));
        }
        handshake.setValue(handshakedata.getHttpStatusMessage());
        onOpen(handshake);
    }

    @Override
    public final void onClose(int code, String reason, boolean remote) {
        onClose();
    }

    /** Keeps the owner's callback object with the connection. */
    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public Object getCallback() {
        return callback;
    }
}
