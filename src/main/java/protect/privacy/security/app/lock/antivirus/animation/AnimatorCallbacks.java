/*
 * Holds SimpleAnimatorListener, whose four AnimatorListener methods are empty, so a subclass
 * overrides only the callbacks it uses instead of writing all four.
 */
package protect.privacy.security.app.lock.antivirus.animation;

import android.animation.Animator;

/**
 * Animator listeners that override only the callbacks they need.
 */
public class AnimatorCallbacks {

    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
