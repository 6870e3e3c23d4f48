package app.chat;

/**
 * The app's one clock. It reads the device clock; callers subtract the stored "time_diff" (device
 * minus server) themselves to get server time.
 */
public final class ServerClock {
    private static final ServerClock INSTANCE = new ServerClock();

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    /** Device time in epoch milliseconds. */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Same as currentTimeMillis. */
    public long now() {
        return currentTimeMillis();
    }
}
