/*
 * ListView that lays out all its rows at full height and ignores touch, so that a scrolling parent
 * does the scrolling.
 */
package com.framework.lite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewForScrollView extends ListView {
  private boolean isMeasuring;

  public ListViewForScrollView(Context context) {
    super(context);
  }

  public ListViewForScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {        // 将MeasureSpec中的mode（前2位）去除的所有计算
    // With an AT_MOST bound this large, ListView measures every row and takes their summed height,
    // so the parent scrolls the rows instead of the list.
    heightMeasureSpec =
        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);        // 标记进入MEASURING阶段
    isMeasuring = true;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);        // 离开MEASURING阶段
    isMeasuring = false;
  }

  /**
   * Returning false leaves the whole gesture to the parent.
   */
  @Override public boolean onTouchEvent(MotionEvent ev) {        // 不处理触摸事件
    return false;
  }
}
