/*
 * Decodes a payload buffer into one WireMessage, reading the sender, number, two counters and body
 * in the same order PayloadEncoder writes them.
 */
package app.wire;

import app.decoding.DecoderInput;
import app.decoding.EntryGroup;
import app.decoding.SimpleDecoder;
import app.io.ByteReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Reads two NUL-terminated strings, two counters and the remaining body bytes
 * into a single {@link WireMessage} entry.
 */
public final class PayloadDecoder extends SimpleDecoder {

    @Override
    protected final EntryGroup decode(DecoderInput input, ByteBuffer payload) {
        byte[] data = payload.array();
        int limit = payload.limit();
        ByteReader reader = new ByteReader(data, limit);

        // If the reader returns null, the getClass call throws NullPointerException, so no message
        // is built with a null sender or number.
        String sender = reader.readString();
        if (sender == null) {
            sender.getClass();
        }
        String number = reader.readString();
        if (number == null) {
            number.getClass();
        }
        long serialNumber = reader.readUnsignedInt();
        long retry = reader.readUnsignedInt();
        // Everything from the reader's position up to its limit is copied out as the body. When
        // nothing remains, the body is an empty array.
        byte[] body = Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit());

        EntryGroup.Entry[] messages = {
                new WireMessage(sender, number, serialNumber, retry, body)
        };
        return new EntryGroup(messages);
    }
}
