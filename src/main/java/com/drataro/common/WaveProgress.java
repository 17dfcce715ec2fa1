/*
 * A button that draws a start bitmap and a blue arc from the top that grows one degree on each
 * onDraw, broadcasting "process complete" when the sweep reaches 355. Nothing here schedules
 * redraws, so the arc moves only as often as the view is invalidated. stop() shows a second bitmap
 * and resets the sweep, and start() returns to the arc; the size is fixed to the start bitmap's
 * width.
 */
package com.drataro.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.drataro.zytk.R;

public class WaveProgress extends Button {
	private Paint mCirclePaint;
	private int mCircleColor;	
	private Bitmap beginBitmap;
	private Bitmap completeBitmap;
	private int bitmapSize;
	private RectF rectf;
	private int degree;
	private Context mContext;
	private Intent intent;
	private boolean completed;
	private int viewWidth,viewHeight;
	/**
	 * Inset in pixels of the arc's bounds from each edge; a 200-pixel bitmap gives bounds from 29
	 * to 171.
	 */
	private static final int BLANK_SIZE = 29;
	
	public WaveProgress(Context context) {
		// Paint, bitmaps, sizes and the intent are set only by the two-argument constructor, the
		// one that layout inflation calls.
		super(context);
	}

	public WaveProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariable();
		
		beginBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alipass_wave_nor);
		completeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alipass_retry_nor);
		bitmapSize = beginBitmap.getWidth();
		viewWidth = bitmapSize;
		viewHeight = bitmapSize;
		rectf = new RectF(BLANK_SIZE, BLANK_SIZE, bitmapSize-BLANK_SIZE, bitmapSize-BLANK_SIZE);
		degree = 0;
		mContext = context;
		intent = new Intent("process complete");
		completed = false;
	}

	public WaveProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's specs and fixes the view to the start bitmap's square size.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		if(!completed){
			// viewWidth equals bitmapSize, so the offset is 0 and the bitmap sits at the top-left.
			canvas.drawBitmap(beginBitmap, (viewWidth-bitmapSize)/2, 
			(viewWidth-bitmapSize)/2, null);		
			mCirclePaint.setAntiAlias(true);
			mCirclePaint.setColor(mCircleColor);
			// STROKE here overrides the FILL set in initVariable, so the arc is drawn as a
			// 20-pixel ring.
			mCirclePaint.setStyle(Paint.Style.STROKE);
			degree = degree + 1;
			// Equality fires once per run, since degree passes 355 only once until stop() resets
			// it.
			if(degree==355){
				mContext.sendBroadcast(intent);
			}
			canvas.drawArc(rectf, -90, degree, false, mCirclePaint);
		}else{
			canvas.drawBitmap(completeBitmap, (viewWidth-bitmapSize)/2, 
			    (viewWidth-bitmapSize)/2, null);
		}			
	}
	
	private void initVariable(){
		mCircleColor = Color.rgb(0, 0, 255);
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setStrokeWidth(20);		
	}
	
	public void start(){
		completed = false;
		invalidate();
	}
	
	public void stop(){
		completed = true;
		degree = 0;
		invalidate();
	}
}
