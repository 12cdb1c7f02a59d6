/*
 * Fades a view's alpha between two values with a ValueAnimator, optionally after a delay, and
 * forwards the animator's lifecycle events to a caller-supplied listener.
 */
package protect.privacy.security.app.lock.antivirus.animation;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;

public class AnimationHelper {

    public void startAnimation(final View view, long startDelay, long duration, float start, float end, final AnimatorCallbacks.SimpleAnimatorListener listener) {
        // The view is made visible and set to the start alpha at once, before any start delay, so
        // it already shows at that alpha while it waits; e.g. start 0 keeps it see-through until
        // the fade begins.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(start);
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                view.setAlpha(v);
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Same fade with no start delay.
     */
    public void startAnimation(final View view, long duration, float start, float end, final AnimatorCallbacks.SimpleAnimatorListener listener) {
        startAnimation(view, 0, duration, start, end, listener);
    }


}
