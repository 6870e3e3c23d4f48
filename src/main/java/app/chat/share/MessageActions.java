package app.chat.share;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;

/**
 * The actions offered on a chat message and the callback that carries them out. Callers pick an
 * action by position (values()[n]), so the order of MessageAction is fixed.
 */
public final class MessageActions {
    private MessageActions() {
    }

    public enum MessageAction {
        /** Load the message into the input box for editing. */
        EDIT,
        /** Ask, then delete the message. */
        DELETE,
        /** Copy the text to the clipboard (done by the chat screen itself). */
        COPY,
        /** Quote the message in the reply bar. */
        REPLY,
        /** Send the edited text of the message. */
        UPDATE,
        /** Set or show a reminder on the message. */
        REMIND
    }

    public interface MessageActionCallback {
        void onMessageAction(MessageAction action, ChatMessageJDO message);
    }
}
