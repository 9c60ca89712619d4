/*
 * Two values fixed at construction; equals and hashCode are not overridden, so pairs compare by
 * identity.
 */
package com.calravel.commons.func;

public final class Tuple2<A, B> {

    private final A first;
    private final B second;

    public Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
