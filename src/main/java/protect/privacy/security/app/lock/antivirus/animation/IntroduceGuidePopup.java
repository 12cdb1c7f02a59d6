/*
 * Drives an introductory guide overlay inside rootView: a teacher image slides in from the right
 * to the anchor's horizontal position, then a speech bubble scales up from near its top. startAni
 * needs an anchor with a positive on-screen location; it places the image, then chains the slide
 * and the bubble through animator end callbacks. Clicking the root or the scan-guide layout
 * notifies the OnGuideClickListener and runs the reverse: the bubble shrinks, the image slides to
 * screen width, then the root is hidden. The closing flag lets that dismissal run at most once per
 * instance.
 */
package protect.privacy.security.app.lock.antivirus.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.framework.lite.utils.DeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import protect.privacy.security.app.lock.antivirus.R;

public class IntroduceGuidePopup implements View.OnClickListener {
    View anchorView;
    private View rootView;
    private long moveDuration = 500;
    private long bubbleDuration = 1000;
    /**
     * Anchor's on-screen x and y, filled by startAni and read by positionTeacher and
     * slideInTeacher.
     */
    int anchorLocation[] = new int[2];
    /**
     * Set by the first dismissBubble and not cleared anywhere here, so later close calls and
     * clicks return early.
     */
    AtomicBoolean closing = new AtomicBoolean(false);
    private ImageView teacherImage;
    private View bubbleLayout;
    private OnGuideClickListener callback;
    private Activity activity;

    public interface OnGuideClickListener {
        public void onClick();
    }

    public IntroduceGuidePopup(Activity activity, View rootView, OnGuideClickListener listener) {
        this.activity = activity;
        this.callback = listener;
        this.rootView = rootView;
        // Views are looked up once here, so rootView must already hold the guide layout ids when
        // the popup is built.
        initViews();
    }

    private void initViews() {
        teacherImage = findViewById(ImageView.class, R.id.iv_teacher_boy);
        bubbleLayout = findViewById(R.id.layout_introduce_pop_bubble);
        findViewById(R.id.iv_head).setOnClickListener(this);
        findViewById(R.id.layout_scan_guide).setOnClickListener(this);
        findViewById(R.id.layout_introduce_guide_root).setOnClickListener(this);
    }

    public void startAni(View anchor) {
        this.anchorView = anchor;
        anchor.getLocationOnScreen(anchorLocation);
        // An x or y of 0 or below, as for a view not yet placed on screen, leaves the popup
        // untouched and nothing animates.
        if (anchorLocation[0] <= 0 || anchorLocation[1] <= 0) {
            return;
        }
        positionTeacher();
        slideInTeacher(100);
    }

    /**
     * Only a VISIBLE root counts, so during the slide-in, while the root is still INVISIBLE, this
     * returns false.
     */
    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void close() {
        dismissBubble(0, true);
    }

    private void positionTeacher() {
        rootView.setVisibility(View.INVISIBLE);
        // measure(0, 0) uses unspecified specs, giving the image its natural width for the right
        // margin below.
        findViewById(R.id.iv_teacher_boy).measure(0, 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.iv_teacher_boy).getLayoutParams();
        // Subtracting the status bar height from the anchor's screen y gives the top margin; e.g.
        // anchor y 300 with a 60 px bar gives 240.
        lp.topMargin = anchorLocation[1] - DeviceUtils.getStatusBarHeight();
        // A negative right margin of the image's own width pushes it rightward by that width, the
        // point the slide-in starts from.
        lp.rightMargin = -findViewById(R.id.iv_teacher_boy).getMeasuredWidth();
        findViewById(R.id.iv_teacher_boy).setLayoutParams(lp);
    }

