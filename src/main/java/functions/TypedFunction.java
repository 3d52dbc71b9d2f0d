package functions;

/**
 * A function type over its result R; it adds no members.
 */
public interface TypedFunction<R> {
}
