/*
 * Replaces the RecyclerView's own edge effect with a touch listener. Once the list can scroll no
 * further in the drag's direction, the listener moves the whole view by its translation, and
 * release animates that back to zero. It returns false whenever it does not move the view, so the
 * RecyclerView keeps scrolling and flinging as usual.
 */
package com.soldaren.common.ui.view.overscroll;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Bounce at the ends of a list: dragging past the first or last item moves the list with half the
 * finger's travel, and letting go springs it back.
 */
public final class OverScrollHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;
    private static final float DRAG_RATIO = 0.5f;
    private static final long BOUNCE_BACK_MILLIS = 200;

    private OverScrollHelper() {
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        // Any orientation other than ORIENTATION_HORIZONTAL is treated as vertical.
        final boolean horizontal = orientation == ORIENTATION_HORIZONTAL;
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new android.view.View.OnTouchListener() {
            // NaN means there is no previous point: the first move of a gesture only records its
            // position, and up or cancel resets it.
            private float last = Float.NaN;

            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                // Raw screen coordinates, so translating the view does not change the measured
                // finger position.
                float position = horizontal ? event.getRawX() : event.getRawY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Float.isNaN(last)) {
                            last = position;
                            return false;
                        }
                        float delta = position - last;
                        last = position;
                        float offset = horizontal ? v.getTranslationX() : v.getTranslationY();
                        boolean atStart = !(horizontal ? v.canScrollHorizontally(-1) : v.canScrollVertically(-1));
                        boolean atEnd = !(horizontal ? v.canScrollHorizontally(1) : v.canScrollVertically(1));
                        // Once the view is offset, every move goes to the translation, in either
                        // direction, until the translation comes back to zero.
                        if (offset != 0 || (atStart && delta > 0) || (atEnd && delta < 0)) {
                            // Example: at the top with no offset, a 20 px drag down gives an
                            // offset of 10; a following 30 px drag up gives -5, which the check
                            // below turns into 0.
                            float next = offset + delta * DRAG_RATIO;
                            // Never cross back over the rest position in one move.
                            if (offset != 0 && Math.signum(next) != Math.signum(offset)) {
                                next = 0;
                            }
                            if (horizontal) {
                                v.setTranslationX(next);
                            } else {
                                v.setTranslationY(next);
                            }
                            // Returning true consumes the move, so the list does not scroll while
                            // the view is offset.
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        last = Float.NaN;
                        // Both axes are reset, whatever the orientation; returning false lets the
                        // RecyclerView still see the release.
                        v.animate().translationX(0).translationY(0).setDuration(BOUNCE_BACK_MILLIS).start();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
