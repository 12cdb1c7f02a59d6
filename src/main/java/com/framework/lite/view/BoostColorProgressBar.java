/*
 * Draws a vertical bar that fills from the bottom in proportion to progress over maxProgress, and
 * lays a white highlight strip over it that fades in from left to right. The constructor allocates
 * the rectangles and paints, and every onDraw pass reuses them. The fill color is chosen on each
 * draw by comparing progress with the level thresholds. The setters only store values, and
 * setProgress is the only one that also requests a redraw.
 */
package com.framework.lite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.framework.lite.AppResourceIds;
import com.framework.lite.utils.DisplayUtils;
import com.framework.lite.utils.ResourceUtils;

public class BoostColorProgressBar extends View {
    private float maxProgress = 100;
	private float progress = 50;
	private int firstProgressColor = Color.rgb(230, 30, 35);//Red
	private int secondProgressColor = Color.rgb(51, 224, 115); //green;
	private float strokeWidth = 4;
	private float offsetX = 0;
	/**
	 * A level of 0 or below switches off its threshold check in onDraw; levels are compared with
	 * progress in the same units as maxProgress.
	 */
	private int firstLevel = 0;
	private int secondLevel = 0;

    public BoostColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = getContext().obtainStyledAttributes(attrs, AppResourceIds.Styleable.CircleProgressBar);
        array.recycle();
		// The highlight strip starts 32 dp left of the view's left edge, and onDraw puts its right
		// end 32 dp further on before clamping it.
		offsetX = -DisplayUtils.dpToPx(32, getContext().getResources());
		backgroundRect = new RectF();
		progressRect = new RectF();
		highlightRect = new RectF();
		backgroundPaint = new Paint();
		progressPaint = new Paint();
		highlightPaint = new Paint();
	}
	
	RectF backgroundRect;
	RectF progressRect;
	RectF highlightRect;
	Paint backgroundPaint;
	Paint progressPaint;
	Paint highlightPaint;
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		float width = getWidth();
		float height =  getHeight();
		
		backgroundRect.set(0, 0, width, height);
		backgroundPaint.setColor(ResourceUtils.getColor(android.R.color.transparent));
		canvas.drawRoundRect(backgroundRect, DisplayUtils.dpToPx(8, getContext().getResources()), DisplayUtils.dpToPx(8, getContext().getResources()), backgroundPaint);
		// Progress below a positive firstLevel draws in firstProgressColor; every other case,
		// including a zero firstLevel, uses secondProgressColor. Example: with firstLevel 20,
		// progress 10 gives the first color and progress 30 gives the second.
		if(firstLevel > 0 && progress < firstLevel){
			progressPaint.setColor(firstProgressColor);
		}else if(secondLevel > 0 && progress > secondLevel){
			progressPaint.setColor(secondProgressColor);
		}else{
			progressPaint.setColor(secondProgressColor);
		}
        // The fill is anchored at the bottom and its top sits at height * (max - progress) / max;
        // with height 200, max 100 and progress 50 the top is at 100, so the lower half is filled.
        // maxProgress must be nonzero, since a zero divisor yields non-finite coordinates.
        progressRect.set(0, height * (maxProgress-progress)/maxProgress, width, height);
		canvas.drawRect(progressRect, progressPaint);
		float itemw = DisplayUtils.dpToPx(32, getContext().getResources());
		float offsetEndX = offsetX + itemw;
		// Caps the strip's right end at height * progress / max; with height 200, max 100 and
		// progress 10 the end cannot pass x = 20.
		if(offsetEndX >= height * progress/maxProgress)
			offsetEndX = height * progress/maxProgress;
		int szHightlight1 = 255 , szHightlight2 = 255 , szHightlight3 = 255;
		int alphaStartColor = Color.argb(0, szHightlight1, szHightlight2 , szHightlight3);
		int alphaEndColor =  Color.argb(102, szHightlight1, szHightlight2 , szHightlight3);
		// Both gradient points share y = width, so alpha varies only along x, from 0 at offsetX to
		// 102 of 255 (40%) at offsetEndX; CLAMP holds those end colors outside that span.
		LinearGradient gradient = new LinearGradient(offsetX, width,offsetEndX, width,alphaStartColor, alphaEndColor, Shader.TileMode.CLAMP); 
		highlightPaint.setShader(gradient);
        highlightRect.set(offsetX,0, offsetEndX, width);
		canvas.drawRect(highlightRect, highlightPaint);
	}

	/**
	 * Level and color setters only store the value; the change appears on the next redraw, for
	 * example after setProgress.
	 */
	public void setFirstLevel(int level){this.firstLevel = level;}
	public void setScoendLevel(int level){this.secondLevel = level;}
	public void setFirstProgressColor(int color){this.firstProgressColor = color;}
	public void setScoendProgressColor(int color){this.secondProgressColor = color;}
	public float getMaxProgress() {
		return maxProgress;
	}

	/**
	 * 设置最大的进度范围
	 * @param maxProgress
	 */
	public void setMaxProgress(float maxProgress) {
		// Does not redraw, and a progress already stored above the new maximum is kept as is.
		this.maxProgress = maxProgress;
	}

	/**
	 * 设置当前进度
	 * @param progress progress取值不能大于maxProgress，否则不会更新进度
	 */
	public void setProgress(float progress){
		// Values above maxProgress are dropped without notice; no lower bound is checked.
		if(progress <= this.maxProgress){
			this.progress = progress;
			invalidate();
		}
	}

	public float getProgress() {
		return progress;
	}//获取当前进度
}
