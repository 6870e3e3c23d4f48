/*
 * Seeks to a target time by narrowing a pair of bounds kept in a SeekState, one step per call to a
 * SeekStepper. startSeek must run first to create that state; searchForPosition is then called
 * repeatedly. Each call either reads forward through the input or stores a byte position in the
 * PositionHolder and returns 1 so the caller can seek there and call again; it returns 0 once the
 * input already sits at the chosen position. When a search finishes, the state is cleared and the
 * stepper released, so isSeeking turns false.
 */
package app.media.parser;

import app.media.util.Assertions;
import app.media.util.Util;

import androidx.annotation.Nullable;

import java.io.IOException;

public abstract class BinarySearchSeeker {
    protected final SeekStepper stepper;
    /**
     * Narrowing stops once upperTimeUs minus lowerTimeUs is at most this value.
     */
    private final int minSearchRange;
    @Nullable
    protected SeekState searchState;
    protected final TimestampSeekMap seekMap;
    protected BinarySearchSeeker(
            TimestampConverter timestampConverter,
            SeekStepper stepper,
            long floorTimeUs,
            long ceilingTimeUs,
            long floorPosition,
            long ceilingPosition,
            long cachedApproximatePosition,
            int minimumSearchRange) {
        this.stepper = stepper;
        this.minSearchRange = minimumSearchRange;
        this.seekMap = new TimestampSeekMap(timestampConverter, floorTimeUs, ceilingTimeUs, floorPosition, ceilingPosition, cachedApproximatePosition);
    }

    /**
     * Returns 0 when the input already sits at position and nothing has to move; otherwise records
     * position in the holder and returns 1 so the caller seeks before calling again.
     */
    protected static int resultForPosition(ExtractorInput input, long position, PositionHolder seekPositionHolder) {
        if (position == input.getPosition()) {
            return 0;
        } else {
            seekPositionHolder.position = position;
            return 1;
        }
    }

    public final TimestampSeekMap getSeekMap() {
        return this.seekMap;
    }

    public final int searchForPosition(ExtractorInput input, PositionHolder position) throws IOException {
        // Targets up to 262144 bytes (256 KiB) ahead of the current position are reached by
        // skipping; anything further ahead, or behind, is handed back to the caller as a seek.
        long WINDOW_SIZE = 262144L;
        while (true) {
            SeekState startState = this.searchState;
            // Throws if startSeek has not been called or the previous search has already finished.
            Assertions.checkNotNull(startState);
            long start = SeekState.getLowerTimeUs(startState);
            long end = SeekState.getUpperTimeUs(startState);
            long seekPosition = SeekState.getEstimatedPosition(startState);
            // With bounds this close the search ends at lowerTimeUs; for example, with a minimum
            // range of 1000, bounds 5000 and 5800 finish at 5000.
            if (end - start <= minSearchRange) {
                this.searchState = null;
                this.stepper.release();
                return resultForPosition(input, start, position);
            }

            long inputPos = input.getPosition();
            long delta = seekPosition - inputPos;
            // skipFully only moves forward, so a negative delta becomes a seek request; this
            // return keeps the state, so the next call resumes the same search.
            if (delta < 0L || delta > WINDOW_SIZE) {
                return resultForPosition(input, seekPosition, position);
            }
            input.skipFully((int) delta);

            input.resetPeekPosition();
            SeekResult seekOperationParams = this.stepper.seekStep(input, SeekState.getSearchPosition(startState));
            // Type -3 ends at the current estimate, -2 and -1 move the lower or upper bound and
            // loop again with a fresh estimate, and 0 finishes at the result's targetTimeUs.
            switch (seekOperationParams.type) {
                case -3:
                    this.searchState = null;
                    this.stepper.release();
                    return resultForPosition(input, seekPosition, position);
                case -2:
                    SeekState.updateLower(startState, seekOperationParams.targetPosition, seekOperationParams.targetTimeUs);
                    break;
                case -1:
                    SeekState.updateUpper(startState, seekOperationParams.targetPosition, seekOperationParams.targetTimeUs);
                    break;
                case 0:
                    // When the target lies outside the window the skip is left out, and
                    // resultForPosition asks the caller to seek there instead.
                    long delta2 = (seekOperationParams.targetTimeUs - input.getPosition());
                    if(delta2 >= 0L && delta2 <= WINDOW_SIZE){
                        input.skipFully((int) delta2);
                    }
                    this.searchState = null;
                    this.stepper.release();
                    return resultForPosition(input, seekOperationParams.targetTimeUs, position);
                default:
                    throw new IllegalStateException("Invalid case");
            }
        }

    }

