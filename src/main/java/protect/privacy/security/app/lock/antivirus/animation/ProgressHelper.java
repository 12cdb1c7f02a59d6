/*
 * Animates an integer progress from 0 toward 100 and reports each changed value to a
 * ProgressListener. startProgress runs to 50, then each stage-1 end starts another run covering
 * half the remaining gap, so progress creeps toward 100 in shrinking steps. finishProgress
 * switches to stage 2 and runs straight to 100 with its own duration.
 */
package protect.privacy.security.app.lock.antivirus.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

import com.framework.lite.log.Logger;

public class ProgressHelper {

    public interface ProgressListener {
        public void onProgressUpdate(int progress);
    }

    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Length of each run; startProgress and finishProgress replace it, and the halving runs reuse
     * it.
     */
    private long duration = 2000;
    private ValueAnimator animator;
    private int progress;
    private int lastProgress;
    private int stage;
    private int targetProgress;

    public void startProgress(long duration) {
        progress = 0;
        targetProgress = 50;
        stage = 1;
        this.duration = duration;
        startAnimator();
    }

    class ProgressUpdateListener implements AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (int) animation.getAnimatedValue();
            // ofInt yields the same value on many frames; only changes reach the listener.
            if (lastProgress != progress) {
                progressListener.onProgressUpdate(progress);
                lastProgress = progress;
            }
        }
    }

    class ProgressAnimatorListener implements AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            Logger.d("progress-helper", "onAnimationeStart");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Logger.d("progress-helper", "onAnimationeEnd");
            // Stage 2 ends without chaining, as does a stage-1 run that reached 100.
            if (progress < 100 && stage == 1) {
                advanceProgress();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Logger.d("progress-helper", "onAnimationCancel");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Logger.d("progress-helper", "onAnimationRepeat");
        }
    }


    private void startAnimator() {
        // cancel() also fires the old run's onAnimationEnd, so its listeners are removed first and
        // that end chains no second animator.
        if (animator != null && animator.isRunning()) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(progress, targetProgress);
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ProgressUpdateListener());
        animator.addListener(new ProgressAnimatorListener());
        animator.start();
    }

    private void advanceProgress() {
        // Half the remaining gap, at least 1: from 50 the targets go 75, 87, 93, 96, 98, 99, then
        // 100 once the gap of 1 halves to 0 and is raised to 1.
        int advance = (100 - progress) / 2;
        if (advance < 1) advance = 1;
        targetProgress = progress + advance;
        startAnimator();
    }

    public void finishProgress(long duration) {
        // Stage 2 stops the halving chain; the current run is cancelled and a new one starts from
        // the current progress.
        stage = 2;
        this.duration = duration;
        targetProgress = 100;
        startAnimator();
    }
}
