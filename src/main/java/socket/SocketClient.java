package socket;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.net.SocketFactory;

import chat.callback.BaseCallback;
import net.jalvovia.NamedValue;
import net.jalvovia.TypedResource;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A WebSocket client to one address. Subclasses hear the socket's open, messages, close and
 * errors; connect() opens it in the background, send() writes a text frame. Built on the
 * Java-WebSocket client.
 */
public abstract class SocketClient {
    private final URI uri;
    private final WebSocketClient client;
    private BaseCallback callback;

    public SocketClient(URI uri) {
        this.uri = uri;
        this.client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                SocketClient.this.onOpen(toHandshake(handshake));
            }

            @Override
            public void onMessage(String message) {
                SocketClient.this.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Binary frames carry no text payload here; they are ignored.
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                SocketClient.this.onClose();
            }

            @Override
            public void onError(Exception ex) {
                SocketClient.this.onError(ex);
            }
        };
    }

    /** The server's handshake answer: its status message as the value, its headers. */
    private static NamedValue toHandshake(ServerHandshake handshake) {
        TypedResource resource = new TypedResource();
        resource.setValue(handshake.getHttpStatusMessage());
        for (Iterator<String> it = handshake.iterateHttpFields(); it.hasNext(); ) {
            String name = it.next();
            resource.addHeader(name, handshake.getFieldValue(name));
        }
        return resource;
    }

    public abstract void onOpen(NamedValue handshake);

    public abstract void onMessage(String message);

    public abstract void onClose();

    public abstract void onError(Exception e);

    public URI getURI() {
        return uri;
    }

    public void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    public BaseCallback getCallback() {
        return callback;
    }

    /** Sockets for this client come from the factory (for example one limited to TLS protocols). */
    public void setSocketFactory(SocketFactory factory) {
        client.setSocketFactory(factory);
    }

    /** Opens the connection on a background thread; onOpen or onError follows. */
    public void connect() {
        client.connect();
    }

    public void close() {
        client.close();
    }

    /** Throws WebsocketNotConnectedException when the socket is not open. */
    public void send(String text) {
        client.send(text);
    }

    public void sendPing() {
        client.sendPing();
    }

    public boolean isOpen() {
        return client.isOpen();
    }
}
