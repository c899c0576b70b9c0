// Shared part of the progress-activity layout stand-ins: switches a layout between its own children (content) and one state view (loading spinner, or empty/error texts with an optional button).
package com.vlonjatg.progressactivity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.IdentityHashMap;
import java.util.Map;

final class ProgressStates {
    private final ViewGroup host;
    private final Map<View, Integer> hidden = new IdentityHashMap<>();
    private LinearLayout stateView;
    private ImageView image;
    private ProgressBar progress;
    private TextView title, description;
    private Button button;

    ProgressStates(ViewGroup host) {
        this.host = host;
    }

    /**
     * Puts each hidden child back to the visibility it had before it was hidden, unlike the
     * library, which sets every content child to VISIBLE.
     */
    void showContent() {
        for (Map.Entry<View, Integer> e : hidden.entrySet()) e.getKey().setVisibility(e.getValue());
        hidden.clear();
        if (stateView != null) stateView.setVisibility(View.GONE);
    }

    void showLoading() {
        show(null, null, null, null, null, true);
    }

    void showEmpty(int icon, String titleText, String descriptionText) {
        show(drawable(icon), titleText, descriptionText, null, null, false);
    }

    void showEmpty(Drawable icon, String titleText, String descriptionText) {
        show(icon, titleText, descriptionText, null, null, false);
    }

    void showError(int icon, String titleText, String descriptionText, String buttonText, View.OnClickListener listener) {
        show(drawable(icon), titleText, descriptionText, buttonText, listener, false);
    }

    void showError(Drawable icon, String titleText, String descriptionText, String buttonText, View.OnClickListener listener) {
        show(icon, titleText, descriptionText, buttonText, listener, false);
    }

    private Drawable drawable(int res) {
        return res == 0 ? null : AppCompatResources.getDrawable(host.getContext(), res);
    }

    private void show(Drawable icon, String titleText, String descriptionText, String buttonText,
                      View.OnClickListener listener, boolean loading) {
        ensureStateView();
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            if (child != stateView && !hidden.containsKey(child)) {
                hidden.put(child, child.getVisibility());
                child.setVisibility(View.GONE);
            }
        }
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        image.setImageDrawable(icon);
        image.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        setText(title, titleText);
        setText(description, descriptionText);
        setText(button, buttonText);
        button.setOnClickListener(listener);
        stateView.setVisibility(View.VISIBLE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The state view is built in code with fixed sizes (16dp padding, 128dp icon, bold 18sp title)
     * rather than inflated from the library's own layouts and styled by its attributes.
     */
    private void ensureStateView() {
        if (stateView != null) return;
        stateView = new LinearLayout(host.getContext());
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        int pad = (int) (16 * host.getResources().getDisplayMetrics().density);
        stateView.setPadding(pad, pad, pad, pad);
        image = new ImageView(host.getContext());
        progress = new ProgressBar(host.getContext());
        title = new TextView(host.getContext());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        description = new TextView(host.getContext());
        description.setGravity(Gravity.CENTER);
        button = new Button(host.getContext());
        int side = (int) (128 * host.getResources().getDisplayMetrics().density);
        stateView.addView(image, new LinearLayout.LayoutParams(side, side));
        stateView.addView(progress);
        stateView.addView(title);
        stateView.addView(description);
        stateView.addView(button);
        host.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
