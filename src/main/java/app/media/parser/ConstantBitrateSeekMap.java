/*
 * Maps times to byte positions for a stream at a fixed bitrate, measuring positions from
 * lastFrameKey and snapping them to whole frames. An unknown length, passed as key -1, makes the
 * map unseekable and reduces seeking to its start offset.
 */
package app.media.parser;

import app.media.util.Util;

public class ConstantBitrateSeekMap implements SeekMap {
    private final long firstFrameKey;
    private final long lastFrameKey;
    private final long durationUs;
    private final int frameSize;
    private final int bitrate;
    private final long dataLength;

    public ConstantBitrateSeekMap(int bitrate, int frameSize, long key, long frameKey) {
        this.firstFrameKey = key;
        this.lastFrameKey = frameKey;
        this.bitrate = bitrate;
        // A frame size of -1 becomes 1, so the rounding in getSeekPoints divides by 1 and snaps to
        // single bytes.
        this.frameSize = frameSize == -1 ? 1 : frameSize;

        if (key == -1L) {
            this.dataLength = -1L;
            this.durationUs = -9223372036854775807L;
        } else {
            this.dataLength = key - frameKey;
            // Converts bytes to microseconds: e.g. 16000 bytes at bitrate 128000 give 16000 *
            // 8000000 / 128000 = 1000000.
            this.durationUs = (Math.max(dataLength, 0L) * 8000000L) / bitrate;
        }
    }

    @Override
    public boolean isSeekable() {
        return dataLength != -1L;
    }

    public long timeUsAt(long position){
        return positionToTime(position);
    }

    public final long positionToTime(long position) {
        long positionOffset = Math.max(0L, position - lastFrameKey);
        return positionOffset * 8000000L / bitrate;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        if (dataLength == -1L) {
            SeekPoint startPoint = new SeekPoint(0L, this.lastFrameKey);
            return new SeekPoints(startPoint, startPoint);
        }
        // Example: with bitrate 128000, frame size 418, lastFrameKey 0 and a request for 1000000
        // us, the estimate 16000 rounds down to 38 frames, 15884, which maps back to 992750 us;
        // that is earlier than requested, so when the next frame at 16302 (1018875 us) is below
        // firstFrameKey, both points are returned.
        long approxBytePosition = (bitrate * timeUs) / 8000000L;

        long div = approxBytePosition / frameSize;
        long longFrameSize = frameSize;
        approxBytePosition = div * longFrameSize;
        // Clamping keeps a whole frame inside the data, so a time past the end lands on the start
        // of the last frame.
        long clamped = Util.constrainValue(approxBytePosition, 0L, dataLength - longFrameSize);
        long seekPosition = lastFrameKey + clamped;

        long seekTimeUs = positionToTime(seekPosition);
        SeekPoint seekPoint = new SeekPoint(seekTimeUs, seekPosition);
        if (seekTimeUs >= timeUs) {
            return new SeekPoints(seekPoint, seekPoint);
        } else if (seekPosition + this.frameSize < this.firstFrameKey) {
            long secondSeekPosition = seekPosition + this.frameSize;
            long secondSeekTimeUs = this.positionToTime(secondSeekPosition);
            SeekPoint secondSeekPoint = new SeekPoint(secondSeekTimeUs, secondSeekPosition);
            return new SeekPoints(seekPoint, secondSeekPoint);
        } else {
            return new SeekPoints(seekPoint, seekPoint);
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
