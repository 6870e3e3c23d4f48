/*
 * Keeps one shared SingletonImpl, an empty Marker implementation, which getInstance returns on
 * every call.
 */
package util.holder;

public final class SingletonHolder<R> {
    private static final SingletonImpl INSTANCE = new SingletonImpl();

    public static final class SingletonImpl<R> implements Marker<R> {
    }

    public static SingletonImpl getInstance() {
        return INSTANCE;
    }
}
