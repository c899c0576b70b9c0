// Stand-in for the progress-activity LinearLayout: shows its own children (content) or a loading, empty or error state in their place.
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ProgressLinearLayout extends LinearLayout {
    private final ProgressStates states = new ProgressStates(this);

    /**
     * Only the layout's own attributes are used here; the library also reads its state styling
     * attributes, which this stub ignores.
     */
    public ProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        states.showContent();
    }

    public void showLoading() {
        states.showLoading();
    }

    public void showEmpty(int icon, String title, String description) {
        states.showEmpty(icon, title, description);
    }

    public void showEmpty(Drawable icon, String title, String description) {
        states.showEmpty(icon, title, description);
    }

    public void showError(int icon, String title, String description, String buttonText, View.OnClickListener listener) {
        states.showError(icon, title, description, buttonText, listener);
    }

    public void showError(Drawable icon, String title, String description, String buttonText, View.OnClickListener listener) {
        states.showError(icon, title, description, buttonText, listener);
    }
}
