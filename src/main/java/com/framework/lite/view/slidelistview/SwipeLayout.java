/*
 * Slides the row through scrollX between 0 and the delete child's width. The row takes touches
 * from its children once a move passes the touch slop, then onTouchEvent follows the finger. On
 * release, settle snaps open when more than half the button shows and closed otherwise, then tells
 * the listener. The click listeners read slideState, so a content tap counts only while closed.
 */
package com.framework.lite.view.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list row that slides left to show its delete button (its second child). Slide states: 0
 * closed, 1 sliding, 2 open. A tap on the closed row reports onClick, a tap on the delete button
 * onDelete, both with this row.
 */
public class SwipeLayout extends LinearLayout {

    public interface OnSlideListener {
        void onSlide(View view, int status);

        void onDelete(View view);

        void onClick(View view);
    }

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private OnSlideListener listener;
    private int slideState = SLIDE_STATUS_OFF;
    private float downX;
    private int downScroll;
    private final int touchSlop;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Movement below this system distance stays a tap for the children.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the content while the row is sliding or open are dropped.
                if (listener != null && slideState == SLIDE_STATUS_OFF) {
                    listener.onClick(SwipeLayout.this);
                }
            }
        });
        // Without a second child deleteWidth is 0, so the row cannot slide open.
        if (getChildCount() > 1) {
            getChildAt(1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(SwipeLayout.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            // The content fills the row; the delete button lies beyond its right edge.
            View content = getChildAt(0);
            // The content is measured again to exactly the row's size; the delete button keeps its
            // width from the first pass.
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    private int deleteWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public int getSlideState() {
        return slideState;
    }

    public void setSlideState(int slideState) {
        // Only the state changes, not the scroll position; setResetX changes both.
        this.slideState = slideState;
    }

    /**
     * Closes the row at once.
     */
    public void setResetX() {
        scrollTo(0, 0);
        slideState = SLIDE_STATUS_OFF;
    }

    private void settle(int state) {
        slideState = state;
        // Open means scrollX equals the button's width, which shows it in full.
        scrollTo(state == SLIDE_STATUS_ON ? deleteWidth() : 0, 0);
        if (listener != null) {
            listener.onSlide(this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Recorded here because the down event usually goes to a child rather than
            // onTouchEvent; later moves measure from this point.
            downScroll = getScrollX();
        }
        // Only horizontal travel counts toward taking the gesture.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                slideState = SLIDE_STATUS_START_SCROLL;
                // The new scroll is the scroll at touch down plus the finger's leftward travel,
                // clamped. For example, width 200, down at x 300 with scroll 0, finger at 180
                // gives 120.
                scrollTo(Math.max(0, Math.min(deleteWidth(), downScroll + (int) (downX - event.getX()))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With width 200, a release at 120 (over 100) opens and one at 90 closes. A cancel
                // settles the same way.
                settle(getScrollX() > deleteWidth() / 2 ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
