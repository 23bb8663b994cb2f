package com.soldaren.common.ui.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.log.Logger;

/**
 * A LinearLayoutManager that survives RecyclerView's "inconsistency detected" crash when the data
 * changes while a layout is running: that layout is dropped and the next one repairs the list.
 */
public class FixLinearLayoutManager extends LinearLayoutManager {

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("FixLinearLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
