/*
 * Keeps the host Activity in a field from onAttach to onDetach; it is null outside that span, and
 * the cast fails if the context is not an Activity.
 */
package com.soldaren.common.ui.view.base;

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

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

}
