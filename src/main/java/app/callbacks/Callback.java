package app.callbacks;

/**
 * A callback type over its result R; it adds no members.
 */
public interface Callback<R> {
}
