package chat.callback

/**
 * Common parent of the chat socket's callbacks; a socket client holds one (SocketClient.setCallback).
 */
interface BaseCallback
