package protect.privacy.security.app.lock.antivirus.animation;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

/**
 * Counts a size readout up to totalSize in two phases. The first is linear up to a 50 MiB cap over
 * half of totalDuration; the second is logarithmic over the rest.
 */
public class SizeAnimator {

    public interface SizeListener {
        void onSizeUpdate(long newJunkSize);
    }

    private long minInterval = 50;
    private long totalSize;
    private long lastUpdateTime = 0;
    private SizeListener listener;

    /**
     * Throttle. The first call only starts the clock and is not delivered. Later calls pass only
     * when more than minInterval ms have passed since the last delivery, or with the final size.
     */
    private void notifySize(long size) {
        if (listener != null) {
            long cur = System.currentTimeMillis();
            if (lastUpdateTime == 0) lastUpdateTime = cur;
            if (cur - lastUpdateTime > minInterval || size == totalSize) {
                listener.onSizeUpdate(size);
                lastUpdateTime = cur;
            }
        }
    }

    public void startAnimation(long totalDuration, final long totalSize, long minInterval, SizeListener listener) {
        this.minInterval = minInterval;
        this.listener = listener;
        this.totalSize = totalSize;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(totalDuration / 2);

        // 50 MiB, that is 52428800 bytes.
        final long threshold = 1024 * 1024 * 50;
        final long cappedTo = (totalSize > threshold) ? threshold : totalSize;
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator arg) {
                float current = (float) arg.getAnimatedValue();
                final long size =(long)(cappedTo * (current));
                // When totalSize is at or below the cap, the first phase alone reaches it.
                if (size >= totalSize) {
                    notifySize(totalSize);
                } else {
                    notifySize(size);
                    if (size >= cappedTo) {
                        ValueAnimator logAnimator = ValueAnimator.ofFloat(0, 2700);
                        // The second phase lasts the other half of totalDuration.
                        logAnimator.setDuration(totalDuration / 2);
                        logAnimator.setInterpolator(new android.view.animation.DecelerateInterpolator());
                        logAnimator.addUpdateListener(new AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator arg) {
                                float logCurrent = (float) arg.getAnimatedValue();
                                // v runs from 1 to 10, so log10(v) runs from 0 to 1. For example,
                                // at 150 MiB, logCurrent 900 gives v 4 and 50 + 0.602 × 100 MiB,
                                // about 110 MiB.
                                double v = ((logCurrent / 300) + 1);
                                double remain = (totalSize - cappedTo);
                                final long logSize = (long) (Math.log10(v) * remain + cappedTo);
                                notifySize(Math.min(logSize, totalSize));
                            }
                        });
                        logAnimator.start();
                    }
                }
            }
        });
        animator.start();
    }

}
