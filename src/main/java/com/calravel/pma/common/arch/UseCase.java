/*
 * Generic single-operation contract that maps one parameter to one result.
 */
package com.calravel.pma.common.arch;

public interface UseCase<P, R> {

    R execute(P param);
}
