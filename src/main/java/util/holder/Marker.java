/*
 * Generic interface with no members; SingletonHolder.SingletonImpl implements it.
 */
package util.holder;

public interface Marker<R> {
}
