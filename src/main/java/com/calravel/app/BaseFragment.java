package com.calravel.app;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * A fragment with an options menu that works with its activity's action bar.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass takes part in the options menu.
        setHasOptionsMenu(true);
    }

    public ActionBar getActionBar() {
        // The host must be an AppCompatActivity; otherwise the cast throws.
        return ((AppCompatActivity) requireActivity()).getSupportActionBar();
    }
}
