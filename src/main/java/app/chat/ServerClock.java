package app.chat;

/**
 * The one wall clock the app reads. Server time is this clock less the stored "time_diff"
 * (device time minus server time), which TimeUtils and ChatHelper subtract.
 */
public final class ServerClock {
    private static final ServerClock INSTANCE = new ServerClock();

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    /** The device's current time in milliseconds since the epoch. */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long now() {
        return currentTimeMillis();
    }
}
