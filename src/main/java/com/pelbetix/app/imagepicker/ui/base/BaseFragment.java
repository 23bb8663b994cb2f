/*
 * Keeps the host, cast to Activity, in a protected field once the fragment attaches, so subclasses
 * can use it.
 */
package com.pelbetix.app.imagepicker.ui.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }
}
