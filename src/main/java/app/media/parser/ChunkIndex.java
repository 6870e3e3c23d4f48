/*
 * Seek map over a table of chunks given as parallel arrays of sizes, byte offsets, durations and
 * start times, all indexed by chunk.
 */
package app.media.parser;

import app.media.util.Util;

import java.util.Arrays;

public final class ChunkIndex implements SeekMap {
    public final int length;
    public final int[] sizes;
    public final long[] offsets;
    public final long[] durationsUs;
    public final long[] timesUs;
    private final long durationUs;
    public ChunkIndex(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timesUs = timesUs;
        int length = sizes.length;
        this.length = length;
        // The duration is the last chunk's start time plus its duration, e.g. start 4000000 and
        // duration 1500000 give 5500000; an empty table gives 0.
        if (this.length > 0) {
            this.durationUs = durationsUs[length - 1] + timesUs[length - 1];
        } else {
            this.durationUs = 0L;
        }
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
        long[] timesUs = this.timesUs;
        int chunkIndex = Util.binarySearchFloor(timesUs, timeUs, true);
        long key = timesUs[chunkIndex];
        SeekPoint seekPoint = new SeekPoint(key, this.offsets[chunkIndex]);
        // If the found chunk starts before the requested time and a next chunk exists, both
        // neighbours are returned; e.g. with times 0, 2000000 and 4000000, a request for 3000000
        // that lands on chunk 1 gives points at 2000000 and 4000000. An exact hit or the last
        // chunk gives one point twice.
        return key < timeUs && chunkIndex != this.length - 1 ? new SeekMap.SeekPoints(seekPoint, new SeekPoint(timesUs[chunkIndex + 1], this.offsets[chunkIndex + 1])) : new SeekMap.SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public final String toString() {
        return "ChunkIndex(length=" + this.length + ", sizes=" + Arrays.toString(this.sizes) + ", offsets=" + Arrays.toString(this.offsets) + ", timeUs=" + Arrays.toString(this.timesUs) + ", durationsUs=" + Arrays.toString(this.durationsUs) + ")";
    }
}
