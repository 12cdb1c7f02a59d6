/*
 * Keeps a ScrollView from taking vertical drags away from ListViews nested inside its single
 * child. onLayout rebuilds the set of ListViews by walking the child tree, and onDraw caches this
 * view's window position. dispatchTouchEvent records the drag direction before interception runs.
 * onInterceptTouchEvent combines these three to decide, for a touch over a visible list, whether
 * the list keeps the gesture or the scroll view may take it.
 */
package com.framework.lite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.framework.lite.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ListScrollView extends ScrollView {
  private List listViews = new ArrayList();
  private int[] windowLocation = new int[2];
  private int parentTop;
  private int parentLeft;
  private int touchDownY = 0;
  private int touchMoveY = 0;
  /**
   * Stays 0 until the first move event.
   */
  private int scrollDirection;// 1: finger moving down, 0: finger moving up

  public ListScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownY = (int) ev.getY();
        break;

      case MotionEvent.ACTION_MOVE:
        touchMoveY = (int) ev.getY();
        // Measured from the down position, not the previous move; a zero distance counts as moving
        // down.
        int moveDistance = touchMoveY - touchDownY;
        if (moveDistance >= 0) {
          scrollDirection = 1;
        } else {
          scrollDirection = 0;
        }
        break;

      default:
        break;
    }

    return super.dispatchTouchEvent(ev);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean result = false;

    // Converted to window coordinates to match getLocationInWindow; windowLocation is the one
    // cached at the last draw.
    int x = (int) ev.getX() + windowLocation[0];
    int y = (int) ev.getY() + windowLocation[1];

    // Only the first visible list under the finger matters: it either passes the decision to
    // ScrollView or returns false so the list scrolls.
    for (int i = 0; i < listViews.size(); ++i) {
      ListView view = (ListView) listViews.get(i);

      if (view.getVisibility() == View.VISIBLE) {
        int[] location = new int[2];
        view.getLocationInWindow(location);

        int w = view.getWidth();
        int h = view.getHeight();
        if (x >= location[0]
            && x <= location[0] + w
            && y >= location[1]
            && y <= location[1] + h) {

          // Example: a list showing its last item while the finger moves up (direction 0) cannot
          // scroll further, so the loop stops and ScrollView may intercept; the same holds for a
          // list showing its first item during a downward drag.
          if ((view.getLastVisiblePosition() == view.getCount() - 1 && scrollDirection == 0)
              || (view.getFirstVisiblePosition() == 0 && scrollDirection == 1)) {
            break;
          }

          return false;
        }
      }
    }
    result = super.onInterceptTouchEvent(ev);
    return result;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return super.onTouchEvent(ev);
  }

  /**
   * Depth-first walk that records ListViews without descending into them; each non-list ViewGroup
   * that has children is made non-focusable. A null or non-group view adds nothing.
   */
  private void collectListViews(View view) {
    if (view instanceof ViewGroup) {
      int cnt = ((ViewGroup) view).getChildCount();
      for (int i = 0; i < cnt; ++i) {
        if ((view instanceof ListView)) {
          continue;
        }
        collectListViews(((ViewGroup) view).getChildAt(i));
        view.setFocusable(false);
      }

      if (view instanceof ListView) {
        listViews.add(view);
      }
    }
  }

  /**
   * Returning 0 stops ScrollView from scrolling itself to bring a focused or requested child
   * rectangle on screen.
   */
  @Override protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
    return 0;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    parentTop = getTop();
    parentLeft = getLeft();
    getLocationInWindow(windowLocation);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // A child count other than one is only logged; the walk still starts at child 0, and with no
    // children getChildAt returns null, so nothing is collected.
    if (getChildCount() != 1) {
      try {
        throw new Exception();
      } catch (Exception e) {
        Logger.error(e);
      }
    }

    // Cleared first so that lists removed since the previous layout are dropped.
    listViews.clear();
    collectListViews(getChildAt(0));
  }
}
