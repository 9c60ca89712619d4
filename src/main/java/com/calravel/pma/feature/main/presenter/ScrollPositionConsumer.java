/*
 * Posts each index it receives into the given LiveData, letting an OptionalInt result drive a
 * scroll position. A null target fails at construction.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.MutableLiveData;

import com.annimon.stream.function.IntConsumer;

import java.util.Objects;

final class ScrollPositionConsumer implements IntConsumer {
    public final MutableLiveData<Integer> scrollPosition;

    ScrollPositionConsumer(MutableLiveData<Integer> scrollPosition) {
        this.scrollPosition = Objects.requireNonNull(scrollPosition);
    }

    @Override
    public final void accept(int index) {
        this.scrollPosition.postValue(index);
    }
}