    private void slideInTeacher(long delay) {
        teacherImage.measure(0, 0);
        // Translating by minus the anchor's x moves the image left by that many pixels; e.g.
        // anchor x 320 ends at translationX -320.
        float targetX = -anchorLocation[0];
        ValueAnimator teacherAni = translateAnimator(teacherImage, 0, targetX, moveDuration);
        teacherAni.setStartDelay(delay);
        teacherAni.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator bubbleAni = scaleBubbleAnimator(bubbleLayout, 0, 1, bubbleDuration);
                bubbleAni.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The root, image and bubble become visible together when the bubble scale
                        // begins, the first moment the overlay shows.
                        rootView.setVisibility(View.VISIBLE);
                        teacherImage.setVisibility(View.VISIBLE);
                        bubbleLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
                bubbleAni.start();
            }
        });
        teacherAni.start();
    }

    private void dismissBubble(long delay, final boolean dismissAll) {
        // Repeated clicks during the shrink return here, so no second dismissal sequence starts.
        if (closing.get()) return;
        closing.set(true);
        ValueAnimator bubbleAni = scaleBubbleAnimator(bubbleLayout, 1, 0, bubbleDuration);
        bubbleAni.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bubbleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissAll) {
                    // The image slides from wherever it currently sits to a translationX of the
                    // screen width, and only after that are it and the root hidden.
                    ValueAnimator ani = translateAnimator(teacherImage, teacherImage.getTranslationX(), DeviceUtils.getScreenWidth(), moveDuration);
                    ani.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            teacherImage.setVisibility(View.GONE);
                            rootView.setVisibility(View.GONE);
                        }
                    });
                    ani.start();
                } else {
                    teacherImage.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.GONE);
                }
            }
        });
        // The delay applies only to the bubble; the image slide waits for the bubble's end
        // instead.
        bubbleAni.setStartDelay(delay);
        bubbleAni.start();
    }

    /**
     * Makes v visible and pivots it at 45% of the bubble's measured width and at its top, so
     * scaling grows from that point; e.g. a 200 px bubble pivots at x 90.
     */
    private ValueAnimator scaleBubbleAnimator(final View v, float from, float to, long duration) {
        v.setVisibility(View.VISIBLE);
        bubbleLayout.measure(0, 0);
        v.setPivotX(bubbleLayout.getMeasuredWidth() * 0.45f);
        v.setPivotY(0);
        ValueAnimator ani = ValueAnimator.ofFloat(from, to);
        ani.setDuration(duration);
        ani.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames after the activity starts finishing are skipped, leaving the view at its
                // last scale.
                if (activity.isFinishing()) return;
                float scale = (float) animation.getAnimatedValue();
                v.setScaleX(scale);
                v.setScaleY(scale);
            }
        });
        return ani;
    }


    /**
     * Animates translationX only, and shows the view when the animator starts, after any start
     * delay.
     */
    private ValueAnimator translateAnimator(final View v, float start, float end, long duration) {
        ValueAnimator ani = ValueAnimator.ofFloat(start, end);
        ani.setDuration(duration);

        ani.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (activity.isFinishing()) return;
                float translation = (float) animation.getAnimatedValue();
                v.setTranslationX(translation);
            }
        });
        ani.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });

        return ani;
    }

    /**
     * The Class argument only fixes T; the cast is unchecked, so a view of another type fails with
     * ClassCastException where the result is assigned.
     */
    protected <T extends View> T findViewById(Class<T> clazz, int id) {
        View v = rootView.findViewById(id);
        return v == null ? null : (T) v;
    }

    /**
     * Same lookup with T inferred from the assignment target.
     */
    protected <T extends View> T findViewById(int id) {
        View v = rootView.findViewById(id);
        return v == null ? null : (T) v;
    }

    @Override
    public void onClick(View v) {
        // Only the root and scan-guide ids act: the listener is called first, then the dismissal
        // starts 100 ms later and slides the image away.
        switch (v.getId()) {
            case R.id.layout_introduce_guide_root:
            case R.id.layout_scan_guide:
                callback.onClick();
                dismissBubble(100, true);
            default:
                break;
        }
    }
}
