/*
 * Puts one JumpingSpan on each character of the range and drives its shift with its own
 * ValueAnimator. The start delays are staggered so the characters rise and fall in turn. The text
 * read at build time is kept so that stopJumping can cancel every animator and put that text back.
 */
package com.soldaren.common.ui.view.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a range of a TextView's characters jump one after another, like a loading "...".
 * JumpingBeans.with(textView).setJumpRange(start, end).setLoop(true).setDuration(ms).build() starts
 * it; stopJumping() ends it and gives the TextView back its plain text.
 */
public final class JumpingBeans {
    private final TextView textView;
    private final CharSequence originalText;
    private final List<ValueAnimator> animators = new ArrayList<>();

    private JumpingBeans(TextView textView, CharSequence originalText) {
        this.textView = textView;
        this.originalText = originalText;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Ends the jumping and restores the text as it was. */
    public void stopJumping() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        textView.setText(originalText);
    }

    public static final class Builder {
        private final TextView textView;
        private int start;
        private int end;
        private boolean loop = true;
        private int duration = 1000;

        private Builder(TextView textView) {
            this.textView = textView;
            // Until setJumpRange is called, the range is the whole text as it is now; build clamps
            // the range to the text it finds then.
            this.end = textView.getText().length();
        }

        public Builder setJumpRange(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /** Starts the jumping: each character of the range jumps in turn within one duration. */
        public JumpingBeans build() {
            CharSequence text = textView.getText();
            JumpingBeans beans = new JumpingBeans(textView, text);
            // Clamping: for the text "Loading..." (10 chars) and a range of 7 to 20, from is 7 and
            // to is 10; a start past end gives an empty range and no animators.
            int from = Math.max(0, Math.min(start, text.length()));
            int to = Math.max(from, Math.min(end, text.length()));
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            int count = to - from;
            for (int i = from; i < to; i++) {
                JumpingSpan span = new JumpingSpan();
                spannable.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ValueAnimator animator = ValueAnimator.ofFloat(0f, -1f, 0f);
                // Each jump, up and back down, takes half the duration, with a minimum of one
                // millisecond.
                animator.setDuration(Math.max(1, duration / 2));
                // Delays are spread over one duration: a duration of 1000 and three characters
                // give 0, 333 and 666 ms; the max guards against dividing by zero.
                animator.setStartDelay((long) duration / Math.max(1, count) * (i - from));
                animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.addUpdateListener(a -> {
                    // The peak is a quarter of the text size upward, since a negative
                    // baselineShift raises the text: a text size of 40 px gives a shift of -10 at
                    // the top. invalidate redraws with the new value.
                    span.shift = (float) a.getAnimatedValue() * textView.getTextSize() / 4;
                    textView.invalidate();
                });
                beans.animators.add(animator);
            }
            // The spanned text goes in before the animators start, so their first updates already
            // change spans that are shown.
            textView.setText(spannable);
            for (ValueAnimator animator : beans.animators) {
                animator.start();
            }
            return beans;
        }
    }

    /** Moves one character up by shift pixels. */
    private static final class JumpingSpan extends MetricAffectingSpan {
        float shift;

        @Override
        public void updateDrawState(TextPaint paint) {
            // The cast to int moves the character in whole pixels. The shift is applied in both
            // draw and measure so the two agree.
            paint.baselineShift += (int) shift;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += (int) shift;
        }
    }
}
