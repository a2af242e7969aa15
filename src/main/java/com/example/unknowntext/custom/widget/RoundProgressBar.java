/*
 * Draws a stroked arc whose sweep is progress percent of a full circle, starting startF degrees
 * clockwise from the top. Each setter triggers a redraw.
 */
package com.example.unknowntext.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.unknowntext.R;

/**
 * 圆环进度条: progress 为圆环占一整圈的百分比(0-100), startF 为起点相对正上方顺时针偏移的角度
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int progress;
	private int startF;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		mPaint.setColor(getResources().getColor(R.color.myblue));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setStartF(int startF) {
		this.startF = startF;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		// The oval is inset by half the stroke width so the line is not clipped at the view's
		// edges.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		// Subtracting 90 moves the 0-degree start from three o'clock to twelve o'clock. For
		// example, progress 90 sweeps 324 degrees.
		canvas.drawArc(mOval, startF - 90, 360f * progress / 100, false, mPaint);
	}
}
