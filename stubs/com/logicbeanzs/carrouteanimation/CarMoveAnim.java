// Stand-in for the car-route animation: slides a marker from start to end with a ValueAnimator, then calls the callback's onFinish.
package com.logicbeanzs.carrouteanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class CarMoveAnim {
    private CarMoveAnim() {
    }

    public static void startcarAnimation(final Marker marker, GoogleMap map, final LatLng start, final LatLng end,
                                         int durationMs, final GoogleMap.CancelableCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMs));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                marker.setPosition(new LatLng(start.latitude + (end.latitude - start.latitude) * t,
                        start.longitude + (end.longitude - start.longitude) * t));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                marker.setPosition(end);
                if (callback != null) callback.onFinish();
            }
        });
        animator.start();
    }
}
