/*
 * Shorthand for new Tuple2 that lets both type arguments be inferred.
 */
package com.calravel.commons.func;

public final class Tuple {

    private Tuple() {
    }

    public static <A, B> Tuple2<A, B> of(A first, B second) {
        return new Tuple2<>(first, second);
    }
}
