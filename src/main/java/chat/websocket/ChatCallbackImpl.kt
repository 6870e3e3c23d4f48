package chat.websocket

import chat.callback.ChatCallback

/**
 * The callback the support-chat socket is given. ChatSocket itself handles the socket's events,
 * so this one adds nothing.
 */
class ChatCallbackImpl : ChatCallback
