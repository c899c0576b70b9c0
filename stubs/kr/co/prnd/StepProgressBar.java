// Stand-in for StepProgressBar: a plain bar whose filled part is step / max (max from android:max, default 100, as for a ProgressBar).
package kr.co.prnd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int step;

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = Math.max(1, a.getInt(0, max));
        a.recycle();
        track.setColor(Color.LTGRAY);
        fill.setColor(Color.DKGRAY);
    }

    public void setStep(int step) {
        this.step = Math.max(0, Math.min(max, step));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + w, bottom, track);
        // One continuous fill, unlike the library's separate step segments; e.g. step 3 of max 4
        // fills three quarters of the width.
        canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + w * step / max, bottom, fill);
    }
}
