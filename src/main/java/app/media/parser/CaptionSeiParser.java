/*
 * Walks a buffer of SEI messages and copies caption byte triples from matching user-data payloads
 * to every given track. consumeSeiMessages reads each message's type and size, checks the payload
 * header, and calls passCaptionBytes only when the header matches. After each message it jumps to
 * the end that the size gives, however much of the payload was read.
 */
package app.media.parser;

import app.media.util.ParsableByteArray;

import android.util.Log;

public final class CaptionSeiParser {
    public static void consumeSeiMessages(long timeUs, ParsableByteArray seiBuffer, TrackOutput[] captionTracks) {
        while (true) {
            if (seiBuffer.bytesLeft() <= 1) {
                return;
            }
            int payloadType = 0;
            int b;
            // Type and size are read the same way: each 255 byte adds 255 and continues, and the
            // first other byte ends the field, so bytes 255, 10 give 265. Running out of data
            // marks the field -1.
            do {
                if (seiBuffer.bytesLeft() == 0) {
                    payloadType = -1;
                    break;
                }
                b = seiBuffer.readUnsignedByte();
                payloadType += b;
            } while (b == 255);

            int payloadSize = 0;
            do {
                if (seiBuffer.bytesLeft() == 0) {
                    payloadSize = -1;
                    break;
                }
                b = seiBuffer.readUnsignedByte();
                payloadSize += b;
            } while (b == 255);

            int currentPosition = seiBuffer.getPosition();
            int nextPayloadPosition = currentPosition + payloadSize;
            if (payloadSize != -1 && payloadSize <= seiBuffer.bytesLeft()) {
                if (payloadType == 4 && payloadSize >= 8) {
                    int countryCode = seiBuffer.readUnsignedByte();
                    int userIdentifier = seiBuffer.readUnsignedShort();
                    int terminationByte = userIdentifier == 49 ? seiBuffer.readInt() : 0;
                    b = seiBuffer.readUnsignedByte();
                    if (userIdentifier == 47) {
                        seiBuffer.skipBytes(1);
                    }

                    boolean isCaptionData = countryCode == 181 && (userIdentifier == 49 || userIdentifier == 47) && b == 3;
                    if (userIdentifier == 49) {
                        isCaptionData &= terminationByte == 1195456820;
                    }

                    if (isCaptionData) {
                        passCaptionBytes(timeUs, seiBuffer, captionTracks);
                    }
                }
            } else {
                // A truncated field or a size larger than the bytes left moves the position to the
                // limit, so the loop finds no bytes left and returns.
                Log.w("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPayloadPosition = seiBuffer.limit();
            }

            // Jumping to the computed end keeps message boundaries right even when the header
            // check read only part of the payload.
            seiBuffer.setPosition(nextPayloadPosition);
        }
    }

    public static void passCaptionBytes(long timeUs, ParsableByteArray seiBuffer, TrackOutput[] captionTracks) {
        int b = seiBuffer.readUnsignedByte();
        if ((b & 64) != 0) {
            seiBuffer.skipBytes(1);
            // The low five bits count three-byte entries; for example, a flags byte of 0x45 has
            // bit 0x40 set and gives 5 entries, 15 bytes.
            int ccCount = b & 31;
            int totalLength = ccCount * 3;
            int position = seiBuffer.getPosition();

            for(TrackOutput track : captionTracks) {
                // Rewinding before each track gives every track the same bytes; a flags byte
                // without bit 0x40 writes nothing at all.
                seiBuffer.setPosition(position);
                track.sampleData(totalLength, seiBuffer);
                track.sampleMetadata(timeUs, 1, totalLength, 0, null);
            }
        }
    }
}
