package com.braretor.store.utils;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Raises the covered characters so that their top lines up with the top of the full-size text
 * around them; used on the small currency sign in front of an amount. The shift is half the
 * ascent of the paint the characters are drawn with, so it follows whatever size other spans set.
 */
public class CustomCharacterSpanHP extends MetricAffectingSpan {

    private static final float RAISE_RATIO = 0.5f;

    public CustomCharacterSpanHP() {
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        raise(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        raise(paint);
    }

    // ascent() is negative, so adding a share of it moves the baseline up.
    private static void raise(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * RAISE_RATIO);
    }
}