    public final boolean isSeeking() {
        return this.searchState != null;
    }

    /**
     * An existing state is kept when the target is unchanged, so repeated calls for the same time
     * continue the current search instead of restarting it.
     */
    public final void startSeek(long targetTimeUs) {
        if (this.searchState == null ||
                SeekState.getTargetTimeUs(this.searchState) != targetTimeUs) {
            // The new state searches for the converted target, starts with lower position 0, and
            // takes its upper position, time bounds and slack from the seek map's fields.
            this.searchState = new SeekState(
                    targetTimeUs, this.seekMap.toTimestamp(targetTimeUs),
                    0L,
                    this.seekMap.ceilingPosition,
                    this.seekMap.floorTimeUs,
                    this.seekMap.ceilingTimeUs,
                    this.seekMap.floorPosition);
        }
    }

    /**
     * Stores the current state of a seek operation.
     */
    protected static final class SeekState {
        private final long targetTimeUs;
        private final long searchPosition;
        /**
         * Subtracted from every estimate and fixed for the life of the state.
         */
        private final long slack;
        private long lowerPosition;
        private long upperPosition;
        private long lowerTimeUs;
        private long upperTimeUs;
        /**
         * Recomputed by the constructor and by updateLower and updateUpper, so it follows the
         * current bounds.
         */
        private long estimatedPosition;
        protected SeekState(
                long targetTimeUs,
                long searchPosition,
                long lowerPosition,
                long upperPosition,
                long lowerTimeUs,
                long upperTimeUs,
                long approxSelectPosition) {
            this.targetTimeUs = targetTimeUs;
            this.searchPosition = searchPosition;
            this.lowerPosition = lowerPosition;
            this.upperPosition = upperPosition;
            this.lowerTimeUs = lowerTimeUs;
            this.upperTimeUs = upperTimeUs;
            this.slack = approxSelectPosition;
            this.estimatedPosition = estimatePosition(searchPosition, lowerPosition, upperPosition, lowerTimeUs, upperTimeUs, approxSelectPosition);
        }

        static long getTargetTimeUs(SeekState state) {
            return state.targetTimeUs;
        }

        static long getLowerTimeUs(SeekState state) {
            return state.lowerTimeUs;
        }

        static long getUpperTimeUs(SeekState state) {
            return state.upperTimeUs;
        }

        static long getEstimatedPosition(SeekState state) {
            return state.estimatedPosition;
        }

        static long getSearchPosition(SeekState state) {
            return state.searchPosition;
        }

        static void updateUpper(SeekState state, long upperPosition, long upperTimeUs) {
            state.upperPosition = upperPosition;
            state.upperTimeUs = upperTimeUs;
            state.estimatedPosition = estimatePosition(state.searchPosition, state.lowerPosition, state.upperPosition, state.lowerTimeUs, state.upperTimeUs, state.slack);
        }

        static void updateLower(SeekState state, long lowerPosition, long lowerTimeUs) {
            state.lowerPosition = lowerPosition;
            state.lowerTimeUs = lowerTimeUs;
            state.estimatedPosition = estimatePosition(state.searchPosition, state.lowerPosition, state.upperPosition, state.lowerTimeUs, state.upperTimeUs, state.slack);
        }

