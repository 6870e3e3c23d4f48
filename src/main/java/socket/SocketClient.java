package socket;

import org.java_websocket.client.WebSocketClient;

import java.net.URI;

/**
 * WebSocket client of the app's sockets (SocketManager and the support chat's ChatSocket). It
 * reports a close without its code and reason.
 */
public abstract class SocketClient extends WebSocketClient {
    private Object callback;

    public SocketClient(URI uri) {
        super(uri);
    }

    public abstract void onClose();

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
