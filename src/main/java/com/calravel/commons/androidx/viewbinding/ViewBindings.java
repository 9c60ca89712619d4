package com.calravel.commons.androidx.viewbinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

public final class ViewBindings {

    private ViewBindings() {
    }

    /** The three-argument {@code XBinding::inflate}. */
    public interface Inflate<B extends ViewBinding> {
        B inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent);
    }

    /** Inflates the binding's layout and adds it to {@code parent}. */
    public static <B extends ViewBinding> B attach(ViewGroup parent, Inflate<B> inflate) {
        // attachToParent is true, so the root is already added to parent. The caller must not add
        // it again.
        return inflate.inflate(LayoutInflater.from(parent.getContext()), parent, true);
    }
}
