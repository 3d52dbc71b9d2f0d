package app.callbacks;

import functions.TypedFunction;

/**
 * Adds no members; it lets one type be both a Callback and a TypedFunction over the same R.
 */
public interface CombinedCallback<R> extends Callback<R>, TypedFunction<R> {
}
