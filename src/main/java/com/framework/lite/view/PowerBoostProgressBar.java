/*
 * Draws a vertical bar filled from the bottom in progressColor, in proportion to progress over
 * maxProgress, and overlays a white highlight strip that fades in from left to right. The
 * constructor allocates the rectangles and paints that each onDraw reuses. setProgress stores a
 * value and requests a redraw, while the other setters take effect on the next redraw.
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

public class PowerBoostProgressBar extends View {
    private float maxProgress = 100;
	private float progress = 50;
	private int alertColor = Color.argb(120, 230, 30, 35);//Red
	private int progressColor = Color.rgb(26, 79, 178);
	private float strokeWidth = 4;
	private float offsetX = 0;

    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = getContext().obtainStyledAttributes(attrs, AppResourceIds.Styleable.CircleProgressBar);
        array.recycle();
		// The strip begins 32 dp left of the left edge; onDraw sets its end 32 dp later, clamped
		// to the fill length.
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
		
		backgroundRect.set(0, 0, height, width);
		backgroundPaint.setColor(ResourceUtils.getColor(android.R.color.transparent));
		canvas.drawRoundRect(backgroundRect, DisplayUtils.dpToPx(8, getContext().getResources()), DisplayUtils.dpToPx(8, getContext().getResources()), backgroundPaint);

        progressPaint.setColor(progressColor);
        // The fill's top sits at height * (max - progress) / max: height 300, max 100 and progress
        // 25 give a top of 225, filling the bottom quarter. maxProgress must not be zero.
        progressRect.set(0, height * (maxProgress-progress)/maxProgress, width, height);
		canvas.drawRect(progressRect, progressPaint);
		float itemw = DisplayUtils.dpToPx(32, getContext().getResources());
		float offsetEndX = offsetX + itemw;
		// The strip's right end is limited to height * progress / max, for example 30 px for
		// height 300, max 100 and progress 10.
		if(offsetEndX >= height * progress/maxProgress)
			offsetEndX = height * progress/maxProgress;
		int szHightlight1 = 255 , szHightlight2 = 255 , szHightlight3 = 255;
		int alphaStartColor = Color.argb(0, szHightlight1, szHightlight2 , szHightlight3);
		int alphaEndColor =  Color.argb(102, szHightlight1, szHightlight2 , szHightlight3);
		// Both points share the same y, so alpha ramps only along x, from 0 to 102 of 255.
		LinearGradient gradient = new LinearGradient(offsetX, width,offsetEndX, width,alphaStartColor, alphaEndColor, Shader.TileMode.CLAMP); 
		highlightPaint.setShader(gradient);
        highlightRect.set(offsetX,0, offsetEndX, width);
		canvas.drawRect(highlightRect, highlightPaint);
	}

	/**
	 * 设置进度颜色
	 * @param color
	 */
	public void setProgressColor(int color){
		// Not redrawn here; the color shows on the next invalidate.
		this.progressColor = color;
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	/**
	 * 设置最大的进度范围
	 * @param maxProgress
	 */
	public void setMaxProgress(float maxProgress) {
		// Changing the maximum neither redraws nor rechecks the stored progress.
		this.maxProgress = maxProgress;
	}

	/**
	 * 设置当前进度
	 * @param progress progress取值不能大于maxProgress，否则不会更新进度
	 */
	public void setProgress(float progress){
		// Progress above maxProgress is ignored and the old value stays; lower values, negatives
		// included, are accepted.
		if(progress <= this.maxProgress){
			this.progress = progress;
			invalidate();
		}
	}

	public float getProgress() {
		return progress;
	}//获取当前进度
}
