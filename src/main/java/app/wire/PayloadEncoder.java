/*
 * Serializes WireMessage objects through one reusable stream and buffer pair. encode resets the
 * buffer, writes the fields in order and returns a copy of the bytes.
 */
package app.wire;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a {@link WireMessage} as two NUL-terminated strings, two big-endian
 * 32-bit values and the body bytes. The buffers are reused between calls.
 */
public final class PayloadEncoder {
    /**
     * The stream writes into the buffer below, so calls to encode on one instance must not
     * overlap.
     */
    private final DataOutputStream stream;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);

    {
        stream = new DataOutputStream(buffer);
    }

    /**
     * Writes the low 32 bits, most significant byte first. For example, 0x0102030405 is written as
     * 02 03 04 05, and the higher byte is dropped.
     */
    private static void writeUInt32(DataOutputStream stream, long value) throws IOException {
        stream.writeByte((int) (value >>> 24) & 0xFF);
        stream.writeByte((int) (value >>> 16) & 0xFF);
        stream.writeByte((int) (value >>>  8) & 0xFF);
        stream.writeByte((int) (value)        & 0xFF);
    }

    public final byte[] encode(WireMessage payload) {
        DataOutputStream stream = this.stream;
        ByteArrayOutputStream buffer = this.buffer;
        buffer.reset();
        try {
            // writeBytes keeps only the low byte of each char, so characters above 0xFF are not
            // kept intact. Each string is followed by a 0 terminator.
            stream.writeBytes(payload.sender);
            stream.writeByte(0);
            // A null number is written as an empty string, which leaves only its terminator.
            String j = payload.number;
            if (j == null) {
                j = "";
            }
            stream.writeBytes(j);
            stream.writeByte(0);
            writeUInt32(stream, payload.serialNumber);
            writeUInt32(stream, payload.retry);
            stream.write(payload.body);
            stream.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // toByteArray returns a copy, so the result stays valid after the next encode resets the
        // buffer.
        return buffer.toByteArray();
    }
}