        protected static long estimatePosition(long searchPosition, long lowerPosition, long upperPosition, long lowerTimeUs, long upperTimeUs, long slack) {
            // Interpolation needs a gap of more than 1 in both time and position; otherwise
            // lowerTimeUs is returned as is.
            if (lowerTimeUs + 1L < upperTimeUs && lowerPosition + 1L < upperPosition) {
                // Linear interpolation between the bounds, pulled back by the slack and by 1/20 of the estimate.
                long estimate = (long) ((searchPosition - lowerPosition) * ((float) (upperTimeUs - lowerTimeUs) / (upperPosition - lowerPosition)));
                // For example, searchPosition 500 with positions 0..1000, times 0..10000 and slack
                // 100 gives a ratio of 10 and an estimate of 5000, then 5000 + 0 - 100 - 250 =
                // 4650, inside the clamp range 0..9999.
                return Util.constrainValue(estimate + lowerTimeUs - slack - estimate / 20L, lowerTimeUs, upperTimeUs - 1L);
            } else {
                return lowerTimeUs;
            }
        }
    }

    public interface TimestampConverter {
        long toPosition(long timeUs);
    }

    public static final class IdentityConverter implements TimestampConverter {
        @Override
        public final long toPosition(long timeUs) {
            return timeUs;
        }
    }

    /**
     * Called once per narrowing step to inspect the input and report how to move the bounds;
     * release is called when a search finishes.
     */
    public interface SeekStepper {
        SeekResult seekStep(ExtractorInput input, long timeUs) throws IOException;

        void release();
    }
    public static final class SeekResult {
        /**
         * Shared result of type -3, which makes searchForPosition stop and settle on the current
         * estimate.
         */
        public static final SeekResult seekTo = new SeekResult(-3, -9223372036854775807L, -1L);
        private final int type;
        private final long targetPosition;
        private final long targetTimeUs;
        private SeekResult(int type, long targetPosition, long targetTimeUs) {
            this.type = type;
            this.targetPosition = targetPosition;
            this.targetTimeUs = targetTimeUs;
        }
        /**
         * Type -1: searchForPosition makes these values the new upper bound.
         */
        public static SeekResult seekBelow(long targetPosition, long targetTimeUs) {
            return new SeekResult(-1, targetPosition, targetTimeUs);
        }
        /**
         * Type 0: the argument is stored as targetTimeUs, which searchForPosition uses as the
         * final input position.
         */
        public static SeekResult foundAtPosition(long targetPosition) {
            return new SeekResult(0, -9223372036854775807L, targetPosition);
        }
        /**
         * Type -2: these values become the new lower bound.
         */
        public static SeekResult continueFrom(long targetPosition, long targetTimeUs) {
            return new SeekResult(-2, targetPosition, targetTimeUs);
        }
    }

    /**
     * A {@link SeekMap} implementation using the state values from a {@link BinarySearchSeeker}.
     */
    public static final class TimestampSeekMap implements SeekMap {
        private final TimestampConverter timestampConverter;
        private final long durationUs;
        private final long floorTimeUs;
        private final long ceilingTimeUs;
        private final long floorPosition;
        private final long ceilingPosition;
        /**
         * Fields are filled by argument order: the second argument becomes the duration, the third
         * the ceiling position, the fourth and fifth the floor and ceiling times, and the sixth
         * the floor position, which startSeek and getSeekPoints pass on as the slack.
         */
        public TimestampSeekMap(TimestampConverter timestampConverter, long durationsUs, long cachedApproximatePosition, long first, long last, long floorPosition){
            this.timestampConverter = timestampConverter;
            this.durationUs = durationsUs;
            this.floorTimeUs = first;
            this.ceilingTimeUs = last;
            this.floorPosition = floorPosition;
            this.ceilingPosition = cachedApproximatePosition;
        }

        @Override
        public final boolean isSeekable() {
            return true;
        }

        @Override
        public final SeekPoints getSeekPoints(long timeUs) {
            long timeStamp = this.timestampConverter.toPosition(timeUs);
            // Estimates with a lower position of 0 and the floor position as slack, and returns
            // that one point as both seek points.
            long estimate = SeekState.estimatePosition(timeStamp, 0L, this.ceilingPosition, this.floorTimeUs, this.ceilingTimeUs, this.floorPosition);
            SeekPoint seekPoint = new SeekPoint(timeUs, estimate);
            return new SeekPoints(seekPoint, seekPoint);
        }

        @Override
        public final long getDurationUs() {
            return this.durationUs;
        }

        public final long toTimestamp(long timeUs) {
            return this.timestampConverter.toPosition(timeUs);
        }
    }

}
