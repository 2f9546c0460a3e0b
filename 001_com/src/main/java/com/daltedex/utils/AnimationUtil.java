/*
 * Shows a view and spins it endlessly about its own center at a steady speed, one full turn per
 * second, or hides the view and stops the spin; both methods do nothing when given a null view.
 */
package com.daltedex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtil {
    public static void startLoadingAnimation(View loadingView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);

            // Pivot values of 0.5 relative to the view itself put the rotation center in its
            // middle.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,.5f
                    , Animation.RELATIVE_TO_SELF,.5f);
            LinearInterpolator lir = new LinearInterpolator();
            rotate.setInterpolator(lir);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(1000);
            loadingView.startAnimation(rotate);
        }
    }

    public static void stopLoadingAnimation(View loadingView) {
        if (loadingView != null){
            // GONE also gives up the view's layout space, and clearAnimation ends the infinitely
            // repeating rotation.
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }
    }
}
