package chat.websocket

import android.util.Log
import java.net.URI
import org.java_websocket.handshake.ServerHandshake
import socket.SocketClient

class ChatSocket (uri: URI, private val chatClient: ChatWebSocketClient): SocketClient(uri) {

    /**
     * This method invoked when the connection established from the Socket
     */
    public override fun onOpen(handshake: ServerHandshake) {
        Log.i("Chat Support SDK : ChatWebSocketClient", "Socket is Connected: $handshake")
        // connect() will not open another socket while this flag is true.
        chatClient.connected = true
    }

    /**
     * This method invoked when the new message come from the Socket.
     */
    public override fun onMessage(s: String) {
        Log.i("Chat Support SDK : ChatWebSocketClient", "On Message : $s")
        chatClient.handleSocketMessage(s)
    }

    /**
     * This method invoked when the socket closed.
     */
    public override fun onClose() {
        Log.i("Chat Support SDK : ChatWebSocketClient", "On Close")
        chatClient.connected = false
    }

    /**
     * This method invoked when an error occurs on the socket.
     */
    public override fun onError(e: Exception) {
        Log.i("Chat Support SDK : ChatWebSocketClient", "On Error $e")
        // An error is handled like a close, so a later connect() opens a fresh socket.
        chatClient.connected = false
    }
}
