/*
 * An immutable value in one of three states, built only through running, success or failure;
 * callers check the state with the is-methods before reading getResult or getError.
 */
package com.calravel.commons.func;

/**
 * State of a computation: running (with optional progress A), succeeded with B, or failed with C.
 */
public final class Computation<A, B, C> {

    private enum State { RUNNING, SUCCESS, FAILURE }

    private final State state;
    private final B result;
    private final C error;

    /**
     * The field that does not match the state is always null: running carries neither value, and
     * no progress value of type A is stored at all.
     */
    private Computation(State state, B result, C error) {
        this.state = state;
        this.result = result;
        this.error = error;
    }

    public static <A, B, C> Computation<A, B, C> running() {
        return new Computation<>(State.RUNNING, null, null);
    }

    /**
     * A success may hold a null result, so check isSuccess rather than testing the result for
     * null.
     */
    public static <A, B, C> Computation<A, B, C> success(B result) {
        return new Computation<>(State.SUCCESS, result, null);
    }

    public static <A, B, C> Computation<A, B, C> failure(C error) {
        return new Computation<>(State.FAILURE, null, error);
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public boolean isSuccess() {
        return state == State.SUCCESS;
    }

    public boolean isFailure() {
        return state == State.FAILURE;
    }

    public B getResult() {
        return result;
    }

    public C getError() {
        return error;
    }
}
